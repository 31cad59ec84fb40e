/*
 * Holds a shared default scale of 1, stored as a Float.
 */
package com.ralratra.sdui.internal.comps.screen

internal object Defaults {
  const val DEFAULT_SCALE = 1f
}
