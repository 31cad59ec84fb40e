/*
 * Returns a Glide RequestManager for a context or view, or null when there is none or its activity
 * is destroyed.
 */
package com.ralratra.sdui.internal.ext

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.ralratra.sdui.internal.util.AppUtils

internal fun Context?.withGlide() =
    this?.let { context ->
        if (!AppUtils.isActivityDestroyed(context.findActivity())) {
            Glide.with(context)
        } else null
    }

internal fun View?.withGlide() =
    this?.context.withGlide()
