/*
 * Closed set of one-off UI effects (errors, popups, loading, email, web page, phone call, dismiss,
 * back) that callers can match exhaustively in a when expression.
 */
package com.ralratra.sdui.internal.ui.pre

import android.net.Uri
import com.ralratra.sdui.internal.comps.model.ErrorComponent

internal sealed class UiEffect {
    data class ShowError(val error: Throwable?, val retry: suspend () -> Unit) : UiEffect()

    /**
     * Not a data class, so two popups compare by identity.
     */
    class ShowPopup(val popup: ErrorComponent) : UiEffect()


    data class ShowLoading(val isLoading: Boolean) : UiEffect()

    data class SendEmail(val emailUri: Uri) : UiEffect()

    data class ShowWebView(val webViewUrl: String) : UiEffect()

    data class CallPhone(val phoneNumber: String) : UiEffect()

    object Dismiss : UiEffect()

    object Back : UiEffect()

}
