/*
 * Holds link scheme prefixes, including two mailto forms, and the page and flow type names as
 * compile-time strings.
 */
package com.ralratra.sdui.internal.mvi.ui.base.viewModel

internal object LinkConstants {
    const val HTTP_PREFIX = "http://"
    const val HTTPS_PREFIX = "https://"
    const val TEL_PREFIX = "tel://"
    const val MAILTO_PREFIX = "mailto://"
    const val MAILTO = "mailto:"
    const val PAGE_TYPE = "Page"
    const val FLOW_TYPE = "Flow"
}
