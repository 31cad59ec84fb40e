/*
 * Holds a list of vehicle condition photos, uploads their paths and keeps the server's results as
 * a JsonArray value. The view is created by createView and kept in a field, which uploading, photo
 * updates and activity results all go through. updateComponentValue fills files and keeps
 * PhotoStore in step. photoPaths is derived from files. startUpload hands those paths to
 * UploadController with the component itself as handler, and onUploaded and onError report the
 * outcome to uploadListener.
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
import com.ralratra.sdui.internal.comps.model.component.UploadHandler
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.style.CameraViewStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PCVehicleConditionUploadView
import com.ralratra.sdui.internal.ui.cam.PhotoStore
import com.ralratra.sdui.internal.ui.cam.VehicleConditionPhoto
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.uploader.UploadController

open class VehiclePhotoComponent : ComponentModel<CameraViewStyle, PCVehicleConditionUploadView>(),
    ValueComponent<JsonElement?>, UploadHandler, ComponentValueUpdater, ActivityResultHandler {

    /**
     * Assigned only in createView. onUploaded and onActivityResult use it without a check, so
     * createView must have run first. startUpload and updateComponentValue check it before use.
     */
    lateinit var pcVehicleConditionUploadView: PCVehicleConditionUploadView

    /**
     * Serves as rawValue. Each assignment notifies the change listener, even when the value is the
     * same.
     */
    var index: Int = 0
        set(value) {
            field = value
            if (listener != null) listener?.notifyChanged()
        }

    override var isActive: Boolean = false

    override var uploadListener: UploadHandler.UploadListener? = null

    /**
     * Set from outside only through setValue, which also notifies the listener. onUploaded fills
     * it with upload results.
     */
    final override var value: JsonElement? = null
        private set

    override fun setValue(value: JsonElement?) {
        this.value = value
        if (listener != null) listener?.notifyChanged()
    }

    override var listener: ValueComponent.ChangeListener? = null

    var minCount: Int = 0
    var maxCount: Int = 0

    override var style: CameraViewStyle = CameraViewStyle()
    /**
     * Taken once from the initial style, so reassigning style later does not change this list.
     */
    var vehiclePhotos: List<CameraViewStyle.VehiclePhoto> = style.vehiclePhotos

    /**
     * The component is its own model.
     */
    override val model: VehiclePhotoComponent by lazy { this }

    override var files: ArrayList<Any> = arrayListOf()

    /**
     * Collects paths reported through onFileUploaded and is handed to UploadController.
     * cancelUpload deletes the file at each path.
     */
    override val filePaths: HashSet<String> = HashSet()

    // Set through setRequired; isValid reports it
    private var enabled: Boolean = true

    /**
     * Reflects only the flag from setRequired. The validators and the min and max counts play no
     * part in it.
     */
    override val isValid: Boolean
        get() = enabled

    override fun setRequired(set: Boolean) {
        enabled = set
    }

    override var validators: ArrayList<BaseValidator> = arrayListOf()

    val photoPaths: List<String>
        get() {
            val list = mutableListOf<String>()
            // Keeps only VehicleConditionPhoto entries with a non-empty path, in the order of
            // files. For example, a photo at "/a", a plain string and a photo with a null path
            // give ["/a"].
            for (file in files) if (file is VehicleConditionPhoto && !file.path.isNullOrEmpty()) list += file.path.toString()
            return list
        }

    override val layoutStyle: LayoutStyle
        get() = style.componentFrameStyle

    override val backgroundStyle: ShadowStyle
        get() = style.componentShadowStyle

    override fun prepare() {}

    override fun onFileUploaded(uploadedFilePath: String) {
        filePaths.add(uploadedFilePath)
    }

    /**
     * A null value takes the whole result. An existing array gains only the entries it does not
     * already equal, so [a,b] merged with [b,c] gives [a,b,c]. A value of any other type stays as
     * it is.
     */
    override fun onUploaded(uploadResult: JsonArray) {
        if (value == null) setValue(uploadResult)
        else if (value is JsonArray) {
            for (json in uploadResult) {
                if (!(value as JsonArray).contains(json)) (value as JsonArray).add(json)
            }
        }
        if (uploadListener != null) {
            // Counts as success when the value array has as many entries as photoPaths. On success
            // the view's photos are cleared and no message is sent. Otherwise the message gets the
            // uploaded count, the photo count and a has/have word chosen by whether more than one
            // was uploaded; 1 of 3 gives "1", "3" and the has-word.
            val isSuccess = isUploading()
            uploadListener?.onDone(
                isSuccess,
                if (isSuccess) {
                    pcVehicleConditionUploadView.clearPhotos()
                    null
                }
                else {
                    val hasMessage = AppUtils.getString(R.string.label_photoVehicleUpload_uploadedPhotosNumber_has)
                    val haveMessage = AppUtils.getString(R.string.label_photoVehicleUpload_uploadedPhotosNumber_have)
                    val message = AppUtils.getFormattedString(
                        R.string.label_photoVehicleUpload_uploadedPhotosNumber,
                        *mutableListOf<String>().apply {
                            this += ((value as? JsonArray)?.size() ?: 0).toString()
                            this += photoPaths.size.toString()
                            this += if (((value as? JsonArray)?.size() ?: 0) > 1) haveMessage else hasMessage
                        }.toTypedArray()
                    )

                    message
                }
            )
        }
    }

    override val rawValue: Any?
        get() = index

    override fun loadValidators(validationsObj: JsonArray?) {
        super.loadValidators(validationsObj)

        // Read after the base validators load, from the same validation array. An empty
        // metadata field means no limit and keeps 0.
        minCount = findMetadataField(validationsObj, "minCount").takeIf { it != "" }?.toInt() ?: 0
        maxCount = findMetadataField(validationsObj, "maxCount").takeIf { it != "" }?.toInt() ?: 0

    }

    override fun createView(context: Context): PCVehicleConditionUploadView {
        applyStyles()

        return PCVehicleConditionUploadView(context, this).apply {
            // Stored before styling so later calls can reach this view.
            pcVehicleConditionUploadView = this
            applyStyle(style)
        }
    }

    override fun startUpload() {
        val photoPaths = photoPaths
        // With no photos the listener gets success at once and no controller is made. If the view
        // was never created, nothing runs and the listener is not called.
        if (photoPaths.isEmpty()) {
            if (uploadListener != null) uploadListener?.onDone(true)
            return
        }

        if (::pcVehicleConditionUploadView.isInitialized) {
            // The upload runs in the view's lifecycle scope.
            UploadController(photoPaths, this, pcVehicleConditionUploadView.lifecycleScope, filePaths).startUpload()
        }
    }

    override fun updateFromJson(jsonObject: JsonObject) {
        // The list is replaced only when the key holds an array. Each element is read by Gson as a
        // VehiclePhoto.
        if (jsonObject.has("vehiclePhotos") && jsonObject["vehiclePhotos"].isJsonArray) {
            val photos = arrayListOf<CameraViewStyle.VehiclePhoto>()
            val jsonArray = jsonObject["vehiclePhotos"].asJsonArray
            for (json in jsonArray) {
                val vehiclePhoto = AppUtils.gson.fromJson(json, CameraViewStyle.VehiclePhoto::class.java)
                photos.add(vehiclePhoto)
            }

            vehiclePhotos = photos
        }
    }

    override fun cancelUpload() {
        filePaths.forEach {
            AppUtils.deleteFile(it)
        }
    }

    override fun isUploading(): Boolean {
        return if (value is JsonArray) (value as JsonArray).size() == photoPaths.size else false
    }

    override fun updateComponentValue(newValue: Any?, shouldUpdateView: Boolean) {
        // Null and anything that is not an ArrayList are ignored. The elements themselves are not
        // type-checked before files is replaced.
        if (newValue == null) return
        if (newValue !is ArrayList<*>) return
        files = newValue as ArrayList<Any>
        val newPhotos = arrayListOf<VehicleConditionPhoto>().apply {
            files.forEach {
                if (it is VehicleConditionPhoto) add(it)
            }
        }

        // Store paths are copied by position only when the counts match: with two new photos and
        // two stored ones, photo 0 takes store entry 0's path. An empty store path keeps the
        // photo's own path.
        if (newPhotos.size == PhotoStore.photos.size) {
            newPhotos.forEachIndexed { index, vehicleConditionPhoto ->
                val uri = PhotoStore.getPhoto(index)?.path?.toString().orEmpty()
                if (uri.isNotEmpty()) {
                    vehicleConditionPhoto.path = uri
                }
            }
        }

        // The store is reset to the new photos and the view shows them only when asked to and the
        // view exists.
        if (shouldUpdateView && ::pcVehicleConditionUploadView.isInitialized) {
            PhotoStore.photos.clear()
            PhotoStore.initPhotos(newPhotos)
            pcVehicleConditionUploadView.setPhotos(newPhotos)
        }
    }

    override fun onError(error: String, throwable: Throwable?) {
        // With a listener, the failure message and throwable go to it. Without one, a toast is
        // shown, and any exception from showing it is printed.
        if (uploadListener != null) uploadListener?.onDone(
            false,
            AppUtils.getString(R.string.toast_uploadComponent_uploadFailed),
            throwable
        )
        else {
            try {
                AppUtils.showToastResId(R.string.toast_uploadComponent_uploadFailed)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for request code 2 is handled, and only by the component that is
        // choosing (request code 2 is shared with the batch upload). A null Uri is passed on
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && isActive) {
            // Cleared first, so one activation takes at most one result.
            isActive = false
            val img = data?.data
            pcVehicleConditionUploadView.setPhotosFromUri(img)
        }
    }

}
