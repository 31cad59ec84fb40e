package com.ralratra.sdui.internal.comps.view.preview

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The ViewPager of activity_images_preview; the XML constructor lets the layout inflate it. */
class PCViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs)
