package com.ralratra.sdui.internal.ui.cvv

import android.content.Context
import android.util.AttributeSet
import com.github.florent37.singledateandtimepicker.widget.WheelYearPicker

/**
 * The year wheel of single_day_picker (CusSingleDATPicker): the library's year wheel, inflated
 * from XML. CusSingleDATPicker narrows its range to the min and max dates.
 */
class CusWelYerPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WheelYearPicker(context, attrs)
