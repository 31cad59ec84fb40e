package com.ralratra.sdui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.gson.JsonObject
import com.ralratra.sdui.databinding.SplashBinding
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.ext.getStatusBarHeight
import com.ralratra.sdui.internal.ext.setImmersive
import com.ralratra.sdui.internal.ext.getAppVersionName
import com.ralratra.sdui.internal.http.ErrorHandling
import com.ralratra.sdui.internal.mvi.ui.model.SdkMetaData
import com.ralratra.sdui.internal.ui.pre.PreActStarter
import com.ralratra.sdui.internal.ui.splash.SplashActivityViewState
import com.ralratra.sdui.internal.ui.splash.SplashEffect
import com.ralratra.sdui.internal.ui.splash.SplashViewModel
import com.ralratra.sdui.internal.ui.splash.SplashViewModelFactory
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.network.NetworkListener
import com.ralratra.sdui.internal.util.siren.SirenUpdater
import com.ralratra.sdui.internal.util.siren.UpdateCallback
import com.ralratra.sdui.sdk.PactFrameworkConfiguration
import com.ralratra.sdui.sdk.PactPresentationConfiguration
import com.ralratra.sdui.sdk.PactServerDrivenUI
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Package-qualified keys used to look up the API key, environment and support number.
 */
const val apiKeyProperty = "com.ralratra.android.pact-server-driven-ui.apiKey"
const val environmentProperty = "com.ralratra.android.pact-server-driven-ui.environment"
const val supportPhoneNumberProperty = "com.ralratra.android.pact-server-driven-ui.supportPhoneNumber"

/**
 * Splash screen.
 * It manages:
 * - SDK initialization
 * - Splash screen UI
 * - Navigation effects (call, email, WebView)
 * - Update checks
 */
class SplAct : AppCompatActivity() {

    /**
     * Set to true only by OnNewVersionAvailable when an update is reported; showScreen then stops
     * navigating away, so the update flow keeps this screen.
     */
    private var sdkReady = false
    /**
     * The last handled effect. It is compared by equality, so an effect equal to the previous one
     * is never handled twice in a row.
     */
    private var lastEvent: SplashEffect? = null

    private lateinit var binding: SplashBinding

    private val viewModel by viewModels<SplashViewModel> { SplashViewModelFactory }

    /** One listener for the activity, registered while it is started. */
    private val networkListener by lazy { NetworkListener(activity = this) }

    /** Animates the splash layout, then opens the next screen after a short delay */
    private fun showScreen() {
        // Once an update has been reported, the splash never opens the next screen or finishes
        // itself.
        if (sdkReady) return
        // Suspends while the activity is below STARTED, so navigation waits until the screen is
        // visible again.
        lifecycleScope.launchWhenStarted {
            AppUtils.animateViews(
                this@SplAct,
                listOf(binding.splashLayout),
                0L,
                true
            )

            // Gives the splash animation 250 ms before switching screens. finish() then drops the
            // splash from the back stack.
            delay(250)
            if (sdkReady) return@launchWhenStarted
            PreActStarter.start(this@SplAct)
            finish()
        }
    }

