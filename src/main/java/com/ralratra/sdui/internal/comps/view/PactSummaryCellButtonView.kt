/*
 * Shows a fixed summary cell built entirely at construction: a gray 12sp caption holding the
 * model's title, above an editable blue 17sp field holding its value. A null model or missing
 * fields give empty text. applyStyle does nothing, so the look stays as set here.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.model.SubtitleSecondaryModel
import com.ralratra.sdui.internal.comps.style.SubtitledSliderStyle

internal class PactSummaryCellButtonView @JvmOverloads constructor(
    context: Context,
    pcSummaryCellButton: SubtitleSecondaryModel? = null
) : LinearLayout(context), StyledLifecycleView<SubtitledSliderStyle> {
    /**
     * Assigned in init, so it exists before anything can read lifecycle.
     */
    override val lifecycleRegistry: LifecycleRegistry

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun applyStyle(pactComponentStyleButton: SubtitledSliderStyle) {
        // This view applies no style.
    }

    init {
        lifecycleRegistry = LifecycleRegistry(this)
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
        val summaryTextView = TextView(context)
        summaryTextView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        val title = pcSummaryCellButton?.title ?: ""
        summaryTextView.text = title
        summaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        summaryTextView.setTextColor(Color.GRAY)
        addView(summaryTextView)
        // No listener is attached here, so typed text stays in the field and is not passed back to
        // the model.
        val editText = AppCompatEditText(context)
        editText.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        editText.setTextColor(Color.BLUE)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        val value = pcSummaryCellButton?.value ?: ""
        editText.setText(value)
        addView(editText)
    }
}
