/*
 * Renders server-driven screens inside a fragment, driven by a view model's screen-state and
 * effect flows that are collected while the view is at least STARTED. A new state clears the old
 * views and builds each screen group into the body, the bottom or floating CTA container, or the
 * host activity's navigation bar, wiring component actions back to the view model through
 * moveFocus. Effects switch between loading, skeleton, custom-loading and error presentations, or
 * open web, phone, email or exit actions. One shared Mutex serializes rendering, the skeleton
 * animation, skeleton hiding and error display. The flags busy, locked and transitioning decide
 * when user input is ignored.
 */
package com.ralratra.sdui.internal.ui.pre

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import carbon.widget.LinearLayout
import com.ralratra.sdui.R
import com.ralratra.sdui.WevAct
import com.ralratra.sdui.databinding.PreviewBaseBinding
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.model.CarsComponent
import com.ralratra.sdui.internal.comps.model.ComponentModel
import com.ralratra.sdui.internal.comps.model.ErrorComponent
import com.ralratra.sdui.internal.comps.model.ImageModel
import com.ralratra.sdui.internal.comps.model.LocationComponent
import com.ralratra.sdui.internal.comps.model.NavBarIconButtonModel
import com.ralratra.sdui.internal.comps.model.NavBarTextButtonModel
import com.ralratra.sdui.internal.comps.model.ScannerComponent
import com.ralratra.sdui.internal.comps.model.SingleSelectComponent
import com.ralratra.sdui.internal.comps.model.SlideCtaComponent
import com.ralratra.sdui.internal.comps.model.component.ActivityResultHandler
import com.ralratra.sdui.internal.comps.model.component.ComponentValueUpdater
import com.ralratra.sdui.internal.comps.model.component.Resettable
import com.ralratra.sdui.internal.comps.model.component.ResultListener
import com.ralratra.sdui.internal.comps.model.component.Toggleable
import com.ralratra.sdui.internal.comps.model.component.ValueComponent
import com.ralratra.sdui.internal.comps.screen.AnimationType
import com.ralratra.sdui.internal.comps.screen.ScreenModel
import com.ralratra.sdui.internal.comps.style.LottieStyle
import com.ralratra.sdui.internal.comps.style.TextComponentStyle
import com.ralratra.sdui.internal.comps.style.unit.ShadowStyle
import com.ralratra.sdui.internal.comps.view.StyledLifecycleView
import com.ralratra.sdui.internal.comps.view.popup.PCPopup
import com.ralratra.sdui.internal.comps.view.popup.PopupCallback
import com.ralratra.sdui.internal.ext.applyShadowStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.http.ErrorHandling
import com.ralratra.sdui.internal.mvi.ui.base.view.SafeRunner
import com.ralratra.sdui.internal.ui.cvv.CusErrHandVv
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.LoadingUtils
import com.ralratra.sdui.internal.util.clickWithTrigger
import com.ralratra.sdui.sdk.PactServerDrivenUI
import java.lang.ref.WeakReference
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext


/**
 * Ends the loading presentation and clears inScreen, so a later showLoadingDelay no longer waits
 * before dismissing.
 */
private class DismissLoadingJob(private val fragment: PreFragment) {
    suspend fun run() {
        LoadingUtils.dismiss()
        fragment.inScreen = false
    }
}

/**
 * Routes a ShowLoading effect: isLoading starts the loading presentation that matches the current
 * screen's loadState, and false ends it through renderScreenState.
 */
private class ResumeOrPauseJob(
    private val loading: UiEffect.ShowLoading,
    private val fragment: PreFragment
) {
    suspend fun run() {
        if (loading.isLoading) {
            fragment.navigateToScreen()
        } else {
            fragment.renderScreenState()
        }
    }
}

/**
 * Passes each emitted screen state to renderViewState, which drops a state equal to the last one
 * rendered.
 */
private class StateCollector(
    private val fragment: PreFragment
) : FlowCollector<SDUIScreenFragmentViewState> {
    override suspend fun emit(value: SDUIScreenFragmentViewState) {
        value.toString()
        fragment.renderViewState(value)
    }
}

/**
 * Suspends for as long as the screen-state flow is collected; repeatOnLifecycle cancels it below
 * STARTED and starts it again afterwards.
 */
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

/**
 * Used as the error view's retry action; because ShowError.retry is a suspend function, it is
 * launched in the fragment's lifecycleScope instead of being called directly.
 */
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

/**
 * Passes each effect to handleViewEvent, which ignores an effect equal to the previous one.
 */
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

/**
 * Suspends until the mutex is free, then runs the action while holding it.
 */
private class MutexLockedAction(
    private val mutex: Mutex,
    private val action: () -> Unit
) {
    suspend fun run() {
        mutex.lock()
        action()
        mutex.unlock()
    }
}

/**
 * If a render transition is pending, only clears that flag and releases the mutex; otherwise
 * pauses and stops every observed view and switches to the error presentation.
 */
private class OnPauseAction(private val fragment: PreFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.transitioning) {
            fragment.transitioning = false
            fragment.mutex.unlock()
            return
        }

        try {
            fragment.observedViews.forEach { view ->
                view.onPause(fragment)
                view.onStop(fragment)
            }
            showErrorState(fragment)
        } catch (e: Exception) {
            e.printStackTrace()
            fragment.mutex.unlock()
        }
    }

    /**
     * Hides the activity's navigation bar, the body and both CTA containers so only the error view
     * shows. Its retry callback unlocks input, sets navigating so the next render skips the page
     * animation, and releases the mutex.
     */
    private fun showErrorState(fragment: PreFragment) {
        (fragment.activity as? PreAct)?.let { act ->
            act.binding.navigationBar.visibility = View.GONE
            fragment.scrollView.visibility = View.GONE
            fragment.binding.ctaContainerFloating.visibility = View.GONE
            fragment.binding.ctaContainerBottom.visibility = View.GONE

            val errorView = fragment.errorHandlingView
            errorView.visibility = View.VISIBLE

            ErrorHandling.showError(null, errorView, true, true, fragment.goingForward, {}) {
                fragment.locked = false
                fragment.navigating = true
                fragment.mutex.unlock()
            }
        }
    }
}

