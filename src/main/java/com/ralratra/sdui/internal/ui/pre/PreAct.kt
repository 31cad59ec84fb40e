/*
 * Hosts a single PreFragment in R.id.container under the tag "PreviewFragment", and keeps the
 * screen's background and status bar in the theme colour. onCreate blocks until startup finishes.
 * It sets up the SDK through AppContextHolder when it is not yet set up, and finishes unless
 * PactServerDrivenUI.smartRecover is on. It then inflates the layout and hands off to
 * restoreState. Saved state carries a reload flag, the component being chosen and, when it can be
 * serialized, the finish callback; restoreState puts these back into the companion and
 * PactServerDrivenUI. Activity results are forwarded to every attached PreFragment.
 */
package com.ralratra.sdui.internal.ui.pre

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import carbon.widget.LinearLayout
import com.ralratra.sdui.R
import com.ralratra.sdui.databinding.PreviewBinding
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.util.AppConfig
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.keyboard.KeyboardUtils
import com.ralratra.sdui.internal.util.network.NetworkListener
import com.ralratra.sdui.internal.util.sdk.mixpanel
import com.ralratra.sdui.internal.util.siren.SirenUpdater
import com.ralratra.sdui.sdk.PactFrameworkCallback
import com.ralratra.sdui.sdk.PactServerDrivenUI
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

class PreAct : AppCompatActivity() {
    /**
     * These values live in the companion, so they are shared by every instance and outlive
     * activity recreation within one process; only choosingComponent is also written to the saved
     * state.
     */
    companion object PreActCompanion {
        var firstUri: Uri? = null
        var secondUri: Uri? = null

        const val REQUEST_CODE_FIRST = 1
        const val REQUEST_PICK = 2

        var pickedUri: Uri? = null
        var choosingComponent: String? = null
    }

    lateinit var binding: PreviewBinding

