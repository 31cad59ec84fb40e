/*
 * Holds a picked address pin as a form value and builds a pin view bound to itself. A pin can
 * arrive from the "value" JSON object in onJsonBound, through setValue, or through
 * updateComponentValue. Every assignment inside the class goes through the location setter, which
 * notifies the change listener. locationView is set only in createView, so it must not be read
 * before that call.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import android.text.TextUtils
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.ComponentValueUpdater
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.model.component.ValueComponent.ChangeListener
import com.ralratra.sdui.internal.comps.style.MapStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PCAddressPinView
import com.ralratra.sdui.internal.util.AppUtils

class LocationComponent : ComponentModel<MapStyle, PCAddressPinView>(), ValueComponent<Any?>, ComponentValueUpdater {

    var location: ValuePinAddress? = null
        set(value) {
            field = value
            listener?.notifyChanged()
        }

    private lateinit var locationView: PCAddressPinView

    override var style: MapStyle = MapStyle()

    // Validation stuff

    private var required = true

    override fun setRequired(set: Boolean) {
        required = set
    }

    override val isValid: Boolean
        get() = required

    override var listener: ChangeListener? = null

    override var validators: ArrayList<BaseValidator> = ArrayList()

    override val layoutStyle: LayoutStyle
        get() = style.base.frameStyle

    override val backgroundStyle: ShadowStyle
        get() = style.base.cornerStyle

    override fun onJsonBound(json: JsonObject) {
        // If the "value" key is absent or null, the current location is kept.
        val valueJson = json.get("value")?.takeUnless { it.isJsonNull }?.asJsonObject ?: return

        location = AppUtils.gson.fromJson(valueJson, ValuePinAddress::class.java)

        // A pin is kept only if it has coordinates and both longitude and latitude are non-empty.
        // For example, a parsed pin whose latitude is "" is stored and notified, then reset to
        // null.
        if(location?.coordinates == null || TextUtils.isEmpty(location?.coordinates?.longitude) || TextUtils.isEmpty(location?.coordinates?.latitude)) {
            location = null
        }
    }
    override fun updateFromJson(json: JsonObject) {

    }

    override val value: Any?
        get() = location

    override fun setValue(value: Any?) {
        location = value as ValuePinAddress?
    }

    override fun prepare() {

    }

    /**
     * Null, or any object that is not a ValuePinAddress, leaves the current pin as it was.
     */
    override fun updateComponentValue(newValue: Any?, updateView: Boolean) {
        if(newValue == null) {
            return
        }

        // Attempt to cast the object as a ValuePinAddress
        val pinObject = newValue as? ValuePinAddress ?: return

        // It's castable
        location = pinObject
    }

    override fun createView(context: Context): PCAddressPinView {
        super.applyStyles()
        locationView = PCAddressPinView(context, this)
        locationView.applyStyle(style)
        return locationView
    }
}
