package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import carbon.widget.LinearLayout
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.ralratra.sdui.R
import com.ralratra.sdui.databinding.MapBinding
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.model.AutocompleteModel
import com.ralratra.sdui.internal.comps.model.ComponentModel
import com.ralratra.sdui.internal.comps.model.Coordinates
import com.ralratra.sdui.internal.comps.model.LocationComponent
import com.ralratra.sdui.internal.comps.model.ValuePinAddress
import com.ralratra.sdui.internal.comps.style.MapStyle
import com.ralratra.sdui.internal.comps.view.atc.AutocompleteOption
import com.ralratra.sdui.internal.comps.view.atc.PCAutocompleteView
import com.ralratra.sdui.internal.ext.asFragmentActivity
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.fitBitmap
import com.ralratra.sdui.internal.ext.scaleBitmap
import com.ralratra.sdui.internal.ext.tintBitmap
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.ui.cvv.MapFragmentFactory
import com.ralratra.sdui.internal.util.AppUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The AddressPin view: an address search field (the autocomplete view, fed by Places predictions
 * instead of the backend) over a map. Picking a prediction fetches the place, and its coordinates
 * and address become the component's ValuePinAddress; the map then shows a pin there, drawn from
 * pinUrl tinted with pinColor. The map stays hidden while there is no location.
 */
