package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.model.component.ValueComponent.ChangeListener
import com.ralratra.sdui.internal.comps.style.MapAddressStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PCPaddPreVv

/**
 * Display-only component: it is not required by default and reads nothing from JSON.
 */
class TextComponent : ComponentModel<MapAddressStyle>(), ValueComponent<Any?> {

    override var style2: MapAddressStyle = MapAddressStyle()

    var text: String? = ""

    override var required = false

    override var listener: ChangeListener? = null

    override var validators: ArrayList<BaseValidator> = ArrayList()

    override fun getRawValue(): Any? {
        return getValue()
    }

    override fun getLayoutStyle(): LayoutStyle {
        return style2.input.layout
    }

    override fun getShadowStyle(): ShadowStyle {
        // The shadow comes from the style root, not from the input style.
        return style2.shadow
    }

    override fun onJsonBound(json: JsonObject) {

    }
    override fun updateFromJson(json: JsonObject) {

    }

    override fun createView(context: Context): PCPaddPreVv {
        super.applyStyles()
        // The view is built without a reference to this model.
        val view = PCPaddPreVv(context)
        view.bindStyle(style2)
        return view
    }

    override fun getValue(): Any? {
        return text
    }

    override fun setValue(value: Any?) {
        // Any type other than String throws.
        this.text = value as String?
    }

    override fun prepare() {

    }
}
