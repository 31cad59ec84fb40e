/*
 * Checks the app's update check against documents served by the test backend. SirenDocumentApp
 * replaces the application's Resources so that the SIREN_JSON_DOCUMENT_URL string reads from a
 * mutable companion field, which each test points at a file under /files or sets empty before
 * launching. One test holds the app info behind an error, retries, and checks that the splash
 * activity stays in front with no PreAct. The other checks that the journey starts and that, with
 * an empty URL, a second launch reaches the same screen.
 */
package com.ralratra.sdui.update

import android.app.Application
import android.content.res.Resources
import com.ralratra.sdui.R
import com.ralratra.sdui.SplAct
import com.ralratra.sdui.errors.JourneyUi
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.ui.pre.PreAct
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The host app as built with SIREN_JSON_DOCUMENT_URL set: the SDK reads that string resource
 * through the application context, so this application answers it with [documentUrl].
 */
class SirenDocumentApp : Application() {
    /**
     * The application's own resources, which the wrapper is built from.
     */
    private fun base(): Resources = super.getResources()
    /**
     * Built on first call, once the base resources are available; the wrapper shares their assets,
     * metrics and configuration.
     */
    private val withDocumentUrl by lazy {
        object : Resources(base().assets, base().displayMetrics, base().configuration) {
            /**
             * Only this string id is answered from documentUrl; every other id resolves through
             * the wrapper's normal lookup.
             */
            override fun getString(id: Int): String =
                if (id == R.string.SIREN_JSON_DOCUMENT_URL) documentUrl else super.getString(id)
        }
    }

    override fun getResources(): Resources = withDocumentUrl

    companion object {
        /**
         * Shared by every instance and test, so it is set before each launch and cleared in stop;
         * empty means no URL.
         */
        var documentUrl = ""
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = SirenDocumentApp::class)
class UpdateCheckTest {

    private val host = RobolectricHost()
    private val ui = JourneyUi(host)

    @After
    fun stop() {
        host.stop()
        SirenDocumentApp.documentUrl = ""
    }

    /**
     * Requests for any siren document, matched by path prefix.
     */
    private fun documentRequests() = host.backend.requests().filter { it.path.startsWith("/files/siren") }

    @Test
    fun aForcedUpdateKeepsTheSplash() {
        SirenDocumentApp.documentUrl = host.backend.url() + "/files/siren-update-due.json"
        // The app info waits behind an error until the update dialog is up, so the two can't race.
        host.backend.fail("/api/appInfo", 503, "Busy", "Busy")
        host.launch(HostActivity::class.java)
        // Waits until the update dialog is showing and the error text Busy is on screen.
        assertTrue(ui.runUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true && "Busy" in ui.texts() })

        host.backend.recover("/api/appInfo")
        // Retry fetches the app info again, now that it succeeds.
        ui.tap(host.current.getString(R.string.label_errorHandlingView_retryCTA))
        assertTrue(ui.runUntil { host.backend.requests().any { it.path.endsWith("/currentStep") } })
        // Lets 1.5 s more pass, so a move on to PreAct would have had time to happen.
        ui.runUntil(1_500) { false }

        assertTrue(host.current is SplAct)
        assertFalse(host.controllers.any { it.get() is PreAct })
        assertFalse(host.current.isFinishing)
    }

    @Test
    fun noForcedUpdateLetsTheSplashGoOnAndAnEmptyUrlSkipsTheCheck() {
        SirenDocumentApp.documentUrl = host.backend.url() + "/files/siren-no-forced-update.json"
        host.launch(HostActivity::class.java)
        assertTrue(ui.shows("Welcome to the sample app") && host.current is PreAct)
        assertTrue(documentRequests().isNotEmpty())
        // No dialog comes up for this document.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null)

        SirenDocumentApp.documentUrl = ""
        // A second host launches the app again with the URL now empty.
        val second = RobolectricHost()
        second.launch(HostActivity::class.java)
        assertTrue(JourneyUi(second).shows("Welcome to the sample app") && second.current is PreAct)
        assertTrue(documentRequests().isEmpty())
        second.stop()
    }
}
