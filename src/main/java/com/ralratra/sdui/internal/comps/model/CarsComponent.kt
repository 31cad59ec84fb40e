package com.ralratra.sdui.internal.comps.model

import android.content.Context
import carbon.widget.LinearLayout
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.AbstractStyle
import com.ralratra.sdui.internal.comps.style.TitleSubtitleStyle
import com.ralratra.sdui.internal.comps.view.cars.PCCarouselView

class CarsComponent : ComponentModel() {
    /**
     * The reference to the PCCarouselView.
     */
    private var carsView: PCCarouselView? = null
    private var style = TitleSubtitleStyle()
    override val componentStyle: AbstractStyle
        get() = style

    override fun createView(context: Context): PCCarouselView {
        applyStyles()
        carsView = PCCarouselView(context, this)
        // This local "style" shadows the property, hence this.style below. Width 0 expects a
        // weight from applyWidthWeight.
        val style = (carsView!!.layoutParams as LinearLayout.LayoutParams?)
            ?: LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        applyWidthWeight(style = this.style.layoutStyle, layoutParams = style)
        return carsView!!
    }

    override fun setStyle(style: AbstractStyle) {
        // Throws ClassCastException for any style other than TitleSubtitleStyle.
        this.style = style as TitleSubtitleStyle
    }

    override fun updateFromJson(obj: JsonObject) {
    }
}
