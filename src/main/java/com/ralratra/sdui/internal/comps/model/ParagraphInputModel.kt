/*
 * Paragraph text input model whose raw value is the current input text. updateComponentValue
 * accepts only strings, storing them in inputValue and through setValue, and mirrors them into the
 * view's lower text when asked and a view exists. loadValidators reads the length limits from
 * validator metadata.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonArray
import com.ralratra.sdui.internal.comps.view.ParagraphInputView

internal class ParagraphInputModel : TextInputComponent() {
    private  lateinit var pcParagraphInputView: ParagraphInputView
    override fun createView(context: Context): ParagraphInputView {
        applyStyles()
        pcParagraphInputView = ParagraphInputView(context, this)
        pcParagraphInputView.applyStyle(inputStyle)
        return pcParagraphInputView
    }
    /**
     * Needs createView to have run first, since touching an uninitialized lateinit view throws.
     */
    override fun refresh() {
        pcParagraphInputView.requestFocusAndShowKeyboard() }

    override val rawValue: Any?
        get() = inputValue

    override fun updateComponentValue(newValue: Any?, updateView: Boolean) {
        if (newValue !is String) return
        val updatedValue = newValue
        inputValue = updatedValue
        setValue(updatedValue)
        if (updateView) {
            // Guards the lateinit view so updates arriving before createView only change the
            // stored value.
            if (::pcParagraphInputView.isInitialized) {
                pcParagraphInputView.setLowerText(updatedValue)
            }
        }
    }

    override fun loadValidators(validators: JsonArray?) {
        super.loadValidators(validators)
        // "10" becomes 10 and an empty field gives null; a non-numeric value makes toInt throw.
        this.minLength=findMetadataField(validators,"minLength").takeIf {
            it!=""
        }?.toInt()
        this.maxLength=findMetadataField(validators,"maxLength").takeIf {
            it!=""
        }?.toInt()    }
}
