/*
 * Supplies the standard coroutine dispatchers through DispatcherProvider: Main for UI work and IO
 * for blocking calls, each getter reading Dispatchers anew on every access.
 */
package com.ralratra.sdui.internal.mvi.di.dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

internal object DefaultDispatchers : DispatcherProvider {
    override val main: CoroutineDispatcher get() = Dispatchers.Main
    override val io: CoroutineDispatcher get() = Dispatchers.IO
    val mainCoroutineDispatcher: MainCoroutineDispatcher get() = Dispatchers.Main
}
