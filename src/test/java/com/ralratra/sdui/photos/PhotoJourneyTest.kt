/*
 * Robolectric tests that drive the photo steps of a server-driven journey end to end and check
 * what reaches the backend. Pictures enter through a faked camera app, the gallery, or the
 * PtCoTkAct camera screen. The tests then check the files each grid holds, the PUT uploads and
 * processAction posts recorded by host.backend, and the order in which they arrive. Intents the
 * SDK sends outside the app are collected in host.external, and a test answers them through
 * shadowOf(act).receiveResult. Most effects arrive asynchronously on the main looper, so every
 * wait polls with host.runUntil, and @After stops the host after each test.
 */
package com.ralratra.sdui.photos

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.ralratra.sdui.R
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.comps.view.preview.PCImgPreAct
import com.ralratra.sdui.internal.comps.view.ptup.PCPhotoBatchPreviewView
import com.ralratra.sdui.internal.comps.view.ptup.PCPhotoBatchUploadView
import com.ralratra.sdui.internal.comps.view.ptup.PhotoBatchAdapter
import com.ralratra.sdui.internal.comps.view.PCVehicleConditionUploadView
import com.ralratra.sdui.internal.ui.cam.PhotoStore
import com.ralratra.sdui.internal.ui.cam.PtCoTkAct
import com.ralratra.sdui.internal.ui.cvv.CountTextView
import com.ralratra.sdui.internal.ui.pre.PreAct
import org.robolectric.shadows.ShadowToast
import stubs.backend.SampleBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.Random
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoJourneyTest {

    /**
     * Owns the launched activity controllers, the backend and the captured external intents; each
     * test gets a new one.
     */
    private val host = RobolectricHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = host.stop()

    /** A real JPEG, as a camera app or the gallery hands over: small ones, or a large noisy camera photo. */
    private fun jpeg(shade: Int, width: Int = 16, height: Int = 12): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val noise = Random(shade.toLong())
        // Wider images get random colours from a generator seeded by shade, so a shade always
        // gives the same bytes and the noise resists JPEG compression: 1600x1200 at shade 40 comes
        // out over 100 KB. Small images get a grey of level shade with x*8 added to the blue byte,
        // e.g. shade 20 at x = 3 gives 0x141414 + 24 = 0x14142C.
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, if (width > 16) noise.nextInt(0xFFFFFF) else shade * 0x010101 + x * 8)
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /**
     * Defaults to the activity currently on top.
     */
    private fun texts(act: Activity = host.current) = RobolectricHost.texts(act.window.decorView)

    /** Lets the SDK's short UI delays (error view, camera intro) pass on the main looper's clock. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** The journey's first step: sample photos in a preview grid above the grid of the user's photos. */
    private fun openBatch(): PreAct {
        // Grants these permissions in the shadow application before launch, so permission checks
        // made during the journey find them granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        host.launch(HostActivity::class.java, Intent(app, HostActivity::class.java).putExtra(HostActivity.EXTRA_LANDING_URI, "/flows/photos"))
        // "Upload the photos" is the label tapped later to submit the batch step, so its presence
        // means that step is drawn.
        assertTrue(host.runUntil { host.current is PreAct && "Upload the photos" in texts() })
        return host.current as PreAct
    }

    private fun tapOn(act: Activity, title: String, next: String) {
        clickText(act.window.decorView, title)
        // Watches only act's own view tree, even if another activity is now on top; on timeout,
        // the message lists the texts of the current screen.
        assertTrue("$next after $title: ${texts()}", host.runUntil { next in RobolectricHost.texts(act.window.decorView) })
    }

    /**
     * PCPhotoBatchPreviewView is also a PCPhotoBatchUploadView, so the preview grid is excluded;
     * single throws unless exactly one user grid remains.
     */
    private fun batchGrid(act: PreAct) = all(act.window.decorView).filterIsInstance<PCPhotoBatchUploadView>().single { it !is PCPhotoBatchPreviewView }

    /**
     * The ?. chain yields null for posts without a stepIdentifier, so those never match.
     */
    private fun posted(step: String) = host.backend.requests()
        .filter { it.path.endsWith("/processAction") && it.json().getAsJsonObject("stepIdentifier")?.get("stepName")?.asString == step }

    /**
     * Uploads of photo bytes to signed URLs are the only PUTs the tests look for.
     */
    private fun puts() = host.backend.requests().filter { it.method == "PUT" }

    /** The gallery hands back a picture of its own through a content URI. */
    private fun pickFromGallery(act: PreAct, id: Int): ByteArray {
        batchGrid(act).iconAndTextCtaView.performClick()
        // The chooser dialog's buttons exist only once its view is created.
        host.runUntil { act.supportFragmentManager.findFragmentByTag("ChoosePhoto")?.view != null }
        clickText(chooser(act).requireView(), "Upload from library")
        assertTrue(host.runUntil { host.external.isNotEmpty() })
        // Removing the consumed intent means the next wait on host.external sees only new ones.
        val pick = host.external.removeAt(0)
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picked = Uri.parse("content://media/external/images/media/$id")
        // Small image, so e.g. id 7 gives a shade of 140, and each id gives different bytes.
        val bytes = jpeg(id * 20)
        // Opening the picked URI through the content resolver then yields exactly these bytes.
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(bytes))
        // Counted before the result is delivered, so the wait below proves exactly one file was
        // added.
        val before = batchGrid(act).batchUploadModel!!.existingFiles.size
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        assertTrue(host.runUntil { batchGrid(act).batchUploadModel!!.existingFiles.size == before + 1 })
        return bytes
    }

    private inline fun <reified T : View> find(root: View): T? = all(root).filterIsInstance<T>().firstOrNull()

    /**
     * Pre-order depth-first walk: a parent comes before its children, so first() picks the
     * outermost match.
     */
    private fun all(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { all(root.getChildAt(it)) } else emptyList()

    /**
     * Throws NoSuchElementException if no clickable view carries the text.
     */
    private fun clickText(root: View, text: String) =
        all(root).first { it.hasOnClickListeners() && text in RobolectricHost.texts(it) }.performClick()

    private fun chooser(act: PreAct) = act.supportFragmentManager.findFragmentByTag("ChoosePhoto") as DialogFragment

    private fun holder(grid: PCPhotoBatchUploadView, position: Int): PhotoBatchAdapter.PhotoViewHolder {
        // RecyclerView binds holders on a later layout pass, so the wait is needed before the
        // lookup.
        host.runUntil { grid.mImagesListView.findViewHolderForAdapterPosition(position) != null }
        return grid.mImagesListView.findViewHolderForAdapterPosition(position) as PhotoBatchAdapter.PhotoViewHolder
    }

    @Test
    fun batchPhotosComeFromTheCameraAppAndTheGalleryAndAreDeletedPreviewedAndKept() {
        val pm = shadowOf(app.packageManager)
        // Gives the package manager an activity that resolves ACTION_IMAGE_CAPTURE, so the capture
        // intent has a handler.
        pm.addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "com.example.camera.Capture" }
        })
        val act = openBatch()
        val grid = batchGrid(act)

        // Camera app: the SDK asks it to write into a file of its own through PactSDKFileProvider
        grid.iconAndTextCtaView.performClick()
        host.runUntil { act.supportFragmentManager.findFragmentByTag("ChoosePhoto")?.view != null }
        clickText(chooser(act).requireView(), "Take photo")
        assertTrue(host.runUntil { host.external.isNotEmpty() })
        val capture = host.external.removeAt(0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The URI the SDK expects the camera app to fill.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.ralratra.sdui.pactsdk.fileprovider", output.authority)
        // the camera app writes the file the URI names (pact_sdk_pictures = the app's external Pictures)
        assertEquals("pact_sdk_pictures", output.pathSegments[0])
        // Writing here plays the camera app's part, and the path agrees with the URI's
        // pact_sdk_pictures segment.
        val taken = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!)
        taken.writeBytes(jpeg(40, 1600, 1200))
        assertTrue(taken.length() > 100 * 1024)
        // A capture result carries no data; the picture exists only in the file the SDK named.
        shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null)
        assertTrue(host.runUntil { grid.batchUploadModel!!.existingFiles.size == 1 })
        // over 100 KB, so Luban compressed it into the SDK's compress folder
        val compressed = File(grid.batchUploadModel!!.existingFiles.single())
        assertEquals(app.getExternalFilesDir("compress"), compressed.parentFile)
        // Non-empty and strictly smaller than the original.
        assertTrue(compressed.length() in 1 until taken.length())

        // Gallery
        val picked = pickFromGallery(act, 7)
        // Entries keep their order of arrival: the camera photo first, then the gallery pick.
        val (first, second) = grid.batchUploadModel!!.existingFiles
        // The gallery picture is stored byte for byte, with no compression.
        assertTrue(File(second).readBytes().contentEquals(picked))

        // Delete the first; the second remains, and a tap opens it full screen
        holder(grid, 0).deleteView.performClick()
        assertTrue(host.runUntil { grid.batchUploadModel!!.existingFiles == listOf(second) })
        // Deleting removes the file from disk as well as from the model.
        assertTrue(!File(first).exists())
        holder(grid, 0).imageView.performClick()
        assertTrue(host.runUntil { host.current is PCImgPreAct })
        // Only the remaining photo goes to the full-screen preview.
        assertEquals(listOf(second), (host.current as PCImgPreAct).imageList)

        // A restart of the screen shows the kept photo again
        val controller = host.controllers.first { it.get() === act }
        controller.recreate()
        val again = controller.get() as PreAct
        // The model can be null until the recreated screen has restored it, hence the ?. and the
        // wait.
        assertTrue(host.runUntil { batchGrid(again).batchUploadModel?.existingFiles == listOf(second) })
        assertEquals(second, batchGrid(again).mImagesList[0])

        // A new journey (a new traversal) starts without them
        val fresh = openBatch()
        // The condition never holds, so this simply lets the longest wait pass for any late work.
        host.runUntil(1_000) { false }
        assertTrue(File(second).exists())
        // The old photo stays on disk, yet all three slots of the new grid are empty strings.
        assertEquals(listOf("", "", ""), batchGrid(fresh).mImagesList)
    }

    @Test
    fun thePreviewGridShowsTheSignedUrlsAndOpensThemFullScreen() {
        val act = openBatch()
        val preview = find<PCPhotoBatchPreviewView>(act.window.decorView)!!
        assertEquals(2, preview.mImagesList.size)
        // The two signed URLs are the backend's sample file with signatures 1 and 2.
        assertTrue(preview.mImagesList.toString(), preview.mImagesList == listOf(1, 2).map { host.backend.url() + "/files/sample.png?signature=$it" })
        assertEquals(View.GONE, holder(preview, 0).deleteView.visibility)
        // The preview grid has no delete buttons and no counter view.
        assertTrue(all(preview).none { it is CountTextView })

        holder(preview, 1).imageView.performClick()
        assertTrue(host.runUntil { host.current is PCImgPreAct })
        assertEquals(preview.mImagesList, (host.current as PCImgPreAct).imageList)
        // Tapping the second image opens the full-screen list at index 1.
        assertEquals(1, host.current.intent.getIntExtra(PCImgPreAct.EXTRA_CURRENT_ITEM_POS, -1))
    }

    @Test
    fun submitUploadsThePhotosLeftToTheirSignedUrlsBeforeTheStepIsPosted() {
        val act = openBatch()
        pickFromGallery(act, 1)
        val kept = pickFromGallery(act, 2)
        holder(batchGrid(act), 0).deleteView.performClick()
        // Two photos were picked and the first was deleted, so one remains.
        assertTrue(host.runUntil { batchGrid(act).batchUploadModel!!.existingFiles.size == 1 })

        tapOn(act, "Upload the photos", "Vehicle photos")

        val configs = host.backend.requests().single { it.path.endsWith("/components/photos/uploadConfigs") }
        assertTrue(configs.path, configs.path.contains("/sections/photos/steps/batch/componentGroups/Photos/"))
        // The number of upload URLs asked for is the number of photos left, not the number picked.
        assertEquals("1", configs.query["numUrls"])
        val put = puts().single()
        // The one PUT carries the bytes of the photo that was kept.
        assertTrue(host.backend.uploads().values.single().contentEquals(kept))
        val field = posted("batch").single().json().getAsJsonArray("dataFields")
            .map { it.asJsonObject }.single { it.getAsJsonObject("componentIdentifier").get("componentName").asString == "photos" }
        val record = field.getAsJsonArray("value").single().asJsonObject
        assertEquals("S3", record.get("service").asString)
        // The recorded URL is the signed URL that received the PUT.
        assertEquals(host.backend.url() + put.path, record.get("url").asString)
        // Comparing positions in the request log proves the upload finished before the step was
        // posted.
        assertTrue(requestIndex(put) < requestIndex(posted("batch").single()))
    }

    /** Taps the camera screen's shutter once CameraX is up; the capture is the new file in the screen's photo folder. */
    private fun shutter(camera: PtCoTkAct): File {
        val folder = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "vehicleConditionPhotos")
        // Files present before the tap, so the new capture can be told apart.
        val before = folder.listFiles().orEmpty().toSet()
        // the screen binds the camera on the main thread when CameraX is up; a listener added after its own runs after it
        var up = false
        ProcessCameraProvider.getInstance(camera).addListener({ up = true }, ContextCompat.getMainExecutor(camera))
        // The flag is set and read only on the main thread, inside the looper that runUntil
        // drives.
        assertTrue(host.runUntil { up })
        camera.findViewById<View>(R.id.takePhotoImageView).performClick()
        assertTrue(host.runUntil { folder.listFiles().orEmpty().size > before.size })
        // Exactly one new file is expected; single throws otherwise.
        return folder.listFiles()!!.single { it !in before }
    }

    /**
     * Position in the backend's request log; the tests use it only to order two requests.
     */
    private fun requestIndex(r: SampleBackend.Request) = host.backend.requests().indexOf(r)

    @Test
    fun aRefusedPutStopsTheStepAndTheRetrySendsOnlyThePhotoNotYetUploaded() {
        val act = openBatch()
        val first = pickFromGallery(act, 3)
        val second = pickFromGallery(act, 4)
        // the stand-in names its signed URLs upload-<n> from the counter that named the traversal
        val traversal = host.backend.requests().firstNotNullOf { Regex("/traversals/traversal-(\\d+)/").find(it.path) }.groupValues[1].toInt()
        host.backend.fail("/uploads/upload-${traversal + 2}", 503, "StorageUnavailable", "Try again later")

        clickText(act.window.decorView, "Upload the photos")
        // The toast reports the partial success.
        assertTrue(host.runUntil { ShadowToast.getTextOfLatestToast() == "1 of 2 photos has been uploaded." })
        assertEquals(2, puts().size)
        // Both PUTs were tried, the step was not posted, and only the first photo was stored.
        assertTrue(posted("batch").isEmpty())
        assertTrue(host.backend.uploads().values.single().contentEquals(first))

        // Lets the delayed error view appear, so that it shows a Retry button.
        later()
        tapOn(act, "Retry", "Vehicle photos")
        // The retry adds one PUT only, for the photo that failed.
        assertEquals(3, puts().size)
        assertTrue(host.backend.uploads().values.last().contentEquals(second))
        val value = posted("batch").single().json().getAsJsonArray("dataFields")[0].asJsonObject.getAsJsonArray("value")
        // The posted URLs name every stored upload in order, so both photos reach the step.
        assertEquals(host.backend.uploads().keys.map { host.backend.url() + "/uploads/" + it }, value.map { it.asJsonObject.get("url").asString })
    }

    @Test
    fun vehicleSlotsAreFilledOneByOneOnTheCameraScreenAndUploaded() {
        val act = openBatch()
        tapOn(act, "Upload the photos", "Vehicle photos")
        val vehicle = find<PCVehicleConditionUploadView>(act.window.decorView)!!
        // A lambda, so each call walks the current views afresh.
        val slots = { all(vehicle).filter { it.hasOnClickListeners() } }
        // At least three clickable slots must exist before one is tapped.
        assertTrue(host.runUntil { slots().size >= 3 })
        val screenBelow = host.controllers.first { it.get() === act }

        // The left side first: after it, the camera screen moves to the next empty slot, then wraps
        slots()[1].performClick()
        assertTrue(host.runUntil { host.current is PtCoTkAct })
        // The PreAct under the camera is moved through pause and stop by hand to match a covered
        // screen, and is restarted once the camera closes.
        screenBelow.pause().stop()
        val camera = host.current as PtCoTkAct
        val shots = ArrayList<File>()
        fun button(text: String) = all(camera.window.decorView).firstOrNull { it.hasOnClickListeners() && text in RobolectricHost.texts(it) }
        // the camera carries no confirm or retake button of a photo kept or replaced before
        val cameraView = camera.findViewById<View>(R.id.cameraView)
        // True if any confirm or retake button is visible.
        fun actionsShown() = listOf("Confirm and continue", "Confirm", "Retake").any { button(it)?.isShown == true }
        // the shutter sits at the bottom centre of the camera, clear of the tool bar's close icon
        assertTrue(host.runUntil { cameraView.isShown })
        val (shutterAt, closeAt) = listOf(R.id.takePhotoImageView, R.id.iconBack).map { id -> Rect().also { camera.findViewById<View>(id).getGlobalVisibleRect(it) } }
        assertFalse(Rect.intersects(shutterAt, closeAt))
        assertEquals(cameraView.width / 2, shutterAt.centerX())
        // Centred horizontally and lower than the middle of the camera view.
        assertTrue(shutterAt.bottom > cameraView.height / 2)
        // Slots are visited Left side, Rear, then Front after wrapping; on the last slot the
        // button reads "Confirm".
        for ((title, confirm) in listOf("Left side" to "Confirm and continue", "Rear" to "Confirm and continue", "Front" to "Confirm")) {
            assertTrue(host.runUntil { title in RobolectricHost.texts(camera.window.decorView) && cameraView.isShown })
            assertFalse(actionsShown())
            val shown = button(confirm)
            // This first capture is thrown away by Retake, so every slot also covers a retake.
            shutter(camera)
            // Checking identity, not just presence, waits for a newly built confirm button rather
            // than the one shown before the shot.
            assertTrue(host.runUntil { button("Retake") != null && button(confirm) !== shown })
            button("Retake")!!.performClick()
            assertTrue(host.runUntil { cameraView.isShown })
            assertFalse(actionsShown())
            val first = button(confirm)
            shots.add(shutter(camera))
            assertTrue(host.runUntil { button(confirm).let { it != null && it !== first } })
            button(confirm)!!.performClick()
            later()
            // The final Confirm closes the camera; before it, the store gains one non-empty path
            // per kept shot.
            if (confirm == "Confirm") assertTrue(host.runUntil { camera.isFinishing })
            else assertTrue(host.runUntil { PhotoStore.photos.count { !it.path.isNullOrEmpty() } == shots.size })
        }
        screenBelow.restart().resume()
        assertTrue(host.runUntil { "Photo 3 of 3" in texts(act) })
        // The store is in the order Front, Left side, Rear, while the shots were taken Left side,
        // Rear, Front.
        assertEquals(listOf(shots[2], shots[0], shots[1]).map { it.path }, PhotoStore.photos.map { it.path })

        // This flow's vehicle photos go to UploadCare (the stand-in keeps each file under files/uploadcare/<id>)
        tapOn(act, "Upload the vehicle photos", "All photos are in")
        // No PUTs are made, since these photos don't go to signed URLs.
        assertTrue(puts().isEmpty())
        val value = posted("vehicle").single().json().getAsJsonArray("dataFields")[0].asJsonObject.getAsJsonArray("value").map { it.asJsonObject }
        assertEquals(listOf("UploadCare", "UploadCare", "UploadCare"), value.map { it.get("service").asString })
        // Each uploaded id's folder holds a single file named after a shot; the sets make the
        // check independent of order.
        assertEquals(shots.map { it.name }.toSet(), value.map { File(app.filesDir, "uploadcare/" + it.get("id").asString).list()!!.single() }.toSet())
    }

    @Test
    fun fewerVehiclePhotosThanSlotsUploadJustThose() {
        val act = openBatch()
        tapOn(act, "Upload the photos", "Vehicle photos")
        val vehicle = find<PCVehicleConditionUploadView>(act.window.decorView)!!
        assertTrue(host.runUntil { all(vehicle).count { it.hasOnClickListeners() } >= 3 })
        val screenBelow = host.controllers.first { it.get() === act }

        // Front and left side are taken; the camera screen is closed at the rear
        all(vehicle).first { it.hasOnClickListeners() }.performClick()
        assertTrue(host.runUntil { host.current is PtCoTkAct })
        screenBelow.pause().stop()
        val camera = host.current as PtCoTkAct
        fun confirm() = all(camera.window.decorView).firstOrNull { it.hasOnClickListeners() && "Confirm and continue" in RobolectricHost.texts(it) }
        // Two shots, kept in capture order, are confirmed without a retake.
        val shots = listOf("Front", "Left side").map { title ->
            assertTrue(host.runUntil { title in RobolectricHost.texts(camera.window.decorView) })
            val shown = confirm()
            val shot = shutter(camera)
            assertTrue(host.runUntil { confirm().let { it != null && it !== shown } })
            confirm()!!.performClick()
            later()
            shot
        }
        assertTrue(host.runUntil { "Rear" in RobolectricHost.texts(camera.window.decorView) })
        // Closing at the Rear slot leaves it empty.
        camera.findViewById<View>(R.id.iconBack).performClick()
        screenBelow.restart().resume()
        assertTrue(host.runUntil { "Photo 2 of 3" in texts(act) })

        tapOn(act, "Upload the vehicle photos", "All photos are in")
        val configs = host.backend.requests().single { it.path.endsWith("/components/vehicle/uploadConfigs") }
        // Two URLs are asked for, one per photo taken, not one per slot.
        assertEquals("2", configs.query["numUrls"])
        val value = posted("vehicle").single().json().getAsJsonArray("dataFields")[0].asJsonObject.getAsJsonArray("value").map { it.asJsonObject }
        assertEquals(shots.map { it.name }.toSet(), value.map { File(app.filesDir, "uploadcare/" + it.get("id").asString).list()!!.single() }.toSet())
    }
}
