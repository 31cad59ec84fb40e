/*
 * Pairs a popup's priority and display rule with a later-attached error component.
 */
package com.ralratra.sdui.internal.comps.screen

import com.ralratra.sdui.internal.comps.model.ErrorComponent

data class ActionConfirmationPopup(
  val priority: Int,
  val displayRule: DisplayRule,
) {
  internal var pactComponent: ErrorComponent? = null
}
