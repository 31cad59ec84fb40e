/*
 * Nav bar text button model that builds its view with a TitleStyle and keeps a reference to it.
 * Through Toggleable it records the enabled state, and setEnabled re-applies styles to the kept
 * view once one exists.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.style.TitleStyle
import com.ralratra.sdui.internal.comps.view.PCNavBarTextButtonView

internal open class NavBarTextButtonModel : ComponentModel<TitleStyle,PCNavBarTextButtonView>(), Toggleable {
    /**
     * Null until createView runs, which tells setEnabled whether there is a view to restyle.
     */
    private var pcNavBarTextButtonView: PCNavBarTextButtonView?=null
    override var style = TitleStyle()
    var enabledState: Boolean = true

    override fun updateFromJson(jsonObject: JsonObject) {
    }
    override fun createView(context: Context): PCNavBarTextButtonView {
        applyStyles()

        pcNavBarTextButtonView= PCNavBarTextButtonView(context,this)
        pcNavBarTextButtonView!!.applyStyle(style)

        return pcNavBarTextButtonView!!
    }
    override fun isEnabled(): Boolean {
        return enabledState
    }
    override fun setEnabled(enabled: Boolean) {
        this.enabledState = enabled
        updateEnabledState(enabled)
        // Before createView, only the state is stored, and the view picks it up when created.
        if (pcNavBarTextButtonView != null) {
            applyStyles()
            pcNavBarTextButtonView!!.applyStyle(style)
        }
    }
}
