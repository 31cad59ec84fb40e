package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.AudioRecordingStyle
import com.ralratra.sdui.internal.comps.view.PcAudioRecordingPreviewView
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.uploader.S3File

/**
 * AudioRecordingPreview: plays an uploaded recording, downloaded from its signed URL. The
 * recording comes in the "audio" parameter as an uploaded file record (or a list of them, of
 * which the first is used), as PhotoBatchPreview gets its "images".
 */
class AudioRecorderComponent : ComponentModel<AudioRecordingStyle, PcAudioRecordingPreviewView>() {

    override var style: AudioRecordingStyle = AudioRecordingStyle()

    private var signedUrl: String = ""

    fun getSignedUrl(): String = signedUrl

    override fun updateFromJson(jsonObject: JsonObject) {
        var audio = jsonObject.get("audio") ?: return
        if (audio.isJsonArray) audio = audio.asJsonArray.firstOrNull() ?: return
        if (!audio.isJsonObject) return
        signedUrl = AppUtils.gson.fromJson(audio, S3File::class.java).signedUrl ?: ""
    }

    override fun createView(context: Context): PcAudioRecordingPreviewView {
        applyStyles()
        val view = PcAudioRecordingPreviewView(context, this)
        view.applyStyle(style)
        return view
    }
}
