package com.ralratra.sdui.example

import com.ralratra.sdui.internal.ui.pre.PreAct
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: brings the SDK up in [HostActivity] under Robolectric against the
 * backend stand-in and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        val host = RobolectricHost()
        try {
            host.launch(HostActivity::class.java)
            val shown = host.runUntil {
                host.current is PreAct && RobolectricHost.texts(host.current.window.decorView).isNotEmpty()
            }
            println("The SDK is up against ${host.backend.url()}; it shows ${host.current.javaClass.simpleName}:")
            RobolectricHost.texts(host.current.window.decorView).forEach { println("  $it") }
            if (!shown) println("(no screen reached within the time allowed)")
        } finally {
            host.stop()
        }
    }
}
