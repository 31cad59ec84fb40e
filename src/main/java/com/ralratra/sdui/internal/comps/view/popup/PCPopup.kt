/*
 * Builds a centered confirm/reject dialog on top of BasePopupWindow from an ErrorComponent's
 * style. The init block inflates the layout, sizes and configures the window, then fills a
 * container with an optional image, header and body, followed by a row of up to two buttons.
 * Button clicks and every other dismissal go to a PopupCallback that is held weakly, so the popup
 * does not keep the caller alive. The dismissCallbackEnabled flag is shared between the dismiss
 * listener and the click handlers, so each close reports at most one outcome.
 */
package com.ralratra.sdui.internal.comps.view.popup

import android.content.Context
import android.view.Gravity
import carbon.widget.LinearLayout
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.comps.model.ButtonCtaModel
import com.ralratra.sdui.internal.comps.model.ErrorComponent
import com.ralratra.sdui.internal.comps.model.HeaderModel
import com.ralratra.sdui.internal.comps.model.ImageModel
import com.ralratra.sdui.internal.comps.style.FloatingTitleStyle
import com.ralratra.sdui.internal.comps.style.ImageStyle
import com.ralratra.sdui.internal.comps.style.TextComponentStyle
import com.ralratra.sdui.internal.ext.applyUnitStyle
import com.ralratra.sdui.internal.util.AppConfig
import com.ralratra.sdui.internal.util.AppUtils
import razerdp.basepopup.BasePopupWindow
import java.lang.ref.WeakReference

/**
 * The backgroundColor parameter styles the popup window in setupPopup, while the content container
 * takes AppConfig.backgroundColor instead.
 */
