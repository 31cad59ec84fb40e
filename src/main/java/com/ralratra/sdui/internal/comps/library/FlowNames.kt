/*
 * Flow names keying the registry's local and app libraries.
 */
package com.ralratra.sdui.internal.comps.library

object FlowNames {
    const val LOCAL_FLOW = "local"
    const val APP_FLOW = "app"
}
