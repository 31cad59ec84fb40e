/*
 * Builds a scanner view styled by a BarcodeStyle. createView applies the base styles first, then
 * passes this model and the style to the new view.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.BarcodeStyle
import com.ralratra.sdui.internal.comps.view.PCScannerView

/**
 * Reads nothing from JSON, so its look comes only from style.
 */
internal class ScrollComponent : ComponentModel<BarcodeStyle, PCScannerView>() {
    override var style: BarcodeStyle = BarcodeStyle()

    override fun createView(context: Context): PCScannerView {
        super.applyStyles()
        val scannerView = PCScannerView(context, this)
        scannerView.applyStyle(style)
        return scannerView
    }

    override fun updateFromJson(json: JsonObject) {

    }
}
