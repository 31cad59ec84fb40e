package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.style.DialogStyle
import com.ralratra.sdui.internal.comps.style.TextOnlyStyle
import com.ralratra.sdui.internal.comps.view.PCNoVv
import com.ralratra.sdui.internal.util.AppUtils

/**
 * Shows a fixed generic error message, whatever the JSON contains.
 */
class ErrorComponent : ComponentModel<DialogStyle>() {

    override var style2: DialogStyle = DialogStyle()

    override fun createView(context: Context): PCNoVv {
        super.applyStyles()

        val view = PCNoVv(context, AppUtils.helpers.getString2(R.string.toast_general_somethingWentWrong))

        // Uses a default TextOnlyStyle rather than style2.
        view.applyStyle(TextOnlyStyle())

        return view
    }

    override fun updateFromJson(json: JsonObject) {

    }

}
