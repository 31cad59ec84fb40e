/*
 * Pairs a numeric id with a name; value equality compares both fields.
 */
package com.ralratra.sdui.internal.http.model

data class Flow(val id: Int, val name: String)
