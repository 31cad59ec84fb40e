/*
 * Simulates process death on the sample journey's name step and checks what a newly created PreAct
 * does with the saved state. The helper drives the journey to the name step and types a name. It
 * then saves the PreAct's state into a shared bundle while destroying it and clears the in-memory
 * SDK state by hand. Finally it creates a new PreAct from the same intent and that bundle. One
 * test completes the lifecycle and expects the step and its input back when smart recover is on;
 * the other expects the activity to finish when it is off.
 */
package com.ralratra.sdui.recover

import android.content.Intent
import android.os.Bundle
import com.ralratra.sdui.errors.JourneyUi
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.comps.library.ComponentLibraryRegistry
import com.ralratra.sdui.internal.mvi.di.SduiInitializer
import com.ralratra.sdui.internal.mvi.ui.model.SdkSession
import com.ralratra.sdui.internal.ui.pre.PreAct
import com.ralratra.sdui.sdk.PactFrameworkEnvironment
import com.ralratra.sdui.sdk.PactServerDrivenUI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SmartRecoverTest {

    private val host = RobolectricHost()
    private val ui = JourneyUi(host)

    @After
    fun stop() = host.stop()

    /**
     * Filled by saveInstanceState and then handed to create, restoreInstanceState and postCreate.
     */
    private val saved = Bundle()

    /** Reaches the name step, types a name, and lets the process die there; creates the new PreAct. */
    private fun dieOnTheNameStep(smartRecover: Boolean): ActivityController<PreAct> {
        host.launch(HostActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
            .putExtra(HostActivity.EXTRA_SMART_RECOVER, smartRecover))
        assertTrue(ui.shows("Welcome to the sample app") && host.current is PreAct)
        ui.tap("Continue")
        assertTrue(ui.shows("Your name"))
        // A value typed here must return if the state is restored.
        ui.fields().single().setText("Jane")

        val old = host.controllers.last { it.get() is PreAct }
        // Pause, stop, save and destroy run in the order Android uses before a process is killed.
        old.pause().stop().saveInstanceState(saved).destroy()
        host.controllers.remove(old)
        // What lived only in the process's memory is gone; stored preferences and files stay.
        SdkSession.viewUri = ""
        SdkSession.deviceId = ""
        SdkSession.flowTraversalId = ""
        SdkSession.headers = HashMap()
        // Resetting this private flag by reflection lets initialization run again, as in a fresh
        // process.
        SduiInitializer::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(SduiInitializer, false)
        for (libraries in listOf("flowLibraries", "flowJsons")) {
            (ComponentLibraryRegistry::class.java.getDeclaredField(libraries).apply { isAccessible = true }.get(ComponentLibraryRegistry) as MutableMap<*, *>).clear()
        }
        // Resetting these values means anything seen after recreation must come back from the
        // saved state or the intent.
        PactServerDrivenUI.licenseKey = ""
        PactServerDrivenUI.smartRecover = false
        PactServerDrivenUI.environment = PactFrameworkEnvironment.Development
        PactServerDrivenUI.onFinishCallback = null
        PactServerDrivenUI.presetStartUri = null

        // Only create has run; each test drives the rest of the lifecycle.
        return Robolectric.buildActivity(PreAct::class.java, old.intent).create(saved)
    }

    @Test
    fun withSmartRecoverPreActComesBackToTheStepWithWhatWasEntered() {
        // The lifecycle is completed in Android's order with the same bundle.
        val controller = dieOnTheNameStep(smartRecover = true).start().restoreInstanceState(saved).postCreate(saved).resume().visible()
        // Registered with the host so it is stopped after the test.
        host.controllers.add(controller)
        val act = controller.get()

        assertTrue(ui.texts(act).toString(), ui.shows("Your name") { act })
        assertEquals("Jane", ui.fields(act).single().text.toString())
        assertTrue(PactServerDrivenUI.smartRecover)
        // The license key is back even though it was cleared.
        assertEquals(HostActivity.SAMPLE_KEY, PactServerDrivenUI.licenseKey)

        // The traversal goes on where it was.
        ui.tap("Submit", act)
        // Submitting goes on to the next step, which greets the restored name.
        assertTrue(ui.texts(act).toString(), ui.shows("Thanks, Jane") { act })
    }

    @Test
    fun withoutSmartRecoverTheRecreatedPreActFinishes() {
        val controller = dieOnTheNameStep(smartRecover = false)
        // Finishing in onCreate, it goes straight to onDestroy, without ever showing a step.
        assertTrue(controller.get().isFinishing)
        assertFalse("Your name" in ui.texts(controller.get()))
        assertFalse(PactServerDrivenUI.smartRecover)
        // Completes the lifecycle, since this controller is not registered with the host.
        controller.destroy()
    }
}
