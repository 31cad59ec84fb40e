/*
 * Names a step by section and step name; value equality compares both strings.
 */
package com.ralratra.sdui.internal.http

data class StepIdentifier(val sectionName: String, val stepName: String)
