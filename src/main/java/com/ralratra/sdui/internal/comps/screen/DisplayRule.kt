/*
 * Ties one action identifier to a list of popup display conditions.
 */
package com.ralratra.sdui.internal.comps.screen

import com.ralratra.sdui.internal.http.ComponentIdentifier

data class DisplayRule(
    val actionIdentifier: ComponentIdentifier,
    val conditions: ArrayList<PopupDisplayCondition>,
)
