/*
 * Shows a vehicle image with one round photo button per configured vehicle photo around it, and
 * keeps each button's thumbnail in step with the shared PhotoStore slot list. At start it reads
 * saved paths from the media DataStore into PhotoStore, while BitmapPipeline builds the background
 * image on the IO dispatcher. Tapping a button either opens a chooser popup or asks for camera
 * permission and starts PtCoTkAct. A picked gallery image is copied to a local file, compressed
 * with Luban, and written into the slot chosen by `sequence`. Every change goes through setPhotos,
 * which rebuilds the files list, the count and the whole layout.
 */
package com.ralratra.sdui.internal.comps.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import carbon.widget.LinearLayout
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.model.VehiclePhotoComponent
import com.ralratra.sdui.internal.comps.style.CameraViewStyle
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.applyLayoutParams
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.pxToDp
import com.ralratra.sdui.internal.ext.setTintColor
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.ui.cam.PhotoStore
import com.ralratra.sdui.internal.ui.cam.PtCoTkAct
import com.ralratra.sdui.internal.ui.cam.VehicleConditionPhoto
import com.ralratra.sdui.internal.ui.poc.bottompopup.PhotoChoicePopup
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.ralratra.sdui.internal.util.processor.image.BitmapPipeline
import com.permissionx.guolindev.PermissionX
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * A LinearLayout that is also its own LifecycleOwner, so lifecycleScope here follows
 * lifecycleRegistry rather than the host activity.
 */
@SuppressLint("ViewConstructor")
class PCVehicleConditionUploadView(context: Context, pcVehicleConditionUpload: VehiclePhotoComponent) : LinearLayout(context), StyledLifecycleView<CameraViewStyle> {

    override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    private val model = pcVehicleConditionUpload

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    private val conditionModel = pcVehicleConditionUpload
    private val buttons = pcVehicleConditionUpload.vehiclePhotos
    /**
     * Each style proportion falls back to a fixed default when the server style leaves it null.
     */
    private val widthRatio = pcVehicleConditionUpload.style.componentHeightProportion ?: 0.65f
    private val labelText = pcVehicleConditionUpload.style.backgroundVehicleUrl
    private val heightRatio = pcVehicleConditionUpload.style.backgroundVehicleHeightProportion ?: 0.65f
    private val photoRatio = pcVehicleConditionUpload.style.previewThumbnailProportion ?: 0.67f
    private val buttonRatio = pcVehicleConditionUpload.style.addPhotoButtonHeightProportion ?: 0.10f
    private val firstImageUrl = "${pcVehicleConditionUpload.style.addPhotoButtonUrl}"
    private val firstImageTint = pcVehicleConditionUpload.style.addPhotoButtonIconColor
    private val secondImageUrl = "${pcVehicleConditionUpload.style.addPhotoButtonAccessoryUrl}"
    private val secondImageTint = pcVehicleConditionUpload.style.addPhotoButtonIconAccessoryColor
    private val showLabel = pcVehicleConditionUpload.style.subtitleShowCount ?: true
    private val allowCameraDirect = pcVehicleConditionUpload.style.galleryPhotosAllowed ?: false
    private val buttonConfigs = pcVehicleConditionUpload.style.backgroundVehicleTransformations
    val mContext: Context = context

    /**
     * setPhotos replaces this with the list it is given, usually PhotoStore.photos itself, so both
     * names then point at one list.
     */
    private var photos = ArrayList<VehicleConditionPhoto>()

    // Get screen size
    private val screenSize = AppUtils.getDisplaySizePx(context)
    private val screenHeight = AppUtils.getStatusBarHeight(context)

    // Compute container width
    private val contentWidth = (screenSize.first - 32.dpToPx()).toFloat()
    /**
     * totalHeight is in dp, defaulting to 400, and is converted to px here; layoutButtons uses it
     * as the available height.
     */
    private val buttonSize = (pcVehicleConditionUpload.style.totalHeight?.toFloat() ?: 400f).dpToPx()
    /**
     * These three views are created once and reused; layoutButtons detaches and re-adds them on
     * every relayout.
     */
    private val buttonContainer = RelativeLayout(mContext)
    private val photoImage = AppCompatImageView(mContext)
    private val label = AppCompatTextView(mContext)


