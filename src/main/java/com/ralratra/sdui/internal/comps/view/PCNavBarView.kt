/*
 * Lays out a navigation bar as three side-by-side slots, left, center and right, which callers
 * fill through the exposed getters. Widths are shared by weight in a 1:2:1 ratio, so the center
 * takes half of the bar. The left and right slots also serve as tap targets for back and next
 * actions, and applyStyle sets the bar's margin and padding.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.style.NavBarStyle
import com.ralratra.sdui.internal.ext.applyLinearStyle
import com.ralratra.sdui.internal.util.clickWithTrigger

internal class PCNavBarView(context: Context) : carbon.widget.LinearLayout(context),
  StyledLifecycleView<NavBarStyle> {

  override val lifecycleRegistry = LifecycleRegistry(this)
  /**
   * Each slot gets a fixed resource id, so it can be found by id from outside this class.
   */
  private val leftLayout: LinearLayout = LinearLayout(context).apply {
    id = R.id.navigation_bar_left
  }
  private val centerLayout: LinearLayout = LinearLayout(context).apply {
    id = R.id.navigation_bar_center
  }
  private val rightLayout: LinearLayout = LinearLayout(context).apply {
    id = R.id.navigation_bar_right
  }

  val leftLinearLayout: LinearLayout get() = leftLayout

  val centerLinearLayout: LinearLayout get() = centerLayout

  val rightLinearLayout: LinearLayout get() = rightLayout

  override val lifecycle: Lifecycle get() = lifecycleRegistry

  /**
   * The whole left slot, with whatever it holds, is the tap target; taps are forwarded to the
   * given listener through clickWithTrigger.
   */
  fun setOnBackClickListener(onClickListener: View.OnClickListener) {
    leftLayout.clickWithTrigger { onClickListener.onClick(it) }
  }

  fun setOnNextClickListener(onClickListener: View.OnClickListener) {
    rightLayout.clickWithTrigger { onClickListener.onClick(it) }
  }

  override fun applyStyle(pactComponentStyle: NavBarStyle) {
    applyLinearStyle(this, pactComponentStyle.margin)
    applyLinearStyle(this, pactComponentStyle.framePadding)
  }

  init {
    orientation = HORIZONTAL
    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    // Width 0 with a weight makes each slot's width come from its weight alone.
    val leftViewParams =
      LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { gravity = Gravity.CENTER }
    val centerViewParams =
      LayoutParams(0, LayoutParams.WRAP_CONTENT, 2f).apply { gravity = Gravity.CENTER }

    leftLayout.gravity = Gravity.CENTER
    addView(leftLayout, leftViewParams)

    centerLayout.apply {
      gravity = Gravity.CENTER
      orientation = VERTICAL
    }
    addView(centerLayout, centerViewParams)

    rightLayout.gravity = Gravity.END
    // Reuses the left slot's params, so the right slot also gets weight 1, and its END gravity
    // pushes its content to the right edge.
    addView(rightLayout, leftViewParams)
  }
}
