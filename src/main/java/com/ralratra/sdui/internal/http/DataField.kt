/*
 * Holds one submitted field: a component identifier paired with a value that may be null.
 */
package com.ralratra.sdui.internal.http

data class DataField(val componentIdentifier: ComponentIdentifier, val value: Any?)
