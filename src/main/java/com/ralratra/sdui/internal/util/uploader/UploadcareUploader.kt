/*
 * Uploads a batch of local files to Uploadcare, pairing file i with config i from a JSON array.
 * upload checks its inputs, parses the configs, and builds one client. On the main dispatcher it
 * starts every signed upload concurrently on IO, then awaits them in start order. Each file that
 * gets a uuid is added to a result array and reported through onFileUploaded. The finished array
 * goes once to onUploaded. A config's filePath is written by its upload task and read after that
 * task is awaited.
 */
package com.ralratra.sdui.internal.util.uploader

import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.UploadHandler
import com.ralratra.sdui.internal.util.AppUtils
import com.uploadcare.android.library.api.UploadcareClient
import com.uploadcare.android.library.api.UploadcareFile
import com.uploadcare.android.library.upload.FileUploader
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UploadcareUploader(private val uploadable: UploadHandler) :
    Uploader(uploadable) {

    /**
     *
     * the uploadConfigs is like below:
     * [
     *      {
     *          "service": "<service>",
     *          "filename": "test.png",
     *          "publicKey": "<public key>",
     *          "expire": "<expire>",
     *          "signature": "<signature>",
     *          "storageOption": "1/0",
     *      },...
     * ]
     *
     */
    override fun upload(
        filePathList: List<String>,
        uploadConfigs: JsonArray,
        lifecycleScope: CoroutineScope
    ) {
        // An empty list reports an error and returns before anything is launched, so onUploaded is
        // never called.
        if (filePathList.isEmpty()) {
            uploadable.onError("Cannot get the files to upload")
            return
        }

        val uploadcareConfigs = parseUploadConfigs(uploadConfigs)
        // Configs pair with files by index, so the counts must match; for example, 3 files with 2
        // configs stop here with an error.
        if (uploadcareConfigs.size != filePathList.size) {
            uploadable.onError("The upload configs do not match the files to upload")
            return
        }

        val taskSize = filePathList.size

        val uploadcareTasks = ArrayList<Deferred<UploadcareFile>>()

        // One client serves every upload and uses only the first config's public key; index 0
        // exists because the sizes matched and the list is non-empty.
        val uploadcareClient = UploadcareClient(uploadcareConfigs[0].publicKey)

        lifecycleScope.launch(Dispatchers.Main) {
            val uploadResults = JsonArray(taskSize)
            for (i in 0 until taskSize) {

                // All tasks are started before any is awaited, so the uploads run side by side.
                val task = async(Dispatchers.IO) {
                    var filename = ""
                    try {
                        val config = uploadcareConfigs[i]
                        val filePath = filePathList[i]
                        // The path is recorded on the config so the collecting loop can report it
                        // once the file's upload finishes.
                        config.filePath = filePath
                        val file = File(filePath)
                        filename = file.name

                        // A storageOption of "1" stores the file; any other value passes false.
                        return@async FileUploader(uploadcareClient, file)
                            .signedUpload(config.signature, config.expire)
                            .store(config.storageOption == "1")
                            .upload()
                    } catch (e: Exception) {
                        // A failing upload does not fail the batch; the task falls through to the
                        // placeholder below.
                        e.printStackTrace()
                    }

                    // The placeholder has an empty uuid and the local file name, so the collecting
                    // loop skips it.
                    UploadcareFile("", null, 0, null, false, null, null, filename, null, null, null, null, null, null, null, null)
                }

                uploadcareTasks.add(task)
            }

            // Awaiting in start order keeps uploadResults in config order, though uploads may
            // finish in any order.
            for ((index, task) in uploadcareTasks.withIndex()) {
                try {
                    val uploadcareFile = task.await()
                    val fileUUId = uploadcareFile.uuid
                    // tasks were started in config order, so the task index picks its config
                    val uploadConfig =
                        uploadcareConfigs.getOrNull(index)
                    // Failed uploads are skipped silently, so the result array can be shorter than
                    // the file list.
                    if (uploadConfig == null || TextUtils.isEmpty(fileUUId)) {
                        continue
                    }
                    val json = JsonObject().apply {
                        addProperty("service", uploadConfig.service)
                        addProperty("filename", uploadConfig.filename)
                        addProperty("id", fileUUId)
                    }
                    uploadResults.add(json)

                    // The task set filePath before uploading, and await makes that write visible
                    // here.
                    uploadable.onFileUploaded(uploadConfig.filePath!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Called exactly once, after every task is awaited, even if all uploads failed and the
            // array is empty.
            uploadable.onUploaded(uploadResults)
        }
    }

    /**
     * Mirrors one config entry, whose keys match these field names for Gson; filePath is filled
     * during upload, not read from JSON.
     */
    data class UploadcareConfig(
        val service: String,
        val signature: String,
        val publicKey: String,
        val expire: String,
        val filename: String,
        val storageOption: String,
        var filePath: String?
    )

    /**
     * Converts each element with the shared Gson instance, keeping array order so config i matches
     * file i.
     */
    fun parseUploadConfigs(uploadConfigs: JsonArray): ArrayList<UploadcareConfig> {
        val uploadcareConfigs = ArrayList<UploadcareConfig>()
        for (jsonObject in uploadConfigs) {
            uploadcareConfigs.add(AppUtils.gson.fromJson(jsonObject, UploadcareConfig::class.java))
        }
        return uploadcareConfigs
    }
}