    /** Observe view model events and handle navigation/UI updates */
    private fun subscribeToViewEvents() = lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.splashStateFlow.collect { handleEvent(it) }
        }
    }

    /** Handles navigation or UI updates based on SplashEffect */
    private fun handleEvent(event: SplashEffect) {
        // Collection restarts each time the activity returns to STARTED. If the flow re-emits its
        // current value, this check stops that value from reopening a WebView, dialer or email a
        // second time.
        if (event == lastEvent) return
        lastEvent = event
        when (event) {
            is SplashEffect.Loading -> Unit
            is SplashEffect.Error -> showError(event)
            is SplashEffect.Retry -> showLoading()
            is SplashEffect.Success -> showScreen()
            is SplashEffect.ShowWebView -> openWebView(event)
            is SplashEffect.CallPhone -> callPhone(event)
            is SplashEffect.SendEmail -> sendEmail(event)
        }
    }

    /** Render the view state for splash UI */
    private fun renderViewState(viewState: SplashActivityViewState) {
        if (viewState.isPactApp) {
            try {
                binding.appInfo.text = "Android\n${getAppVersionName()}"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Observe view model app state flow */
    private fun observeViewState() = lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.pactAppStateFlow.collect { renderViewState(it) }
        }
    }

    /** Builds SDK meta data from AndroidManifest */
    private fun buildSdkMetaData(): SdkMetaData {
        val pm = packageManager
        val packageName = packageName
        val appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

        // A missing key (or no meta-data at all) becomes an empty string, and the metadata then
        // fails isValid.
        val apiKey = appInfo.metaData?.getString(apiKeyProperty).orEmpty()
        val environment = appInfo.metaData?.getString(environmentProperty).orEmpty()
        val supportPhoneNumber = appInfo.metaData?.getString(supportPhoneNumberProperty).orEmpty()

        return SdkMetaData(apiKey, environment, supportPhoneNumber)
    }

    /** Initializes SDK with presentation and framework configuration */
    private fun initSdk(sdkMetaData: SdkMetaData, afterInit: () -> Unit) = with(sdkMetaData) {
        PactServerDrivenUI
            .initialize(
                apiKey = apiKey,
                pactFrameworkConfiguration = PactFrameworkConfiguration(
                    environment = AppUtils.parseEnvironment(environment),
                    supportPhoneNumber = supportPhoneNumber
                )
            )
            .init(
                context = this@SplAct,
                pactPresentationConfiguration = PactPresentationConfiguration(
                    initContext = JsonObject().apply {
                        addProperty("isPactApp", true)
                    },
                    landingUri = ""
                ),
                afterInit = afterInit
            )
    }

    /** Runs SDK setup and reports whether it succeeded */
    private fun setupSdk(setupCallback: (Boolean) -> Unit) {
        val sdkMetaData = buildSdkMetaData()
        // Invalid metadata skips SDK initialization. The holder is still set up and the callback
        // runs with false, so the layout is shown anyway.
        if (!sdkMetaData.isValid) {
            AppContextHolder.setUp(this)
            setupCallback(false)
            return
        }
        initSdk(sdkMetaData = sdkMetaData) { setupCallback(true) }
    }

    /** Inflates splash XML layout and adjusts logo size */
    private fun inflateLayout() {
        binding = SplashBinding.inflate(layoutInflater)
        val (width, _) = AppUtils.getDisplaySizePx(context = this)
        // The logo is 75% of the display width, for example 1080 px gives 810 px. Its height of 0
        // with weight 5 lets the parent LinearLayout share out the height.
        binding.splashLogo.layoutParams = LinearLayout.LayoutParams(
            (width * 0.75).toInt(), 0, 5f
        )
        setContentView(binding.rootView)
    }

    /** Checks if a new app version is available */
    private fun checkForUpdates() {
        val onNewVersionAvailable = OnNewVersionAvailable(activity = this)
        SirenUpdater(activity = this).checkForUpdate(onNewVersion = onNewVersionAvailable)
    }

    /** Shows the loading screen */
    private fun showLoading() {
        binding.splashLayout.visibility = View.VISIBLE
        showSplashContent()
    }

    /** Shows the splash UI and resets status bar padding */
    private fun showSplashContent() {
        binding.splashLayout.visibility = View.VISIBLE
        binding.errorHandlingView.visibility = View.GONE
        setStatusBarPadding(paddingTop = 0)
    }

    /** Adjusts the status bar color or the error view's top padding */
    private fun setStatusBarPadding(paddingTop: Int) {
        val color = ContextCompat.getColor(this, R.color.app_background)
        // API 29 and below: a top padding of 0 makes the status bar fully transparent, and any
        // other value gives it the app background.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            window.statusBarColor = if (paddingTop == 0) 0 else color
        } else {
            // Newer APIs: the error view paints the background itself. Only its top padding
            // changes, so it sits below the status bar and keeps its other padding.
            binding.errorHandlingView.run {
                val paddingLeft = paddingLeft
                val paddingRight = paddingRight
                val paddingBottom = paddingBottom
                setBackgroundColor(color)
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            }
        }
    }

    /** Displays an error UI with retry functionality */
    private fun showErrorScreen(throwable: Throwable, retry: () -> Unit) {
        binding.splashLayout.visibility = View.GONE
        binding.errorHandlingView.visibility = View.VISIBLE
        setStatusBarPadding(paddingTop = getStatusBarHeight())
        ErrorHandling.showError(
            throwable = throwable,
            errorHandlingView = binding.errorHandlingView,
            isShowLoading = false,
            isShowBackCta = false,
            isGoingForward = true,
            back = { showSplashContent() },
            retry = retry
        )
    }

    /** Shows error screen for SplashEffect.Error; retrying restores the splash content first */
    private fun showError(event: SplashEffect.Error) {
        showErrorScreen(event.error) {
            // Restores the splash before retrying, so the error view does not stay visible while
            // the retry runs.
            lifecycleScope.launch {
                showSplashContent()
                event.retry()
            }
        }
    }

    /** Opens a WebView activity for the given URL */
    private fun openWebView(event: SplashEffect.ShowWebView) {
        WevAct.launch(
            this@SplAct,
            "",
            event.webViewUrl
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Everything that touches binding runs only after setup reports back. If afterInit is
        // never called, no layout is inflated.
        setupSdk { isSuccess ->
            setImmersive()
            // Must come before subscribeToViewEvents and observeViewState, since their handlers
            // read binding.
            inflateLayout()
            checkForUpdates()
            subscribeToViewEvents()
            observeViewState()
            viewModel.setPactAppState(isSuccess)
            viewModel.fetchAppInfo()
        }
    }

    override fun onStop() {
        super.onStop()
        networkListener.unregister()
    }

    override fun onStart() {
        super.onStart()
        networkListener.register()
    }

    /** Dials the event's phone number */
    private fun callPhone(event: SplashEffect.CallPhone) = AppUtils.dialPhone(this, event.phoneNumber)

    /** Sends an email for the event */
    private fun sendEmail(event: SplashEffect.SendEmail) = AppUtils.sendEmail(this, event.emailUri)

    companion object {
        /**
         * Starts the SplAct activity.
         * @param activity current activity to start from
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SplAct::class.java))
            // Applies the enter animation to the startActivity call just above.
            activity.overridePendingTransition(R.anim.anim_bottom_enter, R.anim.anim_no)
        }

        /**
         * Starts the SDK again from the splash in a new task, after the app was closed or killed;
         * the SDK settings are first restored from the stored preferences.
         * @param activity current activity to start from
         */
        fun restartApp(activity: Activity) {
            AppContextHolder.ensureInitialized(activity)
            activity.startActivity(
                Intent(activity, SplAct::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    /** Callback when a new version is detected */
    class OnNewVersionAvailable(
        activity: SplAct
    ) : UpdateCallback {
        /**
         * A weak reference, so a late update callback neither holds the activity in memory nor
         * reaches it after it has been collected.
         */
        private val activityRef = WeakReference(activity)
        override fun onUpdateAvailable() {
            activityRef.get()?.sdkReady = true
        }
    }
}
