/*
 * Carries the API key, environment and support number, and counts as valid only when all three are
 * non-empty.
 */
package com.ralratra.sdui.internal.mvi.ui.model

data class SdkMetaData(
    val apiKey:String,
    val environment:String,
    val supportPhoneNumber:String
){
    val isValid:Boolean
    get() = apiKey.isNotEmpty() && environment.isNotEmpty() && supportPhoneNumber.isNotEmpty()
}
