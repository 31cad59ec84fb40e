package com.ralratra.sdui.internal.comps.model.component

import com.google.gson.JsonArray
import com.ralratra.sdui.internal.comps.model.ComponentModel

/**
 * Provides mechanisms for initiating and managing data uploads from UI components.
 *
 * This interface defines common lifecycle hooks for handling upload start,
 * completion, errors, and cancellation.
 *
 */
interface UploadHandler {

    /**
     * The [ComponentModel] this upload handler is associated with.
     */
    val model: ComponentModel<*, *>

    /**
     * Triggers the upload operation.
     */
    fun startUpload()

    /**
     * Indicates whether an upload is currently in progress.
     *
     * @return `true` if uploading is active; otherwise `false`.
     */
    fun isUploading(): Boolean


    /**
     * Receives the upload result as a JSON array. Its element format is left to implementations.
     */
    fun onUploaded(uploadResult: JsonArray)
    /**
     * Declared as Any, so entries need not be paths. The separate filePaths is a HashSet and holds
     * each path string at most once.
     */
    var files: ArrayList<Any
            >


    // File paths held by this upload handler
    val filePaths: HashSet<String>


    /**
     * Called when a file has been successfully uploaded and returned a path reference.
     *
     * @param uploadedFilePath The resulting file path or URI.
     */
    fun onFileUploaded(uploadedFilePath: String)

    /**
     * Called when an error occurs during the upload.
     *
     * @param error The error message.
     * @param throwable Optional exception if available.
     */
    fun onError(error: String, throwable: Throwable? = null)

    /**
     * Cancels any ongoing upload operation.
     */
    fun cancelUpload()

    /**
     * The listener notified when the upload operation completes.
     */
    var uploadListener: UploadListener?

    /**
     * A listener interface to be notified when the upload operation completes.
     */
    interface UploadListener {
        /**
         * Called when the upload process completes.
         *
         * @param completed Indicates whether the upload was successful.
         * @param message Optional message, e.g. if the upload failed or was cancelled.
         * @param throwable Optional exception if available.
         */
        fun onDone(completed: Boolean, message: String? = null, throwable: Throwable? = null)
    }
}
