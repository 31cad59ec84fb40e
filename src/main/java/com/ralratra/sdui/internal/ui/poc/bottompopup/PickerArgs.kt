/*
 * String keys that name picker settings: type, default, minimum and maximum dates, hint flag and
 * styles.
 */
package com.ralratra.sdui.internal.ui.poc.bottompopup

object PickerArgs {
    const val PICKER_TYPE = "pickerType"
    const val DEFAULT_DATE = "defaultDate"
    const val IS_HINT = "isHint"
    const val MIN_DATE = "minDate"
    const val MAX_DATE = "maxDate"
    const val PICKER_STYLE = "pickerStyle"
    const val KEYBOARD_BUTTON_TEXT_STYLE = "keyboardButtonTextStyle"
}
