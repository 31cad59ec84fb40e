/*
 * Mutable fragment view state: a page-animation flag, on by default, and the screen model to show.
 */
package com.ralratra.sdui.internal.ui.pre

import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.screen.ScreenModel

internal data class SDUIScreenFragmentViewState(
    var needPageAnimation: Boolean = true,
    var pactScreen: ScreenModel = ScreenModel(
        JsonObject(),
        "",
        ""
    )
)
