/*
 * Fetches upload configs for a component, drops the configs and paths for files already in
 * uploadFilesList, and passes what is left to the uploader named by the first config's "service"
 * field. startUpload runs in the given scope on the main dispatcher. fetchUploadConfigs picks one
 * of three API calls, and filterUploadConfigs trims configs and paths together by position. Every
 * failure found here goes to UploadHandler.onError. remainingFilePaths keeps its trimmed value
 * between calls, so a later startUpload asks only for the paths still left.
 */
package com.ralratra.sdui.internal.util.uploader

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.ralratra.sdui.internal.comps.model.component.UploadHandler
import com.ralratra.sdui.internal.comps.model.ComponentModel
import com.ralratra.sdui.internal.http.ApiService
import com.ralratra.sdui.internal.mvi.data.network.RetrofitProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UploadController(
    allFilePathList: List<String>,
    private val uploadable: UploadHandler,
    private val lifecycleScope: CoroutineScope,
    private val uploadFilesList: java.util.HashSet<String>
) {

    private var remainingFilePaths: List<String> = allFilePathList

    fun startUpload(useConfigs: Boolean = true, isNumUrlsRequired: Boolean = true) {
        val api = RetrofitProvider.create(ApiService::class.java)
        // n is read before filtering, so configs are requested for every remaining path, including
        // ones already uploaded; filterUploadConfigs then removes the extra configs by index.
        val n: Int = remainingFilePaths.size

        lifecycleScope.launch(Dispatchers.Main) {
            val model = uploadable.model
            try {
                val uploadConfigs = fetchUploadConfigs(
                    useConfigs = useConfigs,
                    isNumUrlsRequired = isNumUrlsRequired,
                    api = api,
                    pc = model,
                    numUrls = n
                )

                filterUploadConfigs(uploadConfigs)

                if (uploadConfigs.size() == 0) {
                    uploadable.onError("Cannot get upload configs")
                    return@launch
                }

                // When the first element is not a JSON object, nothing is uploaded and no error is
                // reported.
                if (uploadConfigs[0].isJsonObject) {
                    val configObj = uploadConfigs[0].asJsonObject
                    val serviceType = configObj["service"]?.asString.orEmpty()
                    val uploader = UploaderFactory.createUploader(serviceType, uploadable)

                    if (uploader != null) {
                        uploader.upload(remainingFilePaths, uploadConfigs, lifecycleScope)
                    } else {
                        uploadable.onError("Cannot get a proper uploader")
                    }
                }

            } catch (t: Exception) {
                t.printStackTrace()
                // A missing exception message is reported as "Unknown error", and the exception is
                // passed along too.
                uploadable.onError(t.message ?: "Unknown error", t)
            }
        }
    }

    // Requests configs for numUrls files, a config list, or a single config wrapped in an array.
    private suspend fun fetchUploadConfigs(
        useConfigs: Boolean, isNumUrlsRequired: Boolean,
        api: ApiService,
        pc: ComponentModel<*, *>,
        numUrls: Int,
    ): JsonArray {
        // This empty array is used only in the single-config branch, where the one object is added
        // to it.
        var uploadConfigs = JsonArray()

        val name = pc.name
        val variant = pc.tag
        val elementId = pc.elementId
        val openingEl = pc.selector
        val closingEl = pc.text
        val targetBaseUrlKey = pc.endpoint

        uploadConfigs = if (useConfigs) {
            if (isNumUrlsRequired) {
                api.getUploadConfigsForUrls(
                    name, variant, elementId, openingEl, closingEl, componentName = targetBaseUrlKey,
                    numUrls = numUrls
                )
            } else {
                api.getUploadConfigList(name, variant, elementId, openingEl, closingEl, targetBaseUrlKey)
            }
        } else {
            val tmpObj = api.getUploadConfig(name, variant, elementId, openingEl, closingEl, targetBaseUrlKey)
            uploadConfigs.add(tmpObj)
            uploadConfigs
        }

        return uploadConfigs
    }

    private fun filterUploadConfigs(uploadConfigs: JsonArray) {
        // filter uploaded files
        val removables = HashSet<JsonElement>()
        for (filePath in uploadFilesList) {
            val index = remainingFilePaths.indexOf(filePath)
            // Config i is taken to belong to path i; for example, paths [a, b, c], configs [c0,
            // c1, c2] and uploaded {b} leave configs [c0, c2] and paths [a, c]. Paths beyond the
            // config count keep their configs untouched.
            if (index > -1 && uploadConfigs.size() > index) {
                removables.add(uploadConfigs[index])
            }
        }
        // Configs are removed only after every index is found, because removing during the loop
        // would shift the later positions.
        for (e in removables) uploadConfigs.remove(e)
        val list = remainingFilePaths.toMutableList()
        for (f in uploadFilesList) list.remove(f)

        remainingFilePaths = list.toList()
    }
}
