package com.ralratra.sdui.internal.comps.view

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleRegistry
import com.ralratra.sdui.internal.comps.model.ButtonCtaModel
import com.ralratra.sdui.internal.comps.style.FloatingTitleStyle
import com.ralratra.sdui.internal.ext.TextViewStyler

internal class PcButtonCtaView @JvmOverloads constructor(
    context: Context,
    pcButtonCta: ButtonCtaModel? = null,
) : AppCompatTextView(context), StyledLifecycleView<FloatingTitleStyle> {

    override val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Title is captured once at construction and is empty when the model or its style config is
     * null. bind only re-applies this copy.
     */
    private var text: String = pcButtonCta?.styleConfig?.title ?: ""
    private var enabled = pcButtonCta?.styleConfig?.isFloating ?: true

    /**
     * Text is set first, then text style, padding, margins and stroke are applied on every bind.
     */
    override fun bind(pactComponentStyle: FloatingTitleStyle) {
        setText(text)
        TextViewStyler.applyTextStyle(this, pactComponentStyle.titleTextStyle)
        TextViewStyler.applyPadding(this, pactComponentStyle.paddingStyle)
        TextViewStyler.applyLayoutMargins(this, pactComponentStyle.frameStyle)
        TextViewStyler.applyStroke(this, pactComponentStyle.sizeStyle)
    }
}
