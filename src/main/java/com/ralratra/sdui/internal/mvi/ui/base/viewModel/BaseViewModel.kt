/*
 * Gives view models one way to launch work in viewModelScope on a chosen dispatcher, which
 * defaults to Main. Any error except cancellation reaches the subclass's onError along with the
 * same block and the loadingWhenRetry flag.
 */
package com.ralratra.sdui.internal.mvi.ui.base.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {
    fun safeRun(
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        loadingWhenRetry: Boolean = false,
        run: suspend () -> Unit
    ) {
        try {
            viewModelScope.launch(dispatcher) {
                try {
                    run.invoke()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    onError(error = e, loadingWhenRetry = loadingWhenRetry, retry = run)
                }
            }
        } catch (e: Throwable) {
            // Catches failures thrown by launch itself, before the block gets to run.
            onError(error = e, loadingWhenRetry = loadingWhenRetry, retry = run)
        }
    }

    internal abstract fun onError(
        error: Throwable,
        loadingWhenRetry: Boolean,
        retry: suspend () -> Unit
    )

}
