package com.ralratra.sdui.internal.comps.model.component

import android.content.Intent

/**
 * Implementations receive the raw result code and an Intent that may be absent.
 */
interface ResultListener {
    /**
     * Called when the activity or operation completes with a result.
     *
     * @param resultCode The result code indicating success, cancellation, or failure.
     * @param data The returned data, if any. May be null.
     */
    fun onResult(resultCode: Int, data: Intent?)
}
