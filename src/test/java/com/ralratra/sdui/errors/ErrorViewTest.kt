/*
 * Drives the host through JourneyUi to check the SDK's error view in three cases: a failing splash
 * library request, a failing step post, and a post made while the network is lost. Each test makes
 * host.backend fail a path, acts on the screen, then calls recover. It counts the requests the
 * backend recorded to show which calls were repeated. The Retry and Back labels are read from
 * string resources, so the assertions follow the app's own text.
 */
package com.ralratra.sdui.errors

import android.net.ConnectivityManager
import com.ralratra.sdui.R
import com.ralratra.sdui.SplAct
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.ui.pre.PreAct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ErrorViewTest {

    private val host = RobolectricHost()
    private val ui = JourneyUi(host)
    private val app = RuntimeEnvironment.getApplication()
    private val retry = app.getString(R.string.label_errorHandlingView_retryCTA)
    private val back = app.getString(R.string.label_errorHandlingView_backCTA)

    @After
    fun stop() = host.stop()

    /**
     * Joins each recorded request as "METHOD path", for example "GET /api/library", and counts the
     * exact matches.
     */
    private fun count(request: String) = host.backend.requests().count { it.method + " " + it.path == request }

    /** Opens the sample flow's first step and gives the path its Continue button posts to. */
    private fun welcomeStep(): String {
        host.launch(HostActivity::class.java)
        assertTrue(ui.shows("Welcome to the sample app") && host.current is PreAct)
        // The last currentStep request names the open step, and its processAction sibling is what
        // Continue posts to. For example, ".../steps/x/currentStep" becomes
        // ".../steps/x/processAction".
        val step = host.backend.requests().last { it.path.endsWith("/currentStep") }.path
        return step.removeSuffix("/currentStep") + "/processAction"
    }

    @Test
    fun aFailingSplashRequestShowsTheServerErrorAndRetryGoesOnOnceTheBackendAnswers() {
        // The failure carries a status, an error code and a message, and the error view is
        // expected to show the code and the message.
        host.backend.fail("/api/library", 503, "LIB-503", "The library is resting")
        host.launch(HostActivity::class.java)

        assertTrue(ui.texts().toString(), ui.shows("The library is resting", "LIB-503", retry))
        assertTrue(host.current is SplAct)
        assertFalse("the splash offers no Back", back in ui.texts())

        host.backend.recover("/api/library")
        ui.tap(retry)

        assertTrue(ui.texts().toString(), ui.shows("Welcome to the sample app") && host.current is PreAct)
        // Retry repeats the failed request only.
        assertEquals(1, count("GET /api/appInfo"))
        // The count is two library requests, the failure and the retry, while appInfo, which had
        // succeeded, was sent only once.
        assertEquals(2, count("GET /api/library"))
    }

    @Test
    fun aFailingStepPostShowsTheDefaultTextWithTheSupportNumberAndBackAndRetry() {
        val post = welcomeStep()
        // With an empty code and an empty message, the view falls back to its default message and
        // default error id.
        host.backend.fail(post, 500, "", "")
        ui.tap("Continue")

        // The default message is a format string filled with the support number.
        val defaultText = app.getString(R.string.label_errorHandlingView_defaultErrorMessage, "+1 (555) 010-0199")
        assertTrue(ui.texts().toString(), ui.shows(defaultText, app.getString(R.string.label_errorHandlingView_defaultErrorId), back, retry))
        assertFalse(ui.texts().contains("Welcome to the sample app"))

        // Back returns to the step, which is still there to post again.
        ui.tap(back)
        assertTrue(ui.texts().toString(), ui.shows("Welcome to the sample app") && retry !in ui.texts())
        ui.tap("Continue")
        assertTrue(ui.shows(defaultText, retry))

        host.backend.recover(post)
        ui.tap(retry)
        assertTrue(ui.texts().toString(), ui.shows("Your name"))
        // The count is three posts: the first failure, the second Continue after Back, and the
        // successful retry.
        assertEquals(3, count("POST $post"))
    }

    @Test
    fun offlineTheErrorViewSaysSoAndRetriesByItselfWhenTheNetworkReturns() {
        val post = welcomeStep()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Robolectric's connectivity shadow keeps the registered network callbacks, so the test
        // can fire onLost and onAvailable itself.
        val callbacks = shadowOf(connectivity).networkCallbacks
        assertEquals("the SDK follows the default network", 1, callbacks.size)
        val network = connectivity.activeNetwork!!

        // The network goes: the post fails as it would without one.
        callbacks.forEach { it.onLost(network) }
        // Firing onLost only notifies the callbacks, so the post is also made to fail for the
        // request to fail.
        host.backend.fail(post, 503, "Offline", "No route to host")
        ui.tap("Continue")
        assertTrue(ui.texts().toString(), ui.shows(
            app.getString(R.string.label_errorHandlingView_noConnectionDetected),
            app.getString(R.string.label_errorHandlingView_subTitle)
        ))
        assertFalse("no server text offline", "No route to host" in ui.texts())

        // It comes back: the view notices and posts again without a tap.
        host.backend.recover(post)
        callbacks.forEach { it.onAvailable(network) }
        assertTrue(ui.texts().toString(), ui.shows("Your name"))
        // The count is two posts: the failed one, and the one the view sent by itself after
        // onAvailable.
        assertEquals(2, host.backend.requests().count { it.path == post })
    }
}
