/*
 * Shared metadata keys, result strings that actions return, polling timings for waiting actions,
 * and a fallback error text.
 */
package com.ralratra.sdui.internal.comps.cigger.action

import com.ralratra.sdui.R
import com.ralratra.sdui.internal.util.AppUtils

object ActionConstants {
    const val DATA_FIELD_PREFIX = "dataFieldDriven"
    const val DATA_FIELD_ATTRIBUTES_KEY = "dataFieldDrivenAttributes"
    const val ATTRIBUTES_KEY = "attributes"

    const val TOKEN_TTL_STEP = 8L
    /**
     * Ten minutes in milliseconds: 1000 * 60 * 10 = 600000.
     */
    const val TIMEOUT_MS = 1000 * 60 * 10

    const val EXIT = "EXIT"
    const val OK = "OK"
    const val CANCEL = "CANCEL"

    var defaultErrorMessage = AppUtils.helpers.getString(R.string.toast_general_somethingWentWrong)

}
