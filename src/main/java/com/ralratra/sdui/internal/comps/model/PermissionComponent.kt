package com.ralratra.sdui.internal.comps.model

import android.Manifest
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.style.ComponentStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.validation.BaseValidator
import com.ralratra.sdui.internal.comps.view.PCPermToggVv
import com.permissionx.guolindev.PermissionX

/**
 * Generic permission abstraction component
 *
 */
open class PermissionComponent : ComponentModel<ComponentStyle, PCPermToggVv>(),
    ValueComponent<String>, Toggleable {

    enum class PermissionType(val value: String) {
        CAMERA("camera"),
        LOCATION("location"),
        MICROPHONE("microphone"),
        PHOTOS("photos"),
        NOTIFICATIONS("notifications")
    }

    private val context = AppContextHolder.getAppContext()
    private var style = ComponentStyle()
    private var value: String? = null
    private var valueSet = false
    private var changeListener: ValueComponent.ChangeListener? = null
    private var enabled: Boolean = true
    private var validators: ArrayList<BaseValidator> = arrayListOf()
    private var permission: String? = null
    private var statusText: String? = null
    private lateinit var permissionToggleView: PCPermToggVv


    override fun setValue(value: String?) {
        // An empty string is stored as null, so "" and null read back the same from getValue2.
        this.value = if (value.equals("")) null else value

        //Handle listeners
        if (getListener() != null) {
            getListener()?.notifyChanged()
        }
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun setEnabled(flag: Boolean) {
        enabled = flag
        updateEnabledState(flag)
        // The view exists only after createView, so earlier calls just record the flag and restyle
        // nothing.
        if (::permissionToggleView.isInitialized) {
            applyStyles()
            permissionToggleView.applyStyle(getStyle2())
        }
    }

    override fun setRequired(required: Boolean) {
        // The required flag is what isValid reports, so validity mirrors the required setting
        // rather than the current value.
        valueSet = required
    }

    override fun getValue2(): String? {
        return value
    }

    override fun setStyle(style: ComponentStyle) {
        this.style = style
    }

    override fun getStyle2(): ComponentStyle {
        return style
    }

    override fun onJsonBound(json: JsonObject) { }
    override fun prepare() { }

    override fun loadValidators(validators: JsonArray) {
        super<ValueComponent>.loadValidators(validators)
    }

    override fun setValidators(validators: ArrayList<BaseValidator>) {
        this.validators = validators
    }

    override fun getValidators(): ArrayList<BaseValidator> {
        return validators
    }

    override fun setListener(changeListener: ValueComponent.ChangeListener?) {
        this.changeListener = changeListener
    }

    override fun getListener(): ValueComponent.ChangeListener? {
        return changeListener
    }

    override fun createView(context: Context): PCPermToggVv {
        // Styles are resolved before the view is built so the new view receives the final style.
        applyStyles()
        permissionToggleView = PCPermToggVv(context, this)
        permissionToggleView.applyStyle(getStyle2())
        return permissionToggleView
    }

    override fun isValid(): Boolean {
        return valueSet
    }

    override fun updateFromJson(json: JsonObject) {
        // A missing "permission" key becomes "", which falls through to the generic check.
        permission = json.get("permission")?.asString ?: ""
        updatePermissionState(permission!!)
    }

    fun updatePermissionState(mPermission: String) {
        // Notifications and location have their own checks; every other name is checked against
        // the first entry of its permission list.
        when (mPermission) {
            PermissionType.NOTIFICATIONS.value -> checkNotificationPermission()
            PermissionType.LOCATION.value -> checkLocationPermission()
            else -> checkGenericPermission()
        }
    }

    fun setPermission(permission: String) {
        this.permission = permission
    }


    fun setEnabledState(flag: Boolean) {
        enabled = flag
    }

    fun setStatusText(text: String?) {
        statusText = text
    }

    fun getStatusText(): String? {
        return statusText
    }

    fun isEnabledState(): Boolean {
        return enabled
    }

    fun getPermissionList() : List<String>? {
        // Notifications map to an empty list because they are checked through
        // NotificationManagerCompat, not runtime permissions. Order matters: the generic check
        // reads only the first entry, so camera is judged by CAMERA alone.
        val permissionsMap = mapOf(
            PermissionType.CAMERA.value to listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PermissionType.LOCATION.value to listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            PermissionType.MICROPHONE.value to listOf(Manifest.permission.RECORD_AUDIO),
            PermissionType.PHOTOS.value to listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PermissionType.NOTIFICATIONS.value to emptyList<String>()
        )
        return permissionsMap[permission]
    }

    override fun getStyle(): LayoutStyle {
        return getStyle2().frameMargins
    }

    override fun getLayout(): ShadowStyle {
        return getStyle2().frameStyle
    }

    override fun getRawValue(): Any? {
        return getValue2()
    }

    override fun getErrorText(): String? {
        return super<ValueComponent>.getErrorText()
    }

    fun getPermission(): String? {
        return permission
    }

    fun checkNotificationPermission() {
        val notificationManager = NotificationManagerCompat.from(context)
        val notificationsEnabled = notificationManager.areNotificationsEnabled()
        // The value is the string "true" or "false", not a Boolean.
        setValue(if (notificationsEnabled) "true" else "false")

        // The toggle is pushed only when enabled; a disabled result changes the value alone.
        if (notificationsEnabled) {
            if (::permissionToggleView.isInitialized) {
                permissionToggleView.setToggleState(notificationsEnabled)
            }
        }
    }

    fun checkLocationPermission() {
        // Granted as soon as any permission of the group is granted
        val status = getPermissionList()?.any { perm ->
            PermissionX.isGranted(context, perm)
        } ?: false

        setValue(if (status) "true" else "false")
        if (status) {
            if (::permissionToggleView.isInitialized) {
                permissionToggleView.setToggleState(status)
            }
        }
    }

    fun checkGenericPermission() {
        // Only index 0 is tested; for camera that is CAMERA, and WRITE_EXTERNAL_STORAGE is
        // ignored.
        val status = PermissionX.isGranted(context, getPermissionList()?.get(0))
        setValue(if (status) "true" else "false")
        if (status) {
            if (::permissionToggleView.isInitialized) {
                permissionToggleView.setToggleState(status)
            }
        }
    }



}