/**
 * Runs under the mutex from renderViewStateAsync, so it never overlaps the skeleton animation or
 * the error display. It replaces the old views with the new screen, which is bound to this
 * fragment's lifecycle. The page animation is used only when the state asks for it and no error
 * retry is in progress (navigating false).
 */
private class OnLifecycleReadyAction(
    private val screen: SDUIScreenFragmentViewState,
    private val fragment: PreFragment
) : () -> Unit {
    override fun invoke() {
        fragment.clearContent()
        screen.pactScreen.lifecycle = fragment.lifecycle
        fragment.renderScreen(screen.pactScreen, screen.needPageAnimation && !fragment.navigating)

        screen.pactScreen.let {
            // Clearing busy and transitioning here is what lets moveFocus accept input again after
            // renderViewStateAsync set them.
            fragment.navigating = false
            fragment.busy = false
            fragment.transitioning = false
        }
    }
}

/**
 * Also acts as the popup callback (confirm, reject, error) and as a ResultListener that forwards
 * results to the screen's components.
 */
class PreFragment : Fragment(),
    SafeRunner,
    PopupCallback,
    ResultListener {

    /**
     * Last state handed to rendering; renderViewState compares against it so an equal state
     * delivered again, for example after collection restarts, is not rendered twice.
     */
    private var viewState: SDUIScreenFragmentViewState? = null
    /**
     * Last effect handled; handleViewEvent ignores an effect equal to it.
     */
    private var viewEvent: UiEffect? = null
    /**
     * True while the IN_SCREEN loading overlay is up; showLoadingDelay then waits before
     * dismissing it.
     */
    internal var inScreen = false
    internal lateinit var scrollView: NestedScrollView
    private lateinit var linearLayout: LinearLayout
    private lateinit var bottomCtaLinearLayout: LinearLayout
    private lateinit var floatingCtaLinearLayout: LinearLayout
    internal lateinit var errorHandlingView: CusErrHandVv
    /**
     * Set while a new state waits for or runs its render; moveFocus ignores input meanwhile.
     */
    internal var busy = false
    /**
     * Set together with busy; OnPauseAction checks it to release the mutex instead of showing an
     * error.
     */
    internal var transitioning = false
    /**
     * Set during a loading effect, the skeleton animation and error display; moveFocus ignores
     * input while it is true.
     */
    internal var locked = false
    /**
     * Set by the error retry callback so the next render skips its page animation; reset after
     * that render.
     */
    internal var navigating = false

    /**
     * Valid only between onCreateView and onDestroyView; binding throws outside that window.
     */
    private var _binding : PreviewBaseBinding ? = null
    internal val binding : PreviewBaseBinding
        get() = _binding!!

    /**
     * Scoped to this fragment's own ViewModelStore via the provider classes below and built by
     * PreViewModelFactory.
     */
    internal val viewModel: DeepLinkViewModel by createViewModelLazy(
        DeepLinkViewModel::class,
        ViewModelStoreProvider(FragmentProvider(this)),
        factoryProducer = { PreViewModelFactory(this) }
    )

    /**
     * Resettable components of the current screen; reset on popup rejection and from the error
     * view callbacks, emptied by clearContent.
     */
    private val lifecycleComponents = ArrayList<Resettable>()
    /**
     * Container view of each group of the current screen in order, used for the enter, skeleton
     * and error-return animations; rebuilt on every render.
     */
    private val layoutGroups = ArrayList<View>()
    /**
     * Pairs of identifier name and value taken from the view model in applyViewState;
     * buildComponentView pushes matching values back into rebuilt components.
     */
    private var eventData = ArrayList<Pair<String, Any?>>()
    /**
     * Views that follow this fragment's lifecycle; clearContent destroys them and
     * removeLifecycleObservers detaches them.
     */
    internal val observedViews = ArrayList<StyledLifecycleView<*>>()

    /**
     * Direction of the last step request; passed to animations and the error view so they move the
     * matching way.
     */
    internal var goingForward = true

    /**
     * Held by each render, by the skeleton animation until its end callback, by hideSkeleton and
     * by error display. For example, a render requested while the skeleton is animating starts
     * only after the animation releases the lock.
     */
    internal val mutex = Mutex()

    /** The newScreen loading view still to come up; showContent cancels it. */
    private var loadingScreenJob: Job? = null

    /**
     * Initializes AppContextHolder with the host activity whenever the fragment is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toString()
        AppContextHolder.ensureInitialized(requireActivity())
    }

    /**
     * Walks every group, row and component of the current screen and hands the result to each
     * ActivityResultHandler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val pactScreen = viewModel.getCurrentScreen()
        pactScreen.groups.forEach { group ->
            group.rows.forEach { row ->
                row.components.forEach { component ->
                    if (component is ActivityResultHandler) {
                        component.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = PreviewBaseBinding.inflate(layoutInflater, container, false)
        // Child weights in the body are measured against a total of 12.
        binding.bodyContainer.apply {
            weightSum = 12.0F
            linearLayout = this
        }
        bottomCtaLinearLayout = binding.ctaContainerBottom
        floatingCtaLinearLayout = binding.ctaContainerFloating
        errorHandlingView = binding.errorHandlingView
        scrollView = binding.scrollView
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Calls the view model's run on every resume, not only the first.
     */
    override fun onResume() {
        super.onResume()
        viewModel.run()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveViewState()
    }

    /**
     * Registers the view model, starts both collectors and then asks the view model to refresh the
     * screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViewsAndObservers()
        refreshScreen()
    }

    private fun setUpViewsAndObservers() {
        registerScreen()
        observeViewState()
        observeUiEvents()
    }

    private fun registerScreen() {
        AppContextHolder.register(viewModel)
    }

    /**
     * Collection stops when the view drops below STARTED and restarts on return; the duplicate
     * checks in handleViewEvent and renderViewState keep a re-delivered value from acting twice.
     */
    private fun observeUiEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ViewStateCollectionJob(this@PreFragment).run()
            }
        }
    }

    private fun observeViewState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                StateCollectionJob(this@PreFragment).run()
            }
        }
    }

    private fun refreshScreen() {
        viewModel.refreshScreen()
    }

    /**
     * Replaces the remembered state without rendering, so an equal state emitted later is skipped.
     */
    internal fun setViewState(viewState: SDUIScreenFragmentViewState?) {
        this.viewState = viewState
    }

    /**
     * applyViewState must run before this.viewState is replaced, because it reads the outgoing
     * screen's name and calls its onDisappear.
     */
    internal fun renderViewState(viewState: SDUIScreenFragmentViewState) {
        if (viewState == this.viewState) return
        applyViewState(viewState)
        this.viewState = viewState
        renderViewStateAsync(viewState)
    }

    /**
     * Flags are set before waiting on the mutex, so input is refused from the moment a new state
     * arrives.
     */
    private fun renderViewStateAsync(viewState: SDUIScreenFragmentViewState) {
        viewLifecycleOwner.lifecycleScope.launch {
            busy = true
            transitioning = true

            runLocked(mutex, OnLifecycleReadyAction(viewState, this@PreFragment))
        }
    }

    /**
     * User input is cleared only when moving from a named screen to a differently named one. For
     * example, going from "A" to "B" clears it, while the first screen (no current name) or a
     * re-render of "A" keeps it, and whatever remains is snapshotted into eventData.
     */
    private fun applyViewState(viewState: SDUIScreenFragmentViewState) {
        val currentScreenName = this.viewState?.pactScreen?.name
        val newScreenName = viewState.pactScreen.name
        // The screen being replaced has left the user's sight.
        this.viewState?.pactScreen?.onDisappear()

        if (newScreenName != currentScreenName && !currentScreenName.isNullOrEmpty()) {
            viewModel.clearUserInput()
        }

        // This snapshot of collected values is what buildComponentView later pushes back into
        // components.
        eventData = viewModel.getCurrentStepUserInput()
    }

    /**
     * Ends the loading presentation for the current loadState. Every listed type schedules the
     * loading dismissal; IN_SCREEN and SKELETON also hide the skeleton under the mutex, and
     * NEW_SCREEN shows content directly, which cancels the pending loading animation. Other
     * loadState values do nothing.
     */
    fun renderScreenState() {
        val pactScreen = viewModel.getCurrentScreen()
        when (pactScreen.loadState) {
            AnimationType.IN_SCREEN -> {
                showLoadingDelay()
                hideSkeleton()
            }
            AnimationType.NEW_SCREEN-> {
                showLoadingDelay()
                showContent()
            }
            AnimationType.SKELETON -> {
                showLoadingDelay()
                hideSkeleton()
            }
            else -> {}
        }
    }

    /**
     * Starts the loading presentation for the screen being entered: IN_SCREEN shows an overlay and
     * sets inScreen, NEW_SCREEN replaces the whole screen, SKELETON animates the current groups,
     * and other values do nothing.
     */
    internal fun navigateToScreen() {
        val targetScreen = viewModel.getCurrentScreen()
        when(targetScreen.loadState) {
            AnimationType.IN_SCREEN -> {
                LoadingUtils.showLoading(context, targetScreen)
                inScreen = true
            }
            AnimationType.NEW_SCREEN -> {
                // The whole screen gives way to the screen's own loading animation and message.
                showCustomError(targetScreen.screenStyle, targetScreen.layoutStyle)
            }
            AnimationType.SKELETON -> {
                showSkeletonScreen()
            }
            else -> {}
        }
    }

    /**
     * Runs in the fragment's lifecycleScope and locks input first. It then keeps the mutex until
     * the animation's end callback, so hideSkeleton and the next render wait for it.
     */
    private fun showSkeletonScreen() {
        lifecycleScope.launch {
            locked = true

            // Released again once the skeleton animation has finished
            mutex.lock()
            AppUtils.animateViews(
                requireContext(),
                layoutGroups,
                75L,
                goingForward
            ) {
                mutex.unlock()
            }
        }
    }

    /**
     * Nav bar groups go to the activity's navigation bar, and scanner groups get a view built by
     * the scanner component itself. Other groups build one horizontal layout per row and are
     * placed in the body or, for CTA groups, in the floating or bottom container.
     */
    internal fun renderScreen(pactScreen: ScreenModel, needEnterAnimation: Boolean) {
        layoutGroups.clear()

        pactScreen.groups.forEach { group ->
            val groupLinearLayout = createGroupLayout(group)

            layoutGroups.add(groupLinearLayout)

            if (group.isNavBar) {
                buildGroupLayout(group)
            } else if (group.isScanner) {
                val scannerGroup = group.pcGroup as ScannerComponent
                scannerGroup.addLifecycleObserver(this)

                // The group view builds its own rows; building them again here when earlier
                // values were restored (after a rotation) showed the scanner and its fields twice.
                val viewToShow = scannerGroup.createView(requireActivity())

                attachView(viewToShow)

                groupLinearLayout.addView(viewToShow)
                linearLayout.addView(groupLinearLayout)
            } else {
                for (row in group.rows) {
                    buildRowLayout(row, group, groupLinearLayout)
                }

                // getCtaLinearLayout switches which CTA container is visible on each call, so with
                // several CTA groups the isFloating of the last one decides which container shows.
                if (group.isCta) {
                    getCtaLinearLayout(group.pcGroup.isFloating).addView(groupLinearLayout)
                } else {
                    linearLayout.addView(groupLinearLayout)
                }
            }
        }

        // onAppear runs after all group views exist; refresh follows it, either at once or after
        // the enter animation.
        pactScreen.onAppear()

        // refresh runs after the enter animation finishes, or at once when no animation is
        // wanted.
        if (needEnterAnimation) {
            AppUtils.animateViewsIn(
                requireContext(),
                layoutGroups,
                75L,
                goingForward
            ) {
                viewModel.getCurrentScreen().refresh()
            }
        } else {
            viewModel.getCurrentScreen().refresh()
        }
    }

    /**
     * True when any row holds a LocationComponent or CarsComponent; createGroupLayout gives such
     * groups no horizontal margin.
     */
    private fun hasDataField(group: ScreenModel.ScreenGroup): Boolean {
        for (row in group.rows) {
            for (component in row.components) {
                if (component is LocationComponent || component is CarsComponent) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Builds a view for the row's first component only and adds it to the group layout. In groups
     * with data fields, it first works out margins from the neighbouring rows and writes them into
     * the shared PresetSpacing and the component's own layout style.
     */
    fun buildRowView(
        pactScreen: ScreenModel,
        hasDataFieldInThisGroup: Boolean,
        row: ScreenModel.ScreenGroup.ComponentRow,
        group: ScreenModel.ScreenGroup,
        groupLinearLayout: LinearLayout
    ): View {
        val rowList = group.rows
        val index = rowList.indexOf(row)
        // Expects the row to hold at least one component.
        val currentComponent = row.components[0]

        pactScreen.updateActionEnabled(currentComponent)

        val layoutStyle = group.pcGroup.style.marginStyle

        // A missing or "0" group margin falls back to PresetSpacing.defaultSpacing; for example,
        // top "0" becomes the default while "8" is kept.
        PresetSpacing.topSpacing = layoutStyle.topMargin ?: PresetSpacing.defaultSpacing

        if (PresetSpacing.topSpacing == "0") {
            PresetSpacing.topSpacing = PresetSpacing.defaultSpacing
        }

        val groupBottomMargin = layoutStyle.bottomMargin ?: PresetSpacing.defaultSpacing
        PresetSpacing.bottomSpacing = groupBottomMargin

        if (groupBottomMargin == "0") {
            PresetSpacing.bottomSpacing = PresetSpacing.defaultSpacing
        }

        // Stays "0" unless a data-field rule below changes it.
        var bottomMargin = "0"

        val view: View
        if (hasDataFieldInThisGroup) {
            if (currentComponent is ValueComponent<*>) {
                var topMargin = PresetSpacing.topSpacing

                // The first row and a row after a SingleSelectComponent use the group top spacing.
                // A row after any other value component uses its own top margin or "0", and a row
                // after a non-value component keeps the group spacing.
                if (index != 0) {
                    val previousComponent = rowList[index - 1].components[0]
                    if (previousComponent is ValueComponent<*>) {
                        topMargin = if (previousComponent is SingleSelectComponent) {
                            PresetSpacing.topSpacing
                        } else {
                            currentComponent.layoutStyle.topMargin ?: "0"
                        }
                    }
                }

                // The last row, a row followed by a non-value component, and a
                // SingleSelectComponent use the group bottom spacing. Otherwise the component's
                // own bottom margin is used if set, else "0". When there is a next row, the
                // current component's parent also becomes that row's first component.
                if (rowList.size <= index + 1) {
                    bottomMargin = PresetSpacing.bottomSpacing
                } else {
                    val nextComponent = rowList[index + 1].components[0]
                    currentComponent.parent = nextComponent
                    if (nextComponent !is ValueComponent<*> || currentComponent is SingleSelectComponent) {
                        bottomMargin = PresetSpacing.bottomSpacing
                    } else {
                        currentComponent.layoutStyle.bottomMargin?.let { bottomMargin = it }
                    }
                }

                val componentLayoutStyle = currentComponent.layoutStyle
                // The margins are written into the component's style before createView so the view
                // is built with them; this changes the model itself.
                componentLayoutStyle.topMargin = topMargin
                componentLayoutStyle.bottomMargin = bottomMargin

                view = currentComponent.createView(requireContext()) as View
            } else {
                val topMargin: String
                // An error row gets negative margins equal to the spacing so it sits against the
                // neighbouring value fields, for example top spacing "12" giving "-12". It expects
                // not to be the first row, since it reads the row before it.
                if (currentComponent is ErrorComponent) {
                    // Pull the component towards neighbouring data fields
                    val previousComponent = rowList[index - 1].components[0]
                    topMargin = if (previousComponent is ValueComponent<*>) "-${PresetSpacing.topSpacing}" else "0"

                    if (rowList.size > index + 1) {
                        val nextComponent = rowList[index + 1].components[0]
                        if (nextComponent is ValueComponent<*>) {
                            bottomMargin = "-${PresetSpacing.bottomSpacing}"
                        }
                    }
                } else {
                    topMargin = "0"
                    bottomMargin = "0"
                }

                // Wraps the view with fixed "16" side margins and the computed vertical ones.
                val wrapper = AppUtils.createMarginLayout(requireActivity(), "16", topMargin, "16", bottomMargin)
                view = wrapper
                wrapper.addView(currentComponent.createView(requireContext()) as View)
            }
        } else {
            view = currentComponent.createView(requireContext()) as View
        }

        bindComponent(currentComponent, view)
        groupLinearLayout.addView(view)

        return view
    }

    /**
     * Builds the row against the view model's current screen and appends the resulting horizontal
     * layout to the group container.
     */
    fun buildRowLayout(
        row: ScreenModel.ScreenGroup.ComponentRow,
        group: ScreenModel.ScreenGroup,
        groupLinearLayout: LinearLayout
    ): View = buildComponentView(viewModel.getCurrentScreen(), row, group).also {
        groupLinearLayout.addView(it)
    }

    /**
     * For each component in order, it refreshes the enabled state if the component is Toggleable
     * and links its parent to the next component in reading order. It then creates the view,
     * restores any saved value and adds and binds the view.
     */
    private fun buildComponentView(
        pactScreen: ScreenModel,
        row: ScreenModel.ScreenGroup.ComponentRow,
        group: ScreenModel.ScreenGroup
    ): LinearLayout {
        val rowLayout = createRowLayout()
        applyRowBackground(rowLayout, row)
        row.components.forEach { component ->
            if (component is Toggleable) {
                pactScreen.updateActionEnabled(component)
            }

            focusNextComponent(pactScreen, component, row, group)

            val createView = component.createView(requireContext()) as View

            if (component is ComponentValueUpdater) {
                val fieldName = component.buildRequest().identifierName
                // The first eventData entry whose name matches the component's request identifier
                // wins; a null value restores nothing.
                val currentValue = eventData.firstOrNull { it.first == fieldName }?.second
                if (currentValue != null) {
                    component.updateComponentValue(currentValue, true)
                }
            }

            rowLayout.addView(createView)
            bindComponent(component, createView)
        }
        return rowLayout
    }

    /**
     * Places each nav bar component in the left, center or right slot whose group name equals the
     * component's endpoint; a component matching none of them is left out. If any row has no
     * components, an empty default layout is installed as the nav bar and nothing built so far is
     * used.
     */
    private fun buildGroupLayout(group: ScreenModel.ScreenGroup) {
        val groupLinearLayout = AppUtils.createDefaultLayout(requireActivity())
        val navBarView = AppUtils.createNavBar(requireActivity())

        for (row in group.rows) {
            if (row.components.isEmpty()) {
                val navBarGroup = AppUtils.createDefaultLayout(requireActivity())
                attachNavBar(navBarGroup)
                return
            }

            for (component in row.components) {
                // An ImageModel gets a fixed height converted from its dp style, and other
                // components wrap their content; both take weight 1 and are centered.
                val createdView = if (component is ImageModel) {
                    val height = component.style.height
                    val px = height.dpToPx()
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        px,
                        1.0f
                    )
                    layoutParams.gravity = Gravity.CENTER

                    layoutParams
                } else {
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f
                    ).apply {
                        gravity = Gravity.CENTER
                    }
                }

                val componentEndpoint = component.endpoint

                val isLeft = componentEndpoint == group.leftName
                val isCenter = componentEndpoint == group.centerName
                val isRight = componentEndpoint == group.rightName

                when {
                    isLeft -> {
                       if (component is NavBarTextButtonModel) {
                           component.style.gravity = Gravity.START
                       }

                        navBarView.leftLinearLayout.addView(
                            component.createView(requireActivity()) as View,
                            createdView
                        )

                        // The back handler steps backward through this component; a later left
                        // component replaces it. The right slot's next handler works the same way,
                        // stepping forward.
                        navBarView.setOnBackClickListener {
                            moveFocus(component, false)
                        }
                    }
                    isCenter -> {
                        navBarView.centerLinearLayout.addView(
                            component.createView(requireActivity()) as View,
                            createdView
                        )
                    }
                    isRight -> {
                        if (component is NavBarTextButtonModel) {
                            component.style.gravity = Gravity.END
                        }

                        if (component is NavBarIconButtonModel) {
                            component.style.gravity = Gravity.END
                        }

                        navBarView.rightLinearLayout.addView(
                            component.createView(requireActivity()) as View,
                            createdView
                        )

                        navBarView.setOnNextClickListener {
                            moveFocus(component, true)
                        }
                    }
                }
            }
        }

        groupLinearLayout.addView(navBarView)

        attachNavBar(groupLinearLayout)
    }

    /**
     * Ignored while locked (loading, skeleton or error), while busy (a render is pending) or when
     * a Toggleable component is disabled. Otherwise it records the direction used by later
     * animations and hands the component to the view model.
     */
    fun moveFocus(
        pactComponent: ComponentModel<*, *>,
        isGoingForward: Boolean
    ) {
        if (locked) return

        if (busy) return

        if (pactComponent is Toggleable && !pactComponent.isEnabled()) return

        goingForward = isGoingForward

        // Pre-process triggers, the popup check and uploads run before the step is posted.
        viewModel.processComponentRequest(pactComponent)
    }

    /**
     * Does nothing when the host activity is not a PreAct.
     */
    private fun attachNavBar(groupLinearLayout: LinearLayout) {
        val preAct = activity as? PreAct
        preAct?.setNavigationBar(groupLinearLayout)
    }

    private fun bindComponent(pactComponent: ComponentModel<*, *>, viewToShow: View) {
        bindClickAction(pactComponent, viewToShow)
        trackLifecycleComponent(pactComponent)
        attachView(viewToShow)
    }

    private fun trackLifecycleComponent(pactComponent: ComponentModel<*, *>) {
        if (pactComponent is Resettable) {
            lifecycleComponents.add(pactComponent)
        }
    }

    /**
     * StyledLifecycleView instances are also listed in observedViews so clearContent can destroy
     * and detach them.
     */
    private fun attachView(viewToShow: View) {
        if (viewToShow is LifecycleObserver) {
            lifecycle.addObserver(viewToShow)
        }

        if (viewToShow is StyledLifecycleView<*>) {
            observedViews.add(viewToShow)
        }
    }

    /**
     * Only components in "Action" mode step forward: a SlideCtaComponent when its slide completes,
     * any other component on click through clickWithTrigger.
     */
    private fun bindClickAction(pactComponent: ComponentModel<*, *>, viewToShow: View) {
        when(pactComponent.mode) {
            "Action" -> {
                when (pactComponent) {
                    is SlideCtaComponent -> {
                        pactComponent.slideListener = object : SlideCtaComponent.SlideCompleteListener {
                            override fun onSlideComplete() {
                                moveFocus(pactComponent, true)
                            }
                        }
                    }
                    else -> {
                        viewToShow.clickWithTrigger {
                            moveFocus(pactComponent, true)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    private fun showPopup(showPopupEvent: UiEffect.ShowPopup) {
        val pactPopup = showPopupEvent.popup

        // The popup holds this fragment only through a weak reference, so it does not keep the
        // fragment reachable.
        val callback = WeakReference<PopupCallback>(this)

        PCPopup(requireContext(), pactPopup, callback).showPopupWindow()
    }

    private fun createRowLayout(): LinearLayout {
        return LinearLayout(context).apply {
            // Lets a child's shadow draw outside the row's bounds.
            clipChildren = false
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            weightSum = 1.0f
            orientation = LinearLayout.HORIZONTAL
        }
    }

    /**
     * Missing group margins count as "0"; groups with data fields get no horizontal margin, others
     * "16" on each side.
     */
    private fun createGroupLayout(group: ScreenModel.ScreenGroup) : LinearLayout {
        // Resolved here: nothing merges the group's library and parameter styles before this.
        val groupStyle = group.pcGroup.resolveStyle()
        val marginStyleModel = groupStyle.marginStyle
        val topMargin = marginStyleModel.topMargin ?: "0"
        val bottomMargin = marginStyleModel.bottomMargin ?: "0"
        val horizontalMargin = if (hasDataField(group)) "0" else "16"
        return AppUtils.createMarginLayout(requireActivity(), horizontalMargin, topMargin, horizontalMargin, bottomMargin)
    }

    /**
     * Makes exactly one CTA container visible, the one returned.
     */
    fun getCtaLinearLayout(isFloating: Boolean): LinearLayout {
        return if (isFloating) {
            bottomCtaLinearLayout.visibility = View.GONE
            floatingCtaLinearLayout.visibility = View.VISIBLE
            floatingCtaLinearLayout
        } else {
            bottomCtaLinearLayout.visibility = View.VISIBLE
            floatingCtaLinearLayout.visibility = View.GONE
            bottomCtaLinearLayout
        }
    }

    // A row only gets a shared background when none of its data fields draws a shadow of its own with margins
    fun applyRowBackground(rowContainer: LinearLayout, row: ScreenModel.ScreenGroup.ComponentRow) {
        if (row.components.isEmpty()) return

        // A value component keeps the shared background only if it draws a drop shadow with every
        // margin at zero; any other value component turns it off, and non-value components do not
        // count. For example, a row with one shadowed field whose left margin is "8" gets no row
        // background.
        var useRowBackground = true
        for (component in row.components) {
            if (component is ValueComponent<*>) {
                component.applyStyles()
                if (component.backgroundStyle.dropShadow) {
                    // Margins are parsed as whole numbers, and a missing one counts as 0.
                    val leftMargin = component.layoutStyle.leftMargin?.toInt() ?: 0
                    val topMargin = component.layoutStyle.topMargin?.toInt() ?: 0
                    val rightMargin = component.layoutStyle.rightMargin?.toInt() ?: 0
                    val bottomMargin = component.layoutStyle.bottomMargin?.toInt() ?: 0
                    val horizontalMargin = component.layoutStyle.horizontalMargin?.toInt() ?: 0
                    val verticalMargin = component.layoutStyle.verticalMargin?.toInt() ?: 0
                    if (leftMargin == 0 && topMargin == 0 && rightMargin == 0 && bottomMargin == 0 &&
                        horizontalMargin == 0 && verticalMargin == 0
                    ) {
                        continue
                    }
                }
                useRowBackground = false
            }
        }

        val firstComponent = row.components.first()
        val lastComponent = row.components.last()
        // The shadow is applied either way. Only with a row background does it take corner radii
        // from the outer components and its colour from the first value component, or else the
        // last one.
        val shadowStyle = ShadowStyle(shadowColor = "black", elevation = "4", dropShadow = true)

        if (useRowBackground) {
            shadowStyle.cornerRadiusTopLeft =
                if (firstComponent is ValueComponent<*>) firstComponent.backgroundStyle.cornerRadiusTopLeft else "0"
            shadowStyle.cornerRadiusTopRight =
                if (lastComponent is ValueComponent<*>) lastComponent.backgroundStyle.cornerRadiusTopRight else "0"
            shadowStyle.cornerRadiusBottomRight =
                if (lastComponent is ValueComponent<*>) lastComponent.backgroundStyle.cornerRadiusBottomRight else "0"
            shadowStyle.cornerRadiusBottomLeft =
                if (firstComponent is ValueComponent<*>) firstComponent.backgroundStyle.cornerRadiusBottomLeft else "0"
            shadowStyle.backgroundColor = when {
                firstComponent is ValueComponent<*> -> firstComponent.backgroundStyle.backgroundColor
                lastComponent is ValueComponent<*> -> lastComponent.backgroundStyle.backgroundColor
                else -> null
            }
        }

        rowContainer.applyShadowStyle(shadowStyle)
    }

    /**
     * Sets the component's parent to the next component in reading order: the next one in the row,
     * else the first of the next row, else the first of the next group's first row. If the next
     * row is empty it moves on to the next group, and the screen's last component keeps its
     * parent. For example, the last component of row 0 points at row 1's first component.
     */
    private fun focusNextComponent(
        pactScreen: ScreenModel,
        pactComponent: ComponentModel<*, *>,
        row: ScreenModel.ScreenGroup.ComponentRow,
        group: ScreenModel.ScreenGroup
    ) {
        val components = row.components
        val componentIndex = components.indexOf(pactComponent)

        if (componentIndex != components.size - 1) {
            val nextComponent = components[componentIndex + 1]
            pactComponent.parent = nextComponent
            return
        }

        val rows = group.rows
        val rowIndex = rows.indexOf(row)

        if (rowIndex != rows.size - 1) {
            val nextRow = rows[rowIndex + 1]
            if (nextRow.components.isNotEmpty()) {
                pactComponent.parent = nextRow.components[0]
                return
            }
        }

        val groups = pactScreen.groups
        val groupIndex = groups.indexOf(group)
        if (groupIndex != groups.size - 1) {
            val nextGroup = groups[groupIndex + 1]
            if (nextGroup.rows.isNotEmpty()) {
                val firstNextRow = nextGroup.rows[0]
                if (firstNextRow.components.isNotEmpty()) {
                    pactComponent.parent = firstNextRow.components[0]
                    return
                }
            }
        }
    }

    /**
     * Walks every group, row and component of the current screen and hands the result to each
     * ResultListener.
     */
    override fun onResult(resultCode: Int, data: Intent?) {
        val pactScreen = viewModel.getCurrentScreen()
        pactScreen.groups.forEach { group ->
            group.rows.forEach { row ->
                row.components.forEach { component ->
                    if (component is ResultListener) {
                        component.onResult(resultCode, data)
                    }
                }
            }
        }
    }

    /**
     * Shows the throwable's message as a toast, or the generic error string when the message is
     * null.
     */
    override fun onError(error: Throwable, retry: (suspend () -> Unit)?) {
        val errorMessage = error.message ?: getString(
            R.string.toast_general_somethingWentWrong
        )

        AppUtils.showToast(errorMessage)
    }

    override fun onConfirm() {
        viewModel.submitClickedAction()
    }

    /**
     * Rejecting the popup resets every Resettable component on the screen.
     */
    override fun onReject() {
        notifyLifecycleComponents()
    }

    private fun showContent() {
        // Cancelling the pending showCustomError job keeps its delayed hide from running after the
        // content is already shown.
        loadingScreenJob?.cancel()
        val preAct = activity as? PreAct ?: return
        preAct.binding.navigationBar.visibility = View.VISIBLE
        scrollView.visibility = View.VISIBLE
        binding.ctaContainerBottom.visibility = View.VISIBLE
        binding.ctaContainerFloating.visibility = View.VISIBLE
        errorHandlingView.visibility = View.GONE
        errorHandlingView.cancelNetworkDetection()
    }

    private fun showLoadingDelay() {
        // The wait runs off the main thread; the dismissal below switches back to Main because it
        // touches views.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            if (inScreen) {
                LoadingUtils.delayLoading(1000L)
            }

            // Dismissing also ends the in-screen wait, so only this hide is held back.
            withContext(Dispatchers.Main) { DismissLoadingJob(this@PreFragment).run() }
        }
    }

    /**
     * Waits on the mutex so the content is shown only after a running skeleton animation has
     * released it.
     */
    private fun hideSkeleton() {
        runLocked(mutex) {
            showContent()
            errorHandlingView.hideSkeleton()
        }
    }

    /**
     * Launches in the view's lifecycle scope, so the action is dropped if the view is destroyed
     * first; withLock releases the lock even if the action throws.
     */
    fun runLocked(lock: Mutex, action: () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            lock.withLock {
                action()
            }
        }
    }

    fun restoreContent() {
        showContent()
    }

    /**
     * An effect equal to the last one is ignored, so an identical ShowError delivered again does
     * not show twice. Dismiss is recorded but does nothing.
     */
    internal fun handleViewEvent(viewEvent: UiEffect) {
        if (viewEvent == this.viewEvent) {
            Objects.toString(viewEvent)
            return
        }
        this.viewEvent = viewEvent
        when(viewEvent) {
            is UiEffect.ShowLoading -> showLoading(viewEvent)
            is UiEffect.Dismiss -> {}
            is UiEffect.ShowWebView -> openWebView(viewEvent)
            is UiEffect.CallPhone -> dialPhone(viewEvent)
            is UiEffect.SendEmail -> sendEmail(viewEvent)
            is UiEffect.Back -> exitScreen()
            is UiEffect.ShowPopup -> showPopup(viewEvent)
            is UiEffect.ShowError -> showError(viewEvent)
        }
    }

    private fun showLoading(showLoadingEvent: UiEffect.ShowLoading) {
        launchSafe(viewLifecycleOwner.lifecycleScope) {
            // Input stays locked for as long as the loading effect is active.
            locked = showLoadingEvent.isLoading
            ResumeOrPauseJob(showLoadingEvent, this).run()
        }
    }

    private fun openWebView(viewEvent: UiEffect.ShowWebView) {
        launchSafe(viewLifecycleOwner.lifecycleScope) {
            WevAct.launch(requireActivity(), "", viewEvent.webViewUrl)
        }
    }

    private fun dialPhone(viewEvent: UiEffect.CallPhone) {
        launchSafe(viewLifecycleOwner.lifecycleScope) {
            AppUtils.dialPhone(requireContext(), viewEvent.phoneNumber)
        }
    }

    private fun sendEmail(viewEvent: UiEffect.SendEmail) {
        launchSafe(viewLifecycleOwner.lifecycleScope) {
            AppUtils.sendEmail(requireContext(), viewEvent.emailUri)
        }
    }

    private fun exitScreen() {
        // Does nothing when PactServerDrivenUI.isPactApp is true. Otherwise it finishes the
        // activity with an exit animation, and any exception from that shows a generic toast.
        if (PactServerDrivenUI.isPactApp) return

        // The screen shown last leaves with the activity.
        viewState?.pactScreen?.onDisappear()
        try {
            activity?.finish()
            activity?.overridePendingTransition(
                R.anim.anim_no, R.anim.anim_bottom_exit
            )
        } catch (e: Exception) {
            AppUtils.showToastResId(R.string.toast_general_somethingWentWrong)
        }
    }

    internal fun clearContent() {
        // Skipped until a first render has filled layoutGroups; renderScreen only clears that list
        // again at the start of a render.
        if (layoutGroups.isEmpty()) return

        // Observed views are destroyed before being detached from the lifecycle and forgotten.
        observedViews.forEach { view ->
            view.onDestroy(this)
        }

        removeLifecycleObservers()
        lifecycleComponents.clear()

        linearLayout.removeAllViews()
        bottomCtaLinearLayout.removeAllViews()
        floatingCtaLinearLayout.removeAllViews()
        // A screen without a nav bar group gets the default bar, not the previous screen's.
        (activity as? PreAct)?.setNavigationBar(null)
    }

    private fun showError(retryEvent: UiEffect.ShowError) {
        // Waits on the mutex so the error never replaces a screen that is still rendering or
        // animating; retry goes through EventLaunchAction.
        runLocked(mutex) {
            showErrorState(retryEvent.error, EventLaunchAction(this, retryEvent))
        }
    }

    private fun showErrorState(throwable: Throwable?, retryTask: () -> Unit) {
        // Runs in the fragment's lifecycleScope. locked is set for the display and cleared 100 ms
        // after it in finally, even when the host is not a PreAct and the block returns early.
        lifecycleScope.launch {
            try {
                locked = true
                delay(100)
                LoadingUtils.hideLoading()

                val preAct = activity as? PreAct ?: return@launch
                preAct.binding.navigationBar.visibility = View.GONE

                scrollView.visibility = View.GONE
                binding.ctaContainerBottom.visibility = View.GONE
                binding.ctaContainerFloating.visibility = View.GONE
                errorHandlingView.visibility = View.VISIBLE

                showStyledError(throwable, retryTask)
            } finally {
                delay(100)
                locked = false
            }
        }
    }

    fun showCustomError(lottieStyle: LottieStyle?, textStyle: TextComponentStyle?) {
        // The job is kept so showContent can cancel it before its delayed hide runs.
        loadingScreenJob = lifecycleScope.launch {
            delay(100)
            LoadingUtils.hideLoading()

            val preAct = activity as? PreAct ?: return@launch
            preAct.binding.navigationBar.visibility = View.GONE

            scrollView.visibility = View.GONE
            binding.ctaContainerBottom.visibility = View.GONE
            binding.ctaContainerFloating.visibility = View.GONE
            errorHandlingView.visibility = View.VISIBLE

            ErrorHandling.showLoadingAnimation(errorHandlingView, lottieStyle, textStyle)
        }
    }

    /**
     * The first callback restores the content, resets components and animates the groups in,
     * reversing goingForward. The second resets components and then runs the given retry action.
     */
    private fun showStyledError(throwable: Throwable?, e: () -> Unit) {
        ErrorHandling.showError(
            throwable,
            errorHandlingView,
            true,
            true,
            goingForward,
            {
                showContent()
                notifyLifecycleComponents()
                AppUtils.animateViewsIn(requireContext(), layoutGroups, 75L, !goingForward)
            },
            {
                notifyLifecycleComponents()
                e.invoke()
            }
        )
    }

    /**
     * Detaches only the views in observedViews and then forgets them.
     */
    fun removeLifecycleObservers() {
        observedViews.forEach { view ->
            lifecycle.removeObserver(view)
        }
        observedViews.clear()
    }

    private fun notifyLifecycleComponents() {
        lifecycleComponents.forEach { component ->
            component.reset()
        }
    }
}

/**
 * Always returns the fragment it was given.
 */
private class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}

/**
 * Asks the owner producer for its ViewModelStore each time it is invoked.
 */
private class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
