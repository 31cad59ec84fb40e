package com.ralratra.sdui.internal.comps.view

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleRegistry
import com.ralratra.sdui.internal.comps.model.HeaderModel
import com.ralratra.sdui.internal.comps.style.TextComponentStyle
import com.ralratra.sdui.internal.ext.TextViewStyler

internal class PcHeaderView @JvmOverloads constructor(
    context: Context,
    pcHeader: HeaderModel? = null
) : AppCompatTextView(context), StyledLifecycleView<TextComponentStyle> {

    override val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Captured at construction; empty when the model or its header style is null.
     */
    private var text: String = pcHeader?.headerStyle?.text ?: ""

    override fun bind(pactComponentStyle: TextComponentStyle) {
        setText(text)
        TextViewStyler.applyTextStyle(this, pactComponentStyle.textStyle)
        TextViewStyler.applyPadding(this, pactComponentStyle.padding)
        TextViewStyler.applyLayoutMargins(this, pactComponentStyle.layoutStyle)
        TextViewStyler.applyStroke(this, pactComponentStyle.borderStyle)
        // Runs last, so it overrides any line spacing set by the stylers above: no extra spacing
        // and multiplier 1.
        setLineSpacing(0F, 1F)
    }
}
