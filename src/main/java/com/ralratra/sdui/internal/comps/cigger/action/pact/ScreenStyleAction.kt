/*
 * Applies optional look-and-feel settings from the metadata to the screen model: a load animation,
 * a Lottie style and a text style for the loading message. Each key is handled on its own, and a
 * missing key or a JSON null leaves the matching field unchanged.
 */
package com.ralratra.sdui.internal.comps.cigger.action.pact

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.cigger.action.ScreenAction
import com.ralratra.sdui.internal.comps.screen.AnimationType
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.comps.style.LottieStyle
import com.ralratra.sdui.internal.comps.style.TextComponentStyle

internal class ScreenStyleAction : ScreenAction() {
    override fun execute(metadata: JsonObject, screenModel: ScreenModel): String {
        if (metadata.has("animationType")) {
            val animationStr = metadata.get("animationType")?.takeIf { !it.isJsonNull }?.asString
            if (animationStr != null) {
                // The animation name is mapped through AnimationType.fromValue into loadState.
                screenModel.loadState = AnimationType.fromValue(animationStr)
            }
        }

        if (metadata.has("lottie")) {
            // A present value must be a JSON object; the new LottieStyle replaces any earlier
            // screenStyle rather than merging with it.
            val lottieObj = metadata.get("lottie")?.takeIf { !it.isJsonNull }?.asJsonObject
            if (lottieObj != null) {
                screenModel.screenStyle = LottieStyle().apply { parseJson(lottieObj) }
            }
        }

        if (metadata.has("loadingMessage")) {
            val loadingMessageObj = metadata.get("loadingMessage")?.takeIf { !it.isJsonNull }?.asJsonObject
            if (loadingMessageObj != null) {
                // As with lottie, a fresh style built from the object replaces the old
                // layoutStyle.
                screenModel.layoutStyle = TextComponentStyle().apply { parseJson(loadingMessageObj) }
            }
        }

        return "OK";
    }
}
