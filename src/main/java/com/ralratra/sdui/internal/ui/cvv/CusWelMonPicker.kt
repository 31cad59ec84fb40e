package com.ralratra.sdui.internal.ui.cvv

import android.content.Context
import android.util.AttributeSet
import com.github.florent37.singledateandtimepicker.widget.WheelMonthPicker

/**
 * The month wheel of single_day_picker (CusSingleDATPicker): the library's month wheel, inflated
 * from XML.
 */
class CusWelMonPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WheelMonthPicker(context, attrs)
