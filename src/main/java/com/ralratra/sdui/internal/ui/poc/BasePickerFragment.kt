/*
 * Base for dialog pickers shown at the bottom of the screen. onCreateView inflates a shared root
 * layout, stores it in linearLayout and appends the view returned by the subclass's
 * createLayoutContentView. linearLayout is assigned before that call, so subclasses can use it as
 * their inflation parent. A window animation style is set once the activity is created. In onStart
 * the dialog window is placed at the bottom, stretched to full width, lightly dimmed and given a
 * transparent background.
 */
package com.ralratra.sdui.internal.ui.poc

import android.graphics.Color.TRANSPARENT
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import androidx.fragment.app.DialogFragment
import carbon.widget.LinearLayout
import com.ralratra.sdui.R

abstract class BasePickerFragment : DialogFragment() {

    lateinit var linearLayout: LinearLayout

    abstract fun createLayoutContentView() : View


    /**
     * Provides the layout resource inflated as the root of each picker.
     */
    fun getLayoutRes() : Int {
        return R.layout.fragment_picker_base
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.BottomDialogAnimation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(getLayoutRes(), container, false)
        // Throws ClassCastException if the layout's root is not a carbon LinearLayout.
        linearLayout = v as LinearLayout
        // Total weight of 12 for children that use layout weights.
        linearLayout.weightSum = 12f
        val contentView = createLayoutContentView()
        linearLayout.addView(contentView)
        return linearLayout
    }

    override fun onStart() {
        super.onStart()
        setupDialogWindow()
    }

    fun setupDialogWindow() {
        // Throws if the fragment runs without a dialog or its window.
        val window = dialog!!.window!!
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = LayoutParams.MATCH_PARENT
        params.dimAmount = 0.2f

        window.apply {
            attributes = params
            setBackgroundDrawable(ColorDrawable(TRANSPARENT))
        }
    }
}
