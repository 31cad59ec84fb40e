/*
 * Maps a config's service string to an uploader: "UploadCare" gives UploadcareUploader and "S3"
 * gives S3Uploader, matched case-sensitively. Any other value, empty included, gives null, which
 * UploadController reports as an error.
 */
package com.ralratra.sdui.internal.util.uploader

import com.ralratra.sdui.internal.comps.model.component.UploadHandler

class UploaderFactory {
    companion object {
        fun createUploader(serviceType: String, uploadable: UploadHandler): Uploader? {
            return when (serviceType) {
                "UploadCare" -> UploadcareUploader(uploadable)
                "S3" -> S3Uploader(uploadable)
                else -> null
            }
        }
    }
}
