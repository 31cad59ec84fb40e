package com.ralratra.sdui.internal.util.sdk

import com.mixpanel.android.mpmetrics.MixpanelAPI

/**
 * Mixpanel API instance shared across the SDK, or null if not initialized.
 */
var mixpanel: MixpanelAPI? = null
