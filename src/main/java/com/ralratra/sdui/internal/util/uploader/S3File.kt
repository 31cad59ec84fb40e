/*
 * Describes an uploaded file by service, URL and original name; name and signedUrl are optional,
 * with signedUrl defaulting to empty.
 */
package com.ralratra.sdui.internal.util.uploader

data class S3File(
    val service: String,
    val url: String,
    val originalFileName: String,
    val name: String? = null,
    val signedUrl: String = ""
)
