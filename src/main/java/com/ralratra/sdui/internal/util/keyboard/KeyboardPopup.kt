package com.ralratra.sdui.internal.util.keyboard

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow
import com.ralratra.sdui.R

/**
 * Listen to keyboard height and visibility changes
 */
internal class KeyboardPopup(private val activity: Activity) : PopupWindow(activity) {
    private var previousHeight = -1

    private val resizeContainer: View
    internal var rootView: View? = null

    /**
     * Listeners to be called when keyboard height has changed
     */
    private val listeners = ArrayList<KeyboardHeightListener>()

    // Kept as a single instance so that it can be removed again
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout(this@KeyboardPopup) }

    init {

        val inflater = View.inflate(activity, R.layout.keyboard_popup, null)

        contentView = inflater

        resizeContainer = contentView.findViewById(R.id.keyResizeContainer)

        inputMethodMode = INPUT_METHOD_NEEDED
        // Zero width keeps the popup from covering any content, while the full height lets its
        // window be resized by the keyboard.
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT
        // ADJUST_RESIZE shrinks this popup's window above the keyboard, so the bottom of its
        // visible frame follows the top of the keyboard.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
    }

    /**
     * Returns the summed height of the display cutouts that touch the top edge of the screen.
     */
        fun getCutoutHeight(): Int {
        val height = activity.window.decorView

        var cutOut = 0
        // rootWindowInsets needs API 23 and displayCutout needs API 28; below API 28 the result is
        // always 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val insets = height.rootWindowInsets

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val displayCutout = insets.displayCutout
                if (displayCutout != null) {
                    for (rect in displayCutout.boundingRects) {
                        // Only cutouts starting at the top edge are counted, and their heights are
                        // summed.
                        if (rect.top == 0) {
                            cutOut += rect.bottom - rect.top
                        }
                    }
                }
            }
        }

        return cutOut
    }

    /**
     * Removes the layout listener and dismisses this popup.
     */
    internal fun hidePopup() {
        // Removal only works because createLayoutListener returns the same instance that
        // showWhenAttached added.
        resizeContainer.viewTreeObserver.removeOnGlobalLayoutListener(createLayoutListener())
        dismiss()
    }

    /** Attach the keyboard popup listener to the activity's root view.  */
    internal fun attachToActivity() {
        rootView = activity.findViewById(android.R.id.content)

        if (rootView != null) {
            // Posted so it runs after the current layout pass; the window token is checked again
            // before showing.
            rootView!!.post { showWhenAttached(this@KeyboardPopup) }
        }
    }

    /**
     * Computes the current keyboard height, stores it in [KeyboardState] and notifies the listeners on change
     */
    private fun updateKeyboardHeight() {

        val size = Point()
        val screen = activity.windowManager.defaultDisplay
        screen.getSize(size)
        val screenAvailable = Rect()
        // this is not the content view of the activity but the window screen size available.
        resizeContainer.getWindowVisibleDisplayFrame(screenAvailable)
        val newOrientation = activity.resources.configuration.orientation
        // Example: size.y 2000, cutout 80 and visible bottom 1280 give a height of 800. A result
        // of 0 or less counts as hidden.
        val keyboardHeight = size.y + getCutoutHeight() - screenAvailable.bottom

        KeyboardState.keyboardVisible = if (keyboardHeight > 0) KeyboardState.SHOWN else KeyboardState.HIDDEN
        // Only positive heights are stored, so KeyboardState keeps the last shown height after the
        // keyboard hides.
        if (keyboardHeight > 0) {
            KeyboardState.keyboardHeight = keyboardHeight
        }

        // previousHeight starts at -1, so a first measurement of 0 or more is always reported.
        if (keyboardHeight != previousHeight) {
            // height was changed
            notifyListeners(keyboardHeight, newOrientation)
        }
        previousHeight = keyboardHeight
    }

    /**
     * Listener that processes the new height on every global layout change
     */
    private fun createLayoutListener(): ViewTreeObserver.OnGlobalLayoutListener {
        return layoutListener
    }

    /**
     * add a listener to changes in keyboard height
     * @param listener new listener
     */
    internal fun addListener(listener: KeyboardHeightListener) {
        listeners.add(listener)
    }

    /**
     * when size is updated, notify all registered listeners
     *
     * @param actualKeyboardHeight new keyboard value
     * @param orientation current orientation, not passed on to the listeners
     */
    private fun notifyListeners(actualKeyboardHeight: Int, orientation: Int) {
        // Listeners are called in the order they were added and are never removed.
        for (listener in listeners) {
            listener.onHeightChanged(actualKeyboardHeight)
        }
    }

    /**
     * Keyboard height listener
     */
    interface KeyboardHeightListener {
        /**
         * Called when height of keyboard changes.
         *
         * @param height keyboard height
         */
        fun onHeightChanged(height: Int)
    }

    companion object {

        /**
         * Registers the layout listener and shows the popup once the root view has a window token
         */
        private fun showWhenAttached(popup: KeyboardPopup) {
            popup.resizeContainer.viewTreeObserver.addOnGlobalLayoutListener(popup.createLayoutListener())

            // showAtLocation needs a window token; the isShowing check stops a second show.
            if (!popup.isShowing && popup.rootView != null && popup.rootView!!.windowToken != null) {
                popup.showAtLocation(popup.rootView, Gravity.NO_GRAVITY, 0, 0)
            }
        }

        private fun onGlobalLayout(popup: KeyboardPopup) {
            popup.updateKeyboardHeight()
        }
    }
}
