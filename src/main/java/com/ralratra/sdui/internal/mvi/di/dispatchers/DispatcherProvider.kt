/*
 * Lets repositories take their main and IO dispatchers as a dependency.
 */
package com.ralratra.sdui.internal.mvi.di.dispatchers

import kotlinx.coroutines.CoroutineDispatcher

internal interface DispatcherProvider {
    val main: CoroutineDispatcher
    val io: CoroutineDispatcher
}
