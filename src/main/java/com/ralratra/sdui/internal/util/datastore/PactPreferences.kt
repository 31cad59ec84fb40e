/*
 * Wraps a Preferences DataStore so typed values can be written and observed by key. Each setter
 * suspends while DataStore's edit applies the change as one transaction. Each observe method maps
 * the store's data flow to the value for one key, using a fixed default when the key is absent.
 * Every method shares the one injected store, so a write or clearAll is seen by all open
 * observers. The companion supplies the store names and the key objects callers pass in.
 */
package com.ralratra.sdui.internal.util.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class PactPreferences(val dataStore: DataStore<Preferences>) {

    /**
     * edit suspends until the change is persisted, so code after this call can rely on the value
     * being stored.
     */
    suspend fun setString(key: Preferences.Key<String>, value: String) {
        this.dataStore.edit {
            it[key] = value
        }
    }

    fun observeString(key: Preferences.Key<String>): Flow<String> {
        return dataStore.data.map {
            // A missing key gives an empty string, so an unset key and a stored "" look the same
            // to collectors.
            it[key] ?: ""
        }
    }

    suspend fun setInt(key: Preferences.Key<Int>, value: Int) {
        this.dataStore.edit {
            it[key] = value
        }
    }

    fun observeInt(key: Preferences.Key<Int>): Flow<Int> {
        return dataStore.data.map {
            // A missing key gives -1; for example, an unset appEnvironment is observed as -1, not
            // 0.
            it[key] ?: -1
        }
    }

    suspend fun setBoolean(key: Preferences.Key<Boolean>, value: Boolean) {
        this.dataStore.edit {
            it[key] = value
        }
    }

    fun observeBoolean(key: Preferences.Key<Boolean>): Flow<Boolean> {
        return dataStore.data.map {
            // An unset flag reads as false, the same as a stored false.
            it[key] ?: false
        }
    }

    /**
     * Removes every key in this store, listed or not, so open observers then emit their defaults.
     */
    suspend fun clearAll() {
        dataStore.edit {
            it.clear()
        }
    }

    companion object keys {
        /**
         * Plain strings rather than keys; no method here takes them, since each method works on
         * the injected store.
         */
        const val mediaFilePrefsName : String = "pact_media_file_pref"
        const val prefsName: String = "pact_pref"

        val userName = stringPreferencesKey("USER_NAME")
        val flowTraversalId = stringPreferencesKey("FLOW_TRAVERSAL_ID")
        val viewKind = stringPreferencesKey("VIEW_KIND")
        val appId = stringPreferencesKey("APP_ID")
        val appVersion = stringPreferencesKey("APP_VERSION")
        val appInfo = stringPreferencesKey("APP_INFO")
        val appComponentLibrary = stringPreferencesKey("APP_COMPONENT_LIBRARY")
        val flowId = stringPreferencesKey("FLOW_ID")
        val flowVersion = stringPreferencesKey("FLOW_VERSION")
        val mixPanelProjectId = stringPreferencesKey("MIX_PANEL_PROJECT_ID")
        val mixPanelProjectToken = stringPreferencesKey("MIX_PANEL_PROJECT_TOKEN")
        val mixPanelGroupKey = stringPreferencesKey("MIX_PANEL_GROUP_KEY")
        val mixPanelGroupValue = stringPreferencesKey("MIX_PANEL_GROUP_VALUE")
        val appLicenseKey = stringPreferencesKey("APP_LICENSE_KEY")
        val appSupportPhoneNumber = stringPreferencesKey("APP_SUPPORT_PHONE_NUMBER")

        // region App Specifics
        /**
         * Integer value indicating the app environment
         */
        val appEnvironment = intPreferencesKey("APP_ENVIRONMENT")


        /**
         * Boolean flag to indicate if an app is Pact direct
         */
        val appIsPactDirect = booleanPreferencesKey("APP_IS_PACT_DIRECT")

        /**
         * Boolean flag to indicate if smart recover feature is enabled or disabled
         */
        val appSmartRecover = booleanPreferencesKey("APP_SMART_RECOVER")
        // endregion

        val passwordlessAuthEmail = stringPreferencesKey("PASSWORDLESS_AUTH_EMAIL")
        val passwordlessAuthCode = stringPreferencesKey("PASSWORDLESS_AUTH_CODE")
        val passwordlessAuthRedirectViewUri = stringPreferencesKey("PASSWORDLESS_AUTH_REDIRECT_VIEW_URI")
        /**
         * The finish flag is a boolean but its time is kept as a string, so callers format and
         * parse it themselves.
         */
        val sdkFinishStatus = booleanPreferencesKey("SDK_FINISH_STATUS")
        val sdkFinishTime = stringPreferencesKey("SDK_FINISH_TIME")

    }

}
