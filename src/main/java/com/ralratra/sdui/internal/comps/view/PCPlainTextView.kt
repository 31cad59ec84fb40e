/*
 * Shows a fixed string as styled text, defaulting to a generic error message from resources when
 * no text is given. The text is set only in applyStyle, so the view stays empty until that is
 * called.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.style.TextOnlyStyle
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.util.AppUtils

internal class PCPlainTextView @JvmOverloads constructor(context: Context,
  private val displayText: String = AppUtils.getString(R.string.toast_general_somethingWentWrong)) : AppCompatTextView(context),
  StyledLifecycleView<TextOnlyStyle> {

  override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

  override val lifecycle: Lifecycle get() = lifecycleRegistry

  override fun applyStyle(pactComponentStyle: TextOnlyStyle) {
    text = displayText
    applyTextStyle(pactComponentStyle.textStyle)
    // Runs after the text style, so the line spacing always ends as no extra space and a
    // multiplier of 1.
    setLineSpacing(0f, 1f)
  }
}
