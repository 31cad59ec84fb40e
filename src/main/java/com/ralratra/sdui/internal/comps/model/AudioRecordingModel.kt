package com.ralratra.sdui.internal.comps.model

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.component.UploadHandler
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.style.AudioRecordingStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PcAudioRecordingUploadView
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.uploader.UploadController
import java.io.File

/**
 * AudioRecordingUpload: the recorded file is the component's file, uploaded with the step like
 * photos; the upload results are its value.
 */
internal class AudioRecordingModel : ComponentModel<AudioRecordingStyle, PcAudioRecordingUploadView>(),
    ValueComponent<JsonElement?>, UploadHandler {

    override var style: AudioRecordingStyle = AudioRecordingStyle()

    /** Called when the recorded file changes; the view clears it when it goes away. */
    var callback: (() -> Unit)? = null

    override var listener: ValueComponent.ChangeListener? = null

    override var validators: ArrayList<BaseValidator> = ArrayList()

    /** The upload results of the recording; null until it is uploaded. */
    override var value: JsonElement? = null
        private set

    private var required = true

    override val model: AudioRecordingModel
        get() = this

    override var uploadListener: UploadHandler.UploadListener? = null

    /** The recorded file paths (at most one); cancelling the recording clears them. */
    val values: ArrayList<Any> = arrayListOf()

    /** The upload's file list is the recorded paths. */
    override var files: ArrayList<Any>
        get() = values
        set(files) {
            values.clear()
            values.addAll(files)
        }

    override val filePaths: HashSet<String> = hashSetOf()

    private var recordingView: PcAudioRecordingUploadView? = null

    /** The recorded file when it exists and is not empty. */
    private val existingFiles: List<String>
        get() = files.filterIsInstance<String>().filter { File(it).let { f -> f.isFile && f.length() != 0L } }

    /** The recorded path, so a required rule fails until something is recorded. */
    override val rawValue: Any?
        get() = files.firstOrNull()

    override val layoutStyle: LayoutStyle
        get() = style.componentLayout

    override val backgroundStyle: ShadowStyle
        get() = style.componentFrameDecor

    override val isValid: Boolean
        get() = required

    override fun setRequired(set: Boolean) {
        required = set
    }

    override fun setValue(value: JsonElement?) {
        this.value = value
        listener?.notifyChanged()
    }

    /**
     * A new recording replaces the previous one and its upload results; null or "" clears both.
     */
    fun setFilePath(path: String?) {
        files.clear()
        if (!path.isNullOrEmpty()) files.add(path)
        setValue(null)
        callback?.invoke()
    }

    override fun updateFromJson(jsonObject: JsonObject) {
    }

    override fun createView(context: Context): PcAudioRecordingUploadView {
        applyStyles()
        val view = PcAudioRecordingUploadView(context, this)
        recordingView = view
        view.applyStyle(style)
        return view
    }

    override fun startUpload() {
        val existingFiles = this.existingFiles
        // Nothing recorded counts as a finished upload.
        if (existingFiles.isEmpty()) {
            uploadListener?.onDone(true)
            return
        }
        recordingView?.let {
            UploadController(existingFiles, this, it.lifecycleScope, filePaths).startUpload()
        }
    }

    override fun isUploading(): Boolean {
        // True once every recorded file has an upload result.
        return value is JsonArray && (value as JsonArray).size() == existingFiles.size
    }

    override fun onUploaded(uploadResult: JsonArray) {
        if (value == null) setValue(uploadResult)
        else if (value is JsonArray) {
            uploadResult.forEach { if (!(value as JsonArray).contains(it)) (value as JsonArray).add(it) }
        }
        uploadListener?.onDone(isUploading())
    }

    override fun onFileUploaded(uploadedFilePath: String) {
        filePaths.add(uploadedFilePath)
    }

    override fun onError(error: String, throwable: Throwable?) {
        if (uploadListener != null) {
            uploadListener?.onDone(false, AppUtils.getString(R.string.toast_uploadComponent_uploadFailed), throwable)
        } else {
            AppUtils.showToastResId(R.string.toast_uploadComponent_uploadFailed)
        }
    }

    override fun cancelUpload() {
        filePaths.forEach { AppUtils.deleteFile(it) }
    }
}
