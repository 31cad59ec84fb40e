/*
 * One-off splash events: load status, plus call, email and web view actions.
 */
package com.ralratra.sdui.internal.ui.splash

import android.net.Uri

internal sealed class SplashEffect {
    object Success : SplashEffect()
    object Loading : SplashEffect()
    /**
     * Error bundles the failure with a suspend callback that retries it.
     */
    data class Error(val error : Throwable, val retry : suspend () -> Unit) : SplashEffect()
    object Retry : SplashEffect()
    data class CallPhone(val phoneNumber: String) : SplashEffect()
    data class SendEmail(val emailUri: Uri) : SplashEffect()
    data class ShowWebView(val webViewUrl: String) : SplashEffect()
}
