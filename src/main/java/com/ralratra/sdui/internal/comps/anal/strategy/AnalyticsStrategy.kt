/*
 * Declares what a per-platform analytics sender implements: setup calls for app name, group and
 * flow info, a generic send, and the three hooks that AnalyticsTracker drives for clicks and for
 * views appearing and disappearing.
 */
package com.ralratra.sdui.internal.comps.anal.strategy

import com.ralratra.sdui.internal.comps.anal.AnalyticsMetadata
import com.ralratra.sdui.internal.comps.anal.AnalyticsModel
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.http.ComponentIdentifier
import com.ralratra.sdui.internal.http.model.FlowInfo

// Sends screen and action analytics to one analytics platform
interface AnalyticsStrategy {
    fun setAppName(appName: String)
    fun setGroup(groupKey: String, groupId: String)
    fun sendFlowInfo(flowInfo: FlowInfo)
    /**
     * componentIdentifier defaults to null, so screen-level calls can leave it out.
     */
    fun performAnalytics(analyticsModel: AnalyticsModel, pactScreen: ScreenModel, componentIdentifier : ComponentIdentifier?=null)

    fun onActionTriggered(actionAnalyticsMetadata: AnalyticsMetadata, pactScreen: ScreenModel, componentIdentifier: ComponentIdentifier)
    fun onViewAppears(viewAnalyticsMetadata: AnalyticsMetadata, pactScreen: ScreenModel)
    fun onViewDisappears(viewAnalyticsMetadata: AnalyticsMetadata, pactScreen: ScreenModel)
}
