package com.ralratra.sdui.internal.comps.cigger.action.scar

/**
 * Smartcar OAuth credentials, read from string resources.
 *
 * string id: smartcar clientId                     → R.string.smartcar_clientId
 * string id: smartcar redirect scheme              → R.string.smartcar_auth_scheme
 * string id: smartcar redirect host                → R.string.smartcar_auth_host
 */
internal object SmartcarConfig {

    private val AUTH_REDIRECT_URI: String = run {
        val helpers = com.ralratra.sdui.internal.util.AppUtils.helpers
        val scheme = helpers.getString(com.ralratra.sdui.R.string.smartcar_auth_scheme)
        val host = helpers.getString(com.ralratra.sdui.R.string.smartcar_auth_host)
        "$scheme://$host"
    }

    /**
     * Also read on first access, so AppUtils.helpers must be ready before either getter is first
     * called.
     */
    private val CLIENT_ID: String = com.ralratra.sdui.internal.util.AppUtils.helpers
        .getString(com.ralratra.sdui.R.string.smartcar_clientId)

    /** Smartcar OAuth client ID. */
    fun getClientId(): String = CLIENT_ID

    /** Smartcar OAuth redirect URI. */
    fun getRedirectUri(): String = AUTH_REDIRECT_URI

    /** Key under which the auth code is injected into the screen model's styleJson */
    const val AUTH_CODE_KEY = "com-smartcar-connect-authcode"
}
