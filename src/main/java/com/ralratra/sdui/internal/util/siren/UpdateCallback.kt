/*
 * Single-method callback, usable as a lambda, that SirenUpdater calls when Siren shows its update
 * dialog.
 */
package com.ralratra.sdui.internal.util.siren

fun interface UpdateCallback {
    fun onUpdateAvailable()
}
