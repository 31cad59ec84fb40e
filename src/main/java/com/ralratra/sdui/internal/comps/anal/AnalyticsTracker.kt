/*
 * Turns analytics configuration JSON into calls on a platform strategy. For a click, the component
 * is looked up on the screen, its libraryName selects an entry under actions, and that entry's
 * onClick array is walked. For view events, the onViewAppears or onViewDisappears array under view
 * is walked instead. Each object element is deserialized into AnalyticsMetadata and passed to a
 * strategy picked by platform. Any missing or wrongly typed node ends the call silently, and
 * non-object elements are skipped.
 */
package com.ralratra.sdui.internal.comps.anal

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.anal.strategy.StrategyRegistry
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.internal.util.AppUtils

/**
 * Both constructor values are nullable. With a null or unsupported platform, every entry is still
 * parsed but nothing is sent.
 */
class AnalyticsTracker(
    private val platform: String?,
    private val analyticsEventsMetadata: AnalyticsEventsMetadata?
) {
    // OnClick Events
    fun trackLibraryAction(pactScreen: ScreenModel, componentIdentifier: ComponentIdentifier) {
        // Early out if no metadata
        if (analyticsEventsMetadata == null) {
            return
        }

        // Get model for current component
        val targetComponentModel = pactScreen.findComponent(componentIdentifier.componentGroupName, componentIdentifier.componentName)
        // A component missing from the screen gives no library name, so nothing is tracked.
        if (targetComponentModel == null) {
            return
        }

        val actionMetadata = analyticsEventsMetadata.actions ?: return

        val libraryName = targetComponentModel.libraryName

        if (!actionMetadata.has(libraryName)) {
            return
        }

        // has() alone is not enough, because asJsonObject throws if the key maps to a primitive or
        // an array.
        if (actionMetadata.get(libraryName) !is JsonObject) {
            return
        }

        val libraryMetadata = actionMetadata.get(libraryName).asJsonObject

        if (!libraryMetadata.has("onClick")) {
            return
        }

        if (libraryMetadata.get("onClick") !is JsonArray) {
            return
        }

        val actionsMetadataArray = libraryMetadata.get("onClick").asJsonArray

        // Example: actions {"Lib":{"onClick":[{...},3,{...}]}} with a component whose libraryName
        // is Lib yields two onActionTriggered calls, and the 3 is skipped.
        for (actionsObjectElement in actionsMetadataArray) {
            if (actionsObjectElement !is JsonObject) {
                continue
            }

            val actionsMetadataObject = actionsObjectElement.asJsonObject

            val actionAnalyticsMetadata = AppUtils.gson.fromJson(actionsMetadataObject, AnalyticsMetadata::class.java)

            // A new strategy instance is created for each element rather than once per call.
            val analyticsStrategy = StrategyRegistry.createStrategy(platform)
            analyticsStrategy?.onActionTriggered(actionAnalyticsMetadata, pactScreen, componentIdentifier)
        }
    }


    // -- Screen Events -------------------------------- //

    fun trackLibraryOnViewAppears(pactScreen: ScreenModel) {
        // Null metadata and a null view both end the call here.
        val screenMetadata = analyticsEventsMetadata?.view ?: return

        if (!screenMetadata.has("onViewAppears")) {
            return
        }

        if (screenMetadata.get("onViewAppears") !is JsonArray) {
            return
        }

        val stepsMetadataArray = screenMetadata.get("onViewAppears").asJsonArray

        for (stepsElement in stepsMetadataArray) {
            if (stepsElement !is JsonObject) {
                continue
            }

            val stepsMetadataObject = stepsElement.asJsonObject

            val stepAnalyticsMetadata = AppUtils.gson.fromJson(stepsMetadataObject, AnalyticsMetadata::class.java)

            val analyticsStrategy = StrategyRegistry.createStrategy(platform)
            analyticsStrategy?.onViewAppears(stepAnalyticsMetadata, pactScreen)
        }
    }

    /**
     * Follows the same path as the appear tracking, keyed by onViewDisappears and ending in
     * onViewDisappears.
     */
    fun trackLibraryOnViewDisappears(pactScreen: ScreenModel) {
        val screenMetadata = analyticsEventsMetadata?.view ?:return

        if (!screenMetadata.has("onViewDisappears")) {
            return
        }

        if (screenMetadata.get("onViewDisappears") !is JsonArray) {
            return
        }

        val stepsMetadataArray = screenMetadata.get("onViewDisappears").asJsonArray

        for (stepsElement in stepsMetadataArray) {
            if (stepsElement !is JsonObject) {
                continue
            }

            val stepsMetadataObject = stepsElement.asJsonObject

            val stepAnalyticsMetadata = AppUtils.gson.fromJson(stepsMetadataObject, AnalyticsMetadata::class.java)

            val analyticsStrategy = StrategyRegistry.createStrategy(platform)
            analyticsStrategy?.onViewDisappears(stepAnalyticsMetadata,pactScreen)
        }
    }
}
