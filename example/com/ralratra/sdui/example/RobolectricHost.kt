package com.ralratra.sdui.example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.SampleBackend

/**
 * Runs the SDK in a host under Robolectric: the backend stand-in on 127.0.0.1 (the SDK's base URL
 * points at it through the "pact.baseUrl" setting), and each activity the SDK starts is created
 * the way the system would, while the real network calls finish on their own threads. One backend
 * serves the whole run, as one base URL serves an app's process; each host starts it afresh.
 */
class RobolectricHost {

    val backend: SampleBackend = shared.also { it.reset() }

    val controllers = ArrayList<ActivityController<out Activity>>()

    val current: Activity get() = controllers.last().get()

    /** The intents the SDK started for other apps (camera, gallery), oldest first. */
    val external = ArrayList<Intent>()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** Runs the main looper and follows started activities until [done] holds or time runs out. */
    fun runUntil(timeoutMs: Long = 15_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // the main looper's clock moves with real time, so delayed work and tap throttles run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            followStartedActivities()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    private fun followStartedActivities() {
        for (controller in controllers.toList()) {
            val intent = shadowOf(controller.get()).nextStartedActivity ?: continue
            // An intent for another app (camera, gallery) is kept for the test to answer.
            val component = intent.component ?: run { external.add(intent); null } ?: continue
            val type = Class.forName(component.className).asSubclass(Activity::class.java)
            launch(type, intent)
        }
    }

    /** Ends the activities this host started. */
    fun stop() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    companion object {
        private val shared: SampleBackend by lazy {
            SampleBackend().start().also { System.setProperty("pact.baseUrl", it.url()) }
        }

        /** The texts that the view tree shows, in order. */
        fun texts(view: View): List<String> {
            if (view.visibility != View.VISIBLE) return emptyList()
            val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
            if (view !is ViewGroup) return own
            return own + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        }
    }
}
