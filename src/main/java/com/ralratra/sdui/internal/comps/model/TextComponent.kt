/*
 * Models a text value alongside an address preview view. The value starts as an empty string and
 * changes only through setValue, which does not notify the listener. Both JSON hooks are empty.
 * The view is built from the context alone, with no reference to this model.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.model.component.ValueComponent.ChangeListener
import com.ralratra.sdui.internal.comps.style.MapAddressStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PCAddressPinPreviewView

class TextComponent : ComponentModel<MapAddressStyle, PCAddressPinPreviewView>(), ValueComponent<Any?> {

    override var style: MapAddressStyle = MapAddressStyle()

    override var value: Any? = ""
        private set

    /**
     * Starts as false here, while LocationComponent and PickerComponent start as true. isValid
     * returns this flag directly.
     */
    private var required = false

    override fun setRequired(set: Boolean) {
        required = set
    }

    override val isValid: Boolean
        get() = required

    override var listener: ChangeListener? = null

    override var validators: ArrayList<BaseValidator> = ArrayList()

    override val layoutStyle: LayoutStyle
        get() = style.container.componentBorderStyle

    override val backgroundStyle: ShadowStyle
        get() = style.border

    override fun onJsonBound(json: JsonObject) {

    }
    override fun updateFromJson(json: JsonObject) {

    }

    override fun createView(context: Context): PCAddressPinPreviewView {
        super.applyStyles()
        val view = PCAddressPinPreviewView(context)
        view.applyStyle(style)
        return view
    }

    override fun setValue(value: Any?) {
        // Accepts only a String or null as the new value.
        this.value = value as String?
    }

    override fun prepare() {

    }
}
