/*
 * Singleton factory that builds SplashViewModel from a repository and two preference stores, which
 * callers set on it beforehand.
 */
package com.ralratra.sdui.internal.ui.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralratra.sdui.internal.mvi.domain.repositories.ServiceRepository
import com.ralratra.sdui.internal.util.datastore.PactPreferences

internal object SplashViewModelFactory : ViewModelProvider.Factory {
    /**
     * All three lateinit fields must be assigned before create runs, or reading them throws.
     */
    lateinit var appServiceRepository : ServiceRepository
    lateinit var pactDataStorePreferences : PactPreferences
    lateinit var pactMediaDataStorePreferences : PactPreferences
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SplashViewModel(appServiceRepository, pactDataStorePreferences, pactMediaDataStorePreferences) as T
}
