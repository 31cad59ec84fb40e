/*
 * Base type for service-specific uploaders: each gets the file paths, the config array that
 * matches them by position, and a scope to run in.
 */
package com.ralratra.sdui.internal.util.uploader

import com.google.gson.JsonArray
import com.ralratra.sdui.internal.comps.model.component.UploadHandler
import kotlinx.coroutines.CoroutineScope

abstract class Uploader(uploadable: UploadHandler) {
    abstract fun upload(filePathList: List<String>, uploadConfigs: JsonArray, lifecycleScope: CoroutineScope)
}
