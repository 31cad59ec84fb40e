/*
 * Models a server-driven photo batch upload component. It holds a list of local image paths,
 * builds a PCPhotoBatchUploadView that edits them, and collects upload results as a JsonArray
 * value. createView must run first: updateComponentValue and startUpload return early without the
 * view, while onActivityResult and onResult use it directly. startUpload passes the non-empty
 * files on disk to an UploadController, which reports back through onFileUploaded, onUploaded and
 * onError. Picking flows share state with the view through PreAct's firstUri, pickedUri and
 * choosingComponent.
 */
package com.ralratra.sdui.internal.comps.model

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.component.ActivityResultHandler
import com.ralratra.sdui.internal.comps.model.component.ComponentValueUpdater
import com.ralratra.sdui.internal.comps.model.component.ResultListener
import com.ralratra.sdui.internal.comps.model.component.UploadHandler
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.style.PhotoGalleryStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.ptup.PCPhotoBatchUploadView
import com.ralratra.sdui.internal.ui.pre.PreAct
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.uploader.UploadController
import kotlinx.coroutines.runBlocking
import java.io.File

open class PhotoUploadComponent : ComponentModel<PhotoGalleryStyle, PCPhotoBatchUploadView>(),
    ValueComponent<JsonElement?>, UploadHandler,
    ComponentValueUpdater, ActivityResultHandler, ResultListener {

    /**
     * Only non-empty Strings count as local paths. An empty string marks an unused slot, as set by
     * the cancel branch of onActivityResult.
     */
    override var files: ArrayList<Any> = arrayListOf()
    override var style: PhotoGalleryStyle = PhotoGalleryStyle()

    override val model: PhotoUploadComponent by lazy { this }
    override var uploadListener: UploadHandler.UploadListener? = null
    override var isActive: Boolean = false
    final override var value: JsonElement? = null
        private set
    override fun setValue(value: JsonElement?) {
        this.value = value
        listener?.notifyChanged()
    }
    /**
     * Exposed as rawValue and changed only through setIndex, which notifies the listener.
     */
    var index: Int = 0
        private set
    /**
     * Filled by onFileUploaded and deleted from disk by cancelUpload. Being a set, a path reported
     * twice is stored once.
     */
    override val filePaths: HashSet<String> = hashSetOf()

    // True once every existing local file has a matching uploaded entry.
    override fun isUploading(): Boolean {
            if (value == null) {
                // Calling this has a side effect: a null value becomes an empty JsonArray, and
                // setValue then fires listener?.notifyChanged().
                setValue(JsonArray())
            }
            // Example: with two files on disk, value [a] gives false and [a, b] gives true.
            // Missing or zero-length files are not counted.
            return value is JsonArray && (value as JsonArray).size() == existingFiles.size
        }
    override var isValid: Boolean = true
    override fun setRequired(set: Boolean) {
        isValid = set
    }
    override var listener: ValueComponent.ChangeListener? = null
    override val rawValue: Any
        get() = index

    private lateinit var pcPhotoCollectionView: PCPhotoBatchUploadView

    override var validators: ArrayList<BaseValidator> = arrayListOf()

    var minCount: Int = 0
    var maxCount: Int = 0

    /**
     * Recomputed and checked against the disk on every read. Example: ["", "/x.jpg" with 0 bytes,
     * "/y.jpg"] yields ["/y.jpg"].
     */
    val existingFiles: List<String>
        get() {
            val list = mutableListOf<String>()
            files.forEach {
                if (it is String && it.isNotEmpty()) {
                    val f = File(it)
                    if (f.exists() && f.isFile && f.length() != 0L) {
                        list.add(it)
                    }
                }
            }
            return list
        }

    override val layoutStyle: LayoutStyle
        get() = style.componentMargins

    override val backgroundStyle: ShadowStyle
        get() = style.componentBorder

    override fun prepare() {}

    override fun loadValidators(validations: JsonArray?) {
        super<ValueComponent>.loadValidators(validations)
        // An empty metadata field means no limit and keeps 0.
        minCount = findMetadataField(validations, "minCount").takeIf { it != "" }?.toInt() ?: 0
        maxCount = findMetadataField(validations, "maxCount").takeIf { it != "" }?.toInt() ?: 0
    }

    /**
     * Stores the view that later methods rely on.
     */
    override fun createView(context: Context): PCPhotoBatchUploadView {
        applyStyles()
        pcPhotoCollectionView = PCPhotoBatchUploadView(context, this)
        pcPhotoCollectionView.applyStyle(style)
        return pcPhotoCollectionView
    }

    /**
     * With a listener, the failure goes to its onDone with a localized message and the throwable.
     * Otherwise a toast is shown, and an exception while showing it is only printed.
     */
    override fun onError(error: String, throwable: Throwable?) {
        if (uploadListener != null) {
            uploadListener?.onDone(
                false,
                AppUtils.getString(R.string.toast_uploadComponent_uploadFailed),
                throwable
            )
            return
        }
        try {
            AppUtils.showToastResId(R.string.toast_uploadComponent_uploadFailed)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun updateFromJson(jsonObject: JsonObject) {}


    override fun updateComponentValue(newValue: Any?, updateView: Boolean) {
        if (newValue == null) {
            return
        }
        if (newValue !is ArrayList<*>) {
            return
        }
        // Values that arrive before createView are dropped, not queued.
        if (!this::pcPhotoCollectionView.isInitialized) {
            return
        }

        // files now refers to the caller's list itself, so the removal below also changes that
        // list.
        files = newValue as ArrayList<Any>
        // Drops the last entry that points to a missing or empty file.
        var index = -1
        files.forEachIndexed { i, it ->
            if (it is String && it != "" && !AppUtils.isNonEmptyFile(it)) {
                index = i
            }
        }
        if (index >= 0) {
            files.removeAt(index)
        }
        files.forEach {
            if (it is String && it != "" && updateView) {
                pcPhotoCollectionView.addImagePath(it)
            }
        }
        // Only the component whose request identifier matches PreAct.choosingComponent receives
        // the picked URI.
        if (updateView && buildRequest().identifierName == PreAct.choosingComponent) {
            pcPhotoCollectionView.refreshDataSource(PreAct.pickedUri, true)
        }
        // The caller waits here until saveImagePaths finishes.
        runBlocking {
            pcPhotoCollectionView.saveImagePaths()
        }
    }

    override fun startUpload() {
        // Snapshot taken once, so the disk is checked once and the uploader gets a fixed list.
        val existingFiles = this.existingFiles
        if (existingFiles.isEmpty()) {
            // Having nothing to upload is reported as success.
            uploadListener?.onDone(true)
            return
        }

        // Without a view, no uploader starts and uploadListener is not called.
        if (this::pcPhotoCollectionView.isInitialized) {
            val uploader = UploadController(
                existingFiles,
                this,
                pcPhotoCollectionView.lifecycleScope,
                filePaths,
            )
            uploader.startUpload()
        }
    }

    /**
     * The set itself is left unchanged after the files are deleted.
     */
    override fun cancelUpload() {
        filePaths.forEach {
            AppUtils.deleteFile(it)
        }
    }

    fun setIndex(index: Int) {
        this.index = index
        listener?.notifyChanged()
    }


    override fun onFileUploaded(uploadedFilePath: String) {
        filePaths.add(uploadedFilePath)
    }

    override fun onUploaded(uploadResult: JsonArray) {
        // The first batch is stored as is; when value holds a non-array element, later
        // batches are ignored.
        if (value == null) {
            setValue(uploadResult)
        } else if (value is JsonArray) {
            // Merging skips elements already present by JsonElement equality. Example: value [a]
            // with result [a, b] becomes [a, b].
            uploadResult.forEach {
                if (!(value as JsonArray).contains(it)) {
                    (value as JsonArray).add(it)
                }
            }
        }
        uploadListener?.let {
            // isUploading also turns a null value into an empty array.
            val done = isUploading()
            var text: String? = null
            if (!done) {
                val has = AppUtils.getString(R.string.label_photoVehicleUpload_uploadedPhotosNumber_has)
                val have = AppUtils.getString(R.string.label_photoVehicleUpload_uploadedPhotosNumber_have)

                // Example: 1 uploaded of 3 files gives the arguments "1", "3" and the has label. A
                // count above 1 picks the have label.
                text = AppUtils.getFormattedString(
                    R.string.label_photoVehicleUpload_uploadedPhotosNumber,
                    (value as JsonArray).size().toString(),
                    existingFiles.size.toString(),
                    if ((value as JsonArray).size() > 1) have else has
                )
            }
            uploadListener?.onDone(done, text)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Runs only while isActive is set. Clearing isActive first means a repeated result
                // does nothing, and firstUri is reset after the refresh.
                1 -> {
                    if (!this.isActive) {
                        return
                    }
                    isActive = false
                    val path = PreAct.firstUri?.path ?: ""
                    if (AppUtils.isNonEmptyFile(path)) {
                        pcPhotoCollectionView.refreshFromPath(path)
                    }
                    PreAct.firstUri = null
                }

                // Runs only while the view reports a library pick in progress. The intent's URI,
                // possibly null, goes to refreshFromUri.
                2 -> {
                    if (!pcPhotoCollectionView.isChoosingFromLibrary()) {
                        return
                    }
                    pcPhotoCollectionView.clearChoosingState()
                    val uri = data?.data
                    pcPhotoCollectionView.refreshFromUri(uri)
                    PreAct.pickedUri = null
                }
            }
        } else {
            // Any result other than OK ends both flows and undoes the placeholder entry for
            // firstUri. Example: with defaultPlaceholderCount 3, the entry at index 4 is removed,
            // while one at index 1 is blanked to "" and keeps its slot.
            isActive = false
            pcPhotoCollectionView.clearChoosingState()
            val placeHolderPath = PreAct.firstUri?.path ?: ""
            val placeHolderIndex = files.indexOf(placeHolderPath)
            if (placeHolderIndex == -1) {
                return
            }
            if (placeHolderIndex > style.defaultPlaceholderCount - 1) {
                files.remove(placeHolderPath)
            } else {
                files[placeHolderIndex] = ""
            }
        }
    }

    /**
     * Forwards the result to the view unchanged.
     */
    override fun onResult(resultCode: Int, data: Intent?) {
        pcPhotoCollectionView.handleActivityResult(resultCode, data)
    }
}
