package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.style.MarginStyle2
import com.ralratra.sdui.internal.comps.view.PCNavBarView

open class NavBarModel :
    ComponentModel<MarginStyle2,PCNavBarView>() {
    private var style = MarginStyle2()

    override fun getStyle(): MarginStyle2 {
        return style
    }
    override fun updateFromJson(jsonObject: JsonObject) {
    }
    override fun createView(context: Context): PCNavBarView {
        applyStyles()
        // No reference to the view is kept, so later style changes on this model do not reach
        // views already created.
        val pcNavBarView= PCNavBarView(context)
        pcNavBarView.applyStyle(getStyle())
        return pcNavBarView
    }
    override fun setStyle(style: MarginStyle2) {
        this.style=style
    }
}
