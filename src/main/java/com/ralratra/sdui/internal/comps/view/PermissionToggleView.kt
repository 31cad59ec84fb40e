/*
 * Shows one or two rows, each a title, a read-only description and a ToggleButton, that request
 * Android runtime permissions through PermissionX and mirror the result into a PermissionComponent
 * model. The init block works out margins, merging them with the "Body" component's when that is a
 * grid, and builds a row for the model's permissions. For the camera type it builds one row for
 * the first listed permission and a second, with fixed storage strings, for the second. Switching
 * a toggle on goes through onToggleChanged, which is guarded by the shared requestInFlight flag,
 * and onPermissionResult writes the outcome back and locks granted toggles; onResume re-reads the
 * system state and clears the flag.
 */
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
import com.ralratra.sdui.internal.ext.addNumericStrings
import com.ralratra.sdui.internal.ext.applyFrameStyle
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.asFragmentActivity
import com.ralratra.sdui.internal.ui.cvv.ToggleButton
import com.ralratra.sdui.internal.util.AppUtils
import java.util.Timer
import java.util.TimerTask

internal class PermissionToggleView(context: Context, pcPermissionToggle: PermissionComponent) :
    LinearLayout(context), StyledLifecycleView<ComponentStyle> {
    private val permissionToggle: PermissionComponent = pcPermissionToggle
    private val context: Context = context
    override val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * The primary toggle drives the first row; the secondary is only placed in a row for the
     * camera type, and onPermissionResult tells the two apart by reference.
     */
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

        // Margins are numeric strings; a missing one counts as "0".
        var adjustedTop = permissionToggle.style.frameMargins.topMargin ?: "0"
        // The unmodified bottom margin is kept so that the second camera row can be built with it.
        val bottomMargin = permissionToggle.style.frameMargins.bottomMargin
        var adjustedBottom = bottomMargin ?: "0"

        val body =
            ComponentLibraryRegistry.ComponentLoader.createComponentWithDefaults(
                "Body",
            )
        if (body is GridComponent) {
            // When Body is a grid, its margins are combined with this component's through
            // addNumericStrings. If Body has no top or bottom margin, this component's own margin
            // is kept as it is.
            adjustedTop =
                (body.resolveStyle() as MarginStyle).marginStyle.topMargin?.let {
                    it.addNumericStrings(
                        adjustedTop,
                    )
                } ?: adjustedTop
            adjustedBottom =
                (body.resolveStyle() as MarginStyle).marginStyle.bottomMargin?.let {
                    // If addNumericStrings yields null here the bottom becomes "0", whereas the
                    // same case for the top falls through the outer elvis to the unadjusted top.
                    it.addNumericStrings(
                        adjustedBottom,
                    ) ?: "0"
                } ?: adjustedBottom
        }

        // For the camera permission the first row requests only the first permission;
        // a second row below handles the storage permission.
        var permissionName: List<String>? = permissionToggle.permissionList
        if (pcPermissionToggle.permission == PermissionType.CAMERA.value) {
            permissionToggle.style.frameMargins.bottomMargin = adjustedBottom
            // A null permission list leaves the first row with a single empty name.
            val permissionList = permissionToggle.permissionList?.get(0) ?: ""
            permissionName = listOf(permissionList)
        }
        // For other types this row requests the whole permission list at once; its state is read
        // from the model's value, where "true" means granted.
        addView(
            buildPermissionRow(
                title = permissionToggle.style.title,
                value = permissionToggle.style.description,
                pactComponentStyle = permissionToggle.style,
                toggleButton = primaryToggle,
                isGranted = permissionToggle.value,
                permissions = permissionName,
            ),
        )

        if (pcPermissionToggle.permission == PermissionType.CAMERA.value) {
            // Both rows share the style object, and each row reads its margins when it is built.
            // So the first row gets the adjusted bottom margin, and the second gets the original
            // bottom and the adjusted top. The adjusted top stays on the model afterwards.
            permissionToggle.style.frameMargins.bottomMargin = bottomMargin
            permissionToggle.style.frameMargins.topMargin = adjustedTop

            // The second row's name is the second listed permission; a null list gives an empty
            // name.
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
                    pactComponentStyle = permissionToggle.style,
                    toggleButton = secondaryToggle,
                    isGranted = permissionToggle.statusText,
                    permissions = permissionList,
                ),
            )
        }
    }

    /**
     * Affects only the primary toggle: true shows it on and locks it, while false shows it off and
     * lets the user request again.
     */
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

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Clears the shared flag so a new request can start, and has the model refresh its state for
     * its permission type.
     */
    override fun onResume(owner: LifecycleOwner) {
        // Set the flag to allow toggle
        requestInFlight = false
        permissionToggle.updatePermissionState(permissionToggle.permission ?: "")
        requestInFlight = false
        if (permissionToggle.permission == PermissionType.CAMERA.value) {
            // For the camera type, the storage state is read directly from the system for the
            // second listed permission and stored as the "true"/"false" string that the second row
            // uses.
            val isGranted = PermissionX.isGranted(context, permissionToggle.permissionList?.get(1).orEmpty())
            permissionToggle.statusText = if (isGranted) "true" else "false"

            // A granted storage permission locks the secondary toggle on. A revoked one leaves it
            // unchecked and enabled so it can be requested again.
            secondaryToggle.setChecked(isGranted)
            secondaryToggle.isEnabled = !isGranted
        }
    }

    override fun applyStyle(pactComponentStyle: ComponentStyle) {
        val width = pactComponentStyle.frameMargins.width

        // This layoutParams is the LinearLayout.LayoutParams set in init. If width is accepted as
        // a ratio, "0.5" gives weight 0.5, and a null width gives 1.
        if (AppUtils.helpers.isRatioValue(width)) {
            // A ratio width is applied as the layout weight
            val layoutParams = layoutParams as LinearLayout.LayoutParams
            layoutParams.weight = width?.toFloat() ?: 1f
        }
    }

    /**
     * Builds one row with a vertical text column and a toggle side by side. The toggle's checked
     * and enabled state and its colors come from the model and its style, and its listener is
     * bound to this row's permission names.
     */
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
        // Zero width with weight 1 lets the text column take all the width the toggle leaves.
        val textLayoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f)

        titleText.text = title
        textLayout.addView(titleText)
        valueText.setText(value)
        textLayout.addView(valueText)

        horizontalLayout.addView(textLayout, textLayoutParams)

        // Configure the toggle button
        val toggleLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        toggleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        // isGranted is compared to the literal "true"; any other value, null included, shows the
        // toggle off and enabled.
        toggleButton.setChecked(isGranted == "true")
        toggleButton.isEnabled = isGranted != "true" // Disable toggle if "true"

        // The colors come from the model's style rather than the pactComponentStyle argument,
        // though both calls pass that same object. Color.parseColor throws
        // IllegalArgumentException if the normalized string is not a color it accepts.
        toggleButton.checkedColor =
            Color.parseColor(AppUtils.helpers.normalizeColor(permissionToggle.style.toggleColorEnabled))
        toggleButton.setBackground(
            Color.parseColor(AppUtils.helpers.normalizeColor(permissionToggle.style.toggleColorDisabled)),
        )

        toggleButton.setOnCheckedChangeListener(
            ToggleButton.OnCheckedChangeListener { changedButton: ToggleButton, isChecked: Boolean ->
                onToggleChanged(this, permissions, toggleButton, changedButton, isChecked)
            },
        )

        horizontalLayout.addView(toggleButton, toggleLayoutParams)

        // Apply frame styles to the row
        applyFrameStyle(horizontalLayout, pactComponentStyle.frameMargins)
        applyFrameStyle(horizontalLayout, pactComponentStyle.frameStyle)
        applyFrameStyle(horizontalLayout, pactComponentStyle.framePadding)

        // Apply custom styles to each text
        titleText.applyTextStyle(pactComponentStyle.titleTextStyle)
        titleText.applyPadding(pactComponentStyle.titleFramePadding)
        // Clearing the background and using TYPE_NULL turns the EditText into a read-only,
        // multi-line description that brings up no keyboard.
        valueText.background = null
        valueText.inputType = InputType.TYPE_NULL
        valueText.setSingleLine(false)

        // Apply custom styles to each input
        valueText.applyTextStyle(pactComponentStyle.descriptionTextStyle)
        valueText.applyPadding(pactComponentStyle.descriptionFramePadding)

        return horizontalLayout
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares it: while one request is pending, any
         * toggle switched on anywhere is turned back off.
         */
        var requestInFlight = false

        fun onToggleChanged(
            view: PermissionToggleView,
            permissions: List<String>?,
            toggleButton: ToggleButton,
            changedButton: ToggleButton,
            isChecked: Boolean,
        ) {
            // Only switching on does anything; switching off neither requests nor revokes a
            // permission.
            if (isChecked) {
                if (requestInFlight) {
                    // The Timer runs the task on its own thread after 300 ms and cancels itself.
                    // The reset to off is posted to the UI thread because views may only be
                    // changed there, and if the context yields no activity the toggle stays on.
                    val timer = Timer()
                    timer.schedule(
                        object : TimerTask() {
                            override fun run() {
                                timer.cancel()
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
                } else if (!PermissionX.isGranted(view.context, permissions?.get(0).orEmpty())) {
                    // Set the flag to prevent further checks until the request is resolved
                    requestInFlight = true
                    // The view's context must itself be a FragmentActivity here, or this cast
                    // throws.
                    PermissionX.init(view.context as FragmentActivity)
                        .permissions(permissions.orEmpty())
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

        /**
         * Writes a "true"/"false" result to the model and sets the toggle. It does not clear
         * requestInFlight; in this class only onResume does.
         */
        fun onPermissionResult(
            permissions: List<String>?,
            view: PermissionToggleView,
            toggleButton: ToggleButton,
            allGranted: Boolean,
            grantedList: MutableList<String>?,
            deniedList: MutableList<String>?,
        ) {
            // The storage (photos) row is the secondary toggle. Its result goes to statusText,
            // which the second row reads. The first row's result goes to value, which it reads.
            val isMedia = toggleButton === view.secondaryToggle
            // Example: a row asking for fine and coarse location, where the user grants only
            // approximate location, gets grantedList [ACCESS_COARSE_LOCATION] and allGranted
            // false, so coarseOnly makes granted "true" and the toggle is locked on.
            val coarseOnly = !grantedList.isNullOrEmpty() &&
                grantedList.size == 1 &&
                grantedList.contains("android.permission.ACCESS_COARSE_LOCATION")
            val granted = if (allGranted || coarseOnly) "true" else "false"
            if (isMedia) {
                view.permissionToggle.statusText = granted
            } else {
                view.permissionToggle.setValue(granted)
            }

            if (coarseOnly) {
                toggleButton.isEnabled = false
                toggleButton.setChecked(true)
            } else {
                // A denial leaves the toggle off and enabled so the user can try again; a full
                // grant locks it on.
                toggleButton.isEnabled = !allGranted // opposite of isGranted
                toggleButton.setChecked(allGranted)
            }
        }
    }
}
