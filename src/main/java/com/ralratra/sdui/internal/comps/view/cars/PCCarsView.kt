/*
 * Builds a vertical carousel: a ViewPager2 showing the slides from the component's style, above a
 * row of dot indicators that follow the visible page. All setup happens in construction, in this
 * order: measure the tallest title and subtitle across all slides, hand those heights to the
 * adapter, register a scroll callback that recolors the dots, create one dot per slide, then add
 * the pager and the dot row. The dot drawables are built from the two progress icon colors. The
 * callback indexes into the dot row, so it depends on that row holding one child per slide.
 */
package com.ralratra.sdui.internal.comps.view.cars

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.viewpager2.widget.ViewPager2
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.model.CarsComponent
import com.ralratra.sdui.internal.comps.style.TitleSubtitleStyle
import com.ralratra.sdui.internal.comps.view.StyledLifecycleView
import com.ralratra.sdui.internal.ext.measureTextHeight
import com.ralratra.sdui.internal.util.AppUtils

@SuppressLint("ViewConstructor")
internal class PCCarsView(private val context: Context, private val pcCarousel: CarsComponent) :
    LinearLayout(context),
    StyledLifecycleView<TitleSubtitleStyle> {
    override val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private val viewPager = ViewPager2(context)
    private val indicatorContainer = LinearLayout(context)
    private val slides = pcCarousel.style.images
    /**
     * titleHeight holds the parsed active progress icon color and is used only to build the
     * selected dot drawable.
     */
    private val titleHeight =
        AppUtils.helpers
            .parseColorOrDefault(pcCarousel.style.activeProgressIconColor)
    /**
     * subtitleHeight holds the parsed inactive progress icon color and is used only to build the
     * unselected dot drawable.
     */
    private val subtitleHeight =
        AppUtils.helpers
            .parseColorOrDefault(pcCarousel.style.inactiveProgressIconColor)
    private val selectedDot: Drawable = AppUtils.helpers.createRoundedDrawable(titleHeight)
    private val unselectedDot: Drawable = AppUtils.helpers.createRoundedDrawable(subtitleHeight)

    init {
        val params =
            carbon.widget
                .LinearLayout
                .LayoutParams(
                    carbon.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    carbon.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                )
        setLayerType(View.LAYER_TYPE_SOFTWARE, Paint())
        clipChildren = false
        layoutParams = params
        orientation = carbon.widget.LinearLayout.VERTICAL
        gravity = android.view.Gravity.CENTER_HORIZONTAL

        // Heights are measured before the adapter is created so every page receives the same title
        // and subtitle heights.
        val maxHeights = measureTextHeights()
        viewPager.adapter =
            PCCarouselAdapter(
                context,
                slides,
                pcCarousel.style,
                maxHeights.first,
                maxHeights.second,
            )
        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Highlight the dot of the current page
                    for (i in slides.indices) {
                        // position is the first page visible on screen, so while dragging forward
                        // the old page's dot stays lit until the next page fully settles;
                        // getChildAt(i) expects a dot for each slide, which setupIndicators adds
                        // during construction.
                        indicatorContainer
                            .getChildAt(i)
                            .background = if (position == i) selectedDot else unselectedDot
                    }
                }
            },
        )
        setupIndicators()
        addView(viewPager)
        val indicatorParams: MarginLayoutParams =
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
            )
        // The 40 top margin is in raw pixels, not dp, and separates the dot row from the pager.
        indicatorParams.setMargins(0, 40, 0, 0)
        addView(indicatorContainer, indicatorParams)
    }

    private fun setupIndicators() {
        indicatorContainer.orientation = android.widget.LinearLayout.HORIZONTAL
        indicatorContainer.gravity = android.view.Gravity.CENTER
        // Dot size is 6dp converted to pixels; at density 2.0 that is 12 px, with a 24 px right
        // margin.
        val size =
            TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    resources.displayMetrics,
                ).toInt()
        // One LayoutParams instance is shared by all dots.
        val params =
            LinearLayout
                .LayoutParams(size, size)
                .apply { rightMargin = size * 2 }

        for (i in slides.indices) {
            val dot = View(getContext())
            // Each dot's id equals its index, and only dot 0 starts selected, matching the pager's
            // first page.
            dot.id = i
            dot.background = if (i == 0) selectedDot else unselectedDot
            dot.layoutParams = params
            indicatorContainer.addView(dot, i)
        }
    }

    // Measures the longest title and subtitle so all pages share the same text heights
    private fun measureTextHeights(): Pair<Int, Int> {
        val titleTexts = mutableListOf<String>()
        val subtitleTexts = mutableListOf<String>()
        for (slide in slides) {
            // toString on a null title or subtitle yields the four-letter text null, so such
            // slides are measured with that word instead of being skipped.
            titleTexts.add(slide.title.toString())
            subtitleTexts.add(slide.subtitle.toString())
        }
        val titleDummyTextView = TextView(context)
        val subtitleDummyTextView = TextView(context)
        // Each height comes from measuring only the string longestString picks, using the matching
        // text and frame styles on a throwaway TextView.
        return titleDummyTextView.measureTextHeight(
            context,
            AppUtils.helpers.longestString(titleTexts),
            pcCarousel.style.titleTextStyle,
            pcCarousel.style.titleFrameStyle,
        ) to
            subtitleDummyTextView.measureTextHeight(
                context,
                AppUtils.helpers.longestString(subtitleTexts),
                pcCarousel.style.subtitleTextStyle,
                pcCarousel.style.subtitleFrameStyle,
            )
    }

    /**
     * Does nothing; slide styling is applied by the adapter on each bind.
     */
    override fun applyStyle(pactComponentStyle: TitleSubtitleStyle) {}
}