    /**
     * A press outside the focused view clears its focus and hides the keyboard. An exception
     * thrown while dispatching is printed and the event is reported as consumed.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val focusedView = currentFocus
            if (KeyboardUtils.isTouchOutside(focusedView, ev)) {
                focusedView?.clearFocus()
                KeyboardUtils.hideKeyboard(focusedView!!, this)
            }
        }

        try {
            return super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
            return true
        }
    }

    /**
     * Animates the root background and the status bar together over 300 ms toward
     * AppConfig.backgroundColor. Both start from the root's current colour, not from the status
     * bar's own colour.
     */
    fun animateToThemeColor() {
        val finalColor = AppConfig.backgroundColor
        try {
            // Handle smooth color transitions for both background and status bar
            val currentBackground = binding.rootLayout.background as? ColorDrawable
            // A missing background, or one that is not a plain ColorDrawable, is treated as white,
            // so the first call fades from white.
            val currentColor = currentBackground?.color ?: Color.WHITE

            // When the colours already match, nothing is animated or set.
            if (currentColor != finalColor) {
                val backgroundAnimator = ObjectAnimator.ofArgb(
                    binding.rootLayout,
                    "backgroundColor",
                    currentColor,
                    finalColor
                )

                val statusBarAnimator = ObjectAnimator.ofArgb(
                    window,
                    "statusBarColor",
                    currentColor,
                    finalColor
                )

                AnimatorSet().apply {
                    playTogether(backgroundAnimator, statusBarAnimator)
                    duration = 300 // 300ms animation
                    start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Fallback to immediate color change
            binding.rootLayout.setBackgroundColor(finalColor)
            window.statusBarColor = finalColor
        }
    }

    fun checkForUpdates() {
        SirenUpdater(this).checkForUpdate()
    }

    /**
     * Passes the re-entry result to each attached PreFragment's onResult.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        supportFragmentManager.fragments
            .filterIsInstance<PreFragment>()
            .forEach { it.onResult(resultCode, data) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // With RESULT_OK and REQUEST_PICK, the picked URI comes from the intent's data and may be
        // null; with RESULT_OK and any other code it is cleared to null; with any other result,
        // such as a cancel, the previous value is kept.
        pickedUri =
            if (resultCode == RESULT_OK)
                if (requestCode == REQUEST_PICK)
                    data?.data
                else
                    null
            else
                pickedUri

        if (supportFragmentManager.fragments.size <= 0) return

        supportFragmentManager.fragments
            .filterIsInstance<PreFragment>()
            .forEach { it.onActivityResult(requestCode, resultCode, data) }

    }

    /**
     * runBlocking holds the main thread until the body returns, so the SDK setup finishes before
     * any layout exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) = runBlocking {
        // Read before super.onCreate: the fragment it restores after process death sets the SDK
        // up itself, which would hide that this process started afresh.
        var ensureInitialized = AppContextHolder.isInitialized()
        super.onCreate(savedInstanceState)

        // Ensure PactServerDrivenUI is initialized before proceeding
        if (!ensureInitialized) {
            AppContextHolder.ensureInitialized(this@PreAct)

            // Without smart recovery the activity closes before inflation, so no layout or
            // fragment is ever attached.
            if (!PactServerDrivenUI.smartRecover) {
                finish()
                return@runBlocking
            }
        }

        binding = PreviewBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        restoreState(savedInstanceState)
    }

    /**
     * Flushes the queued analytics events when the mixpanel instance exists.
     */
    override fun onDestroy() {
        super.onDestroy()

        mixpanel
            ?.flush()
    }

    override fun onPause() {
        super.onPause()
        NetworkListener(this).unregister()
    }

    /**
     * An update check runs on every resume, not only on first launch; the network listener
     * registered here is unregistered in onPause.
     */
    override fun onResume() {
        super.onResume()
        checkForUpdates()
        NetworkListener(this).register()
    }

    override fun onBackPressed() {} // back navigation is disabled on this screen

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // restoreState reads the other saved keys only when this flag is present and true.
        outState.putBoolean("reload", true)
        outState.putString(
            "currentChoosingFromLibraryComponent",
            choosingComponent
        )
        // The callback is stored only when set and only when it can be serialized (a host callback
        // holding its activity cannot, and would make the saved state fail to write). On restore,
        // the as? cast turns a missing or wrong value into null.
        PactServerDrivenUI.onFinishCallback?.takeIf {
            // Trial-writes the callback into a throwaway in-memory stream; any exception drops it
            // from the bundle.
            runCatching { ObjectOutputStream(ByteArrayOutputStream()).writeObject(it) }.isSuccess
        }?.let {
            outState.putSerializable(
                "onFinishCallbackObject",
                it
            )
        }
    }

    /**
     * Applies the theme colour, then either restores the saved values or starts fresh with a new
     * fragment.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        animateToThemeColor()

        if (savedInstanceState != null &&
            savedInstanceState.getBoolean("reload")
        ) {
            choosingComponent = savedInstanceState.getString(
                "currentChoosingFromLibraryComponent"
            )
            PactServerDrivenUI.onFinishCallback = savedInstanceState.getSerializable(
                "onFinishCallbackObject"
            ) as? PactFrameworkCallback

            val tag = "PreviewFragment"
            val f = supportFragmentManager.findFragmentByTag(tag)

            // After recreation the FragmentManager has usually re-attached the fragment already,
            // so the restored instance keeps its state instead of being replaced.
            if (f == null) {
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(
                    R.id.container,
                    PreFragment::class.java,
                    null,
                    tag
                )
                // commitAllowingStateLoss lets the commit go through even after state has been
                // saved, at the cost of it possibly being dropped on a later restore.
                ft.commitAllowingStateLoss()
            }

        } else {
            // A fresh start, or a bundle without the reload flag, always installs a new fragment
            // in the container.
            val tag = "PreviewFragment"
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(
                R.id.container,
                PreFragment::class.java,
                null,
                tag
            )
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Empties R.id.navigationBar and inserts either the given group or a default bar built by
     * AppUtils.createNavBar.
     */
    fun setNavigationBar(navBarGroup: LinearLayout?) {
        val navigationGroup = findViewById<LinearLayout>(R.id.navigationBar)
        navigationGroup.removeAllViews()

        if (navBarGroup != null) {
            navigationGroup.addView(navBarGroup)
        } else {
            navigationGroup.addView(AppUtils
                .createNavBar(this))
        }
    }
}
