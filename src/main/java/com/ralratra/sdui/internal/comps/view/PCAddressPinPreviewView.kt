/*
 * Shows a read-only text input with an address above an embedded map that carries one pin. The
 * first applyStyle call builds the text input, inflates the map layout, attaches the map fragment
 * and asks for the map asynchronously. onMapReady then reads the coordinates from the stored style
 * and places the marker, whose icon is loaded once through Glide and cached. When the style has no
 * address, a reverse geocode on the IO dispatcher fills in the text input's lower text. Coroutines
 * run in the lifecycleScope backed by lifecycleRegistry, and onDestroy detaches the map fragment.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.view.LayoutInflater
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import carbon.widget.LinearLayout
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.model.PostalAddress
import com.ralratra.sdui.internal.comps.model.TextInputComponent
import com.ralratra.sdui.internal.comps.style.MapAddressStyle
import com.ralratra.sdui.internal.ext.applyBorder
import com.ralratra.sdui.internal.ext.applyMarginStyle
import com.ralratra.sdui.internal.ext.applyPaddingStyle
import com.ralratra.sdui.internal.ext.applyShadow
import com.ralratra.sdui.internal.ext.asActivity
import com.ralratra.sdui.internal.ext.asFragmentActivity
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.fitBitmap
import com.ralratra.sdui.internal.ext.getStreetName
import com.ralratra.sdui.internal.ext.scaleBitmap
import com.ralratra.sdui.internal.ext.tintBitmap
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.ui.cvv.MapFragmentFactory
import com.ralratra.sdui.internal.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.IOException

class PCAddressPinPreviewView(private val mContext: Context) : LinearLayout(mContext), StyledLifecycleView<MapAddressStyle>, OnMapReadyCallback,
    OnMapsSdkInitializedCallback {

    /**
     * Set only by applyStyle, so onMapReady, parseLatLng and the icon load throw
     * UninitializedPropertyAccessException if they run before the first applyStyle call.
     */
    private lateinit var mStyle: MapAddressStyle
    override val lifecycleRegistry = LifecycleRegistry(this)
    private lateinit var mMap: GoogleMap
    /**
     * Used only for the single camera move made when the marker is first created.
     */
    private val zoomLevel = 18f
    /**
     * Created eagerly and set to null in onDestroy; the first applyStyle call dereferences it with
     * !!, so that call must come before destruction.
     */
    private var mapFragment: MapFragmentFactory? = MapFragmentFactory.newInstance()
    /**
     * Null until the first successful addMarker; after that, updateMarker only moves this marker.
     */
    private var marker: Marker? = null
    private lateinit var mPcTextInputView: PCTextInputView
    /**
     * Created on the first reverseGeocode call and reused on later calls.
     */
    private var geocoder: Geocoder? = null
    /**
     * Filled after the first Glide load, so later updateMarkerIcon calls reuse it without
     * reloading.
     */
    private lateinit var mMarkerIcon: BitmapDescriptor
    private lateinit var mLatLng: LatLng
    private lateinit var placesClient: PlacesClient

    init {
        orientation = VERTICAL

        // Places is initialized once per process; the guard keeps later views from initializing it
        // again.
        if(!Places.isInitialized()) {
            Places.initializeWithNewPlacesApiEnabled(mContext, AppContextHolder.getApiKey())
        }

        // asActivity() is forced with !!, so constructing this view with a context that is not
        // backed by an activity throws.
        placesClient = Places.createClient(mContext.asActivity()!!)

        MapsInitializer.initialize(mContext, MapsInitializer.Renderer.LATEST, this)
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * The removal uses commitAllowingStateLoss so that it can still run after the activity has
     * saved its state; clearing the field makes a second call a no-op.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)

        mapFragment?.let { fragment ->

            fragment.context?.asFragmentActivity()
                ?.supportFragmentManager?.beginTransaction()
                ?.apply {
                    remove(fragment)
                    commitAllowingStateLoss()
                }

            mapFragment = null
        }
    }

    /**
     * The coordinates are parsed again from the current style, because the map can become ready
     * long after applyStyle has run.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap


        googleMap.uiSettings.apply {
            isRotateGesturesEnabled = false
            isZoomGesturesEnabled = true
            isScrollGesturesEnabled = true
        }

        parseLatLng()
        updateMarker()
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
    }

    /**
     * If the marker already exists, only its position changes and the camera stays where it is.
     * Otherwise a marker is added, its icon is set and the camera jumps to zoom 18. If addMarker
     * returns null, return@run skips the icon and the camera move.
     */
    private fun updateMarker() {
        marker ?.let {
            it.position = mLatLng
        } ?: run {
            val markerOptions = MarkerOptions()
            marker = mMap.addMarker(markerOptions.position(mLatLng)) ?: return@run
            updateMarkerIcon()
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, zoomLevel))
        }
    }

    private fun updateMarkerIcon() {
        if (this::mMarkerIcon.isInitialized) {
            marker?.setIcon(mMarkerIcon)
        } else {
            // If withGlide returns null, nothing is loaded and the marker keeps its default icon.
            // The load is asynchronous, so the icon appears only when onResourceReady fires.
            context.withGlide()
                ?.asBitmap()
                ?.load(mStyle.pinUrl)
                ?.into(object: CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {

                        // The work is launched in the lifecycle scope, so the icon is not applied
                        // if that scope has already been cancelled.
                        lifecycleScope.launch {

                            // Each size call is given a fixed string, and its dp value serves as
                            // the fallback. The tinted bitmap goes through fitBitmap with the 60
                            // dp pair and then through scaleBitmap with the 40 dp pair.
                            val pinWidth = AppUtils.parseSizeOrDefault("60", 60.dpToPx())
                            val pinHeight = AppUtils.parseSizeOrDefault("60", 60.dpToPx())

                            val pinWidthRes = AppUtils.parseSizeOrDefault("40", 40.dpToPx())
                            val pinHeightRes = AppUtils.parseSizeOrDefault("40", 40.dpToPx())

                            val pinColor = AppUtils.parseColorOrDefault(mStyle.pinColor)

                            val icon = resource
                                .tintBitmap(pinColor)
                                .fitBitmap(pinWidth, pinHeight)
                                .scaleBitmap(pinWidthRes, pinHeightRes)
                                .run { BitmapDescriptorFactory.fromBitmap(this) }

                            // The icon is cached even if no marker exists yet, so updateMarker can
                            // apply it later without another load.
                            mMarkerIcon = icon
                            marker?.setIcon(icon)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }

    /**
     * Reads mLatLng, so parseLatLng must have run first; applyStyle calls it just before this
     * method.
     */
    private fun reverseGeocode() {
        if(geocoder == null) {
            geocoder = Geocoder(context)
        }

        lifecycleScope.launch {

            // getFromLocation blocks, so it runs on the IO dispatcher and asks for at most one
            // result. An IOException is printed and yields null. A null or empty result also
            // yields null, which ends the coroutine and leaves the text unchanged.
            val address = async(Dispatchers.IO) {

                try {
                    val addresses = geocoder?.getFromLocation(mLatLng.latitude, mLatLng.longitude, 1)
                    addresses ?.let {
                        if(it.isNotEmpty()) { return@async it[0] }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                null
            }.await() ?: return@launch

            // The state is shortened through AppUtils.getStateAbbreviation before the
            // PostalAddress is formatted into the lower text.
            val postalAddress = PostalAddress(address.getStreetName(), address.locality, AppUtils.getStateAbbreviation(address.adminArea))
            mPcTextInputView.setLowerText(postalAddress.toString())
        }
    }

    /**
     * Every call stores the style and reapplies the border. Only the first call builds the child
     * views, so later calls restyle the text input but do not change the address text, the map
     * height or the marker.
     */
    override fun applyStyle(pactComponentStyle: MapAddressStyle) {
        mStyle = pactComponentStyle
        applyBorder(mStyle.border)

        if (this::mPcTextInputView.isInitialized) {
            mPcTextInputView.applyStyle(pactComponentStyle.container)
        } else {

            val textInputComp = TextInputComponent().apply {
                inputStyle = pactComponentStyle.container
                title = pactComponentStyle.title
                readOnly = true
            }

            val textInput = textInputComp
                .createView(mContext)

            mPcTextInputView = textInput
            addView(textInput)
            // This is the initial text. Without a given address, one is looked up from the
            // coordinates; the lookup does not wait for the map.
            textInput.setLowerText(pactComponentStyle.address)
            if (pactComponentStyle.address.isEmpty()) {
                parseLatLng()
                reverseGeocode()
            }

            val root = LayoutInflater.from(context)
                .inflate(R.layout.fragment_map, this@PCAddressPinPreviewView, false)
                .let { it as LinearLayout }
                .apply { applyMarginStyle(this, mStyle.margins) }
                .apply { applyPaddingStyle(this, mStyle.frame) }
                .apply { applyShadow(this, mStyle.frameBorder) }

            val mapContainer = root.findViewById<FragmentContainerView>(R.id.map).apply {
                // Its own id, so that the map goes into this container when another map view
                // shares the screen; both layouts name theirs R.id.map.
                id = generateViewId()
                val layoutParams = this.layoutParams
                // The height comes from mapHeight and falls back to 300 dp when parsing fails.
                layoutParams.height = AppUtils.parseSizeOrDefault(
                    pactComponentStyle.mapHeight,
                    "300".toInt().dpToPx()
                )

                this.layoutParams = layoutParams
            }

            // mStyle is already set by this point, which onMapReady depends on when it reads the
            // coordinates.
            mapFragment!!.getMapAsync(this)
            context.asFragmentActivity()
                ?.supportFragmentManager?.beginTransaction()
                ?.apply {
                    // Uses the generated id, so the fragment replaces whatever is in this view's
                    // own container.
                    replace(mapContainer.id, mapFragment!!)
                    commitAllowingStateLoss()
                }

            // Keeps the enclosing scroll view from taking over map gestures
            mapFragment!!.setOnMapTouchListener {
                // The lookup runs on every touch; if the activity has no scroll_view, the touch is
                // left alone.
                val ac = context.asActivity()
                val scrollView = ac?.findViewById<NestedScrollView>(R.id.scroll_view)
                scrollView?.requestDisallowInterceptTouchEvent(true)
            }

            // Added after the text input, so the map sits below the address.
            addView(root)
        }
    }

    private fun parseLatLng() {
        val lat = mStyle.latitude ?.takeIf { it.isNotEmpty() } ?.toDouble() ?: 0.0
        val lng = mStyle.longitude ?.takeIf { it.isNotEmpty() } ?.toDouble() ?: 0.0
        mLatLng = LatLng(lat, lng)
    }
}
