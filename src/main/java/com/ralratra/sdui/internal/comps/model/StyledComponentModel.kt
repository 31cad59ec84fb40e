package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.LottieStyle
import com.ralratra.sdui.internal.comps.view.LottieHolderView

internal class StyledComponentModel : ComponentModel<LottieStyle, LottieHolderView>() {
    override var style: LottieStyle = LottieStyle()

    override fun updateFromJson(jsonObject: JsonObject) {
    }

    override fun createView(context: Context): LottieHolderView {
        // No priority style here, so the view gets only the component's own styles.
        return createStyledView(context, null)
    }

    // Public method to create view with priority style
    fun createStyledView(context: Context, priorityStyle: LottieStyle? = null): LottieHolderView {
        // Apply the component's styles first
        applyStyles()

        // Then apply any priority style if provided
        if (priorityStyle != null) {
            // The merged style replaces the stored one, so overrides build up: a later call starts
            // from the already overridden style, not the original.
            this.style = this.style.overrideWith(priorityStyle)
        }

        // Create the view with the final style
        val styledView = LottieHolderView(context, this)
        // Runs after the override so the view gets the final merged style.
        styledView.applyStyle(style)

        return styledView
    }
}
