package com.ralratra.sdui.internal.comps.validation

/**
 * The DatePicker modes (its "datePickMode") that limit the precision of a date.
 */
object DateMode {
    const val MODE_YM = "YM"
    const val MODE_YMD = "YMD"
}
