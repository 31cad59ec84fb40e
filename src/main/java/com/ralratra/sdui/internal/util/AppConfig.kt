/*
 * Holds shared constants for the internal UI code: a mutable background color, environment names,
 * a phone number and millisecond timings.
 */
package com.ralratra.sdui.internal.util

internal object AppConfig {
    var backgroundColor = ColorUtil.parseColor("#F6F7F8FF")
    const val ENV_DEVELOPMENT = "development"
    const val ENV_STAGING = "staging"
    const val ENV_PRODUCTION = "production"
    const val PHONE_NUMBER = "+1 (555) 010-0100"

    const val TRANSITION_DURATION_MS = 250L;
    const val TAP_DELAY_MS = 75L

}
