/*
 * Reads a title and a value from the component's JSON into two strings, which the summary cell
 * view shows; createView runs applyStyles before it builds the view and hands it the style.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.SubtitledSliderStyle
import com.ralratra.sdui.internal.comps.view.PactSummaryCellButtonView

/**
 * SummaryCellButton: a title above a value, both read from the component's parameters.
 */
internal open class SubtitleSecondaryModel : ComponentModel<SubtitledSliderStyle, PactSummaryCellButtonView>() {

    override var style: SubtitledSliderStyle = SubtitledSliderStyle()

    var title: String = ""
    var value: String = ""

    override fun createView(context: Context): PactSummaryCellButtonView {
        applyStyles()
        val vv = PactSummaryCellButtonView(context, this)
        vv.applyStyle(style)
        return vv
    }

    override fun updateFromJson(jsonObject: JsonObject) {
        // A missing key leaves the field as an empty string rather than null, so the view always
        // gets text.
        title = jsonObject.get("title")?.asString ?: ""
        value = jsonObject.get("value")?.asString ?: ""
    }
}
