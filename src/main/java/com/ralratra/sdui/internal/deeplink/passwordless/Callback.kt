/*
 * Declares a no-argument callback that callers implement to run an action.
 */
package com.ralratra.sdui.internal.deeplink.passwordless

interface Callback {
    fun run()
}
