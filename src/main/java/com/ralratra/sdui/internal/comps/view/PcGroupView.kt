/*
 * A LinearLayout whose margins, orientation (taken from the style's count) and item style come
 * from MarginStyle. weightSum is fixed at 1, so child layout weights are fractions of the whole.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.style.MarginStyle
import com.ralratra.sdui.internal.ext.applyItemStyle
import com.ralratra.sdui.internal.ext.applyMarginStyle

internal open class PcGroupView(context: Context) : LinearLayout(context),
    StyledLifecycleView<MarginStyle> {

    override val lifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }

    override fun applyStyle(pactComponentStyle: MarginStyle) {
        applyMarginStyle(this, pactComponentStyle.marginStyle)
        orientation = pactComponentStyle.count
        weightSum = 1f
        applyItemStyle(this, pactComponentStyle.itemStyle)
    }
}
