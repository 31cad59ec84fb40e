/*
 * Nav bar icon button model that builds its view with an IconStyle and keeps a reference to it.
 * Through Toggleable it records the enabled state, and setEnabled re-applies styles to the kept
 * view once one exists.
 */
package com.ralratra.sdui.internal.comps.model

import android.content.Context
import com.google.gson.JsonObject
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.style.IconStyle
import com.ralratra.sdui.internal.comps.view.PCNavBarIconButtonView

internal open class NavBarIconButtonModel : ComponentModel<IconStyle,PCNavBarIconButtonView>(), Toggleable {
    /**
     * Null until createView runs, which tells setEnabled whether there is a view to restyle.
     */
    private var pcNavBarIconButtonView: PCNavBarIconButtonView?=null
    override var style = IconStyle()
    var enabledState: Boolean = true

    override fun updateFromJson(jsonObject: JsonObject) {
    }
    override fun createView(context: Context): PCNavBarIconButtonView {
        applyStyles()

        pcNavBarIconButtonView= PCNavBarIconButtonView(context,this)
        pcNavBarIconButtonView!!.applyStyle(style)

        return pcNavBarIconButtonView!!
    }
    override fun isEnabled(): Boolean {
        return enabledState
    }
    override fun setEnabled(enabled: Boolean) {
        this.enabledState = enabled
        updateEnabledState(enabled)
        // Before createView, only the state is stored, and the view picks it up when created.
        if (pcNavBarIconButtonView != null) {
            applyStyles()
            pcNavBarIconButtonView!!.applyStyle(style)
        }
    }
}
