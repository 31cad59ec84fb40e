/*
 * Drives the actions flow's sign-in and client triggers from end to end: each test opens the
 * landing step in a HostActivity, fills the step's EditText fields by position, taps components
 * found by their text, and checks toasts, screens, the backend's recorded requests and the pool's
 * outbox and attributes. open sets the Amplify config before launch and keeps the PreAct as sdk,
 * which texts, type and tap read, so open must run first. passes and fails wrap a tap with the
 * checks for a trigger that posts or one that is refused, and teardown signs out so no tokens
 * carry over.
 */
package com.ralratra.sdui.actions

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.airbnb.lottie.LottieAnimationView
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amplifyframework.core.Amplify
import com.google.gson.JsonParser
import com.ralratra.sdui.R
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.deeplink.PactDeepLinkReceiver
import com.ralratra.sdui.internal.ui.pre.PreAct
import com.ralratra.sdui.sdk.PactServerDrivenUI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The client triggers of /flows/actions, run by tapping their components in a host, against the
 * backend stand-in and the in-memory user pool of the Cognito stand-in (codes come from its outbox).
 */
@RunWith(RobolectricTestRunner::class)
class ClientActionsJourneyTest {

    /**
     * Used by every helper: it launches the activities, runs the main loop until a condition
     * holds, and keeps the backend whose recorded requests the tests inspect.
     */
    private val host = RobolectricHost()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by open; any helper that reads the window before open runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sdk: PreAct

    @After
    fun stop() {
        host.stop()
        // Amplify stays configured for the whole run: the next test starts signed out, as on a fresh device.
        runCatching { Amplify.Auth.signOut({}, {}) }
    }

    private fun texts() = RobolectricHost.texts(sdk.window.decorView)

    /**
     * Returns runUntil's result, so callers wrap it in assertTrue; the text may sit anywhere on
     * the SDK screen.
     */
    private fun shows(text: String) = host.runUntil { text in texts() }

    private fun open() {
        // Set before launch so that the SDK started by the launch sees it; its pool and client ids
        // are the same ones account() writes to.
        host.backend.setAmplifyConfig(JsonParser.parseString(AMPLIFY_CONFIG).asJsonObject)
        host.launch(HostActivity::class.java, Intent(app, HostActivity::class.java).putExtra(HostActivity.EXTRA_LANDING_URI, "/flows/actions"))
        // Waits for both the SDK activity and the landing step's heading; a check on host.current
        // alone could catch PreAct before its step is shown.
        assertTrue(host.runUntil { host.current is PreAct && "Sign-in triggers" in RobolectricHost.texts(host.current.window.decorView) })
        sdk = host.current as PreAct
    }

    /** An account the pool already has, confirmed through its own e-mailed code. */
    private fun account(email: String, password: String) = CognitoUserPool(app, "us-east-1_Sample", "sample-client").run {
        // The confirmation uses the last code the pool sent to that address; the !! fails the test
        // if none was sent.
        signUp(email, password, emptyMap())
        confirmSignUp(email, CognitoUserPool.lastCodeSentTo(email)!!)
    }

