package com.ralratra.sdui.internal.comps.model.component

import android.content.Intent

/**
 * Interface for components that can handle the result returned by an activity.
 *
 * It allows components to receive and process results from activities started via `startActivityForResult`.
 */
interface ActivityResultHandler {
    /**
     * Called when the activity started by the component returns a result.
     *
     * @param requestCode The request code originally supplied to startActivityForResult().
     * @param resultCode The result code returned by the child activity (e.g., RESULT_OK, RESULT_CANCELED).
     * @param data The Intent data returned by the child activity, may be null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Whether the component is active and should respond to activity results.
     */
    var isActive: Boolean
}
