/*
 * Builds ScreenModel objects directly from step JSON, without launching an activity, after
 * registering an app-wide library and a flow-scoped library through ComponentLoader. The first
 * test checks how styles are layered: app library, then flow library, then the component's own
 * parameters, merged key by key. It also checks how the ":last-child" and ":disabled" modifiers
 * apply, and that the enable rules restyle both actions when a required field is filled. The
 * second test checks how a group's components are packed into rows by their width weights. The
 * registry is shared across the process, so @After re-registers the app library to remove the
 * Header3 defaults set here.
 */
package com.ralratra.sdui.display

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.library.ComponentLibraryRegistry.ComponentLoader
import com.ralratra.sdui.internal.comps.model.ButtonCtaModel
import com.ralratra.sdui.internal.comps.model.HeaderModel
import com.ralratra.sdui.internal.comps.model.NavBarIconButtonModel
import com.ralratra.sdui.internal.comps.model.SingleSelectComponent
import com.ralratra.sdui.internal.comps.model.TextInputComponent
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Screens built from step JSON the way DeepLinkViewModel.createScreen builds them. */
@RunWith(RobolectricTestRunner::class)
class StyleMergeAndRowsTest {

    /**
     * The same path is passed to registerLibrary and to each ScreenModel, which ties these screens
     * to the flow library registered below.
     */
    private val flow = "/flows/style-rules"

    /**
     * Gson throws on malformed text, and asJsonObject throws when the text is not an object, so a
     * broken fixture fails the test at once.
     */
    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /** The app library as GET /api/library gives it, the flow library as GET /api{flow}/library. */
    private fun register(app: String, flowLibrary: String) {
        ComponentLoader.registerLibrary(json(app))
        ComponentLoader.registerLibrary(json(flowLibrary), flow)
    }

    @After
    fun forgetAppLibraryEntries() {
        // The registry is process-wide: leave the app library's Header3 as the sample app has it (none).
        ComponentLoader.registerLibrary(json("""{"components": {"Header3": {}}, "componentGroups": {}}"""))
    }

