/*
 * Bottom dialog that offers two choices: take a photo or upload from the library. It inflates its
 * own container and fills it with two buttons from the component library, each built with
 * defaults, enabled, styled and labelled. A tap calls the matching listener method when a listener
 * is set, then dismisses the dialog.
 */
package com.ralratra.sdui.internal.ui.poc.bottompopup

import android.view.View
import android.widget.LinearLayout
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.library.ComponentLibraryRegistry
import com.ralratra.sdui.internal.comps.model.ButtonCtaModel
import com.ralratra.sdui.internal.ui.poc.BasePickerFragment
import com.ralratra.sdui.internal.util.AppUtils
import kotlin.jvm.JvmStatic

class PhotoChoicePopup : BasePickerFragment() {

    interface PhotoChoiceListener {
        fun onTakePhoto()

        fun onUploadFromLibrary()
    }


    /**
     * Optional; when null a tap only dismisses.
     */
    var listener: PhotoChoiceListener? = null

    override fun createLayoutContentView(): View {
        val view = layoutInflater.inflate(R.layout.fragment_choose_photo, linearLayout, false)
        val vImageActionOptionsContainer = view as LinearLayout
        // The buttons are added before the container is returned, so the base class attaches a
        // filled container.
        setLinearLayout(vImageActionOptionsContainer)
        return vImageActionOptionsContainer
    }

    fun setLinearLayout(optionsContainer: LinearLayout ) {
        fun createButton(componentType: String, label: String, onClick: () -> Unit) {
            // Throws ClassCastException if the registry returns another model type for this
            // component name.
            val button = ComponentLibraryRegistry.ComponentLoader.createComponentWithDefaults(componentType) as ButtonCtaModel

            button.apply {
                updateEnabledState(enabled = true)
                applyStyles()

                style.title = label
            }

            val buttonView = button.createView(requireContext())
            buttonView.setOnClickListener {
                onClick()
                // The listener runs first, then the dialog closes.
                dismiss()
            }
            optionsContainer.addView(buttonView)
        }

        // Added first, so it comes before the library button in the container.
        createButton(componentType = "TertiaryCta", label = AppUtils.helpers.getString(R.string.label_photoBatchUpload_option_takePhoto)) {
            listener?.onTakePhoto()
        }

        createButton(componentType = "PrimaryCta", label = AppUtils.helpers.getString(R.string.label_photoBatchUpload_option_UploadFromLibrary)) {
            listener?.onUploadFromLibrary()
        }
    }

    companion object FACTORY {

        /**
         * Lets Java call PhotoChoicePopup.create() without going through the companion.
         */
        @JvmStatic
        fun create(): PhotoChoicePopup {
            return PhotoChoicePopup()
        }

    }
}
