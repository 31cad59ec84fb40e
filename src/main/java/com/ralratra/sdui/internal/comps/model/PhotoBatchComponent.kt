package com.ralratra.sdui.internal.comps.model

import android.content.Context
import android.content.Intent
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.view.ptup.PCPhotoBatchPreviewView
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.uploader.S3File

internal class PhotoBatchComponent : PhotoUploadComponent() {

    private var imageUrls: ArrayList<Any> = arrayListOf()
    // Set through setRequired; true by default so the preview's value is posted
    private var enabledFlag = true

    private lateinit var previewView: PCPhotoBatchPreviewView
    override var files: ArrayList<Any>
        get() = imageUrls
        set(files) {
            this.imageUrls = files
        }

    override fun setRequired(required: Boolean) {
        // The required flag is returned as-is by isValid.
        this.enabledFlag = required
    }

    override fun loadValidators(validators: JsonArray?) {
        // Validators from JSON are ignored, so isValid depends only on the required flag.
        return
    }

    override var isValid: Boolean
        get() = enabledFlag
        set(value) {
            enabledFlag = value
        }

    override fun updateFromJson(json: JsonObject) {
        // Cleared first so each update replaces the list instead of appending to it.
        imageUrls.clear()
        // A missing "images" key yields an empty list.
        val imagesArray = json.get("images")?.asJsonArray ?: JsonArray()

        imagesArray.forEach { imageObj ->
            val imageObject = AppUtils.gson.fromJson(imageObj.asJsonObject, S3File::class.java)
            // Only the signed URL of each uploaded file is kept.
            imageUrls.add(imageObject.signedUrl)
        }
    }
    override fun createView(context: Context): PCPhotoBatchPreviewView {
        applyStyles()
        previewView = PCPhotoBatchPreviewView(context, this)
        previewView.applyStyle(style)
        return previewView
    }

    override fun onResult(resultCode: Int, data: Intent?) {
        // createView must have run first; otherwise the lateinit preview view throws.
        previewView.handleActivityResult(resultCode, data)
    }

    // The preview has no camera or gallery of its own (and never sets the upload view that the
    // inherited handler reads), so no activity result is its own.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

}
