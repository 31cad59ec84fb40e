/*
 * Maps a platform string to a new AnalyticsStrategy. Only an exact match of MIXPANEL_PLATFORM
 * yields one, and anything else, including null, gives null.
 */
package com.ralratra.sdui.internal.comps.anal.strategy

class StrategyRegistry {
    companion object StrategyFactory {
        const val MIXPANEL_PLATFORM = "MixPanel"

        fun createStrategy(platform: String?): AnalyticsStrategy? {
            return when (platform) {
                MIXPANEL_PLATFORM -> MixpanelAnalyticsStrategy()
                else -> null
            }
        }
    }
}