    init {
        clipChildren = false

        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = LayoutParams(contentWidth.toInt(), LayoutParams.WRAP_CONTENT)

        // The steps are ordered so that PhotoStore holds the loaded list before setPhotos reads
        // it. The coroutine is cancelled if lifecycleRegistry reaches DESTROYED first.
        lifecycleScope.launch {
            photos.clear()
            photos = loadPhotos()
            PhotoStore.initPhotos(photos)
            setPhotos(PhotoStore.photos)
        }

        // The bitmap is built off the main thread; a null result leaves the vehicle image empty.
        lifecycleScope.launch {
            val deferred = async(Dispatchers.IO) {
                BitmapPipeline(mContext, labelText, buttonConfigs).process()
            }
            deferred.await()?.let {
                photoImage.setImageBitmap(it)
            }
        }
    }

    /**
     * This default aspect (9 wide, 16 high) is shared by every instance, because it lives in the
     * companion and is mutable.
     */
    companion object {
        var ratioWidth = 9f
        var ratioHeight = 16f
    }

    /**
     * Luban writes its output into the app's external "compress" directory, or into cacheDir when
     * external storage is unavailable. mkdirs is repeated on each read and does nothing once the
     * directory exists.
     */
    private val path: String
        get() {
            val f = context.getExternalFilesDir("compress")
            val dirPath = (f?.absolutePath ?: context.cacheDir.absolutePath) + File.separator
            File(dirPath).mkdirs()
            return dirPath
        }


    override fun onDestroy(owner: LifecycleOwner) {
        dismissDialog()
        model.listener = null
    }

    /**
     * Re-reads PhotoStore on start, so slots filled while this view was stopped show up when it
     * restarts.
     */
    override fun onStart(owner: LifecycleOwner) {
        setPhotos(PhotoStore.photos)
    }

    override fun onStop(owner: LifecycleOwner) {
        dismissDialog()
    }

    private fun openImagePicker() {
        // 2 is the request code of the picked image. Request code 2 is shared with the batch
        // upload, so the component is marked active to take the result as its own.
        conditionModel.isActive = true
        (mContext as AppCompatActivity).startActivityForResult(pickImageChooserIntent, 2)
    }

