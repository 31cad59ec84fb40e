/*
 * Maps animation name strings to enum constants by exact, case-sensitive match.
 */
package com.ralratra.sdui.internal.comps.screen

enum class AnimationType(val animationType: String) {
  IN_SCREEN("inScreen"),
  NEW_SCREEN("newScreen"),
  SKELETON("skeleton");
  companion object {
    // Unknown values fall back to SKELETON.
    fun fromValue(value: String): AnimationType {
        return try {
          // first throws when no constant matches, so the catch handles misses.
          values().first { it.animationType == value }
        } catch (e: Exception) {
          SKELETON
        }
    }
  }
}
