package com.ralratra.sdui.internal.ui.pre

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.ralratra.sdui.internal.http.ErrorHandling
import com.ralratra.sdui.internal.util.LoadingUtils
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

private class DismissLoadingJob(private val fragment: PreFragment) {
    suspend fun run() {
        LoadingUtils.dismiss()
        fragment.setInScreen(false)
    }
}

private class ResumeOrPauseJob(
    private val loading: UiEffect.ShowLoading,
    private val fragment: PreFragment
) {
    suspend fun run() {
        // isLoading true navigates to the screen; false renders the current state.
        if (loading.isLoading) {
            fragment.navigateToScreen()
        } else {
            fragment.renderScreenState()
        }
    }
}

private class StateCollector(
    private val fragment: PreFragment
) : FlowCollector<SDUIScreenFragmentViewState> {
    override suspend fun emit(value: SDUIScreenFragmentViewState) {
        value.toString()
        fragment.updateViewState(value)
    }
}

private class StateCollectionJob(private val fragment: PreFragment) {
    suspend fun run() {
        val viewModel = fragment.viewModel
        viewModel.screenState.collect(StateCollector(fragment))
    }
}

private class EventHandlerJob(private val error: UiEffect.ShowError) {
    suspend fun run() {
        error.retry()
    }
}

private class EventLaunchAction(
    private val fragment: PreFragment,
    private val error: UiEffect.ShowError
) : () -> Unit {
    override fun invoke() {
        fragment.lifecycleScope.launch {
            EventHandlerJob(error).run()
        }
    }
}

private class ViewStateCollector(private val fragment: PreFragment) : FlowCollector<UiEffect> {
    override suspend fun emit(value: UiEffect) {
        value.toString()
        fragment.handleViewEvent(value)
    }
}

private class ViewStateCollectionJob(private val fragment: PreFragment) {
    suspend fun run() {
        val viewModel = fragment.viewModel
        viewModel.effects.collect(ViewStateCollector(fragment))
    }
}

private class MutexLockedAction(
    private val mutex: Mutex,
    private val action: () -> Unit
) {
    /**
     * Suspends until the mutex is free, so actions passed here run one at a time.
     */
    suspend fun run() {
        mutex.lock()
        action()
        mutex.unlock()
    }
}

private class OnPauseAction(private val fragment: PreFragment) : () -> Unit {
    override fun invoke() {
        // While transitioning, only the flag is cleared and the gate released; views are not
        // paused and no error is shown.
        if (fragment.isTransitioning()) {
            fragment.setTransitioningFlag(false)
            fragment.getMutexGate().unlock()
            return
        }

        try {
            // Each observed view gets onPause before onStop.
            fragment.observedViews.forEach { view ->
                view.onPause(fragment)
                view.onStop(fragment)
            }
            showErrorState(fragment)
        } catch (e: Exception) {
            e.printStackTrace()
            fragment.getMutexGate().unlock()
        }
    }

    private fun showErrorState(fragment: PreFragment) {
        (fragment.activity as? PreAct)?.let { act ->
            act.getBinding().loadingOverlay.visibility = View.GONE
            fragment.scrollView.visibility = View.GONE
            fragment.getBinding().headerView.visibility = View.GONE
            fragment.getBinding().footerView.visibility = View.GONE

            val errorView = fragment.errorHandlingView
            errorView.visibility = View.VISIBLE

            // Retry unlocks the fragment, marks it as navigating and releases the gate.
            ErrorHandling.showError(errorView, fragment.goingForward) {
                fragment.setLocked(false)
                fragment.navigating = true
                fragment.getMutexGate().unlock()
            }
        }
    }
}

private class OnLifecycleReadyAction(
    private val screen: SDUIScreenFragmentViewState,
    private val fragment: PreFragment
) : () -> Unit {
    override fun invoke() {
        // Old content is cleared and the lifecycle attached before rendering the new screen.
        fragment.clearContent()
        screen.pactScreen.lifecycle = fragment.getLifecycle()
        // Page animation plays only when the state asks for it and no navigation is in progress.
        fragment.renderScreen(screen.pactScreen, screen.needPageAnimation && !fragment.navigating)

        screen.pactScreen.let {
            fragment.navigating = false
            fragment.busy = false
            fragment.transitioning = false
            val t = fragment.busy
        }
    }
}

class PreFragment : Fragment() {

    /**
     * Resolved lazily from this fragment's own ViewModelStore, so the ViewModel is scoped to this
     * fragment.
     */
    internal val viewModel: SDUIScreenViewModel by createViewModelLazy(
        SDUIScreenViewModel::class,
        ViewModelStoreProvider(FragmentProvider(this))
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // collect suspends until the flow ends, so state and effects each get their own coroutine;
        // both stop when lifecycleScope is cancelled.
        lifecycleScope.launch { StateCollectionJob(this@PreFragment).run() }
        lifecycleScope.launch { ViewStateCollectionJob(this@PreFragment).run() }
    }
}

private class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}

private class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
