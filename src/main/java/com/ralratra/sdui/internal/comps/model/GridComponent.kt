package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.comps.style.MarginStyle
import com.ralratra.sdui.internal.comps.view.PCGrVv

open class GridComponent : ComponentModel<MarginStyle, PCGrVv>() {
    override var style2: MarginStyle = MarginStyle()

    var isEditable: Boolean = false
    var screenInfo: ScreenModel.ScreenGroup? = null

    /**
     * Styles are applied before the view is created and bound to style2.
     */
    override fun createView(context: Context): PCGrVv {
        applyStyles()
        return PCGrVv(context).apply {
            bind(style2)
        }
    }

    /**
     * JSON updates are ignored, so this grid keeps its current style and screen info.
     */
    override fun updateFromJson(jsonObject: JsonObject) {

    }
}
