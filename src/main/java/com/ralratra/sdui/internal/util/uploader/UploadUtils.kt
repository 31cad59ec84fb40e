/*
 * Turns JSON upload configs into S3Config objects with Gson, and sends one file per call to a URL
 * with a blocking OkHttp PUT. Exceptions from the call are caught rather than thrown, and an
 * S3File is returned either way. It holds an error placeholder unless the server answered 200.
 * Because the call blocks, callers run it off the main thread, as S3Uploader does on the IO
 * dispatcher.
 */
package com.ralratra.sdui.internal.util.uploader

import com.google.gson.JsonArray
import com.ralratra.sdui.internal.util.AppUtils
import okhttp3.ConnectionSpec
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.util.concurrent.TimeUnit

internal object UploadUtils {
    /**
     * Gives the same result as toUploadConfigList.
     */
    fun parseUploadConfigs(jsonArray: JsonArray): ArrayList<S3Config> {
        return toUploadConfigList(jsonArray)
    }

    /**
     * Each call builds its own client with 120-second timeouts. CLEARTEXT in the connection specs
     * lets plain http URLs work as well as TLS.
     */
    fun uploadToS3(s3Url: String, imagePath: String, name: String): S3File {
        val logging = HttpLoggingInterceptor()
        // NONE keeps URLs, headers and bodies, file contents included, out of the log.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE)
        val specs = listOf<ConnectionSpec>(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT)
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectionSpecs(specs)
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .callTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()
        val file = File(imagePath)
        val originalFileName: String = file.getName()
        // Returned unless the upload answers with 200
        var result =
            S3File("S3", imagePath, "error", "", "")
        val mediaType: MediaType? = "".toMediaTypeOrNull()
        val request: Request = Request.Builder()
            .url(s3Url)
            .put(file.asRequestBody(mediaType))
            .build()
        try {
            // use closes the response whether or not the status matched.
            client.newCall(request).execute().use { response ->
                val resultCode = response.code
                // Any other status, such as 201 or 403, leaves the error result in place.
                if (resultCode == 200) {
                    result =
                        S3File("S3", s3Url, originalFileName, name)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    fun uploadFile(
        s3Url: String,
        imagePath: String,
        name: String
    ): S3File {
        return uploadToS3(s3Url, imagePath, name)
    }


    /**
     * Element order is kept, which the index pairing in S3Uploader depends on. An empty array
     * yields an empty list.
     */
    fun toUploadConfigList(uploadConfigs: JsonArray): ArrayList<S3Config> {
        val list = arrayListOf<S3Config>()
        uploadConfigs.forEach { element ->
            list.add(AppUtils.gson.fromJson(element, S3Config::class.java))
        }
        return list
    }
}