    @Test
    fun libraryThenFlowThenParametersWithStateModifiers() {
        // The app library gives Header3 size 10, colour #111111FF, normal weight and left
        // alignment. The flow library overrides the size to 20 and the colour to #222222FF, and
        // adds a ":last-child" colour. The flow library also gives PrimaryCta a ":disabled" frame
        // colour and the Body group margins of 12 and 4.
        register(
            """{"components": {"Header3": {"parameterDefaults": {"componentTextStyle": {"fontSize": "10", "color": "#111111FF", "fontWeight": "normal", "textAlign": "left"}}}}, "componentGroups": {}}""",
            """{"components": {
                 "Header3": {"parameterDefaults": {"componentTextStyle": {"fontSize": "20", "color": "#222222FF"}, "componentTextStyle:last-child": {"color": "#333333FF"}}},
                 "PrimaryCta": {"parameterDefaults": {"componentFrameStyle": {"backgroundColor": "#3A2A8AFF"}, "titleTextStyle": {"color": "#FFFFFFFF"}, "componentFrameStyle:disabled": {"backgroundColor": "#BABAC1FF"}}}},
               "componentGroups": {"Body": {"parameterDefaults": {"marginTop": "12", "marginBottom": "4"}}}}"""
        )
        // Header "a" overrides only fontSize, and "b" overrides fontSize only under ":last-child".
        // The Body group overrides marginBottom. The enable rules tie both the CTA and the nav
        // icon to the required TextInput "name", which starts empty.
        val screen = ScreenModel(json("""{
            "componentGroups": [{"kind": "Body", "name": "Body", "parameters": {"marginBottom": "6"}, "components": [
              {"kind": "Header3", "name": "a", "category": "Display", "parameters": {"text": "A", "componentTextStyle": {"fontSize": "30"}}},
              {"kind": "Header3", "name": "b", "category": "Display", "parameters": {"text": "B", "componentTextStyle:last-child": {"fontSize": "40"}}},
              {"kind": "TextInput", "name": "name", "category": "Input", "parameters": {"title": "Name"},
               "validations": [{"errorMessage": "Enter a name", "metadata": {"category": "Required", "required": true}}]},
              {"kind": "SingleSelect", "name": "s", "category": "Input", "parameters": {"options": [],
               "optionIconColor:selected": "#111111FF", "optionIconColor:selected:last-child": "#333333FF"}}]}],
            "ctaComponentGroup": {"kind": "Cta", "name": "Cta", "parameters": {}, "components": [
              {"kind": "PrimaryCta", "name": "next", "category": "Action", "parameters": {"title": "Next", "titleTextStyle:disabled": {"color": "#999999FF"}}}]},
            "navBarComponentGroup": {"kind": "NavBar", "name": "NavBar", "parameters": {}, "rightComponentName": "go", "components": [
              {"kind": "NavBarIconButton", "name": "go", "category": "Action", "parameters": {"iconUrl": "", "iconColor": "#3A2A8AFF", "iconColor:disabled": "#D0D0D6FF"}}]},
            "actionEnableRules": [
              {"actionToEnable": {"componentGroupName": "Cta", "componentName": "next"}, "requiredDataFields": [{"componentGroupName": "Body", "componentName": "name"}]},
              {"actionToEnable": {"componentGroupName": "NavBar", "componentName": "go"}, "requiredDataFields": [{"componentGroupName": "Body", "componentName": "name"}]}]
          }"""), flow, "t-1")

        // library < flow < parameters, key by key; ":last-child" only on the last Header3, its keys from both sources
        val a = (screen.findComponent("Body", "a") as HeaderModel).resolveStyle()
        // Traced key by key for "a": fontSize goes 10, then 20, then 30 from its own parameters.
        // The colour goes from #111111FF to #222222FF in the flow library. fontWeight and
        // textAlign exist only in the app library, so they pass through unchanged.
        assertEquals(listOf("30", "#222222FF", "normal", "left", "A"), with(a.textStyle) { listOf(fontSize, color, fontWeight, textAlign, a.text) })
        val b = (screen.findComponent("Body", "b") as HeaderModel).resolveStyle()
        // For "b", the last Header3, fontSize 40 comes from its own ":last-child" parameter and
        // colour #333333FF from the flow library's ":last-child" entry. fontWeight still falls
        // through from the app library.
        assertEquals(listOf("40", "#333333FF", "normal"), with(b.textStyle) { listOf(fontSize, color, fontWeight) })
        // the group's own flow library entry, under its parameters
        val body = screen.groups.first().pcGroup.resolveStyle().marginStyle
        // marginTop 12 comes from the flow library's Body entry, while marginBottom 4 is
        // overridden by the group's own 6.
        assertEquals("12" to "6", body.topMargin to body.bottomMargin)
        // the option icon's keys take the state modifier too
        assertEquals("#333333FF", (screen.findComponent("Body", "s") as SingleSelectComponent).resolveStyle().optionItem.iconColorSelected)

        // ":disabled" follows the enable rule: the empty required field disables both actions, filling it enables them
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The order is: the holder gets the activity, then both views are created, then refresh()
        // runs, and only after that are the styles checked.
        AppContextHolder.setUp(activity)
        val cta = screen.findComponent("Cta", "next") as ButtonCtaModel
        val icon = screen.findComponent("NavBar", "go") as NavBarIconButtonModel
        cta.createView(activity)
        val iconView = icon.createView(activity)
        // With "name" still empty when refresh() runs, both actions are left disabled.
        screen.refresh()
        assertFalse(cta.isEnabled())
        // While disabled, the ":disabled" frame colour from the flow library and the ":disabled"
        // title colour from the CTA's own parameters both replace the normal values.
        assertEquals("#BABAC1FF" to "#999999FF", cta.style.sizeStyle.backgroundColor to cta.style.titleTextStyle.color)
        assertEquals("#D0D0D6FF", icon.style.iconColor)
        (screen.findComponent("Body", "name") as TextInputComponent).setValue("Jane")
        // Setting the required field's value enables both actions with no further refresh() call.
        assertTrue(cta.isEnabled() && icon.isEnabled())
        // Once enabled, both fall back to the keys without a modifier: the frame colour from the
        // flow library and the white title from titleTextStyle.
        assertEquals("#3A2A8AFF" to "#FFFFFFFF", cta.style.sizeStyle.backgroundColor to cta.style.titleTextStyle.color)
        assertEquals("#3A2A8AFF", icon.style.iconColor)
        // restyling keeps the one icon
        assertEquals(1, iconView.childCount)
    }

    @Test
    fun rowsPackByWidthWeights() {
        // The app library is empty. The flow library makes every IconAndTextButton 0.5 wide unless
        // its own parameters give another width.
        register("""{"components": {}, "componentGroups": {}}""",
            """{"components": {"IconAndTextButton": {"parameterDefaults": {"componentFrameStyle": {"width": "0.5"}}}}, "componentGroups": {}}""")
        // A null width leaves componentFrameStyle out, so the library's 0.5 applies. Otherwise the
        // width is written inline as a string.
        fun button(name: String, width: String?) =
            """{"kind": "IconAndTextButton", "name": "$name", "category": "Action", "parameters": {"title": "$name"${width?.let { ", \"componentFrameStyle\": {\"width\": \"$it\"}" } ?: ""}}}"""
        val screen = ScreenModel(json("""{"componentGroups": [{"kind": "Body", "name": "Body", "parameters": {}, "components": [
            ${button("a", null)}, ${button("b", null)}, ${button("c", "0.7")}, ${button("d", "0.25")},
            {"kind": "Header1", "name": "e", "category": "Display", "parameters": {"text": "E"}},
            ${button("f", "0.5")}, ${button("g", "1")}, ${button("h", "-1")}]}]}"""), flow, "t-2")

        // Each row becomes a list of "endpoint:weight" strings, in component order.
        val rows = screen.groups.single().rows.map { row -> row.components.map { it.endpoint + ":" + it.weight } }
        // Traced: a 0.5 and b 0.5 fill one row, and c 0.7 with d 0.25 makes 0.95 and shares a row.
        // Header e gets 1.0 and a row of its own. f 0.5 and g 1 would total 1.5, so each stands
        // alone. h with width -1 ends up with weight 1.0.
        assertEquals(listOf(listOf("a:0.5", "b:0.5"), listOf("c:0.7", "d:0.25"), listOf("e:1.0"), listOf("f:0.5"), listOf("g:1.0"), listOf("h:1.0")), rows)
    }
}
