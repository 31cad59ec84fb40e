package com.ralratra.sdui.errors

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.ralratra.sdui.example.RobolectricHost
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the tests of the error view, links, update check, analytics and recovery do on a screen. */
class JourneyUi(private val host: RobolectricHost) {

    fun texts(activity: Activity = host.current): List<String> = RobolectricHost.texts(activity.window.decorView)

    /** Runs the host while letting the main looper's clock go on (animations, delayed retries). */
    fun runUntil(timeoutMs: Long = 15_000, done: () -> Boolean): Boolean = host.runUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    fun shows(vararg wanted: String, activity: () -> Activity = { host.current }): Boolean =
        runUntil { wanted.all { it in texts(activity()) } }

    /** Taps the innermost clickable view that shows [text]. */
    fun tap(text: String, activity: Activity = host.current) {
        fun search(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v is ViewGroup) for (i in 0 until v.childCount) search(v.getChildAt(i))?.let { return it }
            return v.takeIf { it.hasOnClickListeners() && text in RobolectricHost.texts(it) }
        }
        // A component takes no second tap within 200 ms of the last one.
        host.runUntil(250) { false }
        val view = search(activity.window.decorView)
        assertTrue("no '$text' to tap in ${texts(activity)}", view?.performClick() == true)
    }

    fun fields(activity: Activity = host.current): List<EditText> {
        fun inputs(v: View): List<EditText> = when (v) {
            is EditText -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { inputs(v.getChildAt(it)) }
            else -> emptyList()
        }
        return inputs(activity.window.decorView)
    }
}
