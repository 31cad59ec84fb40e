/*
 * Builds DeepLinkViewModel instances through the AndroidX saved-state factory. Each one gets the
 * SavedStateHandle plus a service repository and two preference stores held in companion-object
 * statics. All three setters must be called before the first create, because reading an unset
 * lateinit property throws UninitializedPropertyAccessException. The statics are shared by every
 * factory instance, so calling a setter again changes what later creates receive.
 */
package com.ralratra.sdui.internal.ui.pre

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ralratra.sdui.internal.mvi.domain.repositories.ServiceRepository
import com.ralratra.sdui.internal.util.datastore.PactPreferences

internal class PreViewModelFactory(
    sduiScreenFragment: PreFragment,
    bundle: Bundle? = null
) : AbstractSavedStateViewModelFactory(sduiScreenFragment, bundle) {

    /**
     * The cast is unchecked: a DeepLinkViewModel is returned whatever modelClass is requested.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T = DeepLinkViewModel(
        handle,
        appServiceRepository,
        pactDataStorePreferences,
        pactMediaDataStorePreferences
    ) as T

    companion object PreViewModelFactoryCompanion {
        private lateinit var appServiceRepository: ServiceRepository
        private lateinit var pactDataStorePreferences: PactPreferences
        private lateinit var pactMediaDataStorePreferences: PactPreferences

        @JvmStatic
        fun setAppServiceRepository(appServiceRepository: ServiceRepository) {
            this.appServiceRepository = appServiceRepository
        }

        @JvmStatic
        fun setPactMediaDataStorePreferences(pactMediaDataStorePreferences: PactPreferences) {
            this.pactMediaDataStorePreferences = pactMediaDataStorePreferences
        }

        @JvmStatic
        fun setPactDataStorePreferences(pactDataStorePreferences: PactPreferences) {
            this.pactDataStorePreferences = pactDataStorePreferences
        }
    }
}
