package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.BarcodeStyle
import com.ralratra.sdui.internal.comps.view.PCScVv

/**
 * Reads nothing from JSON, so its look comes only from style.
 */
internal class ScrollComponent : ComponentModel<BarcodeStyle, PCScVv>() {
    override var style: BarcodeStyle = BarcodeStyle()

    override fun createView(context: Context): PCScVv {
        super.applyStyles()
        // The view is given this model.
        val scannerView = PCScVv(context, this)
        scannerView.applyStyle(style)
        return scannerView
    }

    override fun updateFromJson(json: JsonObject) {

    }
}
