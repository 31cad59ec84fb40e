/*
 * Shows a single text label as a navigation bar button. The label text is set once at construction
 * from the model, while applyStyle sets the frame, the horizontal padding, the text style and the
 * label's gravity.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.model.NavBarTextButtonModel
import com.ralratra.sdui.internal.comps.style.TitleStyle
import com.ralratra.sdui.internal.ext.applyLinearStyle
import com.ralratra.sdui.internal.ext.applyTextStyle

internal class PCNavBarTextButtonView(context: Context,
  private val pcNavBarTextButton: NavBarTextButtonModel) : LinearLayout(context),
  StyledLifecycleView<TitleStyle> {

  override val lifecycleRegistry = LifecycleRegistry(this)
  private val labelView: AppCompatTextView = AppCompatTextView(context)

  override val lifecycle: Lifecycle get() = lifecycleRegistry

  override fun applyStyle(pactComponentStyle: TitleStyle) {
    applyLinearStyle(this, pactComponentStyle.frameStyle)
    // apply changes the passed padding object itself, so vertical padding is forced to zero here
    // and the caller's style object keeps those zeros afterwards.
    applyLinearStyle(this, pactComponentStyle.framePadding.apply {
      paddingTop = "0"
      paddingBottom = "0"
    })
    labelView.applyTextStyle(pactComponentStyle.titleTextStyle)
    // Gravity comes from the model given at construction, not from the style argument.
    labelView.gravity = pcNavBarTextButton.style.gravity
  }

  init {
    orientation = HORIZONTAL
    gravity = Gravity.CENTER_VERTICAL
    // -1 is MATCH_PARENT, so the button fills its slot in both directions.
    layoutParams = LinearLayout.LayoutParams(-1, -1)
    labelView.text = pcNavBarTextButton.style.title
    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT)
    params.gravity = Gravity.CENTER_VERTICAL
    addView(labelView, params)
  }
}
