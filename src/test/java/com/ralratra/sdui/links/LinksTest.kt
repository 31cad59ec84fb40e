/*
 * Checks how landing URIs and page cells lead out of the SDK. A web page opens WevAct, while tel
 * and mailto URIs start ACTION_DIAL and ACTION_SENDTO intents for other apps. host.external
 * collects those outgoing intents, and nextExternal waits until the list grows past a known size,
 * then returns the newest one. The second test also reads back which cell each processAction post
 * named.
 */
package com.ralratra.sdui.links

import android.content.Intent
import android.view.View
import com.ralratra.sdui.WevAct
import com.ralratra.sdui.errors.JourneyUi
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.ui.pre.PreAct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinksTest {

    private val host = RobolectricHost()
    private val ui = JourneyUi(host)

    @After
    fun stop() = host.stop()

    private fun launch(landingUri: String) = host.launch(
        HostActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java).putExtra(HostActivity.EXTRA_LANDING_URI, landingUri)
    )

    /** Waits for the next intent the SDK starts for another app. */
    private fun nextExternal(before: Int): Intent {
        // before is the number of intents already seen, so each call picks up only the intent
        // produced by the latest launch or tap.
        assertTrue(ui.runUntil { host.external.size > before })
        return host.external.last()
    }

    @Test
    fun viewUrisFromTheSplashOpenWevActTheDiallerAndAnEmailApp() {
        // The page is served by host.backend itself, so the loaded URL can be compared exactly.
        val page = host.backend.url() + "/files/help.html"
        launch(page)
        assertTrue(ui.runUntil { host.current is WevAct })
        val web = host.current as WevAct
        assertEquals(page, shadowOf(web.webView).lastLoadedUrl)
        assertTrue("Done" in ui.texts(web))

        // The progress bar shows while the page loads, and goes when it has.
        val client = shadowOf(web.webView).webViewClient
        // Robolectric's WebView loads nothing, so the client's page callbacks are called by hand.
        client.onPageStarted(web.webView, page, null)
        assertEquals(View.VISIBLE, web.progressBar.visibility)
        client.onPageFinished(web.webView, page)
        assertEquals(View.GONE, web.progressBar.visibility)
        ui.tap("Done", web)
        assertTrue(web.isFinishing)

        launch("tel://+15550100")
        // The counts go 0, then 1, because each external intent adds one entry to host.external.
        val dial = nextExternal(0)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+15550100", dial.dataString)

        launch("mailto://support@example.com")
        val mail = nextExternal(1)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@example.com", mail.dataString)
    }

    @Test
    fun cellsOfAPageLeadToTheLinksTheServerAnswersWith() {
        launch("/pages/home")
        assertTrue(ui.texts().toString(), ui.shows("Home page", "Help centre") && host.current is PreAct)
        val page = host.current

        // The saved page activity is used for the taps, because WevAct becomes the current
        // activity after this first tap.
        ui.tap("Help centre", page)
        assertTrue(ui.runUntil { host.current is WevAct })
        assertEquals("https://example.com/help", shadowOf((host.current as WevAct).webView).lastLoadedUrl)

        ui.tap("Call us", page)
        val dial = nextExternal(0)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+15550100", dial.dataString)

        ui.tap("Email us", page)
        val mail = nextExternal(1)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@example.com", mail.dataString)
        // Each cell tap posts processAction naming its component, and the "group.name" pairs must
        // appear in tap order.
        assertEquals(
            listOf("Links.web", "Links.call", "Links.mail"),
            host.backend.requests().filter { it.path == "/api/pages/home/processAction" }
                .map { it.json()["action"].asJsonObject["componentIdentifier"].asJsonObject.let { c -> c["componentGroupName"].asString + "." + c["componentName"].asString } }
        )
    }
}
