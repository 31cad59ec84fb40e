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
import com.ralratra.sdui.internal.ext.applyStyle
import com.ralratra.sdui.internal.util.AppConfig
import com.ralratra.sdui.internal.util.AppUtils
import razerdp.basepopup.BasePopupWindow
import java.lang.ref.WeakReference

/**
 * Popup built from an ErrorComponent. The callback is held weakly, so the popup does not keep its
 * owner alive; once the owner is collected, clicks only dismiss.
 */
class PCPP(
    context: Context,
    private val popupData: ErrorComponent,
    private val popupCallback: WeakReference<PopupCallback>,
    private val backgroundColor: String = "#D8D8D8E6"
) : BasePopupWindow(context) {

    private lateinit var containerLayout: LinearLayout
    /**
     * The lateinit fields below are set only when their style part is present; reading one that
     * was never set throws.
     */
    private lateinit var headerImageHolder: ImageModel
    private lateinit var headerText: HeaderModel
    private lateinit var bodyText: HeaderModel
    private lateinit var rejectButton: ButtonCtaModel
    private lateinit var confirmButton: ButtonCtaModel
    /**
     * Cleared by the button handlers before they dismiss, so the dismiss listener does not also
     * report onReject.
     */
    private var dismissCallbackEnabled = true

    /**
     * Order matters: the content view must exist before findContainerLayout, and containerLayout
     * must be set before buildContent uses it.
     */
    init {
        setupPopup()
        findContainerLayout()
        buildContent()
    }

    override fun onCreateContentView() = createPopupById(R.layout.popup_view)

    private fun findContainerLayout() {
        containerLayout = findViewById(R.id.popup_container_layout)
    }

    private fun buildContent() {

        popupData.applyStyles()
        val style = popupData.errorStyle
        with(AppUtils.helpers) {

            // Set container style
            containerLayout.applyStyle(style.headerFrameCorners)
            containerLayout.applyStyle(style.bodyFramePadding)
            containerLayout.applyStyle(style.bodyFrameCorners)
            containerLayout.apply {
                // The card uses AppConfig.backgroundColor; the constructor colour applies only to
                // the popup backdrop.
                setBackgroundColor(AppConfig.backgroundColor)
            }



            // Add header image if exists
            style.headerImageUrl?.let { imageUrl ->
                headerImageHolder = ImageModel()
                val imageStyle = ImageStyle().apply {
                    setImageUrl(imageUrl)
                    height = (style.headerImageHeight).toInt()
                }
                headerImageHolder.setImageStyle(imageStyle)

                containerLayout.addView(headerImageHolder.createView(context))
            }

            // Add header text if exists
            style.headerText?.let { text ->
                headerText = HeaderModel()
                val headerStyle = TextComponentStyle().apply {
                    setTextStyle(style.headerTextStyle)
                    setPadding(style.headerPadding)
                    setFrameStyle(style.headerFrame)
                    this.text = text
                }
                headerText.setHeaderStyle(headerStyle)

                containerLayout.addView(headerText.createView(context))
            }

            // Add body text if exists
            style.bodyText?.let { text ->
                bodyText = HeaderModel()
                val bodyStyle = TextComponentStyle().apply {
                    setTextStyle(style.bodyTextStyle)
                    setFrameStyle(style.bodyFrame)
                    setPadding(style.bodyPadding)
                    this.text = text
                }
                bodyText.setHeaderStyle(bodyStyle)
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
                if (button.getButtonType() != "none" && !button.getButtonText().isNullOrEmpty()) {
                    rejectButton = ButtonCtaModel()
                    val rejectStyle = FloatingTitleStyle().apply {
                        setFrameStyle(style.rejectFrameStyle)
                        setPaddingStyle(style.rejectPadding)
                        setCornerStyle(style.rejectCorners)

                        title = button.getButtonText()

                        // The extra style is merged only when the other button's shouldShow() is
                        // true.
                        if (style.confirmButton?.shouldShow() == true) {
                            mergeWith(style.rejectExtraStyle)
                        }
                    }
                    rejectButton.setStyle(rejectStyle)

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
                if (button.getButtonType() != "none" && !button.getButtonText().isNullOrEmpty()) {
                    confirmButton = ButtonCtaModel()
                    val confirmStyle = FloatingTitleStyle().apply {
                        setFrameStyle(style.confirmFrame)
                        setPaddingStyle(style.confirmPadding)
                        setTitleTextStyle(style.confirmButtonTextStyle)

                        title = button.getButtonText()

                        val rejectPop = style.rejectButton
                        if (rejectPop?.shouldShow() == true) {
                            mergeWith(style.confirmExtraStyle)
                        }
                    }
                    confirmButton.setStyle(confirmStyle)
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
            // Content width in dp plus 16, then converted to px. Example: 360 dp gives 376 dp.
            val screenWidthWithoutPadding = getContentSizeDp(context).first.toInt() + 16
            width = dpToPx(context, screenWidthWithoutPadding.toFloat())
            setPopupGravity(Gravity.CENTER)

            // Outside taps cannot close the popup, but any other dismissal still reports onReject
            // through the listener below.
            setOutSideDismiss(false)
            // An empty string leaves the backdrop unchanged; otherwise the colour is parsed, with
            // a default used if parsing fails.
            if (backgroundColor.isNotEmpty()) {
                setBackgroundColor(parseColorOrDefault(backgroundColor))
            }
        }
        setOnDismissListener(object : OnDismissListener() {
            override fun onDismiss() {
                if (dismissCallbackEnabled) {
                    popupCallback.get()?.onReject()
                }
            }
        })
    }

    private fun onRejectClick() {
        dismissCallbackEnabled = false
        dismiss()
        popupCallback.get()?.onReject()
    }

    private fun onConfirmClick() {
        dismissCallbackEnabled = false
        dismiss()
        popupCallback.get()?.onConfirm()
    }
}
