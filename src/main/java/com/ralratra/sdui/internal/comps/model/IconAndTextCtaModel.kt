/*
 * Models a toggleable icon-and-text call-to-action. createView resolves styles, builds the view,
 * keeps a reference to it and applies ratio-width weighting. setEnabled swaps the enabled and
 * disabled entries in stateSet. Once a view exists, it also re-merges the styles so the state
 * modifiers take effect and reapplies them to that view.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import android.view.ViewGroup
import carbon.widget.LinearLayout
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.style.IconTitleComponentStyle
import com.ralratra.sdui.internal.comps.view.IconTextCtaView

internal class IconAndTextCtaModel : ComponentModel<IconTitleComponentStyle, IconTextCtaView>(), Toggleable {

    /**
     * Only createView sets this, so setEnabled checks isInitialized. Toggling before a view exists
     * changes only the state.
     */
    private lateinit var pcIconAndTextCtaView: IconTextCtaView
    
    override var style: IconTitleComponentStyle = IconTitleComponentStyle()
    
    var enabledState = true

    override fun isEnabled(): Boolean = enabledState

    companion object {
        const val ALIGN_START = 0
        const val ALIGN_CENTER = 1
        const val ALIGN_END = 2
    }

    var index: Int = 0

    override fun createView(context: Context): IconTextCtaView {
        applyStyles()
        val vv = IconTextCtaView(context, this)
        pcIconAndTextCtaView = vv
        vv.applyStyle(style)

        // Apply width weight - get layoutParams regardless of ratio check
        // The applyWidthWeight method will check if it's a ratio
        val currentLayoutParams = if (vv.layoutParams == null) {
            LinearLayout.LayoutParams(
                0, // weight based
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            vv.layoutParams as LinearLayout.LayoutParams
        }
        // applyWidthWeight changes these params only when the width is a ratio, setting the weight
        // and zeroing the width.
        applyWidthWeight(style.layoutStyle, currentLayoutParams)

        return vv
    }

    override fun updateFromJson(jsonObject: JsonObject) {
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabledState = enabled
        updateEnabledState(enabled)
        
        if (::pcIconAndTextCtaView.isInitialized) {
            // This must run after updateEnabledState so that parseModifier sees the new :enabled
            // or :disabled state.
            applyStyles()
            pcIconAndTextCtaView.applyStyle(style)
        }
    }
}
