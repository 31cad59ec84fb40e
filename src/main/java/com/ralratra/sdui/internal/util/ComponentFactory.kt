package com.ralratra.sdui.internal.util

import android.content.Context
import com.ralratra.sdui.internal.comps.library.ComponentLibraryRegistry.ComponentLoader
import com.ralratra.sdui.internal.comps.model.ButtonCtaModel
import com.ralratra.sdui.internal.comps.model.HeaderModel
import com.ralratra.sdui.internal.comps.model.StyledComponentModel
import com.ralratra.sdui.internal.comps.style.LottieStyle
import com.ralratra.sdui.internal.comps.style.TextComponentStyle
import com.ralratra.sdui.internal.comps.view.LottieHolderView
import com.ralratra.sdui.internal.comps.view.PcButtonCtaView
import com.ralratra.sdui.internal.comps.view.PcHeaderView

/**
 * Builds the SDK's own views (error view, loading overlay) from the registered component library,
 * so they carry the same styles as the server-driven screens.
 */
internal object ComponentFactory {

    /**
     * A header of the given library kind ("Header1", "Header2", "Header3", "Endnote") showing
     * [prefix] as its text; a given padding replaces the library's padding on that side.
     */
    fun createStyledHeader(
        context: Context,
        kind: String,
        paddingTop: String? = null,
        paddingBottom: String? = null,
        prefix: String? = null
    ): PcHeaderView {
        val model = ComponentLoader.createComponentWithDefaults(kind) as HeaderModel
        model.applyStyles()
        model.style.text = prefix ?: model.style.text
        paddingTop?.let { model.style.padding.paddingTop = it }
        paddingBottom?.let { model.style.padding.paddingBottom = it }
        return model.buildView(context, needPrepareStyle = false)
    }

    /**
     * A header of the given library kind whose style is overridden by [preset] (preset wins).
     */
    fun createHeaderWithPreset(context: Context, kind: String, preset: TextComponentStyle): PcHeaderView {
        val model = ComponentLoader.createComponentWithDefaults(kind) as HeaderModel
        model.applyStyles()
        model.style = model.style.overrideWith(preset)
        return model.buildView(context, needPrepareStyle = false)
    }

    /**
     * A CTA button of the given library kind ("PrimaryCta", "SecondaryCta", "TertiaryCta") with
     * the given title.
     */
    fun createButtonCta(context: Context, kind: String, title: String): PcButtonCtaView {
        val model = ComponentLoader.createComponentWithDefaults(kind) as ButtonCtaModel
        model.style.title = title
        return model.createView(context)
    }

    /**
     * A looping Lottie view styled by the library's "LottieHolder" defaults, overridden by [style]
     * when given (e.g. the inline skeleton JSON or the screen's loading animation).
     */
    fun createLottieHolder(context: Context, style: LottieStyle?): LottieHolderView {
        val model = ComponentLoader.createComponentWithDefaults("LottieHolder") as StyledComponentModel
        return model.createStyledView(context, style)
    }
}
