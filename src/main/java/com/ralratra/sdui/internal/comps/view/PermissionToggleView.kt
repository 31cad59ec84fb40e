package com.ralratra.sdui.internal.comps.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.permissionx.guolindev.PermissionX
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.library.ComponentLibraryRegistry
import com.ralratra.sdui.internal.comps.model.GridComponent
import com.ralratra.sdui.internal.comps.model.PermissionComponent
import com.ralratra.sdui.internal.comps.model.PermissionComponent.PermissionType
import com.ralratra.sdui.internal.comps.style.ComponentStyle
import com.ralratra.sdui.internal.comps.style.MarginStyle
import com.ralratra.sdui.internal.ext.TextViewStyler
import com.ralratra.sdui.internal.ext.addNumericStrings
import com.ralratra.sdui.internal.ext.applyFrameMargins
import com.ralratra.sdui.internal.ext.applyFramePadding
import com.ralratra.sdui.internal.ext.applyFrameStyle
import com.ralratra.sdui.internal.ext.asFragmentActivity
import com.ralratra.sdui.internal.ui.cvv.ToggleButton
import com.ralratra.sdui.internal.util.AppUtils
import java.util.Timer
import java.util.TimerTask

internal class PermissionToggleView(context: Context, pcPermissionToggle: PermissionComponent) :
    LinearLayout(context), StyledLifecycleView<ComponentStyle> {
    private val permissionToggle: PermissionComponent = pcPermissionToggle
    private val context: Context = context
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val primaryToggle = ToggleButton(context)
    private val secondaryToggle = ToggleButton(context)

    init {
        clipChildren = false
        layoutParams =
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
            )
        orientation = VERTICAL

        var adjustedTop = permissionToggle.style2.frameMargins.topMargin ?: "0"
        val bottomMargin = permissionToggle.style2.frameMargins.bottomMargin
        var adjustedBottom = bottomMargin ?: "0"

        val body =
            ComponentLibraryRegistry.findComponent(
                "Body",
            )
        if (body is GridComponent) {
            // When Body is a grid, its margins are combined with this component's through
            // addNumericStrings. If Body has no top or bottom margin, the result is "0" and this
            // component's own margin is dropped.
            adjustedTop =
                (body.resolveStyle() as MarginStyle).marginStyle.topMargin?.let {
                    addNumericStrings(
                        it,
                        adjustedTop,
                    )
                } ?: "0"
            adjustedBottom =
                (body.resolveStyle() as MarginStyle).marginStyle.bottomMargin?.let {
                    addNumericStrings(
                        it,
                        adjustedBottom,
                    ) ?: "0"
                } ?: "0"
        }

        // For the camera permission the first row requests only the first permission;
        // a second row below handles the storage permission.
        var permissionName: List<String>? = permissionToggle.permissionList
        // For the camera case, permissionList needs at least two entries. Index 0 feeds the first
        // row, and index 1 feeds the storage row and the onResume check.
        if (pcPermissionToggle.permission == PermissionType.CAMERA.value) {
            permissionToggle.style2.frameMargins.bottomMargin = adjustedBottom
            val permissionList = permissionToggle.permissionList?.get(0) ?: ""
            permissionName = listOf(permissionList)
        }
        addView(
            buildPermissionRow(
                title = permissionToggle.style2.title,
                value = permissionToggle.style2.description,
                pactComponentStyle = permissionToggle.style2,
                toggleButton = primaryToggle,
                isGranted = permissionToggle.value2,
                permissions = permissionName,
            ),
        )

        if (pcPermissionToggle.permission == PermissionType.CAMERA.value) {
            // Both rows share the style2 object, and each row reads its margins when it is built.
            // So the first row gets the adjusted bottom margin, and the second gets the original
            // bottom and the adjusted top. The adjusted top stays on the model afterwards.
            permissionToggle.style2.frameMargins.bottomMargin = bottomMargin
            permissionToggle.style2.frameMargins.topMargin = adjustedTop

            val permissionList =
                listOf(permissionToggle.permissionList?.get(1) ?: "")

            addView(
                buildPermissionRow(
                    title =
                        AppUtils.helpers.getString(
                            R.string.label_request_storage_permission_title,
                        ),
                    value =
                        AppUtils.helpers.getString(
                            R.string.label_request_storage_permission_description,
                        ),
                    pactComponentStyle = permissionToggle.style2,
                    toggleButton = secondaryToggle,
                    isGranted = permissionToggle.statusText,
                    permissions = permissionList,
                ),
            )
        }
    }

    fun setToggleState(status: Boolean) {
        primaryToggle.setChecked(status)
        primaryToggle.isEnabled = !status
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun getLifecycleRegistry(): LifecycleRegistry {
        return lifecycleRegistry
    }

    override fun getLifecycle(): Lifecycle {
        return getLifecycleRegistry()
    }

    /**
     * Resuming clears the shared pending flag so toggles can request again. It is cleared again
     * after the dispatch, so it is false when this returns.
     */
    override fun onResume(owner: LifecycleOwner) {
        // Set the flag to allow toggle
        requestInFlight = false
        permissionToggle.dispatchPermissionCheck(permissionToggle.permission ?: "")
        requestInFlight = false
        if (permissionToggle.permission == PermissionType.CAMERA.value) {
            val isGranted = PermissionX.isGranted(context, permissionToggle.permissionList?.get(1))
            permissionToggle.statusText = if (isGranted) "true" else "false"

            // A granted storage permission locks the secondary toggle on. A revoked one only
            // updates statusText and leaves the toggle as it was.
            if (isGranted) {
                secondaryToggle.setChecked(isGranted)
                secondaryToggle.isEnabled = !isGranted
            }
        }
    }

    override fun applyStyle(pactComponentStyle: ComponentStyle) {
        val width = pactComponentStyle.frameMargins.width

        if (AppUtils.helpers.isRatioValue(width)) {
            // A ratio width is applied as the layout weight
            val layoutParams = layoutParams as LinearLayout.LayoutParams
            layoutParams.weight = width?.toFloat() ?: 1f
        }
    }

    private fun buildPermissionRow(
        title: String?,
        value: String?,
        pactComponentStyle: ComponentStyle,
        toggleButton: ToggleButton,
        isGranted: String?,
        permissions: List<String>?,
    ): LinearLayout {
        val horizontalLayout = LinearLayout(context)

        val textLayout = LinearLayout(context)
        val titleText: TextView = AppCompatTextView(context)
        val valueText = AppCompatEditText(context)

        textLayout.orientation = VERTICAL
        val textLayoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f)

        titleText.text = title
        textLayout.addView(titleText)
        valueText.setText(value)
        textLayout.addView(valueText)

        horizontalLayout.addView(textLayout, textLayoutParams)

        // Configure the toggle button
        val toggleLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        toggleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        // A granted row starts checked and disabled, so it cannot be switched off from here.
        toggleButton.setChecked(isGranted == "true")
        toggleButton.isEnabled = isGranted != "true" // Disable toggle if "true"

        toggleButton.checkedColor =
            Color.parseColor(AppUtils.helpers.normalizeColor(permissionToggle.style2.toggleColorEnabled))
        toggleButton.setBackground(
            Color.parseColor(AppUtils.helpers.normalizeColor(permissionToggle.style2.toggleColorDisabled)),
        )

        toggleButton.setOnCheckedChangeListener(
            ToggleButton.OnCheckedChangeListener { changedButton: ToggleButton, isChecked: Boolean ->
                onToggleChanged(this, permissions, toggleButton, changedButton, isChecked)
            },
        )

        horizontalLayout.addView(toggleButton, toggleLayoutParams)

        // Apply frame styles to the row
        applyFrameMargins(horizontalLayout, pactComponentStyle.frameMargins)
        applyFrameStyle(horizontalLayout, pactComponentStyle.frameStyle)
        applyFramePadding(horizontalLayout, pactComponentStyle.framePadding)

        // Apply custom styles to each text
        TextViewStyler.applyTextStyle(titleText, pactComponentStyle.titleTextStyle)
        TextViewStyler.applyPadding(titleText, pactComponentStyle.titleFramePadding)
        valueText.background = null
        // TYPE_NULL keeps the description from opening a soft keyboard, and multi-line lets it
        // wrap.
        valueText.inputType = InputType.TYPE_NULL
        valueText.setSingleLine(false)

        // Apply custom styles to each input
        TextViewStyler.applyTextStyle(valueText, pactComponentStyle.descriptionTextStyle)
        TextViewStyler.applyPadding(valueText, pactComponentStyle.descriptionFramePadding)

        return horizontalLayout
    }

    companion object {
        /**
         * Every instance in the process shares this flag, so one pending request blocks new
         * requests on all toggles. Only onResume clears it; a permission result leaves it set.
         */
        var requestInFlight = false

        fun onToggleChanged(
            view: PermissionToggleView,
            permissions: List<String>?,
            toggleButton: ToggleButton,
            changedButton: ToggleButton,
            isChecked: Boolean,
        ) {
            // Only a check can start a request, so unchecking does nothing. Checking an already
            // granted permission sends no request either.
            if (isChecked) {
                if (requestInFlight) {
                    // While a request is pending, a new check is undone after 300 ms. Timer runs
                    // off the UI thread, so the change is posted back to it. With no activity, the
                    // toggle stays checked.
                    Timer().schedule(
                        object : TimerTask() {
                            override fun run() {
                                val activity: Activity? = view.context.asFragmentActivity()
                                if (activity != null) {
                                    // UI Thread for Android is the main thread.
                                    activity.runOnUiThread {
                                        toggleButton.setChecked(false)
                                    }
                                }
                            }
                        },
                        300,
                    )
                } else if (!PermissionX.isGranted(view.context, permissions?.get(0))) {
                    // Set the flag to prevent further checks until the request is resolved
                    requestInFlight = true
                    // The context must be a FragmentActivity, or this cast throws.
                    PermissionX.init(view.context as FragmentActivity)
                        .permissions(permissions)
                        .request { allGranted, grantedList, deniedList ->
                            onPermissionResult(
                                permissions,
                                view,
                                toggleButton,
                                allGranted,
                                grantedList,
                                deniedList,
                            )
                        }
                }
            }
        }

        fun onPermissionResult(
            permissions: List<String>?,
            view: PermissionToggleView,
            toggleButton: ToggleButton,
            allGranted: Boolean,
            grantedList: MutableList<String>?,
            deniedList: MutableList<String>?,
        ) {
            // check if the permission exist for MEDIA PERMISSION
            val isMedia = (permissions?.get(0) ?: "") == PermissionType.PHOTOS.value
            // Photos results go to statusText, which the second row reads. Other permissions go to
            // value2, which the first row reads.
            if (isMedia) {
                view.permissionToggle.statusText = "true"
            } else {
                view.permissionToggle.value2 = "true"
            }

            // If only coarse location is granted, allGranted is false, yet the toggle is still
            // locked on. Choosing approximate location therefore counts as granted.
            if (!grantedList.isNullOrEmpty() &&
                grantedList.size == 1 &&
                grantedList.contains("android.permission.ACCESS_COARSE_LOCATION")
            ) {
                toggleButton.isEnabled = false
                toggleButton.setChecked(true)
            } else {
                // Otherwise a full grant locks the toggle on, and any denial leaves it unchecked
                // and enabled for another try.
                toggleButton.isEnabled = !allGranted // opposite of isGranted
                toggleButton.setChecked(allGranted)
            }
        }
    }
}
