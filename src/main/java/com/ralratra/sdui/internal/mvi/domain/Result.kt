/*
 * Carries an operation's outcome as either its value or the Throwable that ended it.
 */
package com.ralratra.sdui.internal.mvi.domain

internal sealed class Result<out T> {

    data class Success<out T>(
        val value: T,
    ) : Result<T>()

    data class Failure(val error: Throwable) : Result<Nothing>()

}
