package com.ralratra.sdui.internal.comps.model

import android.content.Context
import android.view.ViewGroup
import carbon.widget.LinearLayout
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.style.FloatingTitleStyle
import com.ralratra.sdui.internal.comps.view.PcButtonCtaView

/**
 * PrimaryCta, SecondaryCta and TertiaryCta: a titled button. The title and the floating flag come
 * from the style ("title", "floating").
 */
internal class ButtonCtaModel : ComponentModel<FloatingTitleStyle, PcButtonCtaView>(), Toggleable {

    override var style: FloatingTitleStyle = FloatingTitleStyle()

    private var pcButtonCtaView: PcButtonCtaView? = null

    var enabledState = true

    override fun createView(context: Context): PcButtonCtaView {
        applyStyles()
        val vv = PcButtonCtaView(context, this)
        pcButtonCtaView = vv
        vv.applyStyle(style)

        // Callers set a weight on these params, so the view always carries LinearLayout params.
        val currentLayoutParams = vv.layoutParams as? LinearLayout.LayoutParams
            ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        applyWidthWeight(style.frameStyle, currentLayoutParams)
        vv.layoutParams = currentLayoutParams
        return vv
    }

    override fun updateFromJson(jsonObject: JsonObject) {
    }

    override fun isEnabled(): Boolean = enabledState

    override fun setEnabled(enabled: Boolean) {
        this.enabledState = enabled
        // The state set changes first so the ":enabled" or ":disabled" modifier is parsed.
        updateEnabledState(enabled)
        pcButtonCtaView?.let {
            applyStyles()
            it.applyStyle(style)
        }
    }
}