    // Intent to open image picker
    private val pickImageChooserIntent: Intent
        get() {
            // ACTION_PICK on the external images collection, narrowed to image MIME types.
            val mAction = Intent.ACTION_PICK
            val mType = "image/*"
            val pickIntent = Intent(mAction, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickIntent.type = mType
            return pickIntent
        }

    private var dialog: PhotoChoicePopup? = null

    /**
     * notNull delegates throw if read before layoutButtonsNow assigns them; only addButton reads
     * them, and it runs after that assignment.
     */
    private var pickerWidth by Delegates.notNull<Int>()
    private var pickerHeight by Delegates.notNull<Int>()


    fun clearPhotos() {
        PhotoStore.photos.clear()
    }

    /**
     * createTempFile adds random digits after the timestamp prefix, so two calls in the same
     * second still get separate files. A null storageDir makes Java use the system temp directory.
     * Returns null when creation fails.
     */
    fun createImageFile(): File? {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        var imageFile: File? = null
        try {
            imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return imageFile
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    var sequence = 0
    /**
     * dismissDialog always nulls `dialog`, so a fresh popup is built on every call. `sequence` is
     * stored here because compressAndSave later reads it to pick the slot.
     */
    fun showPhotoChooser(sequence: Int) {
        dismissDialog()
        this.sequence = sequence
        if (dialog == null) showPermissionDialog(sequence)
        if (dialog?.isAdded == false) dialog?.show((mContext as AppCompatActivity).supportFragmentManager, "ChoosePhoto")
    }

    /**
     * Every photo goes into files, including empty slots; only non-empty paths are counted.
     * Example: 3 slots with one path gives index 1 and a label built from "1" and "3".
     */
    fun setPhotos(photos: ArrayList<VehicleConditionPhoto>) {

        this.photos = photos
        conditionModel.files.clear()
        var i = 0
        for (p: VehicleConditionPhoto in photos) {
            val path = p.path ?: ""
            conditionModel.files.add(p)
            if (path.isNotEmpty()) i++
        }

        conditionModel.index = i
        layoutButtons()
        label.text = AppUtils.getFormattedString(R.string.label_photoVehicleUpload_photosNumber, "$i", "${buttons.size}")

    }

    fun layoutButtons(ratioW: Float = ratioWidth, ratioH: Float = ratioHeight) {

        // Clearing first is required because setPhotos calls this again; re-adding the same
        // buttonContainer or label while it still has a parent would throw IllegalStateException.
        removeAllViews()
        buttonContainer.removeAllViews()

        var y = buttonSize
        val x = contentWidth

        // Fits a ratioW:ratioH box into contentWidth × buttonSize. Example: x=1000px, y=1200px,
        // 9:16 gives imageAspect 1.78, which exceeds 1.2. The box is therefore height-bound: 1200
        // high and 675 wide.
        val imageAspect: Float = ratioH / ratioW
        val availableAspect: Float = y / x

        val accessoryWidth: Float
        val accessoryHeight: Float
        if (imageAspect > availableAspect) {
            accessoryHeight = y
            accessoryWidth = y * ratioW / ratioH
        } else {
            accessoryWidth = x
            accessoryHeight = x * ratioH / ratioW
        }


        // Continuing the example with heightRatio 0.65 and buttonRatio 0.10: the image is 438.75
        // wide, plus 0.10×1200×2 = 240 of room for buttons. That gives 678.75, which is capped at
        // x=1000, so the container is 678px wide and 1200px high.
        val accessorySize = accessoryWidth * heightRatio
        val accessoryButtonSize = (accessorySize) + buttonRatio * accessoryHeight * 2
        val containerWidth: Float = if (accessoryButtonSize > x) x else accessoryButtonSize

        buttonContainer.layoutParams = LayoutParams(containerWidth.toInt(), accessoryHeight.toInt())

        // The vehicle image takes the same heightRatio of both box sides, centred, leaving a
        // margin around it for the buttons.
        val accLayoutParams = RelativeLayout.LayoutParams((accessoryWidth * heightRatio).toInt(), (accessoryHeight * heightRatio).toInt()).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        }
        buttonContainer.addView(photoImage, accLayoutParams)
        placeButtons(buttons)

        addView(buttonContainer)

        if (showLabel) {
            label.gravity = Gravity.CENTER
            addView(label)
        }
    }

    // Lays out the photo buttons once the container has been measured
    private fun placeButtons(buttons: List<CameraViewStyle.VehiclePhoto>) {
        // Posting defers placement until the container has been laid out; without it measuredWidth
        // and measuredHeight would still be zero.
        buttonContainer.post {
            layoutButtonsNow(buttons)
        }
    }

    // Places one button per configured vehicle photo
    private fun layoutButtonsNow(buttons: List<CameraViewStyle.VehiclePhoto>) {
        pickerWidth = buttonContainer.measuredWidth // Width of RelativeLayout where buttons are placed
        pickerHeight = buttonContainer.measuredHeight // Height of RelativeLayout where buttons are placed
        // Button size is a buttonRatio share of the container height, in dp. Example: 1200px ×
        // 0.10 = 120px, which is 40dp at density 3.
        val size = (pickerHeight * buttonRatio).toInt().pxToDp()
        buttons.forEachIndexed { index, b ->
            addButton(index, b.location, size)
        }
    }

    private fun addButton(index: Int, buttonLocation: CameraViewStyle.ButtonLocation, size: Int) {
        // Buttons whose index has no PhotoStore entry are not drawn, so a store shorter than
        // `buttons` hides the extra slots.
        if (PhotoStore.photos.size <= index) return
        val btnRootView = LayoutInflater.from(mContext).inflate(R.layout.vehicle_photo_button, buttonContainer, false) as RelativeLayout
        val button = btnRootView
        // The root is rotated by the slot angle, and the background and thumbnail are rotated back
        // by the same amount so they stay upright. The plus icon keeps its own rotation at 0, so
        // it turns with the root.
        button.rotation = buttonLocation.angle
        val sizeDp = size

        val sizeStr = "$sizeDp"
        var style = LayoutStyle(sizeStr, sizeStr)
        val bgView = button.findViewById<ImageView>(R.id.element_1)
        mContext.withGlide()?.load(firstImageUrl)?.placeholder(R.drawable.e_1)?.error(R.drawable.e_1)?.into(bgView)
        bgView.setTintColor(AppUtils.parseColorOrDefault(firstImageTint))

        var layoutParams = RelativeLayout.LayoutParams(sizeDp.dpToPx(), sizeDp.dpToPx()).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        }
        bgView.layoutParams = layoutParams
        bgView.rotation = -buttonLocation.angle
        val imageView = button.findViewById<CircleImageView>(R.id.vehicle_photo)

        // A thumbnail is loaded and shown only for a non-empty path; otherwise the photo view
        // keeps its layout visibility.
        val path = "${PhotoStore.photos[index].path}"
        if (path.isNotEmpty()) {
            mContext.withGlide()?.load(path)?.into(imageView)
            imageView.visibility = VISIBLE
            imageView.rotation = -buttonLocation.angle
        }

        // The thumbnail is photoRatio of the button square, centred inside the background ring.
        layoutParams = RelativeLayout.LayoutParams((sizeDp.dpToPx() * photoRatio).toInt(), (sizeDp.dpToPx() * photoRatio).toInt()).apply { addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE) }
        imageView.layoutParams = layoutParams

        val plus = button.findViewById<ImageView>(R.id.element_2)
        mContext.withGlide()?.load(secondImageUrl)?.placeholder(R.drawable.e_2)?.error(R.drawable.e_2)?.into(plus)
        plus.setTintColor(AppUtils.parseColorOrDefault(secondImageTint))
        plus.rotation = 0f

        // location.x and location.y are fractions of the free space, in dp, between the container
        // edge and the button. Example: a 226dp width, a 40dp button and x=0.5 give a left margin
        // of (226−40)×0.5 = 93dp.
        val bLeft = (buttonLocation.x * (pickerWidth.pxToDp() - sizeDp)).toInt()
        val bTop = (buttonLocation.y * (pickerHeight.pxToDp() - sizeDp)).toInt()

        style.leftMargin = bLeft.toString()
        style.topMargin = bTop.toString()

        button.applyLayoutParams(
            style,
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        )
        button.setOnClickListener { onPhotoButtonClick(index, it) }
        buttonContainer.addView(button)
    }

