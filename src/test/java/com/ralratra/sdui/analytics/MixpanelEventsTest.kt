/*
 * Checks that a screen with analytics sends its named view and click events to Mixpanel with step,
 * component and flow properties, identifies the user by the entered e-mail and sets the person's
 * profile. The app's manifest metadata points Mixpanel's endpoints at the host's backend and the
 * SDK config gives it a token. The test then drives /flows/analytics through JourneyUi and reads
 * back the JSON bodies the backend received at /track and /engage. The global mixpanel instance is
 * cleared after each test.
 */
package com.ralratra.sdui.analytics

import android.content.Intent
import android.os.Bundle
import com.google.gson.JsonObject
import com.ralratra.sdui.errors.JourneyUi
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.ui.pre.PreAct
import com.ralratra.sdui.internal.util.sdk.mixpanel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MixpanelEventsTest {

    private val host = RobolectricHost()
    /**
     * JourneyUi works on this same host and gives the texts, fields, taps and waits the test uses.
     */
    private val ui = JourneyUi(host)

    @After
    fun stop() {
        host.stop()
        // The SDK's Mixpanel instance lives as long as the process; later tests run without one.
        mixpanel = null
    }

    /** Mixpanel's events as posted, by name: their properties. */
    private fun events(): Map<String, JsonObject> =
        host.backend.mixpanelPosts("/track").map { it.asJsonObject }
            .associate { it["event"].asString to it["properties"].asJsonObject }

    @Test
    fun aScreenWithAnalyticsSendsTheNamedViewAndClickEventsWithTheirProperties() {
        // The host app's manifest points Mixpanel at this machine; the app info configures it.
        val context = RuntimeEnvironment.getApplication()
        // Set before launch so that the Mixpanel instance the SDK creates reads these endpoints.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData = Bundle().apply {
            putString("com.mixpanel.android.MPConfig.EventsEndpoint", host.backend.url() + "/track")
            putString("com.mixpanel.android.MPConfig.PeopleEndpoint", host.backend.url() + "/engage")
            putBoolean("com.mixpanel.android.MPConfig.DisableDecideChecker", true)
        }
        // The SDK config carries the project token under mixPanel.
        host.backend.setSdkConfig("mixPanel", JsonObject().apply { addProperty("projectToken", "sample-token") })

        host.launch(HostActivity::class.java, Intent(context, HostActivity::class.java).putExtra(HostActivity.EXTRA_LANDING_URI, "/flows/analytics"))
        assertTrue(ui.texts().toString(), ui.shows("Your e-mail") && host.current is PreAct)
        ui.fields().single().setText("jane@example.com")
        ui.tap("Save")
        assertTrue(ui.texts().toString(), ui.shows("Saved jane@example.com"))

        // events() keys by name with associate, so if an event repeats, only its last properties
        // are kept.
        val expected = listOf("profileAppeared", "ProfileShown", "saveTapped", "Saved", "profileLeft")
        // The events reach the backend after the screen changes, so the test waits until all five
        // names have arrived.
        assertTrue(events().keys.toString(), ui.runUntil { events().keys.containsAll(expected) })
        val events = events()
        // Gives null when the event lacks the property.
        fun property(event: String, name: String) = events.getValue(event)[name]?.asString

        assertEquals("profile", property("profileAppeared", "stepName"))
        assertEquals("signup", property("profileAppeared", "sectionName"))
        assertEquals("sample", property("ProfileShown", "source"))
        assertEquals("PrimaryCta", property("saveTapped", "kind"))
        assertEquals(
            listOf("save", "Cta", "profile", "basic", "jane@example.com"),
            listOf("componentName", "componentGroupName", "stepName", "plan", "email").map { property("Saved", it) }
        )
        // The flow info, the app name and what the step registers are super properties of every
        // event; the tap names the user by the e-mail entered before its events go.
        for (event in expected) {
            // The same five super properties appear on every expected event.
            assertEquals(event, listOf("9", "Analytics", "3", "Sample App", "app"),
                listOf("Flow ID", "Flow Name", "Flow Version", "App Name", "channel").map { property(event, it) })
        }
        // ProfileShown, sent before the tap, is not yet under the e-mail, while Saved and
        // saveTapped are.
        assertEquals(listOf(false, true, true), listOf("ProfileShown", "Saved", "saveTapped").map { property(it, "distinct_id") == "jane@example.com" })
        // The tap sets the person's profile too.
        assertTrue(ui.runUntil { host.backend.mixpanelPosts("/engage").any { it.asJsonObject.has("\$set") } })
        // Takes the first /engage post that carries a $set.
        val person = host.backend.mixpanelPosts("/engage").map { it.asJsonObject }.first { it.has("\$set") }
        assertEquals("jane@example.com", person["\$distinct_id"].asString)
        assertEquals(listOf("basic", "jane@example.com"), listOf("plan", "\$email").map { person["\$set"].asJsonObject[it].asString })
    }
}
