/*
 * Shows a call-to-action title as a styled text view, taking the title text from the model at
 * construction and applying the visual style later through applyStyle. With no model the text is
 * empty.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleRegistry
import com.ralratra.sdui.internal.comps.model.ButtonCtaModel
import com.ralratra.sdui.internal.comps.style.FloatingTitleStyle
import com.ralratra.sdui.internal.ext.applyLayoutMargins
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyStroke
import com.ralratra.sdui.internal.ext.applyTextStyle

internal class PcButtonCtaView @JvmOverloads constructor(
    context: Context,
    pcButtonCta: ButtonCtaModel? = null,
) : AppCompatTextView(context), StyledLifecycleView<FloatingTitleStyle> {

    override val lifecycleRegistry = LifecycleRegistry(this)

    private var text: String = pcButtonCta?.style?.title ?: ""
    private var enabled = pcButtonCta?.style?.floating ?: true

    /**
     * Sets the stored title first, then applies text appearance, padding, layout margins and
     * stroke from the parts of FloatingTitleStyle.
     */
    override fun applyStyle(pactComponentStyle: FloatingTitleStyle) {
        setText(text)
        applyTextStyle(pactComponentStyle.titleTextStyle)
        applyPadding(pactComponentStyle.paddingStyle)
        applyLayoutMargins(pactComponentStyle.frameStyle)
        applyStroke(pactComponentStyle.sizeStyle)
    }
}
