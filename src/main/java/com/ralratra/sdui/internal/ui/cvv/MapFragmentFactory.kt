package com.ralratra.sdui.internal.ui.cvv

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.SupportMapFragment

/**
 * A SupportMapFragment whose map view is wrapped in a frame that reports every touch to the
 * listener set with setOnMapTouchListener, before the map handles it. Hosts use this to stop an
 * enclosing scroll view from taking over map gestures.
 */
class MapFragmentFactory : SupportMapFragment() {

    private var onMapTouchListener: (() -> Unit)? = null

    fun setOnMapTouchListener(listener: () -> Unit) {
        onMapTouchListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val mapView = super.onCreateView(inflater, container, savedInstanceState)
        return TouchableWrapper(inflater.context).apply { addView(mapView) }
    }

    private inner class TouchableWrapper(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            onMapTouchListener?.invoke()
            return super.dispatchTouchEvent(ev)
        }
    }

    companion object {
        fun newInstance(): MapFragmentFactory = MapFragmentFactory()
    }
}
