package com.ralratra.sdui.sdk

/**
 * SDK-wide configuration supplied during sdk initialization.
 *
 * @property environment The environment the SDK targets.
 * @property supportPhoneNumber Support phone number used by the SDK.
 */
class PactFrameworkConfiguration (
    val environment: PactFrameworkEnvironment = PactFrameworkEnvironment.Development,
    val supportPhoneNumber: String = "+1 (555) 010-0199"
)
