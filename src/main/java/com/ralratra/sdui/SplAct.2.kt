package com.ralratra.sdui

/**
 * Package-qualified keys used to look up the API key, environment and support number.
 */
const val apiKeyProperty = "com.ralratra.android.pact-server-driven-ui.apiKey"
const val environmentProperty = "com.ralratra.android.pact-server-driven-ui.environment"
const val supportPhoneNumberProperty = "com.ralratra.android.pact-server-driven-ui.supportPhoneNumber"
