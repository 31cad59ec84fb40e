package com.ralratra.sdui.internal.util.network

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

/**
 * Registers the shared NetworkCallbacks.networkCallback with the ConnectivityManager, so that
 * NetworkState follows the default network while a screen of the SDK is shown. The callback is one
 * object for all screens: it stays registered until each register has been matched by an
 * unregister.
 */
internal class NetworkListener(private val activity: Activity) {

    private val connectivityManager: ConnectivityManager
        get() = activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun register() {
        synchronized(NetworkListener) {
            if (registrations++ == 0) {
                // The state before the first callback arrives is the current default network.
                NetworkState.isNetworkConnected = connectivityManager.activeNetwork != null
                connectivityManager.registerDefaultNetworkCallback(NetworkCallbacks.networkCallback)
            }
        }
    }

    fun unregister() {
        synchronized(NetworkListener) {
            if (--registrations == 0) {
                connectivityManager.unregisterNetworkCallback(NetworkCallbacks.networkCallback)
            }
        }
    }

    private companion object {
        /** Number of listeners registered now, over all screens. */
        var registrations = 0
    }
}
