/*
 * Runs the audio flow screen and feeds its devices by hand. The recording view's output file is
 * written directly, and ShadowMediaPlayer reports every clip as two seconds and collects each
 * created player. The scanner's result handler receives a decoded-frame message, and permission
 * answers go through the application shadow plus a delivered activity result. Each test opens the
 * screen and acts through tap(), which waits out the click guard and drains the main looper. It
 * then checks the screen model's component values and the requests recorded by host.backend.
 */
package com.ralratra.sdui.media

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.gson.JsonArray
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.ralratra.sdui.R
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.comps.model.AudioRecordingModel
import com.ralratra.sdui.internal.comps.model.PermissionComponent
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.comps.view.PCScannerGroupView
import com.ralratra.sdui.internal.comps.view.PcAudioRecordingPreviewView
import com.ralratra.sdui.internal.comps.view.PcAudioRecordingUploadView
import com.ralratra.sdui.internal.ui.cvv.ToggleButton
import com.ralratra.sdui.internal.ui.pre.PreAct
import com.ralratra.sdui.internal.ui.pre.PreFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * The /flows/audio screen of the backend stand-in: a voice note recorder, a recording preview,
 * microphone and notifications permission toggles and a scanner group. The devices are fed the way Robolectric allows:
 * the microphone writes the recorder's output file, the media codec is ShadowMediaPlayer's media
 * info, the camera's decoded frame goes to the scanner's result handler, and the system answers a
 * permission request through the permission shadow and the activity's result.
 */
@RunWith(RobolectricTestRunner::class)
class AudioScannerPermissionTest {

    private val host = RobolectricHost()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds every MediaPlayer created during the test, in creation order; last() is the newest,
     * which the play, seek and release checks rely on.
     */
    private val players = ArrayList<ShadowMediaPlayer>()
    /**
     * The path is relative to the test run's working directory. These bytes are what the upload
     * and the download must match.
     */
    private val wav = File("stubs/backend/data/files/sample.wav").readBytes()

