/*
 * Shows a swipeable list of images passed by intent, keeps a row of dots in step with the visible
 * page, and reports which page was showing when it closes. onCreate postpones the enter transition
 * before building the pager, and the adapter's Glide listener resumes it once an image loads or
 * fails. currentPosition, written by the page listener, is read both by finishAfterTransition for
 * the result and by the shared element callback to pick the PhotoView the return animation
 * targets. exitingTransition, set in finishAfterTransition, keeps that callback inactive during
 * entry.
 */
package com.ralratra.sdui.internal.comps.view.preview

import android.app.SharedElementCallback
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.ChangeImageTransform
import android.transition.TransitionSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import carbon.widget.LinearLayout
import com.github.chrisbanes.photoview.PhotoView
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.ext.setImmersive
import com.ralratra.sdui.internal.util.AppUtils

/** A fullscreen image preview activity with zoom support and shared element transitions. */
class PCImgPreAct : AppCompatActivity() {
    private lateinit var viewPager: PCViewPager
    private lateinit var viewPagerAdapter: ImagePagerAdapter
    lateinit var imageList: List<String>
    lateinit var indicator: LinearLayout
    private var initialPosition = 0
    private var currentPosition = 0
    private var exitingTransition = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images_preview)
        setupSharedElementTransition()
        setEnterSharedElementCallback(sharedElementCallback)

        setImmersive()
        // Empty strings are dropped, so page indices refer to the filtered list; a missing extra
        // gives no pages.
        imageList =
            intent.getStringArrayListExtra(EXTRA_IMAGES_PATH)?.filterNot { it.isEmpty() }
                ?: emptyList()
        initialPosition = intent.getIntExtra(EXTRA_CURRENT_ITEM_POS, 0)
        currentPosition = initialPosition
        setupViewPager()
        setupIndicator()
    }

    override fun finishAfterTransition() {
        exitingTransition = true
        val result = Intent()
        // -1 tells the caller nothing changed: opening at 2 and swiping to 4 returns 4, while
        // swiping away and back to 2 returns -1.
        if (initialPosition == currentPosition) {
            result.putExtra(EXTRA_CURRENT_ITEM_POS, -1)
        } else {
            result.putExtra(EXTRA_CURRENT_ITEM_POS, currentPosition)
        }
        setResult(RESULT_OK, result)
        super.finishAfterTransition()
    }

    private fun setupIndicator() {
        indicator = findViewById(R.id.idIndicator)
        indicator.orientation = LinearLayout.HORIZONTAL
        indicator.gravity = Gravity.CENTER
        // Each dot is 6dp square with a 12dp right margin, and one LayoutParams object is shared
        // by all dots.
        val dotPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            6f, resources.displayMetrics // 6dp to px.
        ).toInt()
        val params = LinearLayout.LayoutParams(dotPx, dotPx)
        params.rightMargin = dotPx * 2
        for (i in imageList.indices) {
            indicator.addView(View(this).apply {
                // The child index equals the page index, which the page listener relies on when
                // recoloring dots through getChildAt.
                id = i
                background = if (i == 0) darkIndicator else lightIndicator
                layoutParams = params
            }, i)
        }
    }

    //region View Pager Handlers.
    private fun setupViewPager() {
        viewPager = findViewById(R.id.idViewPager)
        viewPagerAdapter = ImagePagerAdapter(this, imageList) { onBackPressed() }
        viewPager.adapter = viewPagerAdapter
        viewPager.currentItem = initialPosition
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // ViewPager reports the page at the left edge here, so this updates during a drag,
                // not only when a page settles; every dot is repainted so that only the one for
                // that page is dark.
                currentPosition = position
                for (i in imageList.indices) {
                    val drawable = if (position == i) darkIndicator else lightIndicator
                    indicator.getChildAt(i).background = drawable
                }
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
    //endregion

    //region SharedElement Transition Handlers.
    private val sharedElementCallback: SharedElementCallback =
        object : SharedElementCallback() {
            override fun onMapSharedElements(
                names: MutableList<String>,
                sharedElements: MutableMap<String, View>
            ) {
                // During entry the default mapping from the launching screen is left untouched.
                if (!exitingTransition) {
                    return
                }

                // Map the first shared element name to the child ImageView.
                val selectedView: PhotoView? = viewPager.findViewWithTag(IMAGE_TAG_PREFIX + currentPosition)
                // The view is not found when the current page has not been instantiated, and then
                // no shared element animates back.
                if (selectedView == null) {
                    names.clear()
                    sharedElements.clear()
                } else {
                    // If the page is unchanged, the original mapping still fits; otherwise the
                    // single entry is replaced by the PhotoView now on screen, under its own
                    // transition name.
                    if (currentPosition != initialPosition) {
                        names.clear()
                        names.add(selectedView.transitionName)
                        sharedElements.clear()
                        sharedElements[selectedView.transitionName] = selectedView
                    }
                }
            }
        }

    private fun setupSharedElementTransition() {
        val transitionSet = TransitionSet()
        transitionSet.addTransition(ChangeBounds())
        transitionSet.addTransition(ChangeImageTransform())
        window.sharedElementEnterTransition = transitionSet
        // Holds the entry animation until ImageLoadListener calls startPostponedEnterTransition,
        // so the image is in place before its bounds animate.
        postponeEnterTransition()
    }
    //endregion

    private val darkColor: Int =
        AppUtils.parseColorOrDefault("#2C2D36FF")
    private val lightColor: Int =
        AppUtils.parseColorOrDefault("#94949EFF")
    /**
     * One Drawable instance per color is set as the background of every dot of that color.
     */
    private val darkIndicator: Drawable =
        AppUtils.createRoundedDrawable(darkColor)
    private val lightIndicator: Drawable =
        AppUtils.createRoundedDrawable(lightColor)

    companion object {
        const val IMAGE_TAG_PREFIX = "view:image"
        // Key for the image string list read in onCreate; EXTRA_CURRENT_ITEM_POS below serves both
        // as the starting page on input and as the result extra.
        const val EXTRA_IMAGES_PATH = "INPUT_IMAGES_PATH"

        /**
         * Current clicked item position
         * -1 for default position.
         */
        const val EXTRA_CURRENT_ITEM_POS = "INPUT_CURRENT_ITEM_POS"
    }
}
