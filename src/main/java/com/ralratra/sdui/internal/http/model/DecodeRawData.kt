/*
 * Wraps a single non-null string exposed through the property named data.
 */
package com.ralratra.sdui.internal.http.model

data class DecodeRawData(val data: String)