    /**
     * Depth-first with children in index order, so the list follows the view tree; type() relies
     * on this order to match its arguments to fields.
     */
    private fun inputs(root: View): List<EditText> = when (root) {
        is EditText -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { inputs(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Types into the step's fields in order (null leaves a field as it is). */
    private fun type(vararg values: String?) {
        // Collected again on each call, because each step brings its own fields.
        val fields = inputs(sdk.window.decorView)
        // Argument i goes to field i, and extra values throw IndexOutOfBoundsException. For
        // example, type(email, null, code) sets fields 0 and 2 and keeps field 1 as it was.
        values.forEachIndexed { i, value -> if (value != null) fields[i].setText(value) }
    }

    private fun tap(text: String) {
        // A parent is checked before its children, so a clickable container whose texts include
        // the text wins over a clickable child. A view that is not VISIBLE prunes its whole
        // subtree.
        fun search(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v.hasOnClickListeners() && text in RobolectricHost.texts(v)) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) search(v.getChildAt(i))?.let { return it }
            return null
        }
        // A component takes no second tap within 200 ms of the last one.
        host.runUntil(250) { false }
        // The !! makes the test fail when no visible clickable view carries the text.
        search(sdk.window.decorView)!!.performClick()
    }

    /** Taps an auth trigger's component, waits for the step the post leads to, and goes back. */
    private fun passes(button: String) {
        tap(button)
        // The latest toast goes into the failure message, since a refused trigger toasts its
        // reason instead of moving on.
        assertTrue("$button: ${ShadowToast.getTextOfLatestToast()}", shows("The sign-in trigger passed"))
        tap("Back to the sign-in triggers")
        // Also waits for the passed text to be gone, so the next tap does not land on the old
        // step.
        assertTrue(host.runUntil { "Sign-in triggers" in texts() && "The sign-in trigger passed" !in texts() })
    }

    /** Taps an auth trigger's component: its failure is toasted and nothing is posted. */
    private fun fails(button: String, message: String) {
        // Both counts are taken before the tap, so only the toasts and requests this tap causes
        // are judged.
        val toasts = ShadowToast.shownToastCount()
        val posts = host.backend.requests().size
        tap(button)
        // Waits for a new toast, because the latest one could be left over from an earlier step.
        assertTrue(button, host.runUntil { ShadowToast.shownToastCount() > toasts })
        assertEquals(button, message, ShadowToast.getTextOfLatestToast())
        assertTrue(button, "Sign-in triggers" in texts())
        // Other requests may still be made; only a processAction post is ruled out.
        assertTrue(button, host.backend.requests().drop(posts).none { it.path.endsWith("processAction") })
    }

    /**
     * Headers of the latest processAction post; last throws NoSuchElementException if nothing has
     * been posted yet.
     */
    private fun lastPostHeaders() = host.backend.requests().last { it.path.endsWith("processAction") }.headers

    @Test
    fun signUpResendVerifyAndSignInLetThePostGoOnAndTheTokensGoOnEveryRequestAfter() {
        open()
        val email = "new.user@example.com"
        type(email, "Secret#123")
        passes("Sign up")
        // Only the e-mail and password were typed, so the nickname and plan reach the pool through
        // the sign-up trigger itself.
        assertEquals(mapOf("nickname" to "New user", "plan" to "basic"), CognitoUserPool.attributesOf(email))
        assertNull(lastPostHeaders()["x-id-token"])
        // Counts only sign-up mail to this address: 1 after sign-up, and exactly one more after
        // the resend.
        fun mailed() = CognitoUserPool.outbox().count { it.destination == email && it.purpose == "sign-up" }
        assertEquals(1, mailed())
        type(email)
        passes("Resend the code")
        assertEquals(2, mailed())
        // The null keeps field 1 as typed, and the mailed code goes into field 2.
        type(email, null, CognitoUserPool.lastCodeSentTo(email))
        passes("Verify account")

        type(email, "Secret#123")
        // The count before sign-in limits the header check to requests made after it, and leaves
        // out the earlier posts made without tokens.
        val before = host.backend.requests().size
        passes("Sign in")
        val after = host.backend.requests().drop(before)
        assertTrue(after.isNotEmpty())
        after.forEach {
            assertTrue(it.path, it.headers["x-id-token"]!!.startsWith("id.sample-client.$email."))
            assertTrue(it.path, it.headers["x-access-token"]!!.startsWith("access.sample-client.$email."))
        }
    }

    @Test
    fun forgotPasswordMailsACodeThatSetsTheNewPassword() {
        // The account is created directly in the pool before the SDK starts, so the flow only has
        // to reset its password.
        account("forgetful@example.com", "Old#Secret1")
        open()
        type("forgetful@example.com")
        passes("Forgot password")
        type("forgetful@example.com", "New#Secret2", CognitoUserPool.lastCodeSentTo("forgetful@example.com"))
        passes("Set a new password")

        type("forgetful@example.com", "Old#Secret1")
        fails("Sign in", "The sign-in service said no")
        // Field 0 still holds the e-mail, so only the password is retyped.
        type(null, "New#Secret2")
        passes("Sign in")
    }

    @Test
    fun refreshGivesNewTokensAndSignOutStopsThemAfterWhichRefreshFails() {
        account("refresher@example.com", "Secret#123")
        open()
        type("refresher@example.com", "Secret#123")
        passes("Sign in")
        val signedIn = lastPostHeaders()

        passes("Refresh the token")
        val refreshed = lastPostHeaders()
        // Both tokens must change on refresh, while the id token still names the same client and
        // user.
        assertNotEquals(signedIn["x-id-token"], refreshed["x-id-token"])
        assertNotEquals(signedIn["x-access-token"], refreshed["x-access-token"])
        assertTrue(refreshed["x-id-token"]!!.startsWith("id.sample-client.refresher@example.com."))

        passes("Sign out")
        assertNull(lastPostHeaders()["x-id-token"])
        assertNull(lastPostHeaders()["x-access-token"])
        // After sign-out there is no session, so the refresh fails with the SDK's general message
        // rather than one from the service.
        fails("Refresh the token", app.getString(R.string.toast_general_somethingWentWrong))
    }

    @Test
    fun eachAuthTriggerFailsAsTheServiceWouldAndStopsThePost() {
        account("known@example.com", "Secret#123")
        // This account is signed up but never confirmed, so the wrong code is checked against a
        // real pending sign-up.
        CognitoUserPool(app, "us-east-1_Sample", "sample-client").signUp("pending@example.com", "Secret#123", emptyMap())
        open()

        type("known@example.com", "Secret#123")
        fails("Sign up", "The sign-in service said no")
        type("known@example.com", "Wrong#123")
        fails("Sign in", "The sign-in service said no")
        type("pending@example.com", "Secret#123", "not-the-code")
        fails("Verify account", "Confirmation code entered is not correct.")
        type("nobody@example.com")
        fails("Resend the code", "User not found in the system.")
        // Reuses the unknown e-mail that is still in field 0.
        fails("Forgot password", "User not found in the system.")

        type("known@example.com")
        passes("Forgot password")
        type("known@example.com", "New#Secret2", "not-the-code")
        fails("Set a new password", "Confirmation code entered is not correct.")
    }

    @Test
    fun passwordlessLinkThroughTheReceiverConfirmsTheSignInAndOpensTheRedirectView() {
        open()
        val email = "link+user@example.com"
        type(email)
        passes("Email me a link")
        // The code is read from the pool's outbox and then put into the link by hand.
        val code = CognitoUserPool.lastCodeSentTo(email)!!

        fun follow(query: String) = host.launch(PactDeepLinkReceiver::class.java, Intent(Intent.ACTION_VIEW,
            Uri.parse("https://links.example.com/authenticate?email=$email$query&redirectViewUri=/flows/actions")))
        // Taken before any link is followed, so the checks below see only requests the receiver
        // makes.
        val before = host.backend.requests().size

        val noCode = follow("")
        // With no code, the receiver toasts and finishes.
        assertTrue(host.runUntil { noCode.isFinishing && ShadowToast.getTextOfLatestToast() == app.getString(R.string.toast_deeplink_code_errorMessage) })
        val wrongCode = follow("&code=000000x")
        assertTrue(host.runUntil { wrongCode.isFinishing && ShadowToast.getTextOfLatestToast() == app.getString(R.string.toast_deeplink_confirm_sign_in_failed) })
        // Neither bad link reached the backend.
        assertEquals(before, host.backend.requests().size)

        val second = follow("&code=$code")
        // The right code confirms the sign-in, and the receiver then fetches the current step of
        // the redirect view's flow.
        assertTrue(host.runUntil { second.isFinishing && host.backend.requests().drop(before).any { it.path.endsWith("/currentStep") } })
        // single also proves that the step was fetched exactly once.
        val fetched = host.backend.requests().drop(before).single { it.path.endsWith("/currentStep") }
        assertTrue(fetched.path.startsWith("/api/flows/actions/traversals/"))
        assertTrue(fetched.headers["x-id-token"]!!.startsWith("id.sample-client.$email."))
        assertTrue(shows("Sign-in triggers"))
    }

    private fun openClientStep() {
        open()
        type("someone@example.com")
        tap("Other triggers")
        assertTrue(shows("Client triggers"))
    }

    @Test
    fun toastMessageShowsItsTextBeforeThePostAndTheNoteAfterIt() {
        openClientStep()
        // the note is required: the tap toasts its rule's message and posts nothing, and the screen
        // takes the next tap once the note is given
        val posts = host.backend.requests().count { it.path.endsWith("processAction") }
        tap("Toast")
        assertTrue(host.runUntil { ShadowToast.showedToast("Enter the toast text") })
        assertEquals(posts, host.backend.requests().count { it.path.endsWith("processAction") })
        type("Posted, then toasted")
        tap("Toast")
        assertTrue(shows("The trigger ran"))
        // Both the trigger's fixed text and the typed note were toasted.
        assertTrue(ShadowToast.showedToast("Hello from a client trigger"))
        assertTrue(ShadowToast.showedToast("Posted, then toasted"))
    }

    @Test
    fun loadingAnimationShowsTheScreensLottieAndMessageWhileThePostRuns() {
        openClientStep()
        tap("Loading animation")
        assertTrue(shows("The trigger ran"))
        // The latest dialog is the loading overlay shown during the post; its views are read after
        // the next step appears.
        val overlay = ShadowDialog.getLatestDialog()
        val content = overlay.window!!.decorView
        assertTrue("Working on it" in RobolectricHost.texts(content))
        fun hasLottie(v: View): Boolean = v is LottieAnimationView || (v is ViewGroup && (0 until v.childCount).any { hasLottie(v.getChildAt(it)) })
        assertTrue(hasLottie(content))
        // The overlay is dismissed once the post is done.
        assertTrue(host.runUntil { !overlay.isShowing })
    }

    @Test
    fun wholeScreenLoadingIsGoneOnceTheNextStepShows() {
        openClientStep()
        tap("Whole-screen loading")
        assertTrue(shows("The trigger ran"))
        // past the 100 ms after which the loading view would come up
        host.runUntil(500) { false }
        // The texts on screen go into the failure message.
        assertTrue(texts().toString(), "The trigger ran" in texts() && "Loading the next step" !in texts())
    }

    @Test
    fun connectVehiclePutsTheSmartcarCodeIntoThePostedAction() {
        openClientStep()
        tap("Connect a vehicle")
        assertTrue(shows("The trigger ran"))
        // The payload is read from the action object in the body of the latest processAction post.
        val payload = host.backend.requests().last { it.path.endsWith("processAction") }.json().getAsJsonObject("action").getAsJsonObject("payload")
        assertEquals(payload.toString(), "connect", payload["purpose"].asString)
        assertTrue(payload.toString(), payload["com-smartcar-connect-authcode"].asString.isNotBlank())
    }

    @Test
    fun sdkExitStoresTheResultTellsTheHostAndLeavesTheSdk() {
        openClientStep()
        // The first controller is the host that open launched; it is kept before the tap so its
        // result can be read afterwards.
        val hostActivity = host.controllers.first().get() as HostActivity
        tap("Finish")
        assertTrue(host.runUntil { sdk.isFinishing && hostActivity.finished != null })
        assertEquals(true, hostActivity.finished)
        // Every activity other than the host is finishing, while the host itself stays open.
        assertTrue(host.controllers.map { it.get() }.filter { it !is HostActivity }.all { it.isFinishing })
        assertFalse(hostActivity.isFinishing)
        // The SDK's static getters also report the finish and its time.
        assertTrue(PactServerDrivenUI.getSDKFinishStatus(app))
        assertTrue(PactServerDrivenUI.getSDKFinishTime(app).isNotEmpty())
    }

    companion object {
        /**
         * Names the same pool id and client id that account() uses, so accounts created directly
         * in the pool are the ones the SDK signs into.
         */
        const val AMPLIFY_CONFIG = """{"UserAgent": "aws-amplify-cli/2.0", "Version": "1.0", "auth": {"plugins": {"awsCognitoAuthPlugin": {
            "CognitoUserPool": {"Default": {"PoolId": "us-east-1_Sample", "AppClientId": "sample-client", "Region": "us-east-1"}},
            "Auth": {"Default": {"authenticationFlowType": "CUSTOM_AUTH"}}}}}}"""
    }
}
