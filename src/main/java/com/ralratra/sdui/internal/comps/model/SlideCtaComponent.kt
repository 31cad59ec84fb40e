package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.Resettable
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.style.SliderStyle
import com.ralratra.sdui.internal.comps.view.PCSlideCtaView

/**
 * SlideCta: an action taken by dragging the handle to the end. Completing the slide calls
 * [slideListener].
 */
class SlideCtaComponent : ComponentModel<SliderStyle, PCSlideCtaView>(), Toggleable, Resettable {

    override var style: SliderStyle = SliderStyle()

    /** Read by the view: a disabled slider does not take the drag. */
    @JvmField
    var enabled: Boolean = true

    /** Called when the slide completes. */
    var slideListener: SlideCompleteListener? = null

    private var slideData = SlideData()

    private var slideView: PCSlideCtaView? = null

    fun getSlideData(): SlideData = slideData

    override fun updateFromJson(jsonObject: JsonObject) {
        slideData = SlideData(
            jsonObject.get("title")?.asString ?: "",
            jsonObject.get("completedTitle")?.asString ?: ""
        )
    }

    override fun isEnabled(): Boolean = enabled

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        updateEnabledState(enabled)
        slideView?.let {
            applyStyles()
            it.applyStyle(style)
        }
    }

    override fun createView(context: Context): PCSlideCtaView {
        applyStyles()
        val view = PCSlideCtaView(context, this)
        slideView = view
        view.setSlideListener(object : PCSlideCtaView.SlideListener {
            override fun onSlideStart() {}
            override fun onSlideComplete() {
                slideListener?.onSlideComplete()
            }
            override fun onSlideReset() {}
            override fun onSlideProgress(progress: Float) {}
        })
        view.applyStyle(style)
        return view
    }

    /** A rejected popup (or the error view) hands the slide back, so it can be slid again. */
    override fun reset() {
        slideView?.restoreSlider()
    }

    /** The texts shown before and after the slide. */
    data class SlideData(val title: String = "", val completedTitle: String = "")

    interface SlideCompleteListener {
        fun onSlideComplete()
    }
}
