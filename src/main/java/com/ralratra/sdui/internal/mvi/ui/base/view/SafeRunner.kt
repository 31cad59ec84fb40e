/*
 * Starts a suspend block in a caller-given scope and hands any failure except cancellation to the
 * implementer's onError, with the block itself passed as retry.
 */
package com.ralratra.sdui.internal.mvi.ui.base.view

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

interface SafeRunner {
    fun launchSafe(coroutineScope: CoroutineScope, run: suspend () -> Unit) {
        try {
            coroutineScope.launch {
                try {
                    run()
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the scope ends the coroutine normally instead of
                    // reaching onError.
                    throw e
                } catch (e: Throwable) {
                    onError(e, retry = run)
                }
            }
        } catch (e: Throwable) {
            onError(e, retry = run)
        }
    }

    fun onError(error: Throwable, retry: (suspend () -> Unit)?)
}
