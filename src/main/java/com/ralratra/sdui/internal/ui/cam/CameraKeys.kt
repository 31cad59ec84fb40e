/*
 * String keys for a reload action and for id and photos entries.
 */
package com.ralratra.sdui.internal.ui.cam

internal object CameraKeys {
    const val RELOAD_ACTION:String = "reload"
    const val ID_KEY:String = "id"
    const val PHOTOS_KEY:String = "photos"
}
