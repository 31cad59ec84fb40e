/*
 * Groups static helpers that hide or show the soft keyboard through the input method service and
 * check whether a touch falls outside an edit text.
 */
package com.ralratra.sdui.internal.util.keyboard

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import com.ralratra.sdui.internal.ext.asFragmentActivity

internal class KeyboardUtils {
    companion object{
        fun hideKeyboard(view: View, context: Context) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hiding is keyed on the window token of the given view rather than on the view
            // itself.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun showKeyboard(context: Context, editText: View) {
            // When the context resolves to no activity, the request is skipped and nothing is
            // shown.
            val activity = context.asFragmentActivity()
            activity?.run {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(
                    editText,
                    InputMethodManager.SHOW_FORCED
                )
            }
        }

        /**
         * Returns false for null or any view other than an AppCompatEditText; otherwise true when
         * the event lies outside the view's bounds in window coordinates.
         */
        fun isTouchOutside(v: View?, event: MotionEvent): Boolean {
            if (v is AppCompatEditText) {
                val location = intArrayOf(0, 0)
                v.getLocationInWindow(location)
                val left = location[0]
                val right = left + v.getWidth()

                val top = location[1]
                val bottom = top + v.getHeight()

                // Bounds are exclusive, so a view at (10, 20) sized 100 by 50 counts only 10 < x <
                // 110 and 20 < y < 70 as inside.
                return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
            }
            return false
        }
        /**
         * show the soft keyboard for the given view
         *
         * @param context context used to reach the input method service
         * @param view view that receives the input
         */
        fun forceShowKeyboard(context: Context, view: View) {
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_FORCED keeps the keyboard shown even without an explicit user request.
            inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        }
    }
}
