package com.ralratra.sdui.address

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonParser
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.comps.view.PCAddressPinPreviewView
import com.ralratra.sdui.internal.comps.view.PCAddressPinView
import com.ralratra.sdui.internal.comps.view.atc.PCAutocompleteView
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ui.cvv.ClearableAutoCompleteTextView
import com.ralratra.sdui.internal.ui.cvv.MapFragmentFactory
import com.ralratra.sdui.internal.ui.pre.PreAct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.robolectric.ShadowSupportMapFragment
import stubs.robolectric.StubGoogleMap

/**
 * /flows/address in a host against the backend stand-in: the vehicle step's Autocomplete asks the
 * stand-in for suggestions, the map step's AddressPin finds addresses through the Places stand-in
 * (stubs/robolectric/data/places.json) and its AddressPinPreview reverse-geocodes through Geocoder,
 * which the stand-in answers from the same data. Their maps are the map stand-in's (StubGoogleMap).
 */
@RunWith(RobolectricTestRunner::class)
class AddressJourneyTest {

    private val host = RobolectricHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = host.stop()

    private fun texts() = RobolectricHost.texts(host.current.window.decorView)

    private fun all(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> find(root: View = host.current.window.decorView): T = all(root).filterIsInstance<T>().first()

    private fun open() {
        host.launch(HostActivity::class.java, Intent(app, HostActivity::class.java).putExtra(HostActivity.EXTRA_LANDING_URI, "/flows/address"))
        assertTrue(host.runUntil { host.current is PreAct && "Your vehicle" in texts() })
    }

    private fun autocompleteTerms() = host.backend.requests().filter { it.path.endsWith("/autocomplete") }.map { it.query["term"] }

    /** The labels of the suggestion list that the field's dropdown window shows. */
    private fun suggestions(): List<TextView> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return windows.filterIsInstance<View>().filter { it !== host.current.window.decorView }
            .flatMap { all(it) }.filterIsInstance<TextView>().filter { it.isShown && it.hasOnClickListeners() }
    }

    private fun pick(label: String) {
        assertTrue("no '$label' in ${suggestions().map { it.text }}", host.runUntil(5_000) { suggestions().any { it.text == label } })
        suggestions().first { it.text == label }.performClick()
    }

    private fun tap(text: String) {
        // A component takes no second tap within 200 ms of the last one.
        host.runUntil(250) { false }
        all(host.current.window.decorView).last { it.isShown && it.hasOnClickListeners() && text in RobolectricHost.texts(it) }.performClick()
    }

    private fun posted(field: String) = host.backend.requests().last { it.path.endsWith("/processAction") }.json()
        .getAsJsonArray("dataFields").map { it.asJsonObject }
        .first { it["componentIdentifier"].asJsonObject.let { id -> id["componentGroupName"].asString + "." + id["componentName"].asString } == field }["value"]

