package com.ralratra.sdui.internal.ui.pre

/**
 * Vertical spacing, in dp strings, that PreFragment.buildRowView hands between adjacent data
 * fields of a group. The values are overwritten with each group's margins as its rows are built;
 * a group margin that is absent or "0" falls back to defaultSpacing.
 */
internal object PresetSpacing {
    const val defaultSpacing = "8"

    var topSpacing = defaultSpacing

    var bottomSpacing = defaultSpacing
}
