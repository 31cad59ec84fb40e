package com.ralratra.sdui.sdk

/**
 * Environment selector stored when the SDK is initialized.
 */
enum class PactFrameworkEnvironment {
    /**
     * Declaration order matters: the ordinal is stored, so reordering changes what saved values
     * mean.
     */
    Development,
    Staging,
    Production
}
