/*
 * Shows one icon, loaded by URL through Glide, inside a navigation bar slot 40dp tall. applyStyle
 * applies frame and padding to this layout, sizes the icon from the vertical padding and tints it;
 * it can be called again on the same view because the icon is removed before being re-added.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.model.NavBarIconButtonModel
import com.ralratra.sdui.internal.comps.style.IconStyle
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.ext.setTintColor
import com.ralratra.sdui.internal.ext.applyLinearStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.util.AppUtils

internal class PCNavBarIconButtonView(context: Context,
  pcNavBarIconButton: NavBarIconButtonModel) : LinearLayout(context),
  StyledLifecycleView<IconStyle> {

  override val lifecycleRegistry = LifecycleRegistry(this)
  /**
   * Read once from the model at construction, so applyStyle always loads this URL and never one
   * from the style it is given.
   */
  private val iconUrl: String = pcNavBarIconButton.style.iconUrl ?: ""
  private val iconView: AppCompatImageView = AppCompatImageView(context)

  override val lifecycle: Lifecycle get() = lifecycleRegistry

  override fun applyStyle(pactComponentStyle: IconStyle) {
    applyLinearStyle(this, pactComponentStyle.frameStyle)
    applyLinearStyle(this, pactComponentStyle.framePadding)
    context.withGlide()?.load(iconUrl)?.into(iconView)
    // Icon size is the 40dp bar height minus the vertical padding
    val iconWidth =
      40 - (pactComponentStyle.framePadding.paddingTop?.toInt()
        ?: 0) - (pactComponentStyle.framePadding.paddingBottom?.toInt() ?: 0)
    // E.g. paddingTop 8 and paddingBottom 8 give 40 - 8 - 8 = 24dp of width, converted to pixels,
    // while the height wraps the image; missing padding counts as 0, giving 40dp.
    val params = LinearLayout.LayoutParams(iconWidth.dpToPx(), LinearLayout.LayoutParams.WRAP_CONTENT)
    // setEnabled restyles an existing view: the icon is taken out first, so it is added only once.
    removeView(iconView)
    addView(iconView, params)
    iconView.setTintColor(AppUtils.parseColorOrDefault(pactComponentStyle.iconColor))
  }

  init {
    // Fixed 40dp height, the same value the icon width is computed from.
    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 40.dpToPx())
    orientation = HORIZONTAL
    gravity = pcNavBarIconButton.style.gravity
  }
}
