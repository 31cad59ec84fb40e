/*
 * Shows header text taken from the model's style at construction, or an empty string without a
 * model. The text appearance, padding, margins and border are applied later through applyStyle.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleRegistry
import com.ralratra.sdui.internal.comps.model.HeaderModel
import com.ralratra.sdui.internal.comps.style.TextComponentStyle
import com.ralratra.sdui.internal.ext.applyLayoutMargins
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyStroke
import com.ralratra.sdui.internal.ext.applyTextStyle

internal class PcHeaderView @JvmOverloads constructor(
    context: Context,
    pcHeader: HeaderModel? = null
) : AppCompatTextView(context), StyledLifecycleView<TextComponentStyle> {

    override val lifecycleRegistry = LifecycleRegistry(this)

    private var text: String = pcHeader?.style?.text ?: ""

    /**
     * Line spacing is set last, to no extra space and a multiplier of 1, after the text style has
     * been applied.
     */
    override fun applyStyle(pactComponentStyle: TextComponentStyle) {
        setText(text)
        applyTextStyle(pactComponentStyle.textStyle)
        applyPadding(pactComponentStyle.padding)
        applyLayoutMargins(pactComponentStyle.layoutStyle)
        applyStroke(pactComponentStyle.borderStyle)
        setLineSpacing(0F, 1F)
    }
}
