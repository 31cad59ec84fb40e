/*
 * Embeds a camera barcode scanner in a server-driven layout. It inflates a scanning layout, limits
 * decoding to the one symbology the component names, and draws a mask with a cut-out window and a
 * torch button over the camera preview. When the view becomes visible it asks for camera
 * permission, and a grant arms a single decode and opens the camera. Each decoded value goes to
 * ApiService.decodeComponent along with the component's fields. A response goes to onScanListener
 * and stops scanning, while a failure shows a toast and arms one more decode.
 */
package com.ralratra.sdui.internal.comps.view

import android.Manifest
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import carbon.widget.LinearLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.ScrollComponent
import com.ralratra.sdui.internal.comps.style.BarcodeStyle
import com.ralratra.sdui.internal.ext.addNumericStrings
import com.ralratra.sdui.internal.ext.applyComponentStyle
import com.ralratra.sdui.internal.ext.applyLayoutParams
import com.ralratra.sdui.internal.ext.applySize
import com.ralratra.sdui.internal.ext.asFragmentActivity
import com.ralratra.sdui.internal.ext.increaseHitArea
import com.ralratra.sdui.internal.ext.setTintColor
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.http.ApiService
import com.ralratra.sdui.internal.http.model.DecodeRawData
import com.ralratra.sdui.internal.mvi.data.network.RetrofitProvider
import com.ralratra.sdui.internal.ui.cvv.CusMaskPierceVv
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.LoadingUtils
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PCScannerView(
    context: Context,
    val pcScanner: ScrollComponent
) : LinearLayout(context), StyledLifecycleView<BarcodeStyle> {
    /**
     * Backs lifecycle, so coroutines launched on lifecycleScope here are cancelled once this
     * registry reaches DESTROYED.
     */
    override val lifecycleRegistry = LifecycleRegistry(this)
    private val barcodeView: DecoratedBarcodeView
    /**
     * Set only by applyStyle; while it is null, the torch methods switch the light but leave the
     * icon and tint as they are.
     */
    private var style: BarcodeStyle? = null
    private var maskView: CusMaskPierceVv? = null
    private var flashImage: ImageView? = null
    /**
     * Tracks the light as toggled from this view; each click flips it, and a decoded code forces
     * it to false because the callback turns the light off.
     */
    private var torchOn = false
    private val barcodeCallback: BarcodeCallback
    /**
     * Receives each successful decode response; when null, responses are dropped, though scanning
     * still stops.
     */
    var onScanListener: DecodeResultCallback? = null

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    init {
        clipChildren = false

        val root = LayoutInflater.from(context).inflate(R.layout.fragment_scanning, this)
        barcodeView = root.findViewById(R.id.barcode_view)

        // Hide the built-in viewfinder and status text
        barcodeView.viewFinder.visibility = GONE
        barcodeView.statusView.visibility = GONE

        maskView = root.findViewById(R.id.mask_pierce_view)
        flashImage = root.findViewById(R.id.flash_image)

        flashImage?.let { it.increaseHitArea(12f) }
        flashImage?.setOnClickListener {
            if (torchOn) {
                disableTorch(context)
            } else {
                enableTorch(context)
            }

            torchOn = !torchOn
        }

        // Only one format is configured, so a component set to "QR", for example, ignores PDF417
        // and Code 39 codes in view.
        val rawFormats = toBarcodeFormat(pcScanner.style.symbology)
        setFormats(arrayOf(rawFormats))

        // Built last and kept in a val; its own body re-arms decoding through this property, which
        // is read only when a scan arrives after init.
        barcodeCallback = createBarcodeCallback(context)
    }

    private fun setFormats(formats: Array<BarcodeFormat>) {
        val set = hashSetOf<BarcodeFormat>()
        set.addAll(formats)
        // Replaces the decoder factory so the embedded scanner decodes only the given formats.
        barcodeView.barcodeView.decoderFactory =
            DefaultDecoderFactory(set)
    }

    private fun enableTorch(context: Context) {
        // The light switches before the style check, so the button works even before applyStyle;
        // only the icon swap needs the style.
        barcodeView.setTorchOn()

        val styleStr = style ?: return
        val flashOnUrl = styleStr.flashOnUrl
        context.withGlide()
            ?.load(flashOnUrl)
            ?.placeholder(R.drawable.icon_flash_on)
            ?.into(flashImage!!)

        flashImage?.setTintColor(AppUtils.parseColorOrDefault(styleStr.flashOnColor))
    }

    private fun disableTorch(context: Context) {
        barcodeView.setTorchOff()

        val styleStr = style ?: return
        val flashOffUrl = styleStr.flashOffUrl
        context.withGlide()
            ?.load(flashOffUrl)
            ?.placeholder(R.drawable.icon_flash_off)
            ?.into(flashImage!!)

        flashImage?.setTintColor(AppUtils.parseColorOrDefault(styleStr.flashOffColor))
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Releases the camera while the owner is paused. onResume reopens it once the owner resumes.
        barcodeView.pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Only a scanner still on screen reopens; a decoded code has hidden it, and after a stop
        // the visibility callback re-arms it.
        if (isShown && PermissionX.isGranted(context, Manifest.permission.CAMERA)) {
            barcodeView.resume()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Changes to any non-visible state are ignored; each time the view becomes visible the
        // permission is requested again, and a grant re-arms a single decode.
        if (visibility != VISIBLE) {
            return
        }

        try {
            // findFragment throws when no fragment hosts this view, which lands in the catch
            // below.
            requestCameraPermission(true)
        } catch (e: Exception) {
            e.printStackTrace()
            // Retry later through the hosting activity instead of the parent fragment
            lifecycleScope.launch {
                delay(1000)
                requestCameraPermission(false)
            }
        }
    }

    override fun applyStyle(componentStyle: BarcodeStyle) {
        // Stored for enableTorch and disableTorch, which read the flash URLs and colors from it.
        this.style = componentStyle

        applyComponentStyle(this, componentStyle.componentFrame)

        val componentSize = componentStyle.size
        // Missing paddings default to "100"; with both absent, "100" and "100" are combined by
        // addNumericStrings with barcodeHeight into the component height, and the mask window
        // below starts 100 from the top.
        val paddingTop = componentStyle.componentPadding.paddingTop ?: "100"
        val paddingBottom = componentStyle.componentPadding.paddingBottom ?: "100"
        val extraHeight = paddingTop.addNumericStrings(paddingBottom)
        componentSize.height = extraHeight.addNumericStrings(componentStyle.barcodeHeight)
        applySize(this, componentSize)

        // scanner related component
        flashImage?.let {
            val size = componentStyle.iconSize
            // The cast requires the flash icon's parent in the inflated layout to be a
            // RelativeLayout; otherwise it throws ClassCastException.
            it.applyLayoutParams(size, flashImage?.layoutParams as RelativeLayout.LayoutParams, false)

            // Always shows the off icon and tint here, whatever torchOn currently holds.
            val flashOffUrl = componentStyle.flashOffUrl
            it.context.withGlide()
                ?.load(flashOffUrl)
                ?.placeholder(R.drawable.icon_flash_off)
                ?.into(it)

            it.setTintColor(AppUtils.parseColorOrDefault(componentStyle.flashOffColor))
        }

        maskView?.run {
            // The window is cut at paddingTop with height barcodeHeight, so it lines up with the
            // space added above; paddingTop.toInt() throws NumberFormatException for text such as
            // "12.5". The corner radius prefers the barcode frame's top-left value, then the
            // component frame's, then 0.
            setMaskColor(AppUtils.parseColorOrDefault(componentStyle.componentFrame.backgroundColor))
                .setPierceTop(paddingTop.toInt())
                .setPierceHeight(componentStyle.barcodeHeight.toInt())
                .setStrokeWidth(componentStyle.barcodeFrame.strokeWidth?.toFloat() ?: 0f)
                .setStrokeColor(AppUtils.parseColorOrDefault(componentStyle.barcodeFrame.strokeColor))
                .setCornerRadius(
                    componentStyle.barcodeFrame.cornerRadiusTopLeft?.toFloat()
                        ?: componentStyle.componentFrame.cornerRadiusTopLeft?.toFloat()
                        ?: 0f
                )
                .invalidate()
        }
    }

    /**
     * Maps the component's symbology code to a ZXing format: "QR" gives QR_CODE, "C39" gives
     * CODE_39, and null or an unknown code such as "EAN" falls back to PDF_417.
     */
    private fun toBarcodeFormat(symbology: String?): BarcodeFormat {
        val format = symbology?.let {
            when (it) {
                "PDF417" -> BarcodeFormat.PDF_417
                "QR" -> BarcodeFormat.QR_CODE
                "C39" -> BarcodeFormat.CODE_39
                else -> null
            }
        }
        return format ?: BarcodeFormat.PDF_417
    }

    private fun createBarcodeCallback(context: Context): BarcodeCallback {
        return object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult) {
                // Runs in this view's lifecycleScope, so a pending network call is cancelled if
                // the lifecycle is destroyed.
                lifecycleScope.launch {
                    // The light is switched off and the flag reset before the request, so the next
                    // click on the torch button turns it on again.
                    disableTorch(context)
                    torchOn = false

                    val apiService = RetrofitProvider.create(ApiService::class.java)
                    // The result's string form is posted as the raw data.
                    val rawData = result.toString()
                    try {
                        // The loading indicator is hidden only in finally, so after a failure it
                        // stays up through the one-second delay before scanning re-arms.
                        LoadingUtils.show(context, null)
                        val response = apiService.decodeComponent(
                            pcScanner.name,
                            pcScanner.tag,
                            pcScanner.elementId,
                            pcScanner.selector,
                            pcScanner.text,
                            pcScanner.endpoint,
                            DecodeRawData(rawData)
                        )
                        onScanListener?.onDecodeResult(response)
                        // A decoded code ends scanning; a failed decode re-arms it below instead.
                        barcodeView.pause()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppUtils.showToastResId(R.string.toast_general_somethingWentWrong)

                        // Resume scanning after a failed decode
                        delay(1000)
                        // decodeSingle delivers one result and then stops, so it must be called
                        // again before resuming, or the camera would run without reporting codes.
                        barcodeView.decodeSingle(barcodeCallback)
                        barcodeView.resume()
                    } finally {
                        LoadingUtils.hide()
                    }
                }
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint?>) {}
        }
    }

    private fun requestCameraPermission(useParentFragment: Boolean) {
        // true targets the fragment that contains this view and false targets the hosting
        // activity; asFragmentActivity()!! throws if the context does not resolve to one.
        val permissionRequest = if (useParentFragment) {
            PermissionX.init(FragmentManager.findFragment<Fragment>(this))
        } else {
            PermissionX.init(context.asFragmentActivity()!!)
        }

        permissionRequest.permissions(Manifest.permission.CAMERA).request { allGranted, _, _ ->
            if (allGranted) {
                // Arms one decode and then opens the camera; when permission is refused, the toast
                // below is the only feedback.
                barcodeView.decodeSingle(barcodeCallback)
                barcodeView.resume()
            } else {
                AppUtils.showToastResId(R.string.toast_scanner_needCameraPermission)
            }
        }
    }
}
