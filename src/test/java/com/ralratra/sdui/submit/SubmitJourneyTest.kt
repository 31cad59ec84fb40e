/*
 * Drives the sample app end to end under Robolectric. RobolectricHost launches HostActivity on a
 * landing URI; the tests type, tap, slide and turn wheels on the rendered views, and the host's
 * backend lists the requests it received so the processAction posts can be checked. Views are
 * searched across every window, dialogs and popups included, by reading WindowManagerGlobal's root
 * list through reflection. Component values and enabled flags are read from the PreFragment's
 * current ScreenModel. runUntil advances the main looper 50 ms per poll, and each test stops the
 * host afterwards.
 */
package com.ralratra.sdui.submit

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.gson.JsonObject
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.view.PCSlideCtaView
import com.ralratra.sdui.internal.ui.pre.PreAct
import com.ralratra.sdui.internal.ui.pre.PreFragment
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.ui.cvv.CusSingleDATPicker
import com.weigan.loopview.LoopView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Fill and choose on a step, submit it, and see the answer as the next screen. */
@RunWith(RobolectricTestRunner::class)
class SubmitJourneyTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own host.
     */
    private val host = RobolectricHost()

    @After
    fun stop() = host.stop()

    /**
     * Collects texts from every window, not only the activity, so popup and dialog texts count
     * too.
     */
    private fun texts() = roots().flatMap { RobolectricHost.texts(it) }

    /**
     * Each poll first advances the main looper 50 ms of fake time, so delayed UI work and answers
     * posted to the looper run before done is checked.
     */
    private fun runUntil(done: () -> Boolean) = host.runUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    /**
     * Waits until PreAct is in front and every wanted text shows; on failure, the message lists
     * what was shown.
     */
    private fun open(uri: String, vararg wanted: String) {
        host.launch(HostActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
            .putExtra(HostActivity.EXTRA_LANDING_URI, uri))
        assertTrue(texts().toString(), runUntil { host.current is PreAct && wanted.all { it in texts() } })
    }

    /**
     * Gives the current ScreenModel of the first PreFragment; the cast throws if the front
     * activity is not a PreAct.
     */
    private fun screen() = (host.current as PreAct).supportFragmentManager.fragments
        .filterIsInstance<PreFragment>().first().viewModel.getCurrentScreen()

    /**
     * Reads the enabled flag from the model, not from the view; the cast throws for a component
     * that is not Toggleable.
     */
    private fun enabled(group: String, name: String) = (screen().findComponent(group, name) as Toggleable).isEnabled()

    /** Every window's root: the activity and popups. */
    @Suppress("UNCHECKED_CAST")
    private fun roots(): List<View> {
        // WindowManagerGlobal is a hidden platform class, hence the reflection; its mViews field
        // holds the root view of each attached window.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        // Copied with toList, so windows opening or closing later do not change the list being
        // walked.
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    /**
     * Lists a view and its descendants depth first. A ViewGroup that is not VISIBLE is listed
     * without its children, so hidden subtrees are skipped.
     */
    private fun views(v: View = host.current.window.decorView): List<View> =
        if (v is ViewGroup && v.visibility == View.VISIBLE) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    /**
     * Searches only the activity window for an EditText with this hint, so fields in popups are
     * not found; no match throws.
     */
    private fun field(hint: String) = views().filterIsInstance<EditText>().first { it.hint == hint }

    /** Taps the innermost clickable view showing [text] (a component takes no second tap within 200 ms). */
    private fun tap(text: String) {
        // Polls a never-true condition for 250 ms, so more than the 200 ms guard has passed since
        // any earlier tap.
        host.runUntil(250) { false }
        // lastOrNull in depth-first order picks the deepest matching clickable view, so the button
        // itself is tapped rather than a container around it.
        val view = roots().flatMap { views(it) }.lastOrNull { it.visibility == View.VISIBLE && it.hasOnClickListeners() && text in RobolectricHost.texts(it) }
        assertTrue("no '$text' in ${texts()}", view?.performClick() == true)
    }

    /**
     * For a multi-select component the value is a list.
     */
    private fun value(group: String, name: String) = (screen().findComponent(group, name) as ValueComponent<*>).value

    /**
     * Matching on the path's ending counts both a flow's and a page's processAction posts.
     */
    private fun posts() = host.backend.requests().filter { it.method == "POST" && it.path.endsWith("/processAction") }

    /**
     * Maps each posted field to its group.component key. The value is null when absent or JSON
     * null, the plain text for a primitive, and compact JSON otherwise, so a list arrives as
     * ["rental","roadside"].
     */
    private fun fields(post: JsonObject) = post.getAsJsonArray("dataFields").associate {
        val id = it.asJsonObject.getAsJsonObject("componentIdentifier")
        id["componentGroupName"].asString + "." + id["componentName"].asString to it.asJsonObject["value"]?.takeIf { v -> !v.isJsonNull }
            ?.let { v -> if (v.isJsonPrimitive) v.asString else v.toString() }
    }

    /**
     * The group.component key of the component whose tap the post reports.
     */
    private fun action(post: JsonObject) = post.getAsJsonObject("action").getAsJsonObject("componentIdentifier").let {
        it["componentGroupName"].asString + "." + it["componentName"].asString
    }

    @Test
    fun typedTextEnablesContinueAndIsPostedWithTheStepThenTheNextStepShows() {
        open("/flows/inputs", "About you", "Full name", "Notes")
        // Continue starts disabled while the required fields are empty.
        assertFalse(enabled("Cta", "next"))

        // Fields are found by their hints, not their labels.
        field("Jane Doe").setText("Jane Roe")
        field("jane@example.com").setText("jane@roe.org")
        assertEquals("typed text reaches the model", "Jane Roe", value("Text", "fullName"))
        // Name and email are valid, but the empty notes field keeps Continue off.
        assertFalse("the notes are required", enabled("Cta", "next"))
        field("Anything we should know?").setText("Blue car")
        assertTrue(enabled("Cta", "next"))
        // an email failing its Regex rule, or a one-letter name (TextLength), turns Continue off again
        field("jane@example.com").setText("jane@roe")
        assertFalse(enabled("Cta", "next"))
        field("jane@example.com").setText("jane@roe.org")
        field("Jane Doe").setText("J")
        assertFalse(enabled("Cta", "next"))
        field("Jane Doe").setText("Jane Roe")
        assertTrue(enabled("Cta", "next"))
        // The notes counter shows 8, the length of Blue car.
        assertTrue(texts().toString(), "8/200" in texts())

        tap("Continue")
        assertTrue(texts().toString(), runUntil { "Your preferences" in texts() })
        // single() asserts that the step posted exactly once.
        val post = posts().single()
        // The traversal id is assigned by the backend, so only the shape of its path segment is
        // checked.
        assertTrue(post.path, post.path.matches(Regex("/api/flows/inputs/traversals/[^/]+/processAction")))
        val body = post.json()
        assertEquals("Cta.next", action(body))
        assertEquals("details", body.getAsJsonObject("stepIdentifier")["sectionName"].asString)
        // All three text fields are posted, each under its group and name.
        assertEquals(mapOf("Text.fullName" to "Jane Roe", "Text.email" to "jane@roe.org", "Text.notes" to "Blue car"), fields(body))
    }

    @Test
    fun iconButtonNavBarBackAndAStepLeadingToItselfPostAndRenderTheAnswer() {
        open("/flows/submit", "Start here", "Go on")
        tap("Go on")
        assertTrue(texts().toString(), runUntil { "Round: " in texts() && "Back" in texts() })
        // The first post carries the action Start.go.
        assertEquals("Start.go", action(posts().last().json()))
        // field formats: a number field; an accessory makes the field read-only and shows its text
        assertEquals(InputType.TYPE_CLASS_NUMBER, field("1234").inputType)
        // TYPE_NULL gives the accessory field no keyboard input.
        assertEquals(InputType.TYPE_NULL, field("0").inputType)
        assertTrue(texts().toString(), "km" in texts())

        field("Say something").setText("one")
        tap("Again")
        // The posted note comes back in the next render as Round: one.
        assertTrue(texts().toString(), runUntil { "Round: one" in texts() })
        // the same step again: a second round still posts and re-renders
        field("Say something").setText("two")
        tap("Again")
        assertTrue(texts().toString(), runUntil { "Round: two" in texts() })
        // One post per tap, in order, each carrying its action key.
        assertEquals(listOf("Start.go", "Cta.again", "Cta.again"), posts().map { action(it.json()) })
        // The step posts its note field alone, now holding two.
        assertEquals(mapOf("Loop.note" to "two"), fields(posts().last().json()))
        // Stay names no data fields: its answer is the very screen shown, and it still posts each time
        tap("Stay")
        // Waits on the post count too, because Round: two is already on screen before the answer
        // arrives.
        assertTrue(runUntil { posts().size == 4 && "Round: two" in texts() })
        tap("Stay")
        assertTrue(texts().toString(), runUntil { posts().size == 5 && "Round: two" in texts() })
        assertTrue(fields(posts().last().json()).isEmpty())

        tap("Back")
        assertTrue(texts().toString(), runUntil { "Start here" in texts() })
        // The nav bar's Back also posts, as Nav.back, and leads to the start step.
        assertEquals("Nav.back", action(posts().last().json()))
    }

    private fun touch(view: View, action: Int, x: Float, y: Float, time: Long) {
        // downTime is 0 for every event, so the gesture's timing comes only from the eventTime
        // values given.
        val event = MotionEvent.obtain(0, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** Drags a wheel by [rows] rows, slowly, so it rests on the row and reports it. */
    private fun turn(wheel: View, rows: Int) {
        // Searches the declared methods up the class chain for one named rowHeight or itemHeight,
        // so wheels of different classes can be turned.
        val rowHeight = generateSequence<Class<*>>(wheel.javaClass) { it.superclass }
            .flatMap { it.declaredMethods.asSequence() }.first { it.name == "rowHeight" || it.name == "itemHeight" }
            .apply { isAccessible = true }.invoke(wheel) as Int
        // Press at y 300, move up by rows × rowHeight a second later, and release a second after
        // that; a negative rows drags downward.
        touch(wheel, MotionEvent.ACTION_DOWN, 10f, 300f, 0)
        touch(wheel, MotionEvent.ACTION_MOVE, 10f, 300f - rows * rowHeight, 1_000)
        touch(wheel, MotionEvent.ACTION_UP, 10f, 300f - rows * rowHeight, 2_000)
        // Runs the pending scroll work so the wheel has settled before the caller taps Done.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Press near the left edge at x 2, then move and release at the full width, at half the
     * height; each event is stamped with the current uptime.
     */
    private fun slide(slider: PCSlideCtaView) = listOf(MotionEvent.ACTION_DOWN to 2f, MotionEvent.ACTION_MOVE to slider.width.toFloat(),
        MotionEvent.ACTION_UP to slider.width.toFloat()).forEach { (action, x) ->
        slider.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, slider.height / 2f, 0))
    }

    @Test
    fun aMatchingPopupComesBeforeThePostRejectResetsTheSlideAndConfirmPosts() {
        open("/flows/submit", "Start here", "Slide to send")
        // The step has exactly one slide control.
        val slider = views().filterIsInstance<PCSlideCtaView>().single()
        field("Type a word").setText("ask")
        // Completing the slide triggers the action, but a popup whose conditions hold shows before
        // anything is posted.
        slide(slider)
        assertTrue(texts().toString(), runUntil { "Send it?" in texts() })
        tap("Not yet")
        assertTrue(runUntil { "Send it?" !in texts() })
        // Rejecting closes the popup and posts nothing.
        assertTrue("nothing posted", posts().isEmpty())
        // Rejecting resets completed, so the slider can be slid again.
        assertFalse("the slide is ready again", slider.completed)

        slide(slider)
        assertTrue(runUntil { "Send it?" in texts() })
        tap("Send")
        assertTrue(texts().toString(), runUntil { "Round: " in texts() })
        // Confirming posts once, with the slide's Cta.send action.
        assertEquals("Cta.send", action(posts().single().json()))
    }

    @Test
    fun aPagePostsToItsOwnProcessActionWithTheLastQuery() {
        open("/flows/submit", "Go on")
        tap("Go on")
        assertTrue(runUntil { "Home page" in texts() })
        tap("Home page")
        assertTrue(texts().toString(), runUntil { "Your name" in texts() })
        // The page was fetched with the query from=submit.
        assertEquals(mapOf("from" to "submit"), host.backend.requests().last { it.path == "/api/pages/home" }.query)

        field("Jane").setText("Jane")
        tap("Next page")
        // The next page shows both the posted name and the query value.
        assertTrue(texts().toString(), runUntil { "Hello, Jane" in texts() && "Opened from: submit" in texts() })
        val post = posts().last()
        assertEquals("/api/pages/home/processAction", post.path)
        // The same query goes out again with the page's processAction post.
        assertEquals(mapOf("from" to "submit"), post.query)
        // stepIdentifier may be absent or JSON null; either passes.
        assertFalse("a page posts no step", post.json().has("stepIdentifier") && !post.json()["stepIdentifier"].isJsonNull)
        assertEquals(mapOf("Body.name" to "Jane"), fields(post.json()))
    }

    @Test
    fun chooseEachKindConfirmThePopupSlideAndSeeWhatWasPosted() {
        open("/flows/inputs", "About you")
        // Fills the step's three text fields in view order, which is enough to pass it.
        views().filterIsInstance<EditText>().zip(listOf("Jane Roe", "jane@roe.org", "Blue car")).forEach { (f, t) -> f.setText(t) }
        tap("Continue")
        assertTrue(texts().toString(), runUntil { "Your preferences" in texts() })

        // the picker wheel: one row down from Small
        tap("Vehicle size")
        // The wheel opens in a separate window, so it is searched through roots.
        assertTrue(runUntil { roots().flatMap { views(it) }.any { it is LoopView } })
        turn(roots().flatMap { views(it) }.first { it is LoopView }, 1)
        tap("Done")
        assertEquals("medium", value("Choices", "size"))
        // channel is still unchosen, so Continue stays off.
        assertFalse("channel is required", enabled("Cta", "next"))

        tap("Phone")
        assertEquals("phone", value("Choices", "channel"))
        // the count rule: one or two extras
        assertFalse(enabled("Cta", "next"))
        tap("Roadside help"); tap("Rental car")
        // Two extras satisfy the count rule.
        assertTrue(enabled("Cta", "next"))
        // a third is refused with the count rule's message
        tap("Glass cover")
        // The refused third choice leaves the list at two items.
        assertEquals("Pick one or two extras", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("roadside", "rental"), value("Choices", "extras"))
        tap("Roadside help")
        assertEquals(listOf("rental"), value("Choices", "extras"))
        // Deselecting and reselecting moves roadside to the end, which is the order that is posted
        // later.
        tap("Roadside help")

        // every condition of the popup holds (phone, a size, not large, "3" >= 2): it comes first
        val before = posts().size
        tap("Continue")
        assertTrue(texts().toString(), runUntil { "Call you?" in texts() })
        tap("Change")
        assertTrue(runUntil { "Call you?" !in texts() })
        assertEquals("Reject posts nothing", before, posts().size)
        tap("Continue")
        // Continue brings the popup up again, since its conditions still hold.
        assertTrue(runUntil { "Yes, call me" in texts() })
        tap("Yes, call me")
        assertTrue(texts().toString(), runUntil { "Purchase month" in texts() })
        // extras is posted as JSON array text in selection order.
        assertEquals(mapOf("Choices.size" to "medium", "Choices.channel" to "phone", "Choices.extras" to "[\"rental\",\"roadside\"]"),
            fields(posts().last().json()))

        // dates: YM opens on its maximum, YMD on its hint; YMDT on its maximum, which the Datetime rule refuses
        tap("Purchase month"); tap("Done")
        tap("Start date"); tap("Done")
        tap("Call time")
        assertTrue(runUntil { roots().flatMap { views(it) }.any { it is CusSingleDATPicker } })
        val picker = roots().flatMap { views(it) }.first { it is CusSingleDATPicker } as CusSingleDATPicker
        tap("Done")
        // Done without turning keeps the value the picker opened on.
        assertEquals("2030-12", value("Dates", "month"))
        assertEquals("2026-01-15", value("Dates", "day"))
        // The Datetime maximum is exclusive, so the value the picker opens on fails.
        assertFalse("a call time at the maximum fails", enabled("Cta", "confirm"))
        tap("Call time")
        assertTrue(runUntil { roots().flatMap { views(it) }.any { it is CusSingleDATPicker } })
        // Turning the year wheel one row back moves the moment below the maximum.
        turn((roots().flatMap { views(it) }.first { it is CusSingleDATPicker } as CusSingleDATPicker).yearsPicker, -1)
        tap("Done")
        assertTrue(value("Dates", "moment").toString(), enabled("Cta", "confirm"))

        slide(roots().flatMap { views(it) }.first { it is PCSlideCtaView } as PCSlideCtaView)
        assertTrue(texts().toString(), runUntil { "Thanks, Jane Roe" in texts() })
        val dates = fields(posts().last().json())
        assertEquals("2030-12", dates["Dates.month"])
        assertEquals("2026-01-15", dates["Dates.day"])
        // Only the date part is fixed, one year before the maximum; the time is left unchecked.
        assertTrue(dates.toString(), dates["Dates.moment"]!!.startsWith("2029-12-31T"))
        // The final screen shows the chosen values back.
        assertTrue(texts().containsAll(listOf("medium", "phone", "2030-12", "2026-01-15")))
    }
}