internal class PCPopup(
    context: Context,
    private val popupData: ErrorComponent,
    private val popupCallback: WeakReference<out PopupCallback>,
    private val backgroundColor: String = "#D8D8D8E6"
) : BasePopupWindow(context) {

    private lateinit var containerLayout: LinearLayout
    /**
     * Each of these is assigned only when buildContent finds the matching data, so reading one
     * whose element was absent throws UninitializedPropertyAccessException.
     */
    private lateinit var headerImageHolder: ImageModel
    private lateinit var headerText: HeaderModel
    private lateinit var bodyText: HeaderModel
    private lateinit var rejectButton: ButtonCtaModel
    private lateinit var confirmButton: ButtonCtaModel
    /**
     * The click handlers clear this before calling dismiss, so the dismiss listener does not add
     * an onReject on top of the button's own callback.
     */
    private var dismissCallbackEnabled = true

    /**
     * Order matters here: the content view must be set before findViewById can run, and
     * containerLayout must be found before buildContent uses it.
     */
    init {
        setContentView(R.layout.popup_view)
        setupPopup()
        findContainerLayout()
        buildContent()
    }

    private fun findContainerLayout() {
        containerLayout = findViewById(R.id.popup_container_layout)
    }

    private fun buildContent() {

        // applyStyles runs before style is read, so the reads below see whatever it sets.
        popupData.applyStyles()
        val style = popupData.style
        with(AppUtils.helpers) {

            // Set container style
            applyUnitStyle(containerLayout, style.headerFrameCorners)
            applyUnitStyle(containerLayout, style.bodyFramePadding)
            applyUnitStyle(containerLayout, style.bodyFrameCorners)
            containerLayout.apply {
                setBackgroundColor(AppConfig.backgroundColor)
            }



            // Add header image if exists
            style.headerImageUrl?.let { imageUrl ->
                headerImageHolder = ImageModel()
                val imageStyle = ImageStyle().apply {
                    this.imageUrl = imageUrl
                    height = (style.headerImageHeight).toInt()
                }
                headerImageHolder.style = imageStyle

                containerLayout.addView(headerImageHolder.createView(context))
            }

            // Add header text if exists
            style.headerText?.let { text ->
                headerText = HeaderModel()
                val headerStyle = TextComponentStyle().apply {
                    textStyle = style.headerTextStyle
                    padding = style.headerFramePadding
                    borderStyle = style.headerFrameCorners
                    this.text = text
                }
                headerText.style = headerStyle

                containerLayout.addView(headerText.createView(context))
            }

            // Add body text if exists
            style.bodyText?.let { text ->
                bodyText = HeaderModel()
                val bodyStyle = TextComponentStyle().apply {
                    textStyle = style.bodyTextStyle
                    borderStyle = style.bodyFrameCorners
                    padding = style.bodyFramePadding
                    this.text = text
                }
                bodyText.style = bodyStyle
                containerLayout.addView(bodyText.createView(context))
            }


            // Add button container
            val wLayout = createMarginLayout(context, "0", "0", "0", "0").apply {
                orientation = LinearLayout.HORIZONTAL
                // Equal width buttons
                weightSum = 2f
            }
            containerLayout.addView(wLayout)


            // Setup reject button if visible
            style.rejectButton?.let { button ->
                if (button.buttonType != "none" && !button.buttonText.isNullOrEmpty()) {
                    rejectButton = ButtonCtaModel()
                    val rejectStyle = FloatingTitleStyle().apply {
                        sizeStyle = style.rejectButtonCorners
                        paddingStyle = style.rejectButtonPadding
                        titleTextStyle = style.rejectButtonTextStyle

                        title = button.buttonText

                        // Margins go on the reject button only when the confirm button also
                        // reports shouldShow, so a lone button gets no spacing.
                        if (style.confirmButton?.shouldShow() == true) {
                            frameStyle = style.rejectButtonMargins
                        }
                    }
                    rejectButton.style = rejectStyle

                    wLayout.addView(
                        rejectButton.createView(context).apply {
                            (layoutParams as LinearLayout.LayoutParams).weight = 1f
                            setOnClickListener { onRejectClick() }
                        }
                    )

                }
            }
            // Setup confirm button if visible
            style.confirmButton?.let { button ->
                if (button.buttonType != "none" && !button.buttonText.isNullOrEmpty()) {
                    confirmButton = ButtonCtaModel()
                    val confirmStyle = FloatingTitleStyle().apply {
                        sizeStyle = style.confirmButtonCorners
                        paddingStyle = style.confirmButtonPadding
                        titleTextStyle = style.confirmButtonTextStyle

                        title = button.buttonText

                        val rejectPop = style.rejectButton
                        // This mirrors the reject button: confirm margins apply only when the
                        // reject button also shows.
                        if (rejectPop?.shouldShow() == true) {
                            frameStyle = style.confirmButtonMargins
                        }
                    }
                    confirmButton.style = confirmStyle
                    wLayout.addView(
                        confirmButton.createView(context).apply {
                            (layoutParams as LinearLayout.LayoutParams).weight = 1f

                            setOnClickListener { onConfirmClick() }
                        }
                    )

                }
            }
        }


    }

    private fun setupPopup() {

        with(AppUtils.helpers) {
            // The width is the first value from getContentSizeDp, truncated to an int, plus 16 dp,
            // then converted to pixels; for example, 343.6 gives 343 + 16 = 359 dp.
            val screenWidthWithoutPadding = getContentSizeDp(context).first.toInt() + 16
            setWidth(dpToPx(context, screenWidthWithoutPadding.toFloat()))
            setPopupGravity(Gravity.CENTER)

            // Touches outside the popup do not close it.
            setOutSideDismiss(false)
            // An empty string skips this call and leaves the window background unchanged.
            if (backgroundColor.isNotEmpty()) {
                setBackgroundColor(parseColorOrDefault(backgroundColor))
            }
        }
        setOnDismissListener(object : OnDismissListener() {
            override fun onDismiss() {
                // Any dismissal not started by a button click is reported as a rejection, and a
                // cleared weak reference makes it do nothing.
                if (dismissCallbackEnabled) {
                    popupCallback.get()?.onReject()
                }
            }
        })
    }

    private fun onRejectClick() {
        // The flag is cleared before dismiss so that the listener stays silent and onReject is
        // reported only from here.
        dismissCallbackEnabled = false
        dismiss()
        popupCallback.get()?.onReject()
    }

    private fun onConfirmClick() {
        // The same ordering as onRejectClick keeps the dismiss listener from reporting a rejection
        // alongside the confirm.
        dismissCallbackEnabled = false
        dismiss()
        popupCallback.get()?.onConfirm()
    }
}
