/*
 * Multi-line variant of PCTextInputView: it turns off single-line mode and editor actions, shows
 * the placeholder in italics, and takes its minimum height from the model's input style.
 * getBottomLayout builds a right-aligned row that holds a character counter. applyStyle then
 * either caps input at maxLength and seeds the counter, or hides that row, and updateLengthCount
 * keeps the counter current as the count changes.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.graphics.Typeface
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.model.ParagraphInputModel
import com.ralratra.sdui.internal.comps.style.TextFieldStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ui.cvv.CountTextView

internal class ParagraphInputView(
    context: Context,
    pcParagraphInput: ParagraphInputModel? = null,
) : PCTextInputView(context, pcParagraphInput!!) {
    private var paragraph = pcParagraphInput
    private val lifecycleRegistry2 = LifecycleRegistry(this)
    private var bottomLayout: LinearLayout? = null
    /**
     * Created only in getBottomLayout, so that must have run before applyStyle shows the count or
     * updateLengthCount is called.
     */
    private lateinit var counterView: CountTextView

    override fun initEditorActions() {
        // Multi-line input sets up no editor actions.
    }

    override fun updateSingleLine() {
        valueTextView.isSingleLine = false
    }

    override fun getPlaceHolderTypeface(): Int {
        return Typeface.ITALIC
    }

    override fun getBottomLayout(): LinearLayout? {
        bottomLayout = LinearLayout(context)

        val countStr = "0/" + this.maxLength
        counterView = CountTextView(context, countStr)

        bottomLayout?.orientation = LinearLayout.HORIZONTAL
        bottomLayout?.gravity = Gravity.END

        bottomLayout?.addView(counterView)

        return bottomLayout
    }

    override val lifecycleRegistry: LifecycleRegistry
        get() = lifecycleRegistry2

    override fun getValueTextViewMinHeight(): Int {
        val minHeight: String? = paragraph?.inputStyle?.minHeight
        val minHeightInt: Int =
            minHeight?.toIntOrNull() ?: 300
        return minHeightInt.dpToPx()
    }

    override fun applyStyle(pactComponentStyle: TextFieldStyle) {
        super.applyStyle(pactComponentStyle)

        if (paragraph?.inputStyle?.showCount!! && this.maxLength != null) {
            // The filter stops typing past maxLength, and the counter is seeded from any text
            // already in the field rather than assumed to be empty.
            this.valueTextView.filters = arrayOf(InputFilter.LengthFilter(this.maxLength!!))

            val currentTxt = this.valueTextView.text
            counterView.setCountText(currentTxt?.length ?: 0, minLength, maxLength!!)
        } else {
            bottomLayout?.visibility = View.GONE
        }
    }

    override fun updateLengthCount(count: Int) {
        if (this.maxLength != null) {
            counterView.setCountText(count, minLength, maxLength!!)
        }
    }
}
