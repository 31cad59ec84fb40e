package com.ralratra.sdui.internal.util.network

import android.net.ConnectivityManager
import android.net.Network

/**
 * Mirrors connectivity callbacks into NetworkState, setting the connected flag to true when a
 * network becomes available and false when one is lost.
 */
internal object NetworkCallbacks {
    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            NetworkState.isNetworkConnected = true
        }

        override fun onLost(network: Network) {
            NetworkState.isNetworkConnected = false
        }
    }
}
