/*
 * Builds the cars view for this model: createView applies styles, constructs the view with a
 * reference to this model, then hands its layout params and the style's layout settings to
 * applyWidthWeight, while JSON updates are currently ignored.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import carbon.widget.LinearLayout
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.TitleSubtitleStyle
import com.ralratra.sdui.internal.comps.view.cars.PCCarsView

internal class CarsComponent : ComponentModel<TitleSubtitleStyle, PCCarsView>() {
    /**
     * The reference to the PCCarsView.
     */
    private var carsView: PCCarsView? = null
    override var style = TitleSubtitleStyle()

    override fun createView(context: Context): PCCarsView {
        applyStyles()
        carsView = PCCarsView(context, this)
        // Reuses the view's LinearLayout params when present, otherwise makes new ones with zero
        // width and wrap-content height, so width comes from applyWidthWeight.
        val style = (carsView!!.layoutParams as LinearLayout.LayoutParams?)
            ?: LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        applyWidthWeight(this.style.layoutStyle, style)
        return carsView!!
    }

    override fun updateFromJson(obj: JsonObject) {
    }
}
