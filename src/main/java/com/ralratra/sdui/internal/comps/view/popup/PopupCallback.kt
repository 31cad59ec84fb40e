/*
 * Receives the user's choice from the popup: reject or confirm.
 */
package com.ralratra.sdui.internal.comps.view.popup

interface PopupCallback {
    fun onReject()
    fun onConfirm()
}
