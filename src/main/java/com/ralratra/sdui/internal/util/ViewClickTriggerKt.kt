/*
 * Throttles clicks on a view by keeping a delay and the last click time in view tags.
 * clickWithTrigger stores the delay and installs a listener. On each click, shouldTrigger compares
 * the elapsed time with the delay, records the current time, and lets the block run only once
 * enough time has passed.
 */
package com.ralratra.sdui.internal.util

import android.view.View
import com.ralratra.sdui.R

internal fun <T : View> T.setTriggerDelay(value: Long) {
    setTag(R.id.triggerDelayKey, value)
}
internal fun <T : View> T.setTriggerLastTime(value: Long) {
    setTag(R.id.triggerLastTimeKey, value)
}
internal fun <T : View> T.getTriggerLastTime(): Long =
    if (getTag(R.id.triggerLastTimeKey) != null) getTag(R.id.triggerLastTimeKey) as Long else 0
internal fun <T : View> T.shouldTrigger(): Boolean {
    val currentTime = System.currentTimeMillis()
    val lastTriggerTime = getTriggerLastTime()
    val triggerDelay = getTriggerDelay()

    // With a delay of 200, clicks at 1000, 1150 and 1300 give fire, skip, skip, because each
    // skipped click still resets the last time. An unset delay of -1 always passes.
    val shouldTrigger = currentTime - lastTriggerTime >= triggerDelay
    // Every click restarts the delay window, whether it fired or not
    setTriggerLastTime(currentTime)
    return shouldTrigger
}
internal fun <T : View> T.getTriggerDelay(): Long =
    if (getTag(R.id.triggerDelayKey) != null) getTag(R.id.triggerDelayKey) as Long else -1


internal fun <T : View> T.clickWithTrigger(time: Long = 200, block: (T) -> Unit) {
    setTriggerDelay(time)
    setOnClickListener { handleTriggerClick(this, block, it) }
}
private fun <T : View> handleTriggerClick(self: T, block: (T) -> Unit, click: View) {
    if (self.shouldTrigger()) {
        block(self)
    }
}