    private fun onPhotoButtonClick(index: Int, view: View) {
        // When galleryPhotosAllowed is true the user gets the camera-or-library popup; otherwise
        // the view asks for camera and storage permission and goes straight to the camera.
        if (allowCameraDirect) showPhotoChooser(index)
        else {
            PermissionX.init(mContext as AppCompatActivity)
                .permissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                .request { allGranted, grantedList, deniedList ->
                    onPermissionResult(index, allGranted, grantedList, deniedList)
                }
        }


    }

    /**
     * Only full approval opens the camera activity for this slot. Any denial shows a long toast
     * listing the denied permissions, using the application context.
     */
    private fun onPermissionResult(index: Int, allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (allGranted) {
            PtCoTkAct.launch2(mContext, index, conditionModel.style, conditionModel.buildRequest().identifierName)
        } else {
            Toast.makeText(AppContextHolder.context, "${AppUtils.getString(R.string.toast_general_deniedPermissions)}: $deniedList", Toast.LENGTH_LONG).show()
        }
    }

    private fun showPermissionDialog(index: Int) {
        dialog = PhotoChoicePopup().apply {
            listener = object : PhotoChoicePopup.PhotoChoiceListener {
                override fun onTakePhoto() {
                    PermissionX.init(mContext as AppCompatActivity)
                        .permissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .request { allGranted, grantedList, deniedList ->
                            onPermissionResult(index, allGranted, grantedList, deniedList)
                        }
                    // The popup is dismissed right after the request starts; the permission
                    // callback captured `index`, so it does not depend on the popup staying open.
                    dismissDialog()
                }

                override fun onUploadFromLibrary() {
                    PermissionX.init(mContext as AppCompatActivity)
                        .permissions("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted) {
                                openImagePicker()
                            } else {
                                Toast.makeText(AppContextHolder.context, "${AppUtils.getString(R.string.toast_general_deniedPermissions)}: $deniedList", Toast.LENGTH_LONG).show()
                            }
                        }
                    dismissDialog()
                }
            }

        }

    }

    /**
     * Each slot's preference key is the request identifierName followed by the slot index. A
     * stored path is kept only if AppUtils.isNonEmptyFile accepts it; otherwise the slot starts
     * empty.
     */
    private suspend fun loadPhotos(): ArrayList<VehicleConditionPhoto> {
        val photos = arrayListOf<VehicleConditionPhoto>()
        val pactPreferences = PactPreferences(AppContextHolder.getMediaDataStore(mContext))
        buttons.forEachIndexed { i, btn ->
            val key = stringPreferencesKey("${model.buildRequest().identifierName}$i")
            val path = pactPreferences.observeString(key).first()
            val path1 = if (AppUtils.isNonEmptyFile(path)) path else ""
            photos.add(VehicleConditionPhoto(i, btn.title, path1))
        }

        return photos
    }


    /**
     * Stops without any change to PhotoStore when the Uri is null or cannot be copied to a file.
     */
    fun setPhotosFromUri(uri: Uri?) {
        if (uri == null) return
        val filePath: String = getPathFromUri(mContext, uri) ?: ""
        if (filePath.isEmpty()) return

        compressAndSave(File(filePath))
    }

    /**
     * Returns the path of a local copy of the content rather than the source's own path. It
     * returns null when the Uri has no authority, the stream cannot be opened, or copying fails.
     */
    fun getPathFromUri(context: Context, uri: Uri): String? {
        var filePath: String? = null
        if (uri.authority != null) {
            try {
                context.contentResolver.openInputStream(uri)?.use { inputStream -> filePath = copyStreamToFile(inputStream)?.path }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return filePath
    }

    fun copyStreamToFile(inputStream: InputStream?): File? {
        if (inputStream == null) return null
        lateinit var file: File
        // Copies in 8 KiB chunks until read returns -1, then flushes before the stream is closed.
        val buffer = ByteArray(8 * 1024)
        file = createImageFile() ?: return null
        FileOutputStream(file).use { outputStream ->
            var read: Int
            while (inputStream.read(buffer).also { read = it } != -1) {
                outputStream.write(buffer, 0, read)
            }
            outputStream.flush()
        }
        return file
    }

    fun compressAndSave(file: File) {
        // Luban leaves files under its ignoreBy size (100) uncompressed. Results land in `path`.
        Luban.with(mContext).load(file).ignoreBy(100).setTargetDir(path).setCompressListener(object : OnCompressListener {
            override fun onStart() {}
            override fun onSuccess(compressedFile: File) {
                // The slot is looked up by `sequence` when the callback runs, not when compression
                // starts.
                val picture = PhotoStore.findById(sequence)
                picture?.path = compressedFile.path
                setPhotos(PhotoStore.photos)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                // On failure the uncompressed copy is stored, so the slot still gets a photo.
                val picture = PhotoStore.findById(sequence)
                picture?.path = file.path
                setPhotos(PhotoStore.photos)
            }
        }).launch()
    }


    /**
     * Only the count label takes this style: subtitleTextStyle for its text and subtitleFrameStyle
     * for its padding.
     */
    override fun applyStyle(pactComponentStyle: CameraViewStyle) {

        pactComponentStyle.apply {
            label.applyTextStyle(subtitleTextStyle)
            label.applyPadding(subtitleFrameStyle)
        }
    }
}
