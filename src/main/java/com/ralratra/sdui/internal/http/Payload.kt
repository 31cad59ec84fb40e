/*
 * Carries an accident id and a violation id, both required non-null strings.
 */
package com.ralratra.sdui.internal.http

data class Payload(
    val accidentId: String,
    val violationId: String
)
