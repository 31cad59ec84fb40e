/*
 * Names one action identifier alongside two nullable lists of identifiers for required data fields
 * and permissions.
 */
package com.ralratra.sdui.internal.comps.screen

import com.ralratra.sdui.internal.http.ComponentIdentifier

data class ActionEnableRule(
    val requiredDataFields: ArrayList<ComponentIdentifier>?,
    val requiredPermissions: ArrayList<ComponentIdentifier>?,
    val actionToEnable: ComponentIdentifier,
)
