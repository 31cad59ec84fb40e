package com.ralratra.sdui.internal.util.keyboard

/**
 * Holds the last known keyboard height and visibility state
 */
object KeyboardState {

    /**
     * -1 means nothing has been measured yet; keyboardVisible stays -1 until the first layout
     * pass.
     */
    const val NO_HEIGHT = -1
    const val NO_STATE = -1
    const val HIDDEN = 0
    const val SHOWN = 1

    /**
     * The last positive keyboard height that was measured.
     *
     * Stays -1 until the keyboard has been shown once.
     */
    var keyboardHeight = -1
    /**
     * The current keyboard visibility state
     */
    var keyboardVisible = -1
}
