package com.ralratra.sdui.internal.comps.model

/**
 * The accessory types a TextInput can show to the right of its field ("accessoryType").
 */
enum class ContentKind(val value: String) {
    NONE("none"),
    TEXT("text"),
    ICON("icon");
}
