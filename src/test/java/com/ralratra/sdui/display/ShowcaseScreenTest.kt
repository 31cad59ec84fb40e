/*
 * Launches the host activity on the showcase flow under Robolectric and checks the screen it
 * renders. The test first waits until the image holder shows a bitmap and the animation holder has
 * parsed its composition. It then walks the whole decor view tree and checks the texts, the
 * transformed image's size, the animation speed, the navigation bar's three slots, the floating
 * CTA container, and two styles that come only from the flow library. The tree helper flattens the
 * hierarchy depth-first, and stop() in @After tears down whatever launch started.
 */
package com.ralratra.sdui.display

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralratra.sdui.R
import com.ralratra.sdui.example.HostActivity
import com.ralratra.sdui.example.RobolectricHost
import com.ralratra.sdui.internal.comps.view.ImageHolderView
import com.ralratra.sdui.internal.comps.view.LottieHolderView
import com.ralratra.sdui.internal.comps.view.PCNavBarIconButtonView
import com.ralratra.sdui.internal.comps.view.cars.PCCarsView
import com.ralratra.sdui.internal.ui.pre.PreAct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShowcaseScreenTest {

    private val host = RobolectricHost()

    @After
    fun stop() = host.stop()

    /**
     * Flattens the tree in depth-first preorder: the view itself, then each child's subtree in
     * child order. A view that is not a ViewGroup yields only itself. For example, a group with
     * two leaf children gives [group, child0, child1].
     */
    private fun tree(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { tree(v.getChildAt(it)) } else emptyList()

    @Test
    fun theShowcaseStepShowsEveryDisplayKindStyledFromItsLibraries() {
        // EXTRA_LANDING_URI tells the host which flow path to open, here the showcase flow.
        host.launch(HostActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
            .putExtra(HostActivity.EXTRA_LANDING_URI, "/flows/showcase"))
        // the picture shows once the stand-in's PNG went through the transformations, the animation once parsed
        host.runUntil {
            // Until the screen activity is current there is nothing to inspect, so the condition
            // stays false rather than searching the splash.
            val shown = if (host.current is PreAct) tree(host.current.window.decorView) else emptyList()
            shown.any { it is ImageHolderView && it.childCount == 1 && it.mImageView.drawable is BitmapDrawable } &&
                shown.any { it is LottieHolderView && it.lottieJson != null && it.composition != null }
        }
        val activity = host.current
        val root = activity.window.decorView
        // The texts and views are collected once loading has finished. containsAll below ignores
        // order and extra entries.
        val texts = RobolectricHost.texts(root)
        val views = tree(root)

        assertTrue("texts: $texts", texts.containsAll(listOf(
            "Component showcase", "Display components", "Every display kind on one screen", "Images load from the stand-in",
            "Scan", "Scan your registration", "Plan", "Standard", "Details", "Tap to open",
            "Vehicle", "2020 Toyota Camry", "Active", "Docs", "Registration", "Tap to view", "Share", "Unknown component")))
        // The cars view is checked by its type rather than by any text.
        assertTrue(views.any { it is PCCarsView })

        // 16x16 PNG: cut to 2:1, then turned a quarter
        val picture = (views.filterIsInstance<ImageHolderView>().single().mImageView.drawable as BitmapDrawable).bitmap
        // The result is 8 wide by 16 high: cropping 16x16 to 2:1 gives 16x8, and a quarter turn
        // swaps width and height.
        assertEquals(8 to 16, picture.width to picture.height)
        // The search is limited to the body container. single() fails if there is no animation
        // view there or more than one.
        val lottie = tree(activity.findViewById(R.id.sdui_body_container)).filterIsInstance<LottieHolderView>().single()
        assertNotNull(lottie.composition)
        assertEquals(2f, lottie.speed)

        // nav bar: icon left, titles center and right
        val navBar = activity.findViewById<ViewGroup>(R.id.navigationBar)
        val left = navBar.findViewById<ViewGroup>(R.id.navigation_bar_left)
        // The left slot holds exactly one icon button view, and that view has exactly one child.
        assertEquals(1, tree(left).filterIsInstance<PCNavBarIconButtonView>().single().childCount)
        assertEquals(listOf("Showcase"), RobolectricHost.texts(navBar.findViewById(R.id.navigation_bar_center)))
        assertEquals(listOf("Help"), RobolectricHost.texts(navBar.findViewById(R.id.navigation_bar_right)))

        // "alwaysOnTop" CTA group: the floating container holds the buttons, the bottom one is gone
        val floating = activity.findViewById<ViewGroup>(R.id.cta_container_floating)
        assertEquals(View.VISIBLE, floating.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cta_container_bottom).visibility)
        assertEquals(listOf("Next step", "Files from the stand-in", "Skip to the second step"), RobolectricHost.texts(floating))

        // styles only the flow library gives: Header2's 20sp, the Body group's 8dp margins
        val metrics = activity.resources.displayMetrics
        val header2 = views.filterIsInstance<TextView>().single { it.text == "Display components" }
        // textSize is in pixels, so 20sp is converted with the activity's display metrics and the
        // two values are compared within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, metrics), header2.textSize, 0.01f)
        val body = activity.findViewById<ViewGroup>(R.id.sdui_body_container).getChildAt(0)
        val margins = body.layoutParams as ViewGroup.MarginLayoutParams
        // The value is truncated to Int because margins are whole pixels; at density 1 it is 8.
        val eight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, metrics).toInt()
        // Equal top and bottom margins of 8dp show that the Body group's library margins reached
        // the body container's first child.
        assertEquals(eight to eight, margins.topMargin to margins.bottomMargin)
    }
}
