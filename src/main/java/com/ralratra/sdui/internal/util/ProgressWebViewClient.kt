package com.ralratra.sdui.internal.util

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/**
 * Shows the activity's progress bar while a page loads and hides it once the page has finished.
 */
internal class ProgressWebViewClient(
    private val activity: Activity,
    private val progressBar: ProgressBar
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // A page that starts after the activity began finishing needs no bar.
        if (activity.isFinishing) return
        progressBar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progressBar.visibility = View.GONE
    }
}
