/*
 * Converts between Result and exceptions: resultOf catches any Throwable from the block into
 * Failure, and getOrThrow throws that same error again.
 */
package com.ralratra.sdui.internal.mvi.domain

internal fun <T> Result<T>.getOrThrow(): T =
    when (val result = this) {
        is Result.Success -> result.value
        is Result.Failure -> throw result.error
    }

internal fun <T> resultOf(block: () -> T): Result<T> =
    try {
        Result.Success(block())
    } catch (e: Throwable) {
        Result.Failure(e)
    }
