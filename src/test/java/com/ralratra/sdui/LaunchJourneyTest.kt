/*
 * These tests start the SDK from the host activity or from the splash alone, against the host's
 * backend. Each test launches through RobolectricHost, drives it with runUntil until a condition
 * holds or time runs out, then checks the texts in the current window and the requests the backend
 * recorded. The host is stopped after every test.
 */
package com.ralratra.sdui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.mvi.di.SduiInitializer
import com.ralratra.sdui.internal.ui.pre.PreAct
import com.ralratra.sdui.sdk.PactServerDrivenUI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchJourneyTest {

    private val host = RobolectricHost()

    @After
    fun stop() = host.stop()

    private fun firstScreenTexts(): List<String> {
        // Waits for a PreAct that shows the welcome text; if that never comes, the texts are still
        // returned so the caller's assertion prints them.
        host.runUntil { host.current is PreAct && "Welcome to the sample app" in RobolectricHost.texts(host.current.window.decorView) }
        return RobolectricHost.texts(host.current.window.decorView)
    }

    @Test
    fun showOpensTheSplashThenTheFirstServerScreen() {
        host.launch(HostActivity::class.java)

        val texts = firstScreenTexts()

        assertTrue(host.controllers.any { it.get() is SplAct })
        assertTrue("first screen: $texts", texts.containsAll(listOf("Welcome to the sample app", "Served by the backend stand-in")))
        val paths = host.backend.requests().map { it.method + " " + it.path }
        // containsAll ignores order and extra requests.
        assertTrue(paths.toString(), paths.containsAll(listOf(
            "GET /api/appInfo", "GET /api/library", "GET /api/flows/welcome", "GET /api/flows/welcome/library",
            "POST /api/flows/welcome/traversals"
        )))
        // The traversal id is assigned by the backend per run, so this path is matched by pattern.
        assertTrue(paths.toString(), paths.any { it.matches(Regex("GET /api/flows/welcome/traversals/[^/]+/currentStep")) })
    }

    @Test
    fun anEmptyKeyShowsTheToastAndStartsNothing() {
        val activity = host.launch(HostActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java).putExtra(HostActivity.EXTRA_KEY, ""))
        // A condition that is never true makes the host run the full 1000 ms, giving any request
        // or activity start time to happen before the checks below.
        host.runUntil(1_000) { false }

        assertEquals(activity.getString(R.string.sdk_toast_key_missed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(host.backend.requests().isEmpty())
    }

    @Test
    fun standaloneSplashReadsTheManifestMetaDataAndReachesTheFirstScreen() {
        val context = RuntimeEnvironment.getApplication()
        // The splash reads the key, environment and support number from the application's
        // meta-data; writing them here lets SplAct start with no host activity.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData = Bundle().apply {
            putString(apiKeyProperty, "standalone-key")
            putString(environmentProperty, "Development")
            putString(supportPhoneNumberProperty, "+1 (555) 010-0142")
        }

        host.launch(SplAct::class.java)
        val texts = firstScreenTexts()

        assertTrue("first screen: $texts", "Welcome to the sample app" in texts)
        // The first request carries the meta-data key after "Bearer".
        assertEquals("Bearer standalone-key", host.backend.requests().first().headers["authorization"])
    }

    @Test
    fun standaloneSplashWithoutMetaDataShowsItsLayoutAndGoesNoFurtherWithoutAKey() {
        // as in a new process: neither meta-data nor show() has set the SDK up
        AppContextHolder::class.java.getDeclaredField("context").apply { isAccessible = true }.set(null, null)
        SduiInitializer.setInitialized(false)
        PactServerDrivenUI.licenseKey = ""

        val splash = host.launch(SplAct::class.java)

        assertTrue(host.runUntil { splash.findViewById<View>(R.id.error_handling_view)?.visibility == View.VISIBLE })
        // With no key the header is "Bearer" alone, which the backend refuses with 401, so the
        // splash shows its error view.
        assertEquals("Bearer", host.backend.requests().first().headers["authorization"]?.trim())
        assertTrue(host.controllers.none { it.get() is PreAct })
    }
}
