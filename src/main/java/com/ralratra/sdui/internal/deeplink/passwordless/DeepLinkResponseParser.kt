/*
 * Turns a deep link Uri into a DeepLinkResponse by reading three of its query parameters.
 */
package com.ralratra.sdui.internal.deeplink.passwordless

import android.net.Uri

internal class DeepLinkResponseParser() {

    companion object {
        /**
         * A null uri or an absent parameter yields null for that field rather than throwing.
         */
        fun parse(uri: Uri?): DeepLinkResponse {
            return DeepLinkResponse(
                email = uri?.getQueryParameter("email"),
                code = uri?.getQueryParameter("code"),
                redirectViewUri = uri?.getQueryParameter("redirectViewUri")
            )
        }
    }
}
