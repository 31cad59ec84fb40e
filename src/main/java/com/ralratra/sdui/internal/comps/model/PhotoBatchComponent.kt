package com.ralratra.sdui.internal.comps.model

import android.content.Context
import android.content.Intent
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.view.ptup.PCPtBtPreVV
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.uploader.UploadedFileInfo

class PhotoBatchComponent : PhotoUploadComponent() {

    private var imageUrls: ArrayList<Any> = arrayListOf()
    private var enabledFlag = false

    private lateinit var previewView: PCPtBtPreVV
    override fun setFiles(files: ArrayList<Any>) {
        this.imageUrls = files
    }

    override fun getFiles(): ArrayList<Any> {
        return imageUrls
    }

    override fun setRequired(required: Boolean) {
        // The required flag is returned as-is by isValid.
        this.enabledFlag = required
    }

    override fun loadValidators(validators: JsonArray) {
        // Validators from JSON are ignored, so isValid depends only on the required flag.
        return
    }

    override fun isValid(): Boolean {
        return enabledFlag
    }

    override fun updateFromJson(json: JsonObject) {
        // Cleared first so each update replaces the list instead of appending to it.
        imageUrls.clear()
        // A missing "images" key yields an empty list.
        val imagesArray = json.get("images")?.asJsonArray ?: JsonArray()

        imagesArray.forEach { imageObj ->
            val imageObject = AppUtils.getGson().fromJson(imageObj.asJsonObject, UploadedFileInfo::class.java)
            // Only the signed URL of each uploaded file is kept.
            imageUrls.add(imageObject.signedUrl)
        }
    }
    override fun createView(context: Context): PCPtBtPreVV {
        applyStyles()
        previewView = PCPtBtPreVV(context, this)
        previewView.applyStyle(getStyle2())
        return previewView
    }

    override fun onResult(resultCode: Int, data: Intent?) {
        // createView must have run first; otherwise the lateinit preview view throws.
        previewView.handleActivityResult(resultCode, data)
    }


}
