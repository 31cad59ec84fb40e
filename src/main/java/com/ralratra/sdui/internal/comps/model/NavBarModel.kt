/*
 * Builds a nav bar view styled by NavBarStyle after applyStyles; the view is not kept, and JSON
 * updates are ignored.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.NavBarStyle
import com.ralratra.sdui.internal.comps.view.PCNavBarView

internal open class NavBarModel :
    ComponentModel<NavBarStyle,PCNavBarView>() {
    override var style = NavBarStyle()

    override fun updateFromJson(jsonObject: JsonObject) {
    }
    override fun createView(context: Context): PCNavBarView {
        applyStyles()
        val pcNavBarView= PCNavBarView(context)
        pcNavBarView.applyStyle(style)
        return pcNavBarView
    }
}
