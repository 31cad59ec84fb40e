/*
 * Builds an image holder view. Styles from every source are merged and parsed into the ImageStyle
 * before the view is created, and then applied to it. updateFromJson ignores incoming data.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.ImageStyle
import com.ralratra.sdui.internal.comps.view.ImageHolderView

internal class ImageModel : ComponentModel<ImageStyle, ImageHolderView>() {
    override var style: ImageStyle = ImageStyle()
    
    override fun createView(context: Context): ImageHolderView {
        applyStyles()
        val vv = ImageHolderView(context, this)
        vv.applyStyle(style)
        return vv
    }
  
    override fun updateFromJson(jsonObject: JsonObject) {
    }
}
