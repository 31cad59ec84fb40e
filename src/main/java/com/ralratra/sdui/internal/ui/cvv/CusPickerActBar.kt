/*
 * A horizontal bar that holds a text button on the left, a title in the middle and a text button
 * on the right. The init block adds the three child views once, in left-to-right order, so their
 * positions never change. setButtons then sets the button labels and text style and attaches their
 * click callbacks.
 */
package com.ralratra.sdui.internal.ui.cvv

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import carbon.widget.LinearLayout
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.style.unit.TextStyle
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.util.AppUtils

class CusPickerActBar @JvmOverloads constructor(
    private val context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val leftButton: AppCompatTextView = AppCompatTextView(context)
    private val titleView: AppCompatTextView = AppCompatTextView(context)
    private val rightButton: AppCompatTextView = AppCompatTextView(context)
    /**
     * setButtons reads this style each time it runs, so changing it later does not restyle buttons
     * that are already set up.
     */
    var keyboardButtonTextStyle: TextStyle = TextStyle()

    init {
        // Configure this layout
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(16.dpToPx(), 8.dpToPx(), 16.dpToPx(), 8.dpToPx())

        // The buttons fill the bar's height inside its padding, so their touch area spans the full
        // bar.
        val leftParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply { gravity = Gravity.CENTER_VERTICAL }
        this@CusPickerActBar.addView(leftButton, leftParams)

        // Zero width with weight 1 lets the title take all the space left between the buttons,
        // which pushes the right button to the end.
        val titleParams =
            LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f) // weight = 1
        this@CusPickerActBar.addView(titleView, titleParams)

        val rightParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        this@CusPickerActBar.addView(rightButton, rightParams)
    }

    fun setButtons(
        leftTitle: String?,
        rightTitle: String?,
        onLeftBtnClicked: (() -> Unit),
        onRightBtnClicked: (() -> Unit)
    ) {
        // Only a null title falls back to the string resource; an empty string leaves the button
        // blank.
        leftButton.text =
            leftTitle ?: AppUtils.getString(R.string.label_general_cancel)
        rightButton.text =
            rightTitle ?: AppUtils.getString(R.string.label_general_done)

        // Styles
        leftButton.applyTextStyle(keyboardButtonTextStyle)
        rightButton.applyTextStyle(keyboardButtonTextStyle)

        // Click listeners
        leftButton.setOnClickListener {
            // Runs the callback from the latest setButtons call, because each call replaces the
            // earlier listener.
            onLeftBtnClicked()
        }
        rightButton.setOnClickListener {
            onRightBtnClicked()
        }
    }
}
