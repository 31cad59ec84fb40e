/*
 * Immutable splash state; withPactApp returns a fresh copy with the flag replaced.
 */
package com.ralratra.sdui.internal.ui.splash

internal data class SplashActivityViewState(val isPactApp: Boolean) {
    fun withPactApp(isPactApp: Boolean) = SplashActivityViewState(isPactApp)
}
