/*
 * Runs a one-photo-at-a-time capture flow over the shared PhotoStore list, keyed by the current
 * photo id. For each id it either previews a path already stored or asks for camera permission and
 * binds a CameraX back-camera preview. A capture is saved as a timestamped JPEG and compressed
 * with Luban, falling back to the original file if compression fails. The result is then shown
 * with confirm and retake buttons. Confirming records the path on the photo and in a preferences
 * DataStore, then moves to the next photo without a path, or closes when none is left. All styling
 * comes from the static companion style that launch2 sets before starting the activity.
 */
package com.ralratra.sdui.internal.ui.cam

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.lifecycleScope
import carbon.widget.ImageView
import carbon.widget.LinearLayout
import com.ralratra.sdui.R
import com.ralratra.sdui.databinding.PhotoCollectionTakeBinding
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.library.ComponentLibraryRegistry
import com.ralratra.sdui.internal.comps.model.ButtonCtaModel
import com.ralratra.sdui.internal.comps.model.HeaderModel
import com.ralratra.sdui.internal.comps.style.CameraViewStyle
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyStroke
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.clickWithTrigger
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.google.common.util.concurrent.ListenableFuture
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.properties.Delegates

class PtCoTkAct : AppCompatActivity() {
    private lateinit var binding: PhotoCollectionTakeBinding
    private var imageCapture: ImageCapture? = null
    /**
     * Holds the id of the photo being captured, compared against photo.id rather than used as a
     * list position. It starts from EXTRA_INDEX and is replaced by findNextPhotoIndex after each
     * confirm.
     */
    private var id by Delegates.notNull<Int>()
    private lateinit var outputDirectory: File
    private lateinit var identifierName: String
    /**
     * Stops a second permission grant from binding the camera again. onStop resets it, so the next
     * granted result after returning starts the camera anew.
     */
    private var cameraStarted = false

