/*
 * Holds one upload's service, optional name, signed URL and local path; name and filePath can be
 * changed.
 */
package com.ralratra.sdui.internal.util.uploader

data class S3Config(
    val service: String,
    var name: String?,
    val signedUrl: String,
    var filePath: String
)
