/*
 * Builds a header view from a text style. Merged styles are parsed into the model's style, which
 * is applied to a new PcHeaderView, and a ratio width becomes the view's linear-layout weight.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import carbon.widget.LinearLayout
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.TextComponentStyle
import com.ralratra.sdui.internal.comps.view.PcHeaderView
import com.ralratra.sdui.internal.util.AppUtils

internal class HeaderModel: ComponentModel<TextComponentStyle, PcHeaderView>() {
    
    override var style: TextComponentStyle = TextComponentStyle()
    
    override fun createView(context: Context): PcHeaderView {
        return buildView(context, needPrepareStyle = true)
    }
    
    /**
     * Passing needPrepareStyle = false skips applyStyles, so the caller must already have resolved
     * style, for example through resolveStyle.
     */
    fun buildView(context: Context, needPrepareStyle: Boolean = true): PcHeaderView {
        if (needPrepareStyle) {
            applyStyles()
        }
        val vv = PcHeaderView(context, this)
        vv.applyStyle(style)

        // A ratio width is copied into the layout weight, falling back to 1f when width is null.
        if (AppUtils.helpers.isRatioValue(style.layoutStyle.width)) {
            val currentLayoutParams = vv.layoutParams as LinearLayout.LayoutParams
            currentLayoutParams.weight = style.layoutStyle.width?.toFloat() ?: 1f
        }
        return vv
    }
    
    override fun updateFromJson(jsonObject: JsonObject) {
    }
}