class PCAddressPinView(private val mContext: Context, private val model: LocationComponent) :
    LinearLayout(mContext), StyledLifecycleView<MapStyle>, OnMapReadyCallback {

    override val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private lateinit var mStyle: MapStyle
    private lateinit var mAddressView: PCAutocompleteView
    private lateinit var mBinding: MapBinding
    private var mapFragment: MapFragmentFactory? = MapFragmentFactory.newInstance()
    private var mMap: GoogleMap? = null
    private var marker: Marker? = null
    /** Set up on the first search, so a view that only shows a bound location needs no Places. */
    private val placesClient: PlacesClient by lazy {
        // Places is set up once per process, and later views reuse it.
        if (!Places.isInitialized()) {
            Places.initializeWithNewPlacesApiEnabled(mContext.applicationContext, AppContextHolder.getApiKey())
        }
        Places.createClient(mContext)
    }
    private var sessionToken: AutocompleteSessionToken? = null
    private val zoomLevel = 18f

    /** Backs the search field; its style is the map style's AutoSuggest base. */
    private val addressModel = AutocompleteModel()

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    override fun onResume(owner: LifecycleOwner) {
        if (this::mAddressView.isInitialized) mAddressView.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        if (this::mAddressView.isInitialized) mAddressView.onPause(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (this::mAddressView.isInitialized) mAddressView.onDestroy(owner)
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
     * The first call builds the search field and the map; later calls only restyle the field.
     */
    override fun applyStyle(pactComponentStyle: MapStyle) {
        mStyle = pactComponentStyle
        if (this::mAddressView.isInitialized) {
            mAddressView.applyStyle(pactComponentStyle.base)
            return
        }

        addressModel.style = pactComponentStyle.base
        addressModel.parent = model.parent
        addressModel.initialText = model.location?.address?.toString() ?: ""
        // The debounce and the suggestion count are read from the style at construction.
        mAddressView = PCAutocompleteView(mContext, addressModel)
        mAddressView.setOnTextChangedListener(createAddressListener())
        mAddressView.applyStyle(pactComponentStyle.base)
        addView(mAddressView)

        mBinding = MapBinding.inflate(LayoutInflater.from(mContext), this, false)
        mBinding.mapContainer.apply {
            // Its own id, so that the map goes into this container when another map view (an
            // AddressPinPreview) shares the screen; both layouts name theirs R.id.map.
            id = generateViewId()
            val params = layoutParams
            // The map height falls back to 300dp when mapHeight does not parse.
            params.height = AppUtils.parseSizeOrDefault(pactComponentStyle.mapHeight, 300.dpToPx())
            layoutParams = params
        }
        addView(mBinding.root)
        updateMapVisibility()

        mapFragment?.let { fragment ->
            fragment.getMapAsync(this)
            mContext.asFragmentActivity()
                ?.supportFragmentManager?.beginTransaction()
                ?.apply {
                    replace(mBinding.mapContainer.id, fragment)
                    commitAllowingStateLoss()
                }
            // Keeps the enclosing scroll view from taking over map gestures
            fragment.setOnMapTouchListener {
                mContext.asFragmentActivity()?.findViewById<NestedScrollView>(R.id.scroll_view)
                    ?.requestDisallowInterceptTouchEvent(true)
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        googleMap.uiSettings.apply {
            isRotateGesturesEnabled = false
            isZoomGesturesEnabled = true
            isScrollGesturesEnabled = true
        }
        updateMarker()
    }

    private fun createAddressListener() = object : PCAutocompleteView.OnTextChangedListener {
        override suspend fun fetchOptions(term: String): ArrayList<AutocompleteOption> =
            findPredictions(term)

        override fun onTextEdited() {
            // An edit drops the chosen address, as it does the value of a plain autocomplete.
            model.location = null
            updateMapVisibility()
        }

        override fun suggestionStateTarget(): Pair<ComponentModel<*, *>, () -> Unit> {
            return Pair(model, {
                model.applyStyles()
                mAddressView.applyStyle(model.style.base)
            })
        }

        override fun onOptionSelected(acOption: AutocompleteOption) {
            val placeId = acOption.optionModel as? String ?: return
            lifecycleScope.launch {
                val place = fetchPlace(placeId) ?: return@launch
                selectPlace(place)
            }
        }
    }

    /**
     * The place's location and address become the component's value, and the map moves to it.
     */
    fun selectPlace(place: Place) {
        val latLng = place.location ?: return
        model.location = ValuePinAddress(
            Coordinates(latLng.latitude.toString(), latLng.longitude.toString()),
            AppUtils.placeToAddress(place)
        )
        // A new search after this one starts a new Places session.
        sessionToken = null
        updateMapVisibility()
        updateMarker()
    }

    private suspend fun findPredictions(term: String): ArrayList<AutocompleteOption> {
        val client = placesClient
        val token = sessionToken ?: AutocompleteSessionToken.newInstance().also { sessionToken = it }
        val request = FindAutocompletePredictionsRequest.builder()
            .setSessionToken(token)
            .setQuery(term)
            .build()
        val response = client.findAutocompletePredictions(request).awaitOrNull() ?: return ArrayList()
        val options = ArrayList<AutocompleteOption>()
        for (prediction in response.autocompletePredictions) {
            options.add(PlaceOption(prediction.getFullText(null).toString(), prediction.placeId))
        }
        return options
    }

    private suspend fun fetchPlace(placeId: String): Place? {
        val client = placesClient
        val fields = listOf(Place.Field.ID, Place.Field.LOCATION, Place.Field.ADDRESS_COMPONENTS, Place.Field.FORMATTED_ADDRESS)
        val request = FetchPlaceRequest.builder(placeId, fields).setSessionToken(sessionToken).build()
        return client.fetchPlace(request).awaitOrNull()?.place
    }

    /** Any failure, such as no network or an invalid key, gives null. */
    private suspend fun <T> Task<T>.awaitOrNull(): T? = suspendCancellableCoroutine { cont ->
        addOnSuccessListener { if (cont.isActive) cont.resume(it) }
        addOnFailureListener {
            it.printStackTrace()
            if (cont.isActive) cont.resume(null)
        }
        addOnCanceledListener { if (cont.isActive) cont.resume(null) }
    }

    private fun currentLatLng(): LatLng? {
        val coordinates = model.location?.coordinates ?: return null
        val lat = coordinates.latitude?.toDoubleOrNull() ?: return null
        val lng = coordinates.longitude?.toDoubleOrNull() ?: return null
        return LatLng(lat, lng)
    }

    private fun updateMapVisibility() {
        if (this::mBinding.isInitialized) {
            mBinding.root.visibility = if (model.location == null) GONE else VISIBLE
        }
    }

    private fun updateMarker() {
        val map = mMap ?: return
        val latLng = currentLatLng() ?: return
        marker?.let {
            it.position = latLng
        } ?: run {
            marker = map.addMarker(MarkerOptions().position(latLng)) ?: return@run
            updateMarkerIcon()
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel))
    }

    private fun updateMarkerIcon() {
        if (mStyle.pinUrl.isNullOrEmpty()) return
        mContext.withGlide()
            ?.asBitmap()
            ?.load(mStyle.pinUrl)
            ?.into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    lifecycleScope.launch {
                        // Tinted first, fitted into a 60dp box, then scaled to 40dp, as the
                        // preview's pin is.
                        val icon = resource
                            .tintBitmap(AppUtils.parseColorOrDefault(mStyle.pinColor))
                            .fitBitmap(60.dpToPx(), 60.dpToPx())
                            .scaleBitmap(40.dpToPx(), 40.dpToPx())
                            .run { BitmapDescriptorFactory.fromBitmap(this) }
                        marker?.setIcon(icon)
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /** One Places prediction in the search field's list; its model is the place id. */
    private data class PlaceOption(override val optionLabel: String, override val optionModel: Any) :
        AutocompleteOption
}