    private fun mapFragments() = (host.current as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MapFragmentFactory>()

    /** Whether a map fragment shows inside [view]. */
    private fun showsItsMap(view: View) = mapFragments().any { it.view?.isShown == true && it.view in all(view) }

    /** The map that the map fragment inside [view] was handed, once that shows. */
    private fun mapIn(view: View): StubGoogleMap {
        assertTrue(host.runUntil { showsItsMap(view) })
        return ShadowSupportMapFragment.mapOf(mapFragments().first { it.view in all(view) })
    }

    /** The map's one marker, once it stands at [at] with the camera on it at the views' zoom (18). */
    private fun oneMarker(map: StubGoogleMap, at: LatLng): StubGoogleMap.StubMarker {
        host.runUntil { map.markers.singleOrNull()?.position == at }
        assertEquals(listOf(at), map.markers.map { it.position })
        assertEquals(CameraPosition.fromLatLngZoom(at, 18f), map.camera)
        return map.markers.single()
    }

    /** The marker gets its icon, loaded from the style's pinUrl (the stand-in's sample.png) and sized to 40dp. */
    private fun assertPinIcon(marker: StubGoogleMap.StubMarker) {
        assertTrue(host.runUntil { marker.icon != null })
        assertEquals(40.dpToPx() to 40.dpToPx(), marker.icon!!.width to marker.icon!!.height)
    }

    private fun chooseVehicle() {
        find<PCAutocompleteView>().mAutocompleteView.setText("civ")
        pick("2019 Honda Civic EX")
        tap("Continue")
        assertTrue(host.runUntil { "Your address" in texts() })
    }

    @Test
    fun aTypedTermBringsTheServersSuggestionsAndThePickIsPostedWithTheStep() {
        open()
        val field = find<PCAutocompleteView>().mAutocompleteView
        field.setText("civ")

        assertTrue(host.runUntil(5_000) { suggestions().isNotEmpty() })
        assertEquals(listOf("civ"), autocompleteTerms())
        assertEquals(
            "/api/flows/address/sections/location/steps/vehicle/componentGroups/Vehicle/components/model/autocomplete",
            host.backend.requests().last { it.path.endsWith("/autocomplete") }.path
        )
        // The stand-in filtered its list by the term: one suggestion, no Toyota or Ford.
        assertEquals(listOf("2019 Honda Civic EX"), suggestions().map { it.text.toString() })
        pick("2019 Honda Civic EX")
        assertTrue(host.runUntil { !field.isPopupShowing && field.text.toString() == "2019 Honda Civic EX" })

        tap("Continue")
        assertTrue(host.runUntil { "Your address" in texts() })
        val value = posted("Vehicle.model").asJsonObject
        assertEquals("Honda", value["make"].asString)
        assertEquals("Civic", value["model"].asString)
        assertEquals("2019", value["year"].asString)
        // Picking set the text programmatically: that sent no second query.
        assertEquals(listOf("civ"), autocompleteTerms())
    }

    @Test
    fun termsUnderTheThresholdAskNothingAndQuickKeystrokesAskOnce() {
        open()
        val field = find<PCAutocompleteView>().mAutocompleteView
        // The flow's library sets threshold 3 and a 300 ms debounce.
        field.setText("c")
        field.setText("ci")
        host.runUntil(1_000) { false }
        assertEquals(emptyList<String>(), autocompleteTerms())
        assertTrue(!field.isPopupShowing)

        field.setText("for")
        field.setText("ford")
        pick("2021 Ford F-150 XLT")
        assertEquals(listOf("ford"), autocompleteTerms())

        // Typing again right after a pick asks again.
        field.setText("civ")
        assertTrue(host.runUntil(5_000) { autocompleteTerms() == listOf("ford", "civ") && suggestions().isNotEmpty() })
    }

    @Test
    fun anAddressFoundThroughPlacesBecomesThePinsValueAndIsPosted() {
        open()
        chooseVehicle()
        val pin = find<PCAddressPinView>()
        val field = find<ClearableAutoCompleteTextView>(pin)
        // The bound value shows until the user searches, and the map pins it.
        assertEquals("1 Dr Carlton B Goodlett Pl, San Francisco, CA, 94102", field.text.toString())
        val map = mapIn(pin)
        val marker = oneMarker(map, LatLng(37.7793, -122.4193))
        assertPinIcon(marker)

        field.setText("34th")
        // An edit drops the chosen address, and the map with it.
        assertTrue(!showsItsMap(pin))
        pick("20 W 34th St, New York, NY 10001, USA")
        // The map shows the chosen place: its one marker moves there, and the camera with it.
        assertTrue(host.runUntil { showsItsMap(pin) })
        assertSame(marker, oneMarker(map, LatLng(40.7484, -73.9857)))

        // The pick's own text change passes the field's debounce (1 s by default) before the next search.
        host.runUntil(1_500) { false }
        field.setText("ferry")
        pick("1 Ferry Building, San Francisco, CA 94111, USA")
        assertTrue(host.runUntil { field.text.toString() == "1 Ferry Building, San Francisco, CA 94111, USA" })
        assertTrue(host.runUntil { showsItsMap(pin) })
        assertSame(marker, oneMarker(map, LatLng(37.7955, -122.3937)))

        tap("Continue")
        assertTrue(host.runUntil { "Saved" in texts() })
        assertEquals(
            JsonParser.parseString(
                """{"coordinates":{"latitude":"37.7955","longitude":"-122.3937"},
                   "address":{"street1":"1 Ferry Building","city":"San Francisco","state":"CA","zip":"94111"}}"""
            ),
            posted("Location.pin")
        )
    }

    @Test
    fun thePreviewWithCoordinatesOnlyShowsTheReverseGeocodedAddress() {
        // Its coordinates are those of the Places stand-in's "20 W 34th St, New York, NY 10001, USA".
        open()
        chooseVehicle()

        val preview = find<PCAddressPinPreviewView>()
        assertTrue(host.runUntil { "20 W 34th St, New York, NY" in RobolectricHost.texts(preview) })
        assertTrue("Where we found you" in RobolectricHost.texts(preview))
        // Its map pins the given coordinates.
        assertPinIcon(oneMarker(mapIn(preview), LatLng(40.7484, -73.9857)))
        // Each map view holds its own map, though both share the screen.
        assertTrue(host.runUntil { showsItsMap(preview) && showsItsMap(find<PCAddressPinView>()) })
    }
}
