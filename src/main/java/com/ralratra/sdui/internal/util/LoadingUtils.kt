package com.ralratra.sdui.internal.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.Window
import com.ralratra.sdui.databinding.ProgressDialogBinding
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import kotlinx.coroutines.delay

/**
 * The in-screen loading overlay: a non-cancelable dialog (progress_dialog) holding the screen's
 * loading animation (ScreenModel.screenStyle, else the library's LottieHolder) and, when the screen
 * sets one, its loading message (ScreenModel.layoutStyle, shown as a Header3). One overlay at a
 * time; showing again replaces it.
 */
internal object LoadingUtils {

    private var dialog: Dialog? = null

    fun showLoading(context: Context?, screen: ScreenModel?) {
        context ?: return
        hideLoading()
        val binding = ProgressDialogBinding.inflate(LayoutInflater.from(context))
        binding.rootLayout.addView(ComponentFactory.createLottieHolder(context, screen?.screenStyle))
        screen?.layoutStyle?.let { message ->
            binding.rootLayout.addView(ComponentFactory.createHeaderWithPreset(context, "Header3", message))
        }
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(binding.root)
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    fun show(context: Context?, screen: ScreenModel?) = showLoading(context, screen)

    fun hideLoading() {
        val shown = dialog ?: return
        dialog = null
        // The activity may already be gone; a dialog of a finished window cannot be dismissed.
        runCatching { if (shown.isShowing) shown.dismiss() }
    }

    fun hide() = hideLoading()

    fun dismiss() = hideLoading()

    /**
     * Keeps the overlay up a little longer before the caller hides it.
     */
    suspend fun delayLoading(millis: Long) = delay(millis)
}