    companion object Launcher {
        const val EXTRA_INDEX = "INDEX"
        const val EXTRA_INPUT_IDENTIFIER_NAME = "INPUT_IDENTIFIER_NAME"
        const val DATE_FORMAT_PATTERN = "yyyy-MM-dd-HH-mm-ss-SSS"
        /**
         * Static and shared by every instance, so it holds the style from the most recent launch2
         * call. It stays null if the activity is started any other way, and every reader uses safe
         * calls for that case.
         */
        var style: CameraViewStyle? = null

        /**
         * The style is not put in the intent; it is handed over through the companion field above.
         */
        fun launch2(
            context: Context,
            index: Int,
            style: CameraViewStyle,
            identifierName: String
        ) {
            val intent = Intent(context, PtCoTkAct::class.java)
            intent.putExtra(EXTRA_INDEX, index)
            intent.putExtra(EXTRA_INPUT_IDENTIFIER_NAME, identifierName)
            this.style = style
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives id 0.
        this.id = intent.getIntExtra(EXTRA_INDEX, 0)
        // Kotlin's toString on a null extra yields the text "null", and this value later prefixes
        // the preference keys.
        this.identifierName = intent.getStringExtra(EXTRA_INPUT_IDENTIFIER_NAME).toString()
        // Lay the content out behind a transparent status bar
        val window: Window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decorView = window.getDecorView()
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.setStatusBarColor(Color.TRANSPARENT)

        binding = PhotoCollectionTakeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindClickListeners()
        // Either previews the stored photo for id or starts the permission and camera path; a
        // capture can only follow a later click, after outputDirectory is set below.
        showCurrentPhoto()
        binding.previewImageView.setScaleLevels(1f, 3f, 10f)
        binding.takePhotoImageView.setOnClickListener {
            onTakePhotoClick(it)
        }
        outputDirectory = getPhotoDirectory()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate, so the id and photo shown from the intent are replaced here by the
        // saved state.
        val photos =
            savedInstanceState.getSerializable("photos") as? ArrayList<VehicleConditionPhoto>
        // With no saved photos there is nothing to collect, so the screen closes without restoring.
        if(photos.isNullOrEmpty()) {
            finish()
            return
        }
        id = savedInstanceState.getInt("id")
        // Clears the shared store before refilling it, so the saved list replaces whatever the
        // store held instead of being merged into it.
        PhotoStore.photos.clear()
        PhotoStore.initPhotos(photos)
        // onSaveInstanceState always writes true here, so any restore that reaches this point
        // shows the restored id again.
        if ((savedInstanceState.getBoolean("reload"))) {
            showCurrentPhoto()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("id", id)
        // Saves the whole shared list so the store can be rebuilt by onRestoreInstanceState.
        outState.putSerializable("photos", PhotoStore.photos)
        outState.putBoolean("reload", true)
    }


    private fun bindClickListeners() {
        binding.iconBack.setOnClickListener { onCloseClick(it) }
        binding.iconDelete.setOnClickListener { onCancelClick(it) }
    }

    override fun onStop() {
        super.onStop()
        cameraStarted = false
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onTakePhotoClick(view: View) {
        // An empty store means there is nothing to capture for, so the screen closes instead of
        // taking a picture.
        if (PhotoStore.photos.isEmpty()) {
            finish()
            return
        }
        takePhoto()
    }


    private fun onRetakeClick(view: View) {
        requestCameraPermission()
    }

    private fun showCurrentPhoto() {
        if (PhotoStore.findById(id)?.path.isNullOrEmpty()) {
            requestCameraPermission()
        } else {
            displayPhoto(PhotoStore.findById(id)?.path)
        }
    }

    private fun requestCameraPermission() {
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA)
            .request { allGranted, grantedList, deniedList ->
                onPermissionResult(allGranted, grantedList, deniedList)
            }
    }

    private fun bindCamera(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // This runs inside the future's listener, so get() returns an already completed result.
        val cameraProvider = cameraProviderFuture.get()

        val preview = Preview.Builder().build()

        preview.setSurfaceProvider(binding.cameraView.surfaceProvider)
        imageCapture = ImageCapture.Builder()
            .build()

        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        try {
            // Unbinding first keeps repeated starts from stacking use cases on the lifecycle.
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                imageCapture
            )

        } catch (exc: Exception) {
            exc.printStackTrace()
            // Clearing the flag lets a later permission grant try to start the camera again.
            cameraStarted = false
            AppUtils.helpers.showToastResId(R.string.toast_general_somethingWentWrong)
        }
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so binding to the lifecycle happens on the main
        // thread.
        cameraProviderFuture.addListener({
            bindCamera(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePhoto() {
        // Does nothing until bindCamera has created the capture use case.
        val imageCapture = imageCapture ?: return

        // The file name follows DATE_FORMAT_PATTERN down to milliseconds, formatted with Locale.US
        // so the digits stay ASCII.
        val photoFile = File(
            outputDirectory,
            SimpleDateFormat(
                DATE_FORMAT_PATTERN,
                Locale.US
            ).format(System.currentTimeMillis()) + ".jpg"
        )

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {

                override fun onError(exc: ImageCaptureException) {
                    AppUtils.helpers.showToastResId(R.string.toast_general_somethingWentWrong)
                    // A failed capture shows a toast and closes the whole screen.
                    finish()

                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // The saved file is not shown directly; it goes through compression first.
                    compressPhoto(photoFile)
                }
            })
    }

    private fun compressPhoto(file: File) {
        // Both callbacks end in displayPhoto, so a compression failure still lets the user confirm
        // the uncompressed original.
        Luban.with(this)
            .load(file)
            .ignoreBy(100)
            .setTargetDir(getCompressDirPath())
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(compressedFile: File) {
                    displayPhoto(compressedFile.path)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    displayPhoto(file.path)
                }
            }).launch()

    }

    private fun getCompressDirPath() = run {
        // Uses the external "compress" folder when available, else the cache dir; the trailing
        // separator is kept on the returned path.
        val path = (getExternalFilesDir("compress") ?: cacheDir).absolutePath + File.separator
        // mkdirs is called every time and does nothing if the folder exists.
        File(path).mkdirs()
        path
    }

    private fun getPhotoDirectory(): File {
        // Uses a vehicleConditionPhotos folder under external Pictures, falling back to internal
        // filesDir when external storage is null or the folder could not be created.
        val mediaDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?.let {
                File(it, "vehicleConditionPhotos").apply { mkdirs() }
            }
        return if (mediaDir != null && mediaDir.exists())
            mediaDir else filesDir
    }

    // Looks for the next photo without a path after the current one, then wraps around from the start
    private fun findNextPhotoIndex(): Int? {
        val startPosition = PhotoStore.photos.size
        // Search example: four photos with paths at positions 0, 2 and 3, current at 2. The first
        // loop checks 2 and 3, both filled. The wrap-around then checks 0 to 2 and returns the id
        // at position 1.
        val startIndex = PhotoStore.photos.indexOfFirst { it.id == this.id }

        for (i in startIndex until startPosition) {

            val photo = PhotoStore.getPhoto(i)
            if (photo != null && photo.path.isNullOrEmpty()) {
                return photo.id
            }

        }
        // The wrap-around runs only when the current id is found in the list.
        if (startIndex >= 0) {
            for (i in 0..startIndex) {
                val photo = PhotoStore.getPhoto(i)
                if (photo != null && photo.path.isNullOrEmpty())
                    return photo.id
            }
        }
        return null
    }

    private fun onPermissionResult(
        allGranted: Boolean,
        grantedList: List<String>,
        deniedList: List<String>
    ) {
        // A denial only shows a toast; the current view stays as it is.
        if (allGranted) {
            if (!cameraStarted) {
                startCamera()
                cameraStarted = true
            }
            // Switches from the still preview to the live camera view and redraws the description
            // and guide for the current id.
            binding.previewViewContainer.setVisibility(View.GONE)
            binding.cameraViewContainer.setVisibility(View.VISIBLE)
            renderHeaderAndGuide()

        } else {
            AppUtils.helpers.showToastResId(R.string.toast_general_needPermission)
        }
    }


    private fun renderHeaderAndGuide() {
        // Cleared on every call, so redraws replace the header and guide instead of stacking them.
        binding.photoIndicationContainer.removeAllViews()
        val desc = PhotoStore.findById(id)?.desc

        // Photos without a desc get neither a header nor a guide image.
        if (desc != null) {


            val header = (ComponentLibraryRegistry.ComponentLoader.createComponentWithDefaults(
                "Header2"
            ) as HeaderModel).apply {
                applyStyles()
                // The launch style overrides the Header2 defaults only where it supplies a value.
                style.textStyle = PtCoTkAct.style?.titleTextStyle ?: style.textStyle
                style.padding = PtCoTkAct.style?.titleFrameStyle ?: style.padding
                style.text = desc
            }.buildView(this, false)

            binding.photoIndicationContainer.addView(header)

            val imageView = ImageView(this)
            // The guide image is looked up by the photo id; a missing entry loads an empty URL.
            val guideImageUrl =
                style?.vehiclePhotos?.get(id)?.guideImageUrl ?: ""
            // With no style the guide image gets a height of 0.
            val imageHeight = style?.guideImageHeight ?: 0
            this.withGlide()
                ?.load(guideImageUrl)
                ?.into(imageView)

            val layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageHeight.dpToPx())
            layoutParams.topMargin = 10.dpToPx()
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            binding.photoIndicationContainer.addView(imageView, layoutParams)
        }
    }

    private suspend fun runCameraIntro() {
        AppUtils.helpers.animateViews(
            this, listOf(
                binding.photoIndicationContainer,
                binding.actionsContainer
            ), 0, true, false
        )
        // Waits 250 ms after starting the first animation before asking for permission, which
        // switches back to the camera view.
        delay(250)
        requestCameraPermission()
        AppUtils.helpers.animateViewsIn(
            this,
            listOf(
                binding.photoIndicationContainer
            ), 0, true
        )
    }

    private fun displayPhoto(path: String?) {
        // Returns early on a destroyed activity, since this is also reached from Luban's
        // callbacks.
        if (AppUtils.helpers.isActivityDestroyed(this)) {
            return
        }
        // A missing path sends the user back to capture instead of showing a preview.
        if (path.isNullOrEmpty()) {
            requestCameraPermission()
            return
        }
        binding.previewViewContainer.setVisibility(View.VISIBLE)
        binding.cameraViewContainer.setVisibility(View.GONE)

        this.withGlide()
            ?.load(path)
            ?.into(binding.previewImageView)

        binding.actionsContainer.removeAllViews()

        // The current photo still counts here, because its path is only set on confirm. With three
        // photos and one done this gives 2, so the continue label is used; with only the current
        // one left it gives 1, so the plain confirm label is used.
        val remainingPhotos =
            PhotoStore.photos.count { it.path.isNullOrEmpty() }
        // The styled confirm text only replaces the continue label; the final confirm label always
        // comes from resources.
        val buttonText = if (remainingPhotos > 1) style?.confirmButton?.buttonText
            ?: AppUtils.helpers.getString(R.string.label_photoVehicleUpload_confirmAndContinueCTA) else
            AppUtils.helpers.getString(R.string.label_photoVehicleUpload_ConfirmCTA)

        val confirmButton = ComponentLibraryRegistry.ComponentLoader.createComponentWithDefaults(
            "PrimaryCta"
        ) as ButtonCtaModel
        confirmButton.updateEnabledState(true)
        confirmButton.applyStyles()
        confirmButton.style.title = buttonText
        val view = confirmButton.createView(this@PtCoTkAct)
        style?.confirmButton?.buttonTextStyle?.let { view.applyTextStyle(it) }
        style?.confirmButton?.buttonPaddingStyle?.let { view.applyPadding(it) }
        style?.confirmButton?.buttonStrokeStyle?.let { view.applyStroke(it) }
        view.clickWithTrigger(1000) {
            val photo = PhotoStore.findById(id)
            // Setting the path in memory before searching makes findNextPhotoIndex skip the photo
            // just confirmed.
            photo?.path = path
            lifecycleScope.launch {
                // The write runs on IO and is awaited before the next step. The key joins
                // identifierName and id, so identifierName "front" with id 3 gives "front3".
                async(Dispatchers.IO) {
                    PactPreferences(AppContextHolder.getMediaDataStore(this@PtCoTkAct))
                        .setString(
                            stringPreferencesKey(
                                identifierName +
                                        id
                            ), path
                        )
                }.await()
                val nextPhotoId = findNextPhotoIndex()
                // No photo without a path is left, so the flow ends.
                if (nextPhotoId == null) {
                    finish()
                    return@launch
                }
                id = nextPhotoId
                runCameraIntro()
            }
        }

        binding.actionsContainer.addView(view)

        val retakeButton = ComponentLibraryRegistry.ComponentLoader.createComponentWithDefaults(
            "TertiaryCta"
        ) as ButtonCtaModel
        retakeButton.updateEnabledState(true)
        retakeButton.applyStyles()
        retakeButton.style.title =
            style?.retakeButton?.buttonText
                ?: AppUtils.helpers.getString(R.string.label_photoVehicleUpload_RetakeCTA)
        val reTakeButton = retakeButton.createView(this@PtCoTkAct)
        style?.retakeButton?.buttonTextStyle?.let { reTakeButton.applyTextStyle(it) }
        style?.retakeButton?.buttonPaddingStyle?.let { reTakeButton.applyPadding(it) }
        style?.retakeButton?.buttonStrokeStyle?.let { reTakeButton.applyStroke(it) }

        // Retake only reopens the camera; the photo's path stays as it was until a new capture is
        // confirmed.
        reTakeButton.setOnClickListener { onRetakeClick(it) }
        binding.actionsContainer.addView(reTakeButton)

        renderHeaderAndGuide()
    }

}
