/*
 * Stores the analytics action arrays for one screen and runs them when the view appears or
 * disappears and when a component is clicked. The load methods must fill the arrays from JSON
 * first. The trigger methods then parse each element into an AnalyticsModel and pass it to the
 * strategy that StrategyRegistry chooses by platform.
 */
package com.ralratra.sdui.internal.comps.anal

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.internal.comps.anal.strategy.StrategyRegistry
import com.ralratra.sdui.internal.util.AppUtils

internal class ScreenAnalytics(private val pactScreen: ScreenModel) {

    /**
     * Set only when the view JSON holds an onViewAppears array, and otherwise stays null, so
     * triggerViewAppears does nothing.
     */
    var viewAppearsActions: JsonArray? = null
    var viewDisappearsActions: JsonArray? = null
    /**
     * Maps each component to its onClick action array, and a later load for the same identifier
     * replaces the earlier array.
     */
    var componentClickActions: HashMap<ComponentIdentifier, JsonArray> =
        HashMap<ComponentIdentifier, JsonArray>()


    /**
     * A missing or non-array key leaves the matching field as it was instead of clearing it, so a
     * second call keeps the earlier values for any absent keys.
     */
    fun loadViewAnalytics(viewAnalytics: JsonObject) {
        if (viewAnalytics.has("onViewAppears")) {
            if (viewAnalytics["onViewAppears"].isJsonArray) {
                this.viewAppearsActions = viewAnalytics["onViewAppears"].asJsonArray
            }
        }

        if (viewAnalytics.has("onViewDisappears")) {
            if (viewAnalytics["onViewDisappears"].isJsonArray) {
                this.viewDisappearsActions = viewAnalytics["onViewDisappears"].asJsonArray
            }
        }
    }

    fun loadActionAnalytics(identifier: ComponentIdentifier, actionAnalytics: JsonObject) {
        if (actionAnalytics.has("onClick")) {
            if (actionAnalytics["onClick"].isJsonArray) {
                val actions = actionAnalytics["onClick"].asJsonArray
                this.componentClickActions[identifier] = actions
            }
        }
    }

    fun triggerViewAppears() {
        // viewAppearsActions is an array of analytics actions to be performed
        if (viewAppearsActions != null) {
            for (analyticsAction in viewAppearsActions!!) {
                val aModel = AppUtils.gson.fromJson(
                    analyticsAction,
                    AnalyticsModel::class.java
                )
                // When createStrategy returns null, this action is skipped and the loop moves on
                // to the next one.
                StrategyRegistry
                    .createStrategy(aModel.platform)
                    ?.performAnalytics(aModel, pactScreen)
            }
        }
    }

    fun triggerViewDisappears() {
        if (viewDisappearsActions != null) {
            for (analyticsAction in viewDisappearsActions!!) {
                val aModel = AppUtils.gson.fromJson(
                    analyticsAction,
                    AnalyticsModel::class.java
                )
                StrategyRegistry
                    .createStrategy(aModel.platform)
                    ?.performAnalytics(aModel, pactScreen)
            }
        }
    }

    /**
     * An identifier that was never loaded gives a null lookup, and then no action runs.
     */
    fun triggerClickActions(identifier: ComponentIdentifier) {
        val clickActions = componentClickActions[identifier]

        if (clickActions != null) {
            for (analyticsAction in clickActions) {

                val aModel = AppUtils.gson.fromJson(
                    analyticsAction,
                    AnalyticsModel::class.java
                )
                // Unlike the view triggers, this call also passes the clicked component's
                // identifier to the strategy.
                StrategyRegistry
                    .createStrategy(aModel.platform)
                    ?.performAnalytics(aModel, pactScreen, identifier)
            }
        }
    }
}
