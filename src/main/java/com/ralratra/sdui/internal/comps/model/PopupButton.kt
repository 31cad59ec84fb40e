/*
 * Describes a popup button, which is hidden when its type is "none" or its text is blank.
 */
package com.ralratra.sdui.internal.comps.model

data class PopupButton(
    var buttonType : String,
    var buttonText: String?
) {
    fun shouldShow(): Boolean {
        return buttonType != "none" && !buttonText.isNullOrEmpty()
    }
}
