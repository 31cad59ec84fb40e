/*
 * Shows the stored text through AppUtils.showToast when invoked with a coroutine scope.
 */
package com.ralratra.sdui.internal.ui.pre

import com.ralratra.sdui.internal.util.AppUtils
import kotlinx.coroutines.CoroutineScope

class PreSendStringAction(private val text: String) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        AppUtils.showToast(text)
    }
}
