/*
 * Produces a fixed error message view. createView applies the base styles, builds a plain text
 * view whose message comes from a string resource, and styles it. updateFromJson ignores its
 * input, so no server data changes what is shown.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.style.DialogStyle
import com.ralratra.sdui.internal.comps.style.TextOnlyStyle
import com.ralratra.sdui.internal.comps.view.PCPlainTextView
import com.ralratra.sdui.internal.util.AppUtils

internal class ErrorComponent : ComponentModel<DialogStyle, PCPlainTextView>() {

    override var style: DialogStyle = DialogStyle()

    override fun createView(context: Context): PCPlainTextView {
        super.applyStyles()

        val view = PCPlainTextView(context, AppUtils.getString(R.string.toast_general_somethingWentWrong))

        // Uses a default TextOnlyStyle rather than style.
        view.applyStyle(TextOnlyStyle())

        return view
    }

    override fun updateFromJson(json: JsonObject) {

    }

}
