/*
 * Holds a shared default font size as a string constant.
 */
package com.ralratra.sdui.internal.comps.style

object StyleDefaults {
    const val DEFAULT_FONT_SIZE = "16"
}
