/*
 * Builds the view for a grouping component: createView first runs applyStyles, then creates a
 * PcGroupView and applies the margin style to it. isFloating and screenGroup are plain state for
 * callers, and JSON updates change nothing here.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.comps.style.MarginStyle
import com.ralratra.sdui.internal.comps.view.PcGroupView

internal open class GridComponent : ComponentModel<MarginStyle, PcGroupView>() {
    override var style: MarginStyle = MarginStyle()

    var isFloating: Boolean = false
    var screenGroup: ScreenModel.ScreenGroup? = null

    /**
     * Styles are applied before the view is created and applied to style.
     */
    override fun createView(context: Context): PcGroupView {
        applyStyles()
        return PcGroupView(context).apply {
            applyStyle(style)
        }
    }

    override fun updateFromJson(jsonObject: JsonObject) {

    }
}
