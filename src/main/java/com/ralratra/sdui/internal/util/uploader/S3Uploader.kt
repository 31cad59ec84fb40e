/*
 * Uploads local files to pre-signed URLs in parallel and reports the outcome to an UploadHandler.
 * Configs are parsed from JSON and paired with files by position. Each pair is uploaded in its own
 * IO coroutine, and the results are then awaited in list order on the main dispatcher. Each
 * successful upload adds one entry to a JSON array and triggers onFileUploaded, and onUploaded
 * gets the whole array at the end.
 */
package com.ralratra.sdui.internal.util.uploader

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.UploadHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class S3Uploader(private val uploadable: UploadHandler) : Uploader(uploadable) {
    override fun upload(
        filePathList: List<String>,
        uploadConfigs: JsonArray,
        lifecycleScope: CoroutineScope
    ) {
        // An empty list reports an error and starts no coroutine.
        if (filePathList.isEmpty()) {
            uploadable.onError("Cannot get the files to upload")
            return
        }

        val uploadConfigList = UploadUtils.toUploadConfigList(uploadConfigs)
        // Files and configs are matched by index, so unequal counts are rejected before any upload
        // starts.
        if (uploadConfigList.size != filePathList.size) {
            uploadable.onError("The upload configs do not match the files to upload")
            return
        }

        val n = filePathList.size
        val deferredResults = mutableListOf<Deferred<S3File>>()

        lifecycleScope.launch(Dispatchers.Main) {
            // The argument only sizes the array: its final length equals the number of matched
            // uploads, not n.
            val uploadedInfos = JsonArray(n)
            // Every upload is started before the first await, so they all run at once. With three
            // files, three IO jobs start and are then awaited as 0, 1 and 2.
            repeat(n) { i ->
                deferredResults.add(
                    async(Dispatchers.IO) {
                        val config = uploadConfigList[i]
                        val fp = filePathList[i]

                        // Written before the upload so that the name check after await can read
                        // it.
                        config.filePath = fp

                        UploadUtils.uploadToS3(config.signedUrl, fp, config.name ?: "")
                    }
                )
            }


            for ((index, deferred) in deferredResults.withIndex()) {
                try {
                    val uploaded = deferred.await()
                    // The config at the same position as this result belongs to it. A failed
                    // upload's result names no file of that config, so it is dropped.
                    val config = uploadConfigList.getOrNull(index)?.takeIf { c ->
                        c.filePath.contains(uploaded.originalFileName)
                    }

                    if (config != null) {
                        val jsonObject = JsonObject()
                        jsonObject.addProperty("service", uploaded.service)
                        // Drop the query string from the returned URL
                        jsonObject.addProperty("url", uploaded.url.let {
                            if (it.isNotEmpty() && it.contains("?")) {
                                it.substring(0, it.indexOf("?"))
                            } else it
                        })

                        if (!uploaded.name.isNullOrEmpty()) {
                            jsonObject.addProperty("name", uploaded.name)
                        }

                        uploadedInfos.add(jsonObject)

                        uploadable.onFileUploaded(config.filePath)
                    }

                } catch (ex: Exception) {
                    // The exception is only printed, and the loop goes on with the next result.
                    ex.printStackTrace()
                }
            }
            // Called once after all results, even when nothing matched and the array is empty.
            uploadable.onUploaded(uploadedInfos)
        }
    }
}
