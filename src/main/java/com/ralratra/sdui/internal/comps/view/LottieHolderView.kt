/*
 * Plays a Lottie animation loaded either from a URL or from inline JSON, sized from the style,
 * then edits it with the model's transformations and loops it forever. All of this happens in
 * applyStyle; the constructor only reads the animation source and the transformation list from the
 * model.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.ralratra.sdui.internal.comps.model.StyledComponentModel
import com.ralratra.sdui.internal.comps.style.LottieStyle
import com.ralratra.sdui.internal.ext.applyLayoutStyle
import com.ralratra.sdui.internal.util.processor.lottie.TransformationFactory

internal class LottieHolderView(
    context: Context,
    pcLottieHolder: StyledComponentModel? = null
) : LottieAnimationView(context), StyledLifecycleView<LottieStyle> {

    /* ╔════════════════════════════════════════════╗
       ║ Member variables                           ║
       ╚════════════════════════════════════════════╝ */
    override val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private val animationUrl: String? = pcLottieHolder?.style?.lottieUrl
    val lottieJson: String? = pcLottieHolder?.style?.lottieJson
    private val overrides: ArrayList<LottieStyle.Transformation>? = pcLottieHolder?.style?.transformations


    override fun applyStyle(pactComponentStyle: LottieStyle) {
        // The chosen height is written into the passed style's size before it is applied, which
        // changes the caller's style object; a missing height becomes 48.
        pactComponentStyle.size.height = pactComponentStyle.height?.toString() ?: "48"
        applyLayoutStyle(pactComponentStyle.size)
        // A non-empty URL takes precedence over JSON. With neither, the method returns after
        // sizing, so no transformations run and nothing plays.
        if (!animationUrl.isNullOrEmpty()) {
            this.setAnimationFromUrl(animationUrl)
        } else if (!lottieJson.isNullOrEmpty()) {
            // The JSON's hashCode serves as the cache key, so identical JSON strings share one
            // key.
            this.setAnimationFromJson(lottieJson, lottieJson.hashCode().toString())
        } else {
            return
        }
        // Transformations run in list order, after the animation source is set and before playback
        // starts.
        overrides?.forEach {
            // Process transformation
            TransformationFactory.create(it.transformationType).apply(this, it)
        }
        this.repeatCount = LottieDrawable.INFINITE
        this.playAnimation()
    }
}
