/*
 * Groups five values, all non-null, so each must be supplied on construction.
 */
package com.ralratra.sdui.internal.http

data class Parameters(
    val accessory: Accessory,
    val iconUrl: String,
    val text: String,
    val title: String,
    val value: String
)
