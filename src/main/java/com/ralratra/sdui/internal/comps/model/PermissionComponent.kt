/*
 * Shows whether one Android permission is currently granted, as a toggle built from server JSON.
 * updateFromJson reads the "permission" key and sends it to one of three checks. Each check stores
 * "true" or "false" through setValue, which notifies the listener, and then moves the toggle if
 * the view already exists. Because checks and setEnabled can run before createView, every view
 * call is guarded by the lateinit check. Validity comes only from the flag set in setRequired.
 */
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
import com.ralratra.sdui.internal.comps.view.PermissionToggleView
import com.permissionx.guolindev.PermissionX

/**
 * Generic permission abstraction component
 *
 */
internal open class PermissionComponent : ComponentModel<ComponentStyle, PermissionToggleView>(),
    ValueComponent<String?>, Toggleable {

    /**
     * These strings are compared with the JSON "permission" value and are also the keys of
     * permissionList.
     */
    enum class PermissionType(val value: String) {
        CAMERA("camera"),
        LOCATION("location"),
        MICROPHONE("microphone"),
        PHOTOS("photos"),
        NOTIFICATIONS("notifications")
    }

    /**
     * Read once when the component is built, and used for every permission check below.
     */
    private val context = AppContextHolder.context
    override var style = ComponentStyle()
    /**
     * After any check this holds "true" or "false". Before the first check it is null.
     */
    final override var value: String? = null
        private set
    // Set through setRequired; true by default so the toggle's value is posted
    private var valueSet = true
    override var listener: ValueComponent.ChangeListener? = null
    private var enabled: Boolean = true
    override var validators: ArrayList<BaseValidator> = arrayListOf()
    var permission: String? = null
    var statusText: String? = null
    private lateinit var permissionToggleView: PermissionToggleView


    override fun setValue(value: String?) {
        // An empty string is stored as null, so "" and null read back the same from value.
        this.value = if (value.equals("")) null else value

        //Handle listeners
        if (listener != null) {
            listener?.notifyChanged()
        }
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Before createView this only stores the flag and calls updateEnabledState. Styles reach the
     * view only once the view exists.
     */
    override fun setEnabled(flag: Boolean) {
        enabled = flag
        updateEnabledState(flag)
        // Without this guard, touching the lateinit view before createView would throw.
        if (::permissionToggleView.isInitialized) {
            applyStyles()
            permissionToggleView.applyStyle(style)
        }
    }

    override fun setRequired(required: Boolean) {
        valueSet = required
    }

    override fun onJsonBound(json: JsonObject) { }
    override fun prepare() { }

    /**
     * The qualifier selects ValueComponent's implementation of this method.
     */
    override fun loadValidators(validators: JsonArray?) {
        super<ValueComponent>.loadValidators(validators)
    }

    override fun createView(context: Context): PermissionToggleView {
        applyStyles()
        permissionToggleView = PermissionToggleView(context, this)
        permissionToggleView.applyStyle(style)
        return permissionToggleView
    }

    /**
     * Whether the permission is granted plays no part here. For example, after setRequired(false)
     * this is false even when value is "true".
     */
    override val isValid: Boolean
        get() = valueSet

    override fun updateFromJson(json: JsonObject) {
        // If the key is missing, the empty string is stored. It matches no type, so the generic
        // check handles it.
        permission = json.get("permission")?.asString ?: ""
        updatePermissionState(permission!!)
    }

    fun updatePermissionState(mPermission: String) {
        // Notifications and location have their own checks. Camera, microphone, photos and any
        // unknown string go to the generic check.
        when (mPermission) {
            PermissionType.NOTIFICATIONS.value -> checkNotificationPermission()
            PermissionType.LOCATION.value -> checkLocationPermission()
            else -> checkGenericPermission()
        }
    }


    /**
     * Unlike setEnabled, this changes only the flag and neither restyles the view nor calls
     * updateEnabledState.
     */
    fun setEnabledState(flag: Boolean) {
        enabled = flag
    }

    fun isEnabledState(): Boolean {
        return enabled
    }

    val permissionList: List<String>? get() {
        // Notifications are checked through NotificationManagerCompat; their entry is what the
        // toggle asks PermissionX for (an empty list made the toggle's first-entry read throw).
        // Order matters: the generic check reads only the first entry, so camera is judged by
        // CAMERA alone.
        val permissionsMap = mapOf(
            PermissionType.CAMERA.value to listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PermissionType.LOCATION.value to listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            PermissionType.MICROPHONE.value to listOf(Manifest.permission.RECORD_AUDIO),
            PermissionType.PHOTOS.value to listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            PermissionType.NOTIFICATIONS.value to listOf(PermissionX.permission.POST_NOTIFICATIONS)
        )
        // A string that is not a key of the map gives null.
        return permissionsMap[permission]
    }

    override val layoutStyle: LayoutStyle
        get() = style.frameMargins

    override val backgroundStyle: ShadowStyle
        get() = style.frameStyle

    override val rawValue: Any?
        get() = value

    override fun validate(): String {
        return super<ValueComponent>.validate()
    }

    fun checkNotificationPermission() {
        // This reads the app-wide notification setting rather than asking PermissionX about a
        // runtime grant.
        val notificationManager = NotificationManagerCompat.from(context)
        val notificationsEnabled = notificationManager.areNotificationsEnabled()
        setValue(if (notificationsEnabled) "true" else "false")

        // The toggle follows the result, so a disabled one can be switched on again.
        if (::permissionToggleView.isInitialized) {
            permissionToggleView.setToggleState(notificationsEnabled)
        }
    }

    fun checkLocationPermission() {
        // Granted as soon as any permission of the group is granted
        val status = permissionList?.any { perm ->
            PermissionX.isGranted(context, perm)
        } ?: false

        setValue(if (status) "true" else "false")
        if (::permissionToggleView.isInitialized) {
            permissionToggleView.setToggleState(status)
        }
    }

    fun checkGenericPermission() {
        // For example, "photos" checks WRITE_EXTERNAL_STORAGE and "microphone" checks
        // RECORD_AUDIO. When the list is null, the empty string is checked instead.
        val status = PermissionX.isGranted(context, permissionList?.get(0) ?: "")
        setValue(if (status) "true" else "false")
        if (::permissionToggleView.isInitialized) {
            permissionToggleView.setToggleState(status)
        }
    }



}
