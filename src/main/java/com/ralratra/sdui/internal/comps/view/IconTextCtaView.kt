/*
 * Builds a row or column that holds an icon loaded from a URL and an optional text label. The
 * model's orientation string and index choose the order of the two children and the gap between
 * them. The constructor reads each setting from the model's style once, adds both children and
 * records the gap in spacingMargins. applyStyle then styles the container, tints the icon and adds
 * that gap to the label's padding, so the gap only shows once applyStyle has run.
 */
package com.ralratra.sdui.internal.comps.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import carbon.widget.LinearLayout
import com.ralratra.sdui.internal.comps.model.IconAndTextCtaModel
import com.ralratra.sdui.internal.comps.style.IconTitleComponentStyle
import com.ralratra.sdui.internal.comps.style.unit.PaddingStyle
import com.ralratra.sdui.internal.ext.applyBorder
import com.ralratra.sdui.internal.ext.applyLayoutStyle
import com.ralratra.sdui.internal.ext.applyPadding
import com.ralratra.sdui.internal.ext.applyTextStyle
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.setTintColor
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.util.AppUtils

internal class IconTextCtaView(context: Context, pcIconAndTextCta: IconAndTextCtaModel) : LinearLayout(context), StyledLifecycleView<IconTitleComponentStyle> {

    /* ╔════════════════════════════════════════════╗
       ║ Member variables                           ║
       ╚════════════════════════════════════════════╝ */
    override val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Missing style values fall back to an empty URL and title, a 20 dp icon, a horizontal layout
     * and a gap of 8.
     */
    private val iconUrl: String = pcIconAndTextCta.style.iconUrl ?: ""
    private val iconSize: Int = pcIconAndTextCta.style.iconHeight ?: 20
    private val text: String = pcIconAndTextCta.style.title ?: ""
    private val orientation: String = pcIconAndTextCta.style.orientation ?: "horizontal"
    private val spacing: Int = pcIconAndTextCta.style.distanceBetweenIconAndText ?: 8
    private val iconView: ImageView = AppCompatImageView(context)
    private val textView: AppCompatTextView
    /**
     * The constructor replaces this gap in each known orientation. The default only stays when the
     * orientation string matches none of them, and then the model's own spacing value is ignored.
     */
    private var spacingMargins: PaddingStyle = PaddingStyle("8", "0")


    /* ╔════════════════════════════════════════════╗
       ║ Constructors                               ║
       ╚════════════════════════════════════════════╝ */
    init {
        var layoutOrientation = HORIZONTAL
        clipChildren = false
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Because of the safe calls, no image request is made when withGlide yields null, and the
        // icon stays empty but keeps its size.
        context.withGlide()?.load(iconUrl)?.into(iconView)
        // The icon is square: iconSize in dp is converted to pixels for both sides, so the default
        // of 20 gives a 20 dp by 20 dp box.
        val iconParams = LayoutParams(iconSize.dpToPx(), iconSize.dpToPx())
        iconParams.gravity = Gravity.CENTER
        textView = AppCompatTextView(context)
        textView.text = text
        // An empty title hides the label with GONE, so it takes no room. The reverse horizontal
        // case below changes this.
        textView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        val textParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textParams.gravity = Gravity.CENTER
        if (orientation == StyledLifecycleView.Orientation.HORIZONTAL.value) {
            // With index 2 the text comes before the icon, and any other index puts the icon
            // first. The gap moves to the first PaddingStyle slot when the icon leads and to the
            // second when the text leads.
            if (pcIconAndTextCta.index != 2) {
                addView(iconView, iconParams)
                addView(textView, textParams)
                spacingMargins = PaddingStyle(spacing.toString(), "0")
            } else {
                addView(textView, textParams)
                addView(iconView, iconParams)
                spacingMargins = PaddingStyle("0", spacing.toString())
            }
        } else if (orientation == StyledLifecycleView.Orientation.HORIZONTAL_REVERSE.value) {
            // INVISIBLE instead of GONE keeps an empty label's space, so the icon does not shift
            // into the label's place.
            textView.visibility = if (TextUtils.isEmpty(text)) View.INVISIBLE else View.VISIBLE
            // In this case text then icon is the default, and only index 1 puts the icon first.
            if (pcIconAndTextCta.index != 1) {
                addView(textView, textParams)
                addView(iconView, iconParams)
                spacingMargins = PaddingStyle("0", spacing.toString())
            } else {
                addView(iconView, iconParams)
                addView(textView, textParams)
                spacingMargins = PaddingStyle(spacing.toString(), "0")
            }
        } else if (orientation == StyledLifecycleView.Orientation.VERTICAL.value) {
            textParams.gravity = Gravity.CENTER
            addView(iconView, iconParams)
            addView(textView, textParams)
            // Vertical layouts use the four-value PaddingStyle. The gap goes in the third slot
            // when the icon is on top and in the fourth when the text is on top.
            spacingMargins = PaddingStyle("0", "0", spacing.toString(), "0")
            layoutOrientation = VERTICAL
        } else if (orientation == StyledLifecycleView.Orientation.VERTICAL_REVERSE.value) {
            addView(textView, textParams)
            addView(iconView, iconParams)
            spacingMargins = PaddingStyle("0", "0", "0", spacing.toString())
            layoutOrientation = VERTICAL
        } else {
            // An unrecognised orientation string falls back to icon then text in a horizontal row,
            // keeping the default spacingMargins.
            addView(iconView, iconParams)
            addView(textView, textParams)
        }
        // layoutOrientation stays HORIZONTAL unless one of the vertical cases changed it.
        setOrientation(layoutOrientation)
    }

    override fun applyStyle(pactComponentStyle: IconTitleComponentStyle) {
        applyLayoutStyle(pactComponentStyle.layoutStyle)
        applyPadding(pactComponentStyle.padding)
        applyBorder(pactComponentStyle.frameStyle)

        // Apply style and margins
        iconView.setTintColor(AppUtils.parseColorOrDefault(pactComponentStyle.iconColor))

        textView.applyTextStyle(pactComponentStyle.titleTextStyle)
        // PaddingStyle's plus merges the orientation gap into the title's frame padding, so the
        // spacing is padding inside the label rather than a layout margin.
        textView.applyPadding(pactComponentStyle.titleFrameStyle + spacingMargins)
        // Turning off font padding removes the extra space the font adds above and below the
        // glyphs, so the label's height follows the applied padding and text size.
        textView.includeFontPadding = false
    }
}
