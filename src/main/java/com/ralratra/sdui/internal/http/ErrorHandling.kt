/*
 * Routes failures from server-driven screens to a CusErrHandVv. With no network connection it
 * shows the network error, and an IOException shows the request error. Any other throwable shows
 * an error ID and message read from an HTTP error body's JSON, or string-resource defaults when
 * those are absent. The companion also forwards loading-animation and skeleton calls to the same
 * view, and each call does nothing when the view is null. The default message is built once from
 * the support phone number, with newlines turned into <br>.
 */
package com.ralratra.sdui.internal.http

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.style.LottieStyle
import com.ralratra.sdui.internal.comps.style.TextComponentStyle
import com.ralratra.sdui.internal.ui.cvv.CusErrHandVv
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.network.NetworkState
import com.ralratra.sdui.sdk.PactServerDrivenUI
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

internal class ErrorHandling {
    companion object ErrorHandlingCompanion {
        private const val ERROR_ID_KEY = "errorId"
        private const val DISPLAY_MESSAGE_KEY = "displayMessage"
        /**
         * One shared Gson instance, used only by extractJsonField.
         */
        private val GSON: Gson = Gson()
        var supportPhoneNumber = PactServerDrivenUI.supportPhoneNumber
        /**
         * Evaluated once, when the companion is initialized, so assigning supportPhoneNumber later
         * does not change this message.
         */
        var defaultErrorMessage = AppUtils.helpers.getFormattedString(
            R.string.label_errorHandlingView_defaultErrorMessage,
            supportPhoneNumber
        ).replace("\n", "<br>")

        fun showLoadingAnimation(
            errorHandlingView: CusErrHandVv?,
            pcStyleLottieHolder: LottieStyle?,
            pcStyleHeader: TextComponentStyle?
        ) {
            errorHandlingView?.showLoadingAnimation(pcStyleLottieHolder, pcStyleHeader)
        }

        fun showSkeleton(
            errorHandlingView: CusErrHandVv?,
            isGoingForward: Boolean,
            onAnimationFinished: () -> Unit
        ) {
            errorHandlingView?.showSkeleton(isGoingForward, onAnimationFinished)
        }

        fun hideSkeleton(errorHandlingView: CusErrHandVv?) {
            errorHandlingView?.hideSkeleton()
        }

        // Shows error alert view
        fun showError(
            throwable: Throwable?,
            errorHandlingView: CusErrHandVv?,
            isShowLoading: Boolean,
            isShowBackCta: Boolean,
            isGoingForward: Boolean,
            back: () -> Unit,
            retry: () -> Unit
        ) {
            // Without a view nothing is shown, and neither back nor retry is ever invoked.
            if (errorHandlingView == null) return
            // Connectivity is checked before the throwable's type, so while offline even an
            // HttpException shows the network error.
            if (!NetworkState.isNetworkConnected) {
                errorHandlingView.handleNetworkError(
                    isShowLoading,
                    isShowBackCta,
                    isGoingForward,
                    back,
                    retry
                )
            } else {
                if (throwable is IOException) {
                    errorHandlingView.handleAPIRequestError(
                        isShowLoading,
                        isShowBackCta,
                        isGoingForward,
                        back,
                        retry
                    )
                } else {
                    // Both stay null unless parsing succeeds, which lets the show call below fall
                    // back to defaults.
                    var bodyErrorId: String? = null
                    var bodyErrorMessage: String? = null
                    try {
                        when (throwable) {
                            is HttpException -> {
                                // The body's string() reads and consumes the stream, so it is read
                                // once and the same text is parsed for both keys.
                                val httpError: Response<*>? = throwable.response()
                                val errorBody: ResponseBody? = httpError?.errorBody()
                                if (errorBody != null) {
                                    val errorResponse:String = errorBody.string()
                                    bodyErrorId =
                                        extractJsonField(key = ERROR_ID_KEY, response = errorResponse)
                                    bodyErrorMessage =
                                        extractJsonField(key = DISPLAY_MESSAGE_KEY, response = errorResponse)
                                }
                            }
                            else -> {
                            }
                        }
                    } catch (exception: Exception) {
                        // Reaching here means reading the body failed. Fields already extracted
                        // are kept, and the rest keep their defaults.
                        exception.printStackTrace()
                    }
                    // Empty values count as missing. For example, the body {"errorId":"E1"} shows
                    // E1 with defaultErrorMessage.
                    errorHandlingView.show(
                        errorId = if (bodyErrorId.isNullOrEmpty()) AppUtils.helpers.getString(R.string.label_errorHandlingView_defaultErrorId) else bodyErrorId,
                        errorMessage = if (bodyErrorMessage.isNullOrEmpty()) defaultErrorMessage else bodyErrorMessage,
                        isNetworkError = false,
                        isShowLoading = isShowLoading,
                        isShowBackCta = isShowBackCta,
                        isGoingForward = isGoingForward,
                        back = back,
                        retry = retry
                    )
                }
            }
        }

        /**
         * Returns null for an empty response, a missing key or any failure. A body that is not a
         * JSON object, or a key mapped to null or to an object, throws inside the try and yields
         * null. A numeric value comes back as its string form.
         */
        private fun extractJsonField(key: String, response: String): String? {
            return try {
                if (!TextUtils.isEmpty(response)) {
                    val jsonObject = GSON.fromJson(response, JsonObject::class.java)
                    if (jsonObject.has(key)) {
                        jsonObject.get(key).asString
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
