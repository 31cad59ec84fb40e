package com.ralratra.sdui.internal.util.network

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds the process-wide connection flag, which starts false and is written by NetworkCallbacks.
 */
internal object NetworkState {

    private val connectionDelegate: ReadWriteProperty<Any?, Boolean> = object : ObservableProperty<Boolean>(false) {
        // The hook receives every assignment but takes no action, so writes only store the value.
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean,
        ) {
        }
    }

    var isNetworkConnected by connectionDelegate
}
