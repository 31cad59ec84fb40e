/*
 * Holds the Mixpanel project settings. init sets the shared top-level mixpanel instance only when
 * a project token is present, and otherwise leaves it as it was.
 */
package com.ralratra.sdui.internal.util.sdk

import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.ralratra.sdui.internal.AppContextHolder

data class MixPanel(
    val projectId: String?,
    val projectToken: String?,
    val groupKey: String?,
    val groupValue: String?,
) {

    fun init() {
        if (projectToken.isNullOrEmpty()) {
            return
        } else {
            mixpanel = MixpanelAPI.getInstance(
                AppContextHolder.context,
                projectToken
            )
        }
    }
}
