/*
 * Holds the email, code and redirect view URI read from a deep link; each may be null.
 */
package com.ralratra.sdui.internal.deeplink.passwordless

internal data class DeepLinkResponse(val email: String?, val code: String?, val redirectViewUri: String?)
