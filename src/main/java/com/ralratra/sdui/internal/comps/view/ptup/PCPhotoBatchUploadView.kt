/*
 * Shows a batch photo-upload component as a vertical layout: a grid of photo slots, and optionally
 * a bottom bar with an add button and a remaining counter. Photos come from the camera (request
 * code 1) or the gallery (request code 2), both started on the host activity. Results come back
 * through refreshFromUri or refreshFromPath, then compress, then addImagePath, which updates
 * mImagesList, the model's index and files, and the adapter. The paths are saved as one "|"-joined
 * string in a DataStore under the request's identifierName and reloaded at construction. The
 * context must be an AppCompatActivity and, for transitions and destroy, a PreAct, since it is
 * cast to both.
 */
package com.ralratra.sdui.internal.comps.view.ptup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.transition.Transition
import android.transition.TransitionManager
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.content.FileProvider
import androidx.core.util.Pair
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import carbon.widget.LinearLayout
import carbon.widget.RecyclerView
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.model.IconAndTextCtaModel
import com.ralratra.sdui.internal.comps.model.PhotoUploadComponent
import com.ralratra.sdui.internal.comps.style.PhotoGalleryStyle
import com.ralratra.sdui.internal.comps.view.IconTextCtaView
import com.ralratra.sdui.internal.comps.view.StyledLifecycleView
import com.ralratra.sdui.internal.comps.view.preview.PCImgPreAct
import com.ralratra.sdui.internal.ext.applyComponentStyle
import com.ralratra.sdui.internal.ui.cvv.CountTextView
import com.ralratra.sdui.internal.ui.poc.bottompopup.PhotoChoicePopup
import com.ralratra.sdui.internal.ui.pre.PreAct
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.SpacingItemDecoration
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.permissionx.guolindev.PermissionX
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/** The view implementation for Component Photo Upload Batch screen */
open class PCPhotoBatchUploadView(context: Context, val batchUploadModel: PhotoUploadComponent? = null) : LinearLayout(context) ,
    StyledLifecycleView<PhotoGalleryStyle>, PhotoBatchAdapter.PhotoClickListener {

    //region Vars
    lateinit var mImagesListView : RecyclerView
    lateinit var mImagesAdapter : PhotoBatchAdapter

    internal lateinit var iconAndTextCtaView : IconTextCtaView
    open fun showsBottomBar(): Boolean { return false }
    internal lateinit var counterView : CountTextView
    private var capturedPhotoFile: File? = null
    private var choosePhotoDialog: PhotoChoicePopup? = null
    private var reenterBundle: Bundle? = null
    private val lazyLifecycleRegistry = lazy { LifecycleRegistry(this) }
    var mContext: Context = context
    /**
     * Construction throws if the model or its files are null. This list is handed to the adapter
     * as its data, and an empty string marks an unfilled slot.
     */
    var mImagesList: ArrayList<String> = batchUploadModel?.files!! as ArrayList<String>
    private var photosContainer = LinearLayout(context)
    private var currentBatchModel = batchUploadModel
    /**
     * The number of empty placeholder slots created at start and kept topped up by onDeleteClick;
     * 0 leaves the grid empty until a photo is added.
     */
    private var imageLimit = currentBatchModel?.style?.defaultPlaceholderCount ?: 0
    private var gridSpanCount = currentBatchModel?.style?.imagesPerRow ?: 3
    private var gridSpacing = currentBatchModel?.style?.spaceBetweenImages ?: 12
    /**
     * Both throw if the model is null. maxPhotos holds minCount and drives the remaining counter;
     * ctaThreshold holds maxCount and is compared to the index to hide the add button.
     */
    private val maxPhotos = batchUploadModel!!.minCount
    private val ctaThreshold = batchUploadModel!!.maxCount
    /**
     * Set by startLibraryChoice and reset by clearChoosingState; callers read it through
     * isChoosingFromLibrary.
     */
    private var choosingFromLibrary = false
    private lateinit var bottomLayout: LinearLayout
    //endregion

    //region Intializer and init functions
    init {
        // Children stack as the grid container, then the optional bottom bar. Before the grid is
        // built, the list is padded with imageLimit empty strings, so 3 gives three tappable empty
        // slots that addImagePath later fills by index.
        orientation = VERTICAL
        (1..imageLimit).forEach { _ -> mImagesList.add("")  } //Initialize the adapter with defaulutimageslimit
        photosContainer.addView(getPhotosRecyclerView())
        addView(photosContainer)

        // A subclass returning true here never initializes counterView or iconAndTextCtaView,
        // which is why refreshCounterState and applyStyle check showsBottomBar before touching
        // them.
        if (!showsBottomBar()) {
            bottomLayout = LinearLayout(mContext)
            bottomLayout.orientation = HORIZONTAL
            bottomLayout.gravity = Gravity.CENTER_VERTICAL

            // Width 0 with weight 1 for both children splits the bar into two equal halves.
            var lP = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

            bottomLayout.addView(getIconAndTextCtaView(), lP)
            bottomLayout.addView(getCounterView(), lP)

            addView(bottomLayout)
        }

        // Restores saved paths: the DataStore is read on IO, and then each non-empty piece
        // accepted by isNonEmptyFile is added on Main. addImagePath does not save, so restoring
        // does not write the store back.
        CoroutineScope(Dispatchers.Main).launch {
            val savedPaths = async (Dispatchers.IO){ loadSavedImagesAsync() }
            for (p in savedPaths.await().split("|")) { if (p.isNotEmpty() && AppUtils.helpers.isNonEmptyFile(p)) addImagePath(p) }
        }
    }

    private fun getCounterView(): View {
        // Starts at the full minCount, e.g. "Remaining: 5", and stays hidden when minCount is 0 or
        // less.
        counterView = CountTextView(mContext, AppUtils.helpers.getString(R.string.label_photoBatchUpload_remaining) + ": " + maxPhotos)
        counterView.visibility = if (maxPhotos > 0) View.VISIBLE else View.GONE
        return counterView
    }
    /**
     * A tap on the add button opens the same chooser that an empty grid slot opens.
     */
    private fun getIconAndTextCtaView(): IconTextCtaView {
        var ictaModel = IconAndTextCtaModel()
        ictaModel.style = currentBatchModel!!.style.addPhotoButtonStyle

        ictaModel.style.iconUrl = currentBatchModel?.style?.addPhotoButtonIconUrl
        ictaModel.style.title = currentBatchModel?.style?.addPhotoButtonTitle

        iconAndTextCtaView = ictaModel.createView(mContext)

        iconAndTextCtaView.setOnClickListener {
            showChooser()
        }
        return iconAndTextCtaView!!
    }

    /**
     * Builds the grid with gridSpanCount columns over the shared mImagesList, so later changes to
     * that list only need notifyDataSetChanged.
     */
    private fun getPhotosRecyclerView(): RecyclerView {
        mImagesListView = RecyclerView(mContext)

        mImagesAdapter = PhotoBatchAdapter(mContext, showsBottomBar(), currentBatchModel, mImagesList, this)
        mImagesListView.layoutManager = GridLayoutManager(mContext, gridSpanCount)
        // Passes the spacing and the summed vertical image padding; for example, spacing 12 with
        // top 4 and bottom 4 gives 12f and 8f.
        val spacingDecoration = SpacingItemDecoration(
            gridSpacing.toFloat(),
            (currentBatchModel?.style?.imagePadding?.paddingTop?.toFloat() ?: 0f) +
                    (currentBatchModel?.style?.imagePadding?.paddingBottom?.toFloat() ?: 0f),
            0f
        )

        mImagesListView.addItemDecoration(spacingDecoration)
        mImagesListView.adapter = mImagesAdapter
        // With nested scrolling off, the grid does not take part in nested scrolling with its
        // scrolling parent.
        mImagesListView.isNestedScrollingEnabled = false
        return mImagesListView
    }

    /**
     * The camera path calls this once permissions are granted, before the capture starts.
     */
    fun setUploadPending() {
        currentBatchModel?.isActive = true
    }

    //endregion

    //region Lifecycle functions

    override val lifecycle : Lifecycle
        get() = lifecycleRegistry

    override val lifecycleRegistry : LifecycleRegistry
        get() = lazyLifecycleRegistry.value

    /**
     * Drops the upload listener, clears the model's files and resets the static URIs on PreAct, so
     * nothing from this view outlives it.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        clearSharedTransitions(mContext as PreAct)
        this.batchUploadModel?.uploadListener = null
        this.batchUploadModel?.files?.clear()
        PreAct.firstUri = null
        PreAct.pickedUri = null
    }

    /**
     * Dismisses the popup when the lifecycle stops, so it is not left showing.
     */
    override fun onStop(owner: LifecycleOwner) {
        dismissChooser()
    }

    /**
     * Remaining shows minCount minus index. With minCount 5 and index 2 it shows 3, and it hides
     * once index reaches minCount. The CTA hides only when index equals maxCount exactly. Views
     * that show no bottom bar (the preview) have neither counter nor CTA, so nothing changes.
     */
    fun refreshCounterState() {
        if (showsBottomBar()) return
        var model = currentBatchModel!!
        counterView.setRemainingText(maxPhotos - model.index)
        if(model.index >= maxPhotos) {
            counterView.visibility = View.GONE
        } else counterView.visibility = View.VISIBLE

        if (model.index == ctaThreshold) iconAndTextCtaView.visibility = View.GONE
        else iconAndTextCtaView.visibility = View.VISIBLE
    }

    /**
     * The field is set to null after dismissal, so the next showChooser builds a fresh popup.
     */
    fun dismissChooser() {
        choosePhotoDialog?.let {
            it.dismiss()
            choosePhotoDialog = null
        }
    }

    /**
     * Because dismissChooser runs first, a new PhotoChoicePopup is built on every call; the
     * isAdded check only shows it if it is not already attached.
     */
    fun showChooser() {
        dismissChooser()
        if (choosePhotoDialog == null) buildChooserDialog()
        if (choosePhotoDialog?.isAdded == false) {
            choosePhotoDialog?.show((mContext as AppCompatActivity).supportFragmentManager, "ChoosePhoto")
        }
    }

    fun launchCamera() {
        val fileProviderAuthority = "${context.packageName}.pactsdk.fileprovider"
        val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if(imageCaptureIntent.resolveActivity(mContext.packageManager) != null) {
            capturedPhotoFile = createCaptureFile()
            PreAct.firstUri = capturedPhotoFile?.let { Uri.fromFile(it) }
            capturedPhotoFile?.let {
                PreAct.secondUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(mContext, fileProviderAuthority, it)
                } else Uri.fromFile(it)
                // EXTRA_OUTPUT makes the camera write the full image into the temp file rather
                // than returning a thumbnail.
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, PreAct.secondUri)
                // Request code 1: camera capture
                (mContext as AppCompatActivity).startActivityForResult(imageCaptureIntent, 1)
            }
        }
    }

    /**
     * Ends a library pick by resetting the flag and the component marker held on PreAct.
     */
    fun clearChoosingState() {
        choosingFromLibrary = false
        PreAct.choosingComponent = null
    }

    fun setChoosingFromLibrary(chosing: Boolean) { choosingFromLibrary = chosing }
    fun isChoosingFromLibrary() = choosingFromLibrary

    /**
     * Names the file JPEG_<timestamp>_<random>.jpg; it is also used as the target for copies made
     * by copyStreamToFile. It returns null on IOException.
     */
    fun createCaptureFile(): File? {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // When external storage is unavailable this is null, and File.createTempFile then falls
        // back to the default temp directory.
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return try {
            File.createTempFile(
                "JPEG_${timeStamp}_",
                ".jpg",
                storageDir
            )
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Wires both popup choices. Each asks for permissions through PermissionX and shows a toast
     * listing the denied permissions if any are refused.
     */
    private fun buildChooserDialog() {
        val dialog = PhotoChoicePopup.FACTORY.create()
        dialog.listener = object : PhotoChoicePopup.PhotoChoiceListener{
            override fun onTakePhoto() {
                PermissionX.init(mContext as AppCompatActivity)
                    .permissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) { setUploadPending(); launchCamera() }
                        else Toast.makeText(AppContextHolder.context, AppUtils.helpers.getString(R.string.toast_general_deniedPermissions) + ": $deniedList", Toast.LENGTH_LONG).show()
                    }
                // This runs as soon as the request is issued; the grant callback arrives later and
                // acts without the popup.
                dismissChooser()
            }
            override fun onUploadFromLibrary() {
                PermissionX.init(mContext as AppCompatActivity)
                    .permissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            // The component marker is set before the picker opens, so the
                            // returning result can be matched to this component.
                            startLibraryChoice()
                            startImageChooser()
                        }
                        else Toast.makeText(AppContextHolder.context, AppUtils.helpers.getString(R.string.toast_general_deniedPermissions) +": $deniedList", Toast.LENGTH_LONG).show()
                    }
                dismissChooser()
            }
        }
        choosePhotoDialog = dialog
    }
    /**
     * Records which component started the pick, using the same identifierName that keys the
     * DataStore.
     */
    fun startLibraryChoice() {
        setChoosingFromLibrary(true)
        PreAct.choosingComponent = batchUploadModel?.buildRequest()?.identifierName
    }

    //endregion

    //region Database functions
    private suspend fun loadSavedImagesAsync(): String {
        //define to which store file this data will be saved
        val phoneDataStore =  PactPreferences(AppContextHolder.getMediaDataStore(mContext))
        // Uses the same key as saveImagePaths, so the stored string round-trips between the two.
        val key = batchUploadModel?.buildRequest()?.identifierName ?: ""
        val dataStoreKey = stringPreferencesKey(key)

        // Takes only the first value the flow emits and then stops collecting.
        return phoneDataStore.observeString(dataStoreKey).first()
    }
    //endregion

    open fun getPickImageChooserIntent(): Intent {
        val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickPhoto.type = "image/*"
        return pickPhoto
    }

    fun startImageChooser() {
        // Request code 2: gallery pick
        (mContext as AppCompatActivity).startActivityForResult(getPickImageChooserIntent(), 2)
    }

    /**
     * Skips non-empty duplicates, then increments the index. With imageLimit 3 and index 0, adding
     * "a" sets index 1 and writes slot 0; a fourth photo gives index 4, which exceeds 3, so it is
     * appended instead.
     */
    fun addImagePath(path: String) {
        if (path.length > 0 && mImagesList.contains(path))  return
        currentBatchModel!!.setIndex(currentBatchModel!!.index+1)
        if (currentBatchModel!!.index <= imageLimit) {
            mImagesList[currentBatchModel!!.index - 1] = path
        }
        else{
            if(!mImagesList.contains(path) && path.length > 0) mImagesList.add(path)
        }
        // The model's files are replaced with a new list holding the same entries, including empty
        // placeholders.
        val files = ArrayList<Any>()
        mImagesList.forEach {
            files.add(it)
        }
        currentBatchModel?.files = files
        refreshCounterState()
        mImagesAdapter.notifyDataSetChanged()
    }

    /**
     * Registers the exit shared-element callback on the host PreAct, so returning from preview can
     * remap the animated thumbnail. Container styles go on this view, and image padding goes on
     * the grid container.
     */
    override fun applyStyle(styleObject: PhotoGalleryStyle) {
        ActivityCompat.setExitSharedElementCallback(mContext as PreAct, sharedElementCallback)
        applyComponentStyle(this, styleObject.componentMargins)
        applyComponentStyle(this, styleObject.componentBorder)
        applyComponentStyle(this, styleObject.componentPadding)
        applyComponentStyle(this, styleObject.componentCorners)
        applyComponentStyle(photosContainer, styleObject.imagePadding)
        if (!showsBottomBar())
            counterView.setRemainingText(maxPhotos)
    }

    //region Image / path helpers

    fun resolvePathFromUri(context: Context, uri: Uri): String? {
        // Copies the content behind the URI into a new temp file and returns its path. It returns
        // null for a URI without an authority, when the stream cannot be opened, or when the copy
        // fails.
        var filePath: String? = null
        if (uri.authority != null) {
            try {
                context.contentResolver.openInputStream(uri).use { `is` ->
                    val destFile = copyStreamToFile(`is`)
                    filePath = destFile?.path
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return filePath
    }

    /**
     * Returns null for a null stream. The stream itself is closed by the caller's use block, not
     * here.
     */
    fun copyStreamToFile(inputStream: InputStream?): File? {
        var destFile: File? = null
        if (inputStream != null) {
            val buffer = ByteArray(8192)
            destFile = createCaptureFile()

            // If createCaptureFile returned null, nothing is written and null is returned. The
            // loop copies 8192 bytes at a time until read returns -1.
            destFile?.let { FileOutputStream(it) }?.use { outputStream ->
                var bytesRead: Int
                while (inputStream!!.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
                outputStream.flush()
            }
        }
        return destFile
    }

    /**
     * Same as refreshDataSource with saving left on.
     */
    fun refreshFromUri(uri: Uri?) {
        refreshDataSource(uri)
    }

    /**
     * Compresses an existing file path directly; it is ignored when empty and always saves
     * afterwards.
     */
    fun refreshFromPath(path: String) {
        if (path.isEmpty()) return
        compress(File(path))
    }

    /**
     * Converts the URI to a local copy and then compresses it. restoreFromLocal becomes compress's
     * persist flag, so passing false adds the photo without writing the DataStore.
     */
    fun refreshDataSource(uri: Uri?, restoreFromLocal: Boolean = true) {
        if (uri == null) {
            return
        }
        val path = resolvePathFromUri(mContext, uri) ?: ""
        if (path.isEmpty()) return
        compress(File(path), restoreFromLocal)
    }

    /**
     * Compression runs asynchronously. On success the compressed copy is added; on error the
     * original file is added, so a photo is never dropped.
     */
    fun compress(file: File, persist: Boolean = true) {
        // With Luban, ignoreBy(100) leaves files under 100 KB uncompressed; output goes to the
        // directory from getPath.
        Luban.with(mContext)
            .load(file)
            .ignoreBy(100)
            .setTargetDir(getPath())
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(compressedFile: File) {
                    addImagePath(compressedFile.path)
                    if (persist) {
                        // Saving runs in this view's lifecycle scope, so it is cancelled if the
                        // lifecycle is destroyed first.
                        this@PCPhotoBatchUploadView.lifecycleScope.launch {
                            saveImagePaths()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    addImagePath(file.path)
                    if (persist) {
                        this@PCPhotoBatchUploadView.lifecycleScope.launch {
                            saveImagePaths()
                        }
                    }
                }
            }).launch()
    }

    /**
     * Uses the external "compress" directory or falls back to cacheDir, creates it if missing and
     * returns it with a trailing separator.
     */
    private fun getPath(): String {
        val path = (context.getExternalFilesDir("compress") ?: context.cacheDir).absolutePath + File.separator
        File(path).mkdirs()
        return path
    }

    //endregion

    //region RecyclerView OnClick Listeners (implemented)
    override fun onImageClick(view: View, position: Int) {

        // An empty placeholder opens the chooser instead of the preview.
        val value = mImagesList[position]
        if (value.isEmpty()) {
            showChooser()
            return
        }

        val imageView = view.findViewById<ImageView>(R.id.imageView)
        val intent = Intent(mContext, PCImgPreAct::class.java)
        intent.putExtra("INPUT_IMAGES_PATH", mImagesList)
        intent.putExtra("INPUT_CURRENT_ITEM_POS", position)

        // The transition name "view:image<position>" matches the one the exit callback rebuilds on
        // return.
        val optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
            mContext as PreAct,
            Pair(imageView, "view:image$position")
        )
        ActivityCompat.startActivity(mContext, intent, optionsCompat.toBundle())
        // Clears this activity's running transitions right after starting the preview.
        clearSharedTransitions(mContext as PreAct)
    }

    /**
     * Reaches TransitionManager's private static sRunningTransitions by reflection and removes the
     * entry for the activity's decor view. Any failure, such as the field not existing, is only
     * printed.
     */
    fun clearSharedTransitions(activity: Activity) {
        try {
            val field = TransitionManager::class.java.getDeclaredField("sRunningTransitions")
            field.isAccessible = true

            val runningTransitions: ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> =
                field.get(TransitionManager::class.java) as ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>

            val weakReference = runningTransitions.get()
            if (weakReference != null) {
                val map: ArrayMap<ViewGroup, ArrayList<Transition>>? = weakReference.get()
                if (map != null) {
                    val decorView = activity.window.decorView
                    if (map.containsKey(decorView)) {
                        map.remove(decorView)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On return from preview, maps the shared element to the thumbnail at the position the preview
     * reported, which may differ from the one first tapped.
     */
    private val sharedElementCallback: SharedElementCallback =
        object : SharedElementCallback() {
            override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
                if (reenterBundle != null) {
                    val position: Int = reenterBundle?.getInt(
                        "INPUT_CURRENT_ITEM_POS",
                        -1
                    ) ?: -1
                    if (position < 0) return
                    val holder: androidx.recyclerview.widget.RecyclerView.ViewHolder? =
                        mImagesListView.findViewHolderForAdapterPosition(position)
                    // If that cell is not laid out, for example scrolled away, the default mapping
                    // is left in place.
                    if (holder == null) return
                    val itemView: View = holder.itemView
                    val imageView: ImageView = itemView.findViewById<View>(R.id.imageView) as ImageView
                    names.clear()
                    sharedElements.clear()
                    names.add("view:image$position")
                    sharedElements.put("view:image$position", imageView)
                    // Clearing the bundle makes the remap apply to one return only.
                    reenterBundle = null
                }
            }
        }
    /**
     * Keeps the returned extras for the exit callback and postpones the enter transition. The
     * pre-draw listener removes itself, so the transition resumes on the next frame only.
     */
    fun handleActivityResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            reenterBundle = Bundle(data.extras)
            ActivityCompat.postponeEnterTransition(mContext as PreAct)
            mImagesListView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    mImagesListView.viewTreeObserver.removeOnPreDrawListener(this)
                    mImagesListView.requestLayout()
                    ActivityCompat.startPostponedEnterTransition(mContext as PreAct)
                    return true
                }
            })
        }
    }

    suspend fun saveImagePaths(): Unit {
        // Joins non-empty entries with "|": ["a", "", "b"] builds "a|b|", and the last separator
        // at index 3 cuts it to "a|b".
        var stringBuilder = StringBuilder()
        currentBatchModel?.files?.forEach {
            if (it.toString().length > 0)  stringBuilder.append(it.toString() + "|")
        }

        //define to which store file this data will be saved
        val key = batchUploadModel?.buildRequest()?.identifierName ?: ""
        val dataStoreKey = stringPreferencesKey(key)

        val joinedPaths = stringBuilder.toString()
        val lastSeparator = joinedPaths.lastIndexOf("|")
        // Drop the trailing separator; an empty string is stored when nothing was appended
        val path = joinedPaths.substring(0, if (lastSeparator == -1) 0 else lastSeparator)
        PactPreferences(AppContextHolder.getMediaDataStore(mContext)).setString(dataStoreKey, path)
    }

    /**
     * Deletes the file, removes the slot and decrements the index; it then persists the new list.
     */
    override fun onDeleteClick(view: View?, position: Int) {
        //Delete image paths
        AppUtils.helpers.deleteFile(mImagesList[position])
        mImagesList.removeAt(position)
        currentBatchModel!!.setIndex(currentBatchModel!!.index-1)
        // Tops the list back up with a placeholder, so with imageLimit 3 and one of three slots
        // deleted, three slots still show.
        if(mImagesList.size < imageLimit) {
            mImagesList.add("")
        }
        val files = ArrayList<Any>()
        mImagesList.forEach {
            files.add(it)
        }
        currentBatchModel?.files = files
        PreAct.firstUri = null
        refreshCounterState()
        mImagesAdapter.notifyDataSetChanged()
        // Saves only after the model's files have been rebuilt, so the store matches the grid.
        lifecycleScope.launch { saveImagePaths() }
    }
    //endregion
}