    @Before
    fun devices() {
        // The codec: every clip lasts two seconds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        // The listener is registered before any player is created, so none is missed.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    }

    @After
    fun stop() = host.stop()

    /**
     * Grants permissions on the application shadow, so later permission checks answer granted.
     */
    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** The system's answer to the last permission request: the grant or denial, then its result back through the activity. */
    private fun answer(activity: Activity, granted: Boolean) {
        // lastRequestedPermission holds what the activity asked for, and
        // nextStartedActivityForResult is the request intent whose result is delivered below.
        val request = shadowOf(activity).lastRequestedPermission
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        if (granted) grant(*request.requestedPermissions) else shadowOf(app).denyPermissions(*request.requestedPermissions)
        // Every requested permission gets the same answer; for example, two denied permissions
        // give [DENIED, DENIED].
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size) { result }))
        // Running the main looper here lets the result's callbacks update the component before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openAudioScreen(): PreAct {
        host.launch(HostActivity::class.java, Intent(app, HostActivity::class.java).putExtra(HostActivity.EXTRA_LANDING_URI, "/flows/audio"))
        // Waits until the screen activity is current and shows its text, so screen() can find the
        // fragment.
        assertTrue(host.runUntil { host.current is PreAct && "Voice note" in texts() })
        return host.current as PreAct
    }

    private fun texts() = RobolectricHost.texts(host.current.window.decorView)

    /**
     * The first PreFragment's view model holds the screen being shown. The cast throws if another
     * activity is current.
     */
    private fun screen(): ScreenModel =
        (host.current as PreAct).supportFragmentManager.fragments.filterIsInstance<PreFragment>().first().viewModel.getCurrentScreen()

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    private inline fun <reified T : View> views(root: View = host.current.window.decorView): List<T> = all(root).filterIsInstance<T>()

    /** A tap through the SDK's click guard, which drops taps closer than 200 ms to the previous. */
    private fun tap(view: View) {
        // 250 ms of real time is longer than the guard's 200 ms.
        Thread.sleep(250)
        shadowOf(Looper.getMainLooper()).idle() // what the UI thread ran before the touch
        // performClick returns false when the view has no click listener, so the test fails at
        // this point.
        assertTrue(view.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The cast throws if the named component holds no value.
     */
    private fun value(group: String, name: String) = (screen().findComponent(group, name) as ValueComponent<*>).value

    private fun ctaEnabled() = (screen().findComponent("Cta", "next") as Toggleable).isEnabled()

    /** The camera decoded [text] from a frame: the scanner's decoder hands it to the result handler. */
    private fun scanFrame(text: String) {
        val barcodeView = views<BarcodeView>().single()
        // resultHandler is private in BarcodeView, so it is read by reflection. The success
        // message is sent to it just as the decoder would send it.
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(barcodeView) as Handler
        val result = BarcodeResult(Result(text, null, null, BarcodeFormat.PDF_417), null)
        Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget()
    }

    @Test
    fun recordStopAndSendUploadsTheRecordingAsTheComponentsValue() {
        // Microphone and storage are granted up front, so tapping the recorder does not stop at a
        // permission request.
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openAudioScreen()
        val recorder = views<PcAudioRecordingUploadView>().single()
        val model = screen().findComponent("Voice", "recording") as AudioRecordingModel
        assertTrue("Tap to record a voice note" in texts())
        assertFalse("nothing recorded yet", ctaEnabled())

        // The first tap starts recording and sets the output path.
        tap(recorder)
        assertTrue(recorder.mAudioFilePath.isNotEmpty())
        File(recorder.mAudioFilePath).writeBytes(wav) // what the microphone recorded
        val icon = views<carbon.widget.ImageView>(recorder).single()
        // Tapping the icon stops the recording: the model then lists the file, and a player is set
        // up with it.
        tap(icon)

        assertEquals(listOf<Any>(recorder.mAudioFilePath), model.files)
        assertEquals(DataSource.toDataSource(recorder.mAudioFilePath), players.last().dataSource) // ready to play
        assertTrue("Cancel" in texts())
        // Holding a recording is what changes the CTA from disabled to enabled.
        assertTrue(ctaEnabled())

        // views() lists parents before their children, so this finds the outermost clickable view
        // whose text includes "Send".
        tap(views<View>().first { it.isClickable && "Send" in RobolectricHost.texts(it) })
        // Waits until the next screen's name contains "done", which happens only after the post is
        // answered.
        assertTrue(host.runUntil { "done" in screen().name })

        val uploads = host.backend.uploads()
        assertEquals(1, uploads.size)
        assertArrayEquals(wav, uploads.values.single())
        // Takes the dataField whose componentName is "recording" from the body of the last
        // processAction request.
        val posted = host.backend.requests().last { it.path.endsWith("/processAction") }.json().getAsJsonArray("dataFields")
            .map { it.asJsonObject }.single { it.getAsJsonObject("componentIdentifier").get("componentName").asString == "recording" }
        val value = posted.get("value") as JsonArray
        // The posted value is an array of file entries, and the first entry's name must equal the
        // key the backend stored the upload under.
        assertEquals(uploads.keys.single(), value[0].asJsonObject.get("name").asString)
    }

    @Test
    fun playPauseSeekAndCancelResetTheRecorder() {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openAudioScreen()
        val recorder = views<PcAudioRecordingUploadView>().single()
        val model = screen().findComponent("Voice", "recording") as AudioRecordingModel
        tap(recorder)
        File(recorder.mAudioFilePath).writeBytes(wav)
        val icon = views<carbon.widget.ImageView>(recorder).single()
        tap(icon)

        // Pausing the screen drops only the audio views' own progress ticks, not another view's post.
        var posted = false
        host.current.window.decorView.postDelayed({ posted = true }, 100)
        // The post is scheduled at 100 ms, so it must still run within the 200 ms idled after the
        // pause and resume.
        host.controllers.last().pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(posted)

        tap(icon) // play
        val player = players.last()
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        assertEquals(DataSource.toDataSource(recorder.mAudioFilePath), player.dataSource)
        tap(icon) // pause
        assertTrue(players.none { it.state == ShadowMediaPlayer.State.STARTED })
        // Every player but one has reached END, so only one player is still live.
        assertEquals("each new player releases the one before", 1, players.count { it.state != ShadowMediaPlayer.State.END })

        // Seeking to 5% of the two seconds, then playing on from there.
        val seekBar = views<android.widget.SeekBar>(recorder).single()
        // 100 ms is 5% of the 2000 ms clip, which is where one right-key step moves the seek bar.
        assertTrue(seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        shadowOf(Looper.getMainLooper()).idle()
        // The check is made on the newest player, which the seek bar drives.
        val seeked = players.last()
        assertEquals(100, seeked.currentPositionRaw)
        tap(icon)
        assertEquals(ShadowMediaPlayer.State.STARTED, seeked.state)
        // The check is >= because playing may already have moved the position past 100.
        assertTrue(seeked.currentPositionRaw >= 100)
        tap(icon)

        // Cancel clears the files and returns the recorder to its idle text, so the CTA becomes
        // disabled again.
        tap(views<carbon.widget.TextView>(recorder).first { it.text == "Cancel" })
        assertTrue(model.files.isEmpty())
        assertTrue("Tap to record a voice note" in texts())
        assertFalse(ctaEnabled())
    }

    @Test
    fun thePreviewDownloadsTheSignedUrlFromTheBackendAndPlaysIt() {
        // Only storage is granted, because the preview records nothing.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openAudioScreen()
        val preview = views<PcAudioRecordingPreviewView>().single()
        // A pause without a stop (a dialog over the screen) before the tap does not hold the download back.
        host.controllers.last().pause().resume()

        tap(views<carbon.widget.ImageView>(preview).single())

        // runUntil is needed because the download and the start of playback complete after the tap
        // returns.
        assertTrue(host.runUntil { players.any { it.state == ShadowMediaPlayer.State.STARTED } })
        assertTrue(host.backend.requests().any { it.method == "GET" && it.path == "/files/sample.wav" })
        // Maps the single player's data source back to a file in the audioRecordings external
        // directory. single() fails if no file or several files match.
        val downloaded = File(players.single().dataSource.let { ds ->
            app.getExternalFilesDir("audioRecordings")!!.listFiles()!!.single { DataSource.toDataSource(it.path) == ds }.path
        })
        assertArrayEquals(wav, downloaded.readBytes())
        // Position 0 of a 2000 ms clip is formatted as "0:00 / 0:02".
        assertTrue(texts().toString(), "0:00 / 0:02" in texts())

        // Played to the end and again: the first player is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        tap(views<carbon.widget.ImageView>(preview).single())
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
        // Every earlier player is in END, meaning it has been released.
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.dropLast(1).map { it.state })
    }

    @Test
    fun aScanFillsTheMappedFieldsFromTheBackendsDecode() {
        grant(Manifest.permission.CAMERA)
        openAudioScreen()
        // A pause without a stop (a dialog over the screen) gives the camera back on resume.
        host.controllers.last().pause().resume()
        assertNotNull(views<BarcodeView>().single().cameraInstance)

        // The frame holds three newline-separated key=value lines, which the decode answer maps to
        // the vin, make and model fields.
        scanFrame("vin=1HGCM82633A004352\nmake=Honda\nmodel=Accord")

        // Waits on make because the fields fill only after the decode request returns.
        assertTrue(host.runUntil { value("Scanner", "make") == "Honda" })
        val decode = host.backend.requests().single { it.path.endsWith("/decode") }
        // The traversal segment may be any text without "/"; the rest of the path names the
        // section, step, group and component.
        assertTrue(decode.path, decode.path.matches(Regex("/api/flows/audio/traversals/[^/]+/sections/audio/steps/record/componentGroups/Scanner/components/barcode/decode")))
        assertEquals("vin=1HGCM82633A004352\nmake=Honda\nmodel=Accord", decode.json().get("data").asString)
        assertEquals("1HGCM82633A004352", value("Scanner", "vin"))
        assertEquals("Accord", value("Scanner", "model"))
        // The value must also appear in a visible EditText, not only in the model.
        assertTrue(views<EditText>().any { it.isShown && it.text.toString() == "Honda" })
    }

    @Test
    fun aFailedDecodeToastsAndResumesScanning() {
        grant(Manifest.permission.CAMERA)
        openAudioScreen()

        scanFrame("not a registration")
        // Waits for both the decode request and the toast to appear.
        assertTrue(host.runUntil { host.backend.requests().any { it.path.endsWith("/decode") } && ShadowToast.getTextOfLatestToast() != null })
        assertEquals(app.getString(R.string.toast_general_somethingWentWrong), ShadowToast.getTextOfLatestToast())

        // After a second the scanner is armed again, and the next frame decodes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // This frame is separated by semicolons rather than newlines, and it still fills make.
        scanFrame("vin=JT2BF22K1W0123456;make=Toyota;model=Camry")
        assertTrue(host.runUntil { value("Scanner", "make") == "Toyota" })
    }

    @Test
    fun theToggleFollowsTheRealGrantAndTheBooleanRuleChecksIt() {
        grant(Manifest.permission.CAMERA)
        val activity = openAudioScreen()
        // Index 0 is the first ToggleButton in tree order, the microphone toggle.
        val toggle = views<ToggleButton>()[0]
        val microphone = screen().findComponent("Voice", "microphone") as PermissionComponent
        // Only the camera is granted, so the microphone's value starts as "false".
        assertEquals("false", microphone.value)

        // Denied: false, the toggle stays off and the Boolean rule fails it.
        tap(toggle)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)
        answer(activity, granted = false)
        assertEquals("false", microphone.value)
        assertFalse(toggle.isChecked())
        // validate returns the rule's message when it fails, and ValueComponent.OK when it passes.
        assertEquals("Allow the microphone", microphone.validate())

        // Back on the screen the toggle may ask again; granted: true, locked on, the rule passes.
        host.controllers.last().pause().resume()
        tap(toggle)
        answer(activity, granted = true)
        assertEquals("true", microphone.value)
        assertTrue(toggle.isChecked())
        // Once granted, the toggle is locked: checked and disabled.
        assertFalse(toggle.isEnabled)
        assertEquals(ValueComponent.OK, microphone.validate())

        // Revoked in the settings: returning to the screen re-checks.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // On resume the permission is read again, which sets the value back to "false" and unlocks
        // the toggle.
        host.controllers.last().pause().resume()
        assertEquals("false", microphone.value)
        assertTrue("unlocked to ask again", !toggle.isChecked() && toggle.isEnabled)
    }

    @Test
    fun aNotificationsToggleAsksForThemAndFollowsTheAnswer() {
        grant(Manifest.permission.CAMERA)
        // Notifications are reported off before the screen opens, so the component starts as
        // "false".
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        val activity = openAudioScreen()
        // Index 1 is the second toggle, the one for notifications.
        val toggle = views<ToggleButton>()[1]
        val component = screen().findComponent("Voice", "notifications") as PermissionComponent
        assertEquals("false", component.value)

        tap(toggle)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        // Notifications are switched on before the answer is delivered, so the state read after
        // the answer is "true".
        notifications.setNotificationsEnabled(true)
        answer(activity, granted = true)

        assertEquals("true", component.value)
        assertTrue(toggle.isChecked())
    }

    @Test
    fun aRotatedScreenShowsTheScannerGroupOnceAndStillScans() {
        grant(Manifest.permission.CAMERA)
        openAudioScreen()

        // recreate() destroys and rebuilds the activity, as a rotation does.
        host.controllers.last().recreate()
        assertTrue(host.runUntil { "Voice note" in texts() })

        val group = views<PCScannerGroupView>().single()
        // The rebuilt group has exactly one BarcodeView and three fields, so restoring the
        // activity added no copies.
        assertEquals(1, views<BarcodeView>(group).size)
        assertEquals(3, views<EditText>(group).size)
        scanFrame("vin=1HGCM82633A004352\nmake=Honda\nmodel=Accord")
        assertTrue(host.runUntil { value("Scanner", "model") == "Accord" })
    }
}
