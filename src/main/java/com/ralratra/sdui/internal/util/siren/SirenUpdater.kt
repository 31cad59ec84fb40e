/*
 * Checks for a newer app version with the Siren library for an activity held only weakly, forcing
 * an alert for major and minor updates and showing none for patch or revision updates.
 * checkForUpdate stores the callback, sets up the shared Siren instance with this object as its
 * listener, and starts an immediate check only when the SIREN_JSON_DOCUMENT_URL resource gives a
 * non-empty URL. Siren then calls back here: onShowUpdateDialog forwards to the stored callback,
 * and onLaunchGooglePlay finishes the activity if it is still alive.
 */
package com.ralratra.sdui.internal.util.siren

import android.app.Activity
import com.eggheadgames.siren.ISirenListener
import com.eggheadgames.siren.Siren
import com.eggheadgames.siren.SirenAlertType
import com.eggheadgames.siren.SirenVersionCheckType
import com.ralratra.sdui.internal.ext.getStringResource
import java.lang.ref.WeakReference

class SirenUpdater(activity: Activity) : ISirenListener {
    private val activityRef = WeakReference(activity)
    private var updateCallback: UpdateCallback? = null

    fun checkForUpdate(onNewVersion: UpdateCallback? = null) {
        // The callback is stored before the activity checks, so it replaces the previous one even
        // when this call returns early.
        this.updateCallback = onNewVersion
        val activity = activityRef.get() ?: return
        if (activity.isDestroyed) return
        val siren = Siren.getInstance(activity.applicationContext)
        siren.setSirenListener(this)
        siren.setMajorUpdateAlertType(SirenAlertType.FORCE)
        siren.setMinorUpdateAlertType(SirenAlertType.FORCE)
        siren.setPatchUpdateAlertType(SirenAlertType.NONE)
        siren.setRevisionUpdateAlertType(SirenAlertType.NONE)

        // getStringResource throws when the resource is absent, which counts as an empty URL.
        val jsonUrl = runCatching { getStringResource("SIREN_JSON_DOCUMENT_URL") }.getOrDefault("")
        if(jsonUrl.isNotEmpty()){
            siren.checkVersion(activity, SirenVersionCheckType.IMMEDIATELY, jsonUrl)
        }
    }

    override fun onDetectNewVersionWithoutAlert(message: String) {
    }

    override fun onError(e: Exception) {
        e.printStackTrace()
    }

    override fun onShowUpdateDialog() {
        (updateCallback)?.onUpdateAvailable()
    }

    /**
     * Finishing the activity after handing off to the store keeps the outdated app from being used
     * under a forced update.
     */
    override fun onLaunchGooglePlay() {
        val activity = activityRef.get() ?: return
        if (activity.isDestroyed) return
        activity.finish()
    }

    override fun onCancel() {
    }

    override fun onSkipVersion() {
    }

}
