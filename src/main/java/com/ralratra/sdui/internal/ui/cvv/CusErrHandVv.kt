/*
 * Builds an error and loading overlay and switches between its states: a navigation bar with a
 * logo, a scrolling error panel, a bottom pair of back and retry buttons, a loading container and
 * a skeleton placeholder. The view is its own LifecycleOwner so that a coroutine started during
 * construction can read stored strings (view kind, app and flow ids and versions) before any child
 * view is added. Callers then drive it through show, the two handle...Error wrappers,
 * showLoadingAnimation and showSkeleton. For network errors, a Timer polls connectivity on a
 * background thread and passes results to a Handler that holds the view weakly. That Handler shows
 * a reconnected state and then fires the same listener as the retry button.
 */
package com.ralratra.sdui.internal.ui.cvv

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import carbon.widget.ImageView
import carbon.widget.LinearLayout
import carbon.widget.RelativeLayout
import carbon.widget.ScrollView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.ralratra.sdui.R
import com.ralratra.sdui.internal.AppContextHolder
import com.ralratra.sdui.internal.comps.library.ComponentLibraryRegistry
import com.ralratra.sdui.internal.comps.style.ImageStyle
import com.ralratra.sdui.internal.comps.style.LottieStyle
import com.ralratra.sdui.internal.comps.style.TextComponentStyle
import com.ralratra.sdui.internal.comps.view.LottieHolderView
import com.ralratra.sdui.internal.comps.view.PcButtonCtaView
import com.ralratra.sdui.internal.comps.view.PcHeaderView
import com.ralratra.sdui.internal.ext.dpToPx
import com.ralratra.sdui.internal.ext.getAppVersionName
import com.ralratra.sdui.internal.ext.withGlide
import com.ralratra.sdui.internal.http.ErrorHandling
import com.ralratra.sdui.internal.util.AppConfig
import com.ralratra.sdui.internal.util.AppUtils
import com.ralratra.sdui.internal.util.ComponentFactory
import com.ralratra.sdui.internal.util.datastore.PactPreferences
import com.ralratra.sdui.internal.util.network.NetworkState
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Extends the carbon RelativeLayout, so all sibling placement below uses RelativeLayout rules such
 * as ABOVE, BELOW and ALIGN_PARENT_*.
 */
class CusErrHandVv @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private val mContext = context

    /**
     * Backed by lifecycleRegistry, which starts in the INITIALIZED state. That is enough for
     * lifecycleScope in init to accept the launch, even though nothing shown here moves the
     * registry further.
     */
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry
    /**
     * Initialised before the init block runs, because property initialisers and init blocks
     * execute in declaration order. The lifecycle getter and lifecycleScope both read it there.
     */
    val lifecycleRegistry = LifecycleRegistry(this)
    private var mNavigationBar: LinearLayout
    private var mScrollView: ScrollView
    private var mErrorLinearLayout: LinearLayout
    private var mCtaContainerLayout: LinearLayout
    /**
     * Assigned only at the end of customErrorLayout, so it is unset until the construction
     * coroutine has built the layout. The back button's click handler reads it.
     */
    private lateinit var mErrorViewList: List<View>
    private var mLoadingContainerLayout: RelativeLayout
    private val mSkeletonLayout: LinearLayout
    /**
     * This and the other lateinit skeleton fields are first set by fillInSkeletonLayout from
     * customSkeletonLayout, and are replaced each time showSkeleton rebuilds the skeleton.
     */
    private lateinit var mSkeletonTitleView: LottieHolderView
    private lateinit var mSkeletonContentView: LottieHolderView
    private lateinit var mSkeletonContentLayout: LinearLayout
    private lateinit var mSkeletonCtaView: LottieHolderView
    private lateinit var mSkeletonViewList: List<View>
    private var mErrorTitleView: PcHeaderView
    private var mErrorSubTitleView: PcHeaderView
    private var mErrorIconView: AppCompatImageView
    private var mErrorMessageView: PcHeaderView
    private var mAppVersionView: PcHeaderView
    private var mIDView: PcHeaderView
    private var mVersionView: PcHeaderView
    private var mDatetimeView: PcHeaderView
    private var mErrorIdView: PcHeaderView
    private var mBackButton: PcButtonCtaView
    private var mRetryButton: PcButtonCtaView
    /**
     * Holds the retry action installed by show. MessageHandler fires it for an automatic retry
     * even after showNetworkReconnected has removed it from the button.
     */
    lateinit var mOnClickListener: OnClickListener

    private var timer: Timer? = null

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * builds the view. It holds the view through a WeakReference, so messages still queued with a
     * delay do not keep a detached view in memory. If the view has been collected, each branch
     * does nothing.
     */
    class MessageHandler(errorHandlingView: CusErrHandVv) :Handler() {
        val viewRef:WeakReference <CusErrHandVv> = WeakReference(errorHandlingView)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val errorHandlingView = viewRef.get()
            when(msg.what) {
                MSG_NETWORK_CONNECTED -> {
                    errorHandlingView?.showNetworkReconnected()
                }

                MSG_RETRY -> {
                    // Passes the view itself as the clicked view. The listener built in show
                    // ignores that argument and runs the same loading, cancel and retry steps as a
                    // real tap.
                    errorHandlingView?.mOnClickListener?.onClick(errorHandlingView)
                }

            }

        }

    }

    /**
     * Created during construction, before init runs, so checkNetworkConnection can post to it from
     * the Timer thread at any later point.
     */
    private val handler: MessageHandler = MessageHandler(this)

    /**
     * Stays "Page" until the stored value is read. showAPIError compares it with "Flow" to choose
     * between the flow labels and the app labels.
     */
    private var viewKind:String

    private var appIdLabel: String
    private var appVersionLabel: String
    /**
     * Empty until the construction coroutine reads it. An error shown before then would display
     * the label followed by an empty value.
     */
    private var appId: String
    private var appVersion: String


    private var flowIdLabel: String
    private var flowVersionLabel: String
    private var flowId: String
    private var flowVersion: String


    init {
        mNavigationBar = LinearLayout(context)
        mScrollView = ScrollView(context)
        mErrorLinearLayout = LinearLayout(context)
        mCtaContainerLayout = LinearLayout(context)
        mLoadingContainerLayout = RelativeLayout(context)
        mSkeletonLayout = LinearLayout(context)
        val errorTitleStyle = "Header1"
        mErrorTitleView = ComponentFactory.createStyledHeader(context, errorTitleStyle, paddingTop = "10", paddingBottom = "10")
        val errorSubTitleStyle = "Header2"
        mErrorSubTitleView = ComponentFactory.createStyledHeader(context, errorSubTitleStyle, paddingBottom = "8")
        mErrorIconView = AppCompatImageView(context).apply {
            setBackgroundResource(R.drawable.pact_icon_error_alert)
        }
        val errorMessageStyle = "Header3"
        mErrorMessageView = ComponentFactory.createStyledHeader(context, errorMessageStyle, paddingTop = "8", paddingBottom = "8").apply {
            // Limits the message to three lines. The LinkMovementMethod lets a ClickableSpan in
            // the message receive taps.
            maxLines = 3
            movementMethod = LinkMovementMethod()
        }

        // The app version name is read once here and placed before the header text.
        mAppVersionView = ComponentFactory.createStyledHeader(context, "Header3", prefix = "Android: " + getAppVersionName())
        mIDView = ComponentFactory.createStyledHeader(context, "Header3")
        mVersionView = ComponentFactory.createStyledHeader(context, "Header3")
        // The timestamp is read once, when the view is constructed. show and showAPIError never
        // refresh it, so it keeps that construction time for every later error.
        mDatetimeView = ComponentFactory.createStyledHeader(context, "Header3", prefix = AppUtils.getLosAngelesTimestamp().toString())
        mErrorIdView = ComponentFactory.createStyledHeader(context, "Header3")

        mBackButton = ComponentFactory.createButtonCta(context, "TertiaryCta", AppUtils.getString(R.string.label_errorHandlingView_backCTA))
        mRetryButton = ComponentFactory.createButtonCta(context, "PrimaryCta", AppUtils.getString(R.string.label_errorHandlingView_retryCTA))

        // The Timer is created only when detection starts. A cancelled Timer cannot take new tasks,
        // so cancelNetworkDetection sets this to null and detectNetworkConnectionStatus creates a new one.
        timer = null

        viewKind = "Page"
        appIdLabel = AppUtils.getString(R.string.label_errorHandlingView_appId)
        appVersionLabel = AppUtils.getString(R.string.label_errorHandlingView_appVersion)
        appId = ""
        appVersion = ""
        flowIdLabel = AppUtils.getString(R.string.label_errorHandlingView_flowId)
        flowVersionLabel = AppUtils.getString(R.string.label_errorHandlingView_flowVersion)
        flowId = ""
        flowVersion = ""

        lifecycleScope.launch {
            // Each line reads one stored string with first(), which takes the current value and
            // stops collecting. The five reads run in order, so all values are set before the
            // layout below is built.
            viewKind = PactPreferences(AppContextHolder.getDataStore(mContext)).observeString(PactPreferences.viewKind).first()
            appId = PactPreferences(AppContextHolder.getDataStore(mContext)).observeString(PactPreferences.appId).first()
            appVersion = PactPreferences(AppContextHolder.getDataStore(mContext)).observeString(PactPreferences.appVersion).first()
            flowId = PactPreferences(AppContextHolder.getDataStore(mContext)).observeString(PactPreferences.flowId).first()
            flowVersion = PactPreferences(AppContextHolder.getDataStore(mContext)).observeString(PactPreferences.flowVersion).first()

            setBackgroundColor(AppConfig.backgroundColor)
            // Initialize layouts
            initLayouts()
            // Runs only after the reads above, so no child view exists until this coroutine has
            // resumed.
            customLayout()
        }
    }

    private fun initLayouts() {
        // Adds 16 dp of horizontal padding, which every child shares, including the navigation
        // bar, the error panel and the buttons.
        setPadding(16.dpToPx(), 0, 16.dpToPx(), 0)

        mNavigationBar.id = R.id.error_handling_view_navigation_bar
        mNavigationBar.gravity = Gravity.CENTER_VERTICAL

        mScrollView.layoutParams
        // This sets the gravity of the overlay itself, not of the scroll view, because the line
        // above only reads layoutParams.
        gravity = Gravity.CENTER_HORIZONTAL
        mScrollView.isVerticalScrollBarEnabled = false

        mErrorLinearLayout.orientation = LinearLayout.VERTICAL
        mErrorLinearLayout.gravity = Gravity.CENTER_HORIZONTAL
        mErrorLinearLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
        )

        val containerLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        // The id is required because the scroll view's ABOVE rule refers to it. The navigation bar
        // id is likewise used by the BELOW rules of the scroll view and the skeleton.
        mCtaContainerLayout.id = R.id.error_handling_view_cta_container
        mCtaContainerLayout.gravity = Gravity.CENTER_HORIZONTAL
        mCtaContainerLayout.layoutParams = containerLayoutParams

        mSkeletonLayout.orientation = LinearLayout.VERTICAL
        mSkeletonLayout.setBackgroundColor(AppConfig.backgroundColor)
        // Starts hidden. showNetworkReconnected checks this visibility to decide whether to
        // proceed.
        mSkeletonLayout.visibility = GONE

    }

    private fun customErrorLayout() {
        mNavigationBar.removeAllViews()
        val headerLayout = AppUtils.createDefaultLayout(mContext)
        val navBarViews = AppUtils.createNavBar(mContext)
        // INVISIBLE, unlike GONE, keeps the left section's space in the bar, while hiding whatever
        // it holds.
        navBarViews.leftLinearLayout.visibility = View.INVISIBLE
        val logoImageView = ImageView(context)
        logoImageView.setImageResource(R.drawable.pact_icon_navbar_logo)
        logoImageView.scaleType = android.widget.ImageView.ScaleType.CENTER_INSIDE

        // Sizes the logo, and may swap its bitmap, before it is added to the centre section. The
        // bundled logo resource stays in place when no URL is configured.
        loadLogoImageView(logoImageView)
        navBarViews.centerLinearLayout.addView(logoImageView)

        // Clear previous views in headerLayout
        headerLayout.removeAllViews()
        headerLayout.addView(navBarViews)

        mNavigationBar.addView(headerLayout)
        addView(
            mNavigationBar, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
            ).apply { addRule(ALIGN_PARENT_TOP, TRUE) },
        )

        mErrorLinearLayout.addView(mErrorTitleView)

        mErrorLinearLayout.addView(mErrorSubTitleView)

        // The error icon is fixed at 180 dp square, whatever the drawable's own size.
        val layoutParams = LinearLayout.LayoutParams(180.dpToPx(), 180.dpToPx())
        mErrorLinearLayout.addView(mErrorIconView, layoutParams)

        mErrorLinearLayout.addView(mErrorMessageView)

        val layoutParams2 = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { gravity = Gravity.CENTER }
        mErrorLinearLayout.addView(mAppVersionView, layoutParams2)
        mErrorLinearLayout.addView(mIDView, layoutParams2)
        mErrorLinearLayout.addView(mVersionView, layoutParams2)
        mErrorLinearLayout.addView(mDatetimeView, layoutParams2)
        mErrorLinearLayout.addView(mErrorIdView, layoutParams2)

        mScrollView.addView(mErrorLinearLayout)
        // Placed between the navigation bar and the button container by its two rules. A long
        // error panel scrolls rather than overlapping the buttons.
        addView(
            mScrollView,
            LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            ).apply {
                addRule(ABOVE, R.id.error_handling_view_cta_container)
                addRule(BELOW, R.id.error_handling_view_navigation_bar)
            },
        )

        mCtaContainerLayout.addView(mBackButton)
        mCtaContainerLayout.addView(mRetryButton)
        mCtaContainerLayout.orientation = LinearLayout.VERTICAL
        // Pinned to the bottom. Both buttons are stacked vertically in the order added, with back
        // above retry.
        addView(
            mCtaContainerLayout,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply { addRule(ALIGN_PARENT_BOTTOM) },
        )


        // These two views are animated out together when back is tapped, while the navigation bar
        // stays put.
        mErrorViewList = listOf(mErrorLinearLayout, mCtaContainerLayout)
    }

    private fun loadLogoImageView(imageView: ImageView) {
        val imageLayoutRegistry = ComponentLibraryRegistry.ComponentLoader.createComponentWithDefaults("ImageHolder")
        imageLayoutRegistry.applyStyles()
        val style = imageLayoutRegistry.style
        // A URL is taken only when the registry's style is an ImageStyle; any other style gives
        // null, and no remote load is attempted.
        val imageUrl: String? = when (style) {
            is ImageStyle -> style.imageUrl
            else -> null
        }
        // Defaults to 28 dp. An ImageStyle replaces this with its own height.
        var heightDp = 28
        when (val heightStyle = imageLayoutRegistry.style) {
            is ImageStyle -> heightDp = heightStyle.height
        }
        val heightPx = heightDp.dpToPx()
        imageView.setHeight(heightPx)

        if (!TextUtils.isEmpty(imageUrl)) {
            // withGlide may return null, in which case the whole chain is skipped and the logo
            // resource set earlier stays visible. The memory cache is skipped, so each build
            // fetches the bitmap again.
            context.withGlide()?.asBitmap()?.load(imageUrl)?.skipMemoryCache(true)?.into(object :
                CustomTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap, transisition: Transition<in Bitmap>?) {
                    val originalWidth = bitmap.width
                    val originalHeight = bitmap.height

                    // Keeps the bitmap's aspect ratio at the fixed height. For example, a 300x100
                    // bitmap with heightPx 84 gives 300*84/100 = 252 px wide. Integer division
                    // drops any fraction.
                    val targetWidth = (originalWidth * heightPx) / originalHeight

                    imageView.layoutParams = LinearLayout.LayoutParams(
                        targetWidth,
                        heightPx,
                    ).apply { gravity = Gravity.CENTER }

                    imageView.setImageBitmap(bitmap)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }

    private fun customLoadingLayout() {
        val layoutWrapParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        mLoadingContainerLayout.visibility = GONE
        // Added after the error views with MATCH_PARENT in both directions, so when visible it is
        // drawn above them.
        addView(mLoadingContainerLayout, layoutWrapParams)
    }

    private fun customSkeletonLayout() {
        fillInSkeletonLayout()

        val layoutWrapParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        ).apply {
            addRule(BELOW, R.id.error_handling_view_navigation_bar)
        }

        // Added last, so it is drawn above the other children. It starts below the navigation bar,
        // keeping the bar visible, and its background colour hides the error panel behind it.
        addView(mSkeletonLayout, layoutWrapParams)
    }

    private fun customLayout() {
        // The order sets drawing order: the error views are at the bottom, the loading container
        // is above them, and the skeleton is on top.
        customErrorLayout()
        customLoadingLayout()
        customSkeletonLayout()
    }

    fun handleAPIRequestError(isShowLoading: Boolean, isShowBackCta: Boolean, isGoingForward:Boolean, back:() -> Unit, retry:() -> Unit) {
        // The empty error id hides the error-id line. Passing the default message sends
        // handleErrorMessage down its phone-link path.
        show("", ErrorHandling.defaultErrorMessage, false, isShowLoading, isShowBackCta, isGoingForward, back, retry)
    }

    fun handleNetworkError(isShowLoading: Boolean, isShowBackCta: Boolean, isGoingForward:Boolean, back:() -> Unit, retry:() -> Unit) {
        show("", ErrorHandling.defaultErrorMessage, true, isShowLoading, isShowBackCta, isGoingForward, back, retry)
        // Polling starts only after the network error state is on screen. A later retry tap, or a
        // detected connection, stops it.
        detectNetworkConnectionStatus()
    }

    /**
     * Displays the error view with the given error details and optional configurations.
     *
     * @param errorId The ID of the error.
     * @param errorMessage The error message to display.
     * @param isNetworkError Indicates whether the error is a network-related error (default: `false`).
     * @param isShowLoading Indicates whether the loading animation should be shown (default: `true`).
     * @param isShowBackCta Indicates whether the back button should be shown (default: `true`).
     * @param back A callback to be invoked when the back button is clicked.
     * @param retry A callback to be invoked when the retry button is clicked.
     */
    fun show(errorId: String?, errorMessage: String?, isNetworkError: Boolean = false, isShowLoading: Boolean = true, isShowBackCta: Boolean = true, isGoingForward: Boolean, back:() -> Unit, retry:() -> Unit) {
        // The skeleton is hidden first. showNetworkReconnected bails out while the skeleton is
        // visible, which would otherwise block the automatic retry.
        hideSkeleton()

        mLoadingContainerLayout.visibility = GONE
        mScrollView.visibility = VISIBLE
        // showLoadingAnimation hides this container and each of its buttons. The button blocks
        // below make both buttons visible again, unless back is disabled.
        mCtaContainerLayout.visibility = VISIBLE

        if (isNetworkError) {
            showNetworkError()
        } else {
            showAPIError(errorMessage)
        }

        mErrorIdView.text = errorId.toString()
        // A null id is written as the text "null", but the line is hidden for null or empty ids.
        // This overrides the visibility that showNetworkError or showAPIError just set.
        mErrorIdView.visibility = if (!errorId.isNullOrEmpty()) View.VISIBLE else View.GONE

        mBackButton.apply {
            if (isShowBackCta) {
                visibility = View.VISIBLE
                this.setOnClickListener {
                    // Animates the error panel and buttons out, in the direction opposite to
                    // isGoingForward, resets them afterwards, and only then calls back.
                    AppUtils.animateViews(mContext, mErrorViewList, 75, !isGoingForward, needResetAfterAnimation = true) { back() }
                }
            } else {
                visibility = View.GONE
            }
        }

        mRetryButton.apply {
            visibility = View.VISIBLE
            // Stored in mOnClickListener as well as set on the button, so MessageHandler's
            // MSG_RETRY can run the same steps without a tap.
            mOnClickListener = OnClickListener {
                // The loading state is shown without a header because the header style passed here
                // is null.
                if (isShowLoading) showLoadingAnimation(null, null)
                // Detection is cancelled before retry runs, so a connection detected during the
                // retry cannot post a reconnected state over it.
                cancelNetworkDetection()
                retry()
            }
            setOnClickListener(mOnClickListener)
        }
    }

    /**
     * Runs on the Timer's background thread. That is why it only cancels polling and posts a
     * message, leaving all view changes to the handler's thread.
     */
    private fun checkNetworkConnection(){
        if(NetworkState.isNetworkConnected) {
            cancelNetworkDetection()
            // After a connection is seen, the reconnected state appears about 1000 ms later, and
            // MSG_RETRY follows 1000 ms after that.
            handler.sendEmptyMessageDelayed(MSG_NETWORK_CONNECTED, 1000)
        }
    }

    /**
     * Starts periodic network detection checks.
     * If the network is reconnected, the view will automatically refresh.
     */
    @Synchronized
    private fun detectNetworkConnectionStatus() {
        if (timer == null) {
            timer = Timer()
        }
        // The first check runs 1500 ms after this call and then every 1500 ms. A second call
        // without a cancel adds another repeating task to the same Timer, and
        // cancelNetworkDetection drops them all.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                checkNetworkConnection()
            }
        }, 1500, 1500)
    }

    @Synchronized
    fun cancelNetworkDetection() {
        // Synchronized with detection because it is called both from the UI thread and from inside
        // a Timer task. Cancelling from within a task lets that task finish but prevents any
        // further runs.
        timer?.cancel()
        timer = null
    }

    private fun handleErrorMessage(errorMessage: String?) {
        // A custom message, meaning any non-empty text other than the default, is shown as plain
        // text with no link. Null, empty or default text falls through to the linked default
        // message.
        if (!errorMessage.isNullOrEmpty() && errorMessage != ErrorHandling.defaultErrorMessage) {
            // Apply error message from the error object
            mErrorMessageView.text = errorMessage
            return
        }
        val finalMessage = Html.fromHtml(ErrorHandling.defaultErrorMessage)
        val spannableString = SpannableStringBuilder(finalMessage)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                AppUtils.dialPhone(context, ErrorHandling.supportPhoneNumber)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
                ds.color = context.resources.getColor(R.color.pact_purple)
            }
        }
        // The span covers the first occurrence of the support number in the parsed text, so the
        // number must appear there. For example, a 12-character number at index 20 gives start 20
        // and end 32.
        val start = finalMessage.toString().indexOf(ErrorHandling.supportPhoneNumber)
        val end = finalMessage.toString().indexOf(ErrorHandling.supportPhoneNumber) + ErrorHandling.supportPhoneNumber.length
        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        mErrorMessageView.text = spannableString
        // Set again here because a ClickableSpan only receives taps when the TextView uses a
        // LinkMovementMethod.
        mErrorMessageView.movementMethod = LinkMovementMethod()
    }

    private fun showNetworkError() {
        mErrorTitleView.text = AppUtils.getString(R.string.label_errorHandlingView_noConnectionDetected)
        mErrorSubTitleView.text = AppUtils.getString(R.string.label_errorHandlingView_subTitle)
        mErrorIconView.setBackgroundResource(R.drawable.pact_icon_error_alert)

        // Reset button text to default state
        mRetryButton.setText(AppUtils.getString(R.string.label_errorHandlingView_retryCTA))

        mErrorSubTitleView.visibility = View.VISIBLE
        mErrorMessageView.visibility = View.VISIBLE
        handleErrorMessage(ErrorHandling.defaultErrorMessage)

        // A network error shows no diagnostic lines; only showAPIError makes them visible.
        mAppVersionView.visibility = View.GONE
        mIDView.visibility = View.GONE
        mVersionView.visibility = View.GONE
        mDatetimeView.visibility = View.GONE
        mErrorIdView.visibility = View.GONE
    }

    // Shown while the error view is up; triggers the retry action shortly afterwards
    private fun showNetworkReconnected() {
        // If a skeleton is showing, nothing changes and MSG_RETRY is never posted, so no automatic
        // retry happens from this detection.
        if (mSkeletonLayout.visibility != View.GONE) {
            return
        }
        mErrorTitleView.text = AppUtils.getString(R.string.label_errorHandlingView_connectionDetected)
        mErrorSubTitleView.text = AppUtils.getString(R.string.label_errorHandlingView_letsContinue)
        mErrorIconView.setBackgroundResource(R.drawable.pact_icon_connection_detected)
        mRetryButton.setText(AppUtils.getString(R.string.label_errorHandlingView_continue))
        // The button stops responding to taps during the one-second wait. The automatic retry
        // still fires, through mOnClickListener.
        mRetryButton.setOnClickListener(null)
        mErrorSubTitleView.visibility = View.VISIBLE
        mErrorMessageView.visibility = View.GONE
        handler.sendEmptyMessageDelayed(MSG_RETRY, 1000)
    }

    private fun showAPIError(errorMessage: String?) {
        mErrorTitleView.text = AppUtils.getString(R.string.toast_general_somethingWentWrong)
        mErrorSubTitleView.visibility = View.GONE

        mRetryButton.setText(AppUtils.getString(R.string.label_errorHandlingView_retryCTA))
        mErrorIconView.setBackgroundResource(R.drawable.pact_icon_error_alert)

        mErrorMessageView.visibility = View.VISIBLE
        handleErrorMessage(errorMessage)

        mAppVersionView.visibility = View.VISIBLE

        mIDView.visibility = View.VISIBLE
        // For example, with viewKind "Flow" this shows flowIdLabel, a space, then flowId. Any
        // other kind shows the app id label and value instead.
        mIDView.text = if (viewKind == "Flow") "$flowIdLabel $flowId" else "$appIdLabel $appId"

        mVersionView.visibility = View.VISIBLE
        mVersionView.text = if (viewKind == "Flow") "$flowVersionLabel $flowVersion" else "$appVersionLabel $appVersion"

        mDatetimeView.visibility = View.VISIBLE
        // show decides this line's final visibility from the error id immediately after this
        // method returns.
        mErrorIdView.visibility = View.VISIBLE
    }

    internal fun showLoadingAnimation(pcStyleLottieHolder: LottieStyle?, pcStyleHeader: TextComponentStyle?) {
        mLoadingContainerLayout.visibility = VISIBLE

        mScrollView.visibility = GONE

        mCtaContainerLayout.visibility = GONE
        // Each button is hidden individually, as well as the container, so show has to make them
        // visible again.
        mCtaContainerLayout.children.forEach { it.visibility = GONE }

        // The loading content is rebuilt on every call, so views from an earlier call never pile
        // up.
        mLoadingContainerLayout.removeAllViews()
        val loadingLayout = LinearLayout(context).apply {
            addView(
                ComponentFactory.createLottieHolder(context, pcStyleLottieHolder),
            )
        }
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            .apply { addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE) }
        mLoadingContainerLayout.addView(loadingLayout, params)

        if (pcStyleHeader != null) {
            val headerView = ComponentFactory.createHeaderWithPreset(mContext, "Header3", pcStyleHeader)
            val headerParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                .apply {
                    // The optional header sits 104 dp above the bottom edge and is centred
                    // horizontally, below the centred animation.
                    bottomMargin = 104.dpToPx()
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                }
            mLoadingContainerLayout.addView(headerView, headerParams)
        }
    }

    fun hideSkeleton() {
        mSkeletonLayout.visibility = View.GONE
    }

    /**
     * The skeleton is rebuilt on every call, so each display may pick a different content variant.
     * onAnimationFinished is passed on to animateViewsIn.
     */
    fun showSkeleton(isGoingForward:Boolean, onAnimationFinished: () -> Unit = {}) {
        mScrollView.visibility = GONE
        mCtaContainerLayout.visibility = GONE
        mLoadingContainerLayout.visibility = GONE

        fillInSkeletonLayout()
        mSkeletonLayout.visibility = View.VISIBLE

        AppUtils.animateViewsIn(mContext, mSkeletonViewList, 75, isGoingForward, onAnimationFinished)
    }

    private fun fillInSkeletonLayout() {
        mSkeletonLayout.removeAllViews()

        val skeletonTitleStyle = LottieStyle().apply {
            this.lottieJson = AppUtils.readAssetFile(mContext, "skeleton_title.json")
        }
        mSkeletonTitleView = generateSkeletonView(skeletonTitleStyle, "LoadingSkeletonHeader")

        mSkeletonContentLayout = generateSkeletonContentLayout()

        val skeletonCtaStyle = LottieStyle().apply {
            this.lottieJson = AppUtils.readAssetFile(mContext, "skeleton_cta.json")
        }
        mSkeletonCtaView = generateSkeletonView(skeletonCtaStyle, "LoadingSkeletonBottom")

        mSkeletonViewList = listOf(
            mSkeletonTitleView,
            mSkeletonContentLayout,
            mSkeletonCtaView,
        )

        // With heights of 0 and weights of 1.5, 7 and 1.5 (a total of 10), the title and CTA rows
        // each get 15% of the skeleton height and the content gets 70%.
        val titleParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.5f)
        val contentParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 7.0f)
        val ctaParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.5f)

        mSkeletonLayout.apply {
            addView(mSkeletonTitleView, titleParams)
            addView(mSkeletonContentLayout, contentParams)
            addView(mSkeletonCtaView, ctaParams)
        }
    }

    private fun generateSkeletonContentLayout(): LinearLayout {
        // Picks a random variant from 2 to 5 inclusive, which selects both the asset file and the
        // height. The else branch is never reached.
        val contentUpNumber = (2..5).random()
        val multiply = when(contentUpNumber) {
            2 -> 140
            3 -> 204
            4 -> 268
            5 -> 320
            else -> 0
        }
        val skeletonContentStyle = LottieStyle().apply {
            this.lottieJson = AppUtils.readAssetFile(mContext, "skeleton_content_${contentUpNumber}up.json")
        }
        mSkeletonContentView = ComponentFactory.createLottieHolder(mContext, skeletonContentStyle)

        return LinearLayout(mContext).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.TOP
            // The height is the variant's base value scaled by 1.2 and truncated to whole dp
            // before conversion. For example, variant 3 gives 204*1.2 = 244.8, which becomes 244
            // dp.
            val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (multiply * 1.2f).toInt().dpToPx())
            mSkeletonContentView.layoutParams = params
            addView(mSkeletonContentView)
            contentDescription = "LoadingSkeletonCenter"
        }
    }

    private fun generateSkeletonView(style: LottieStyle, description: String): LottieHolderView {
        val view = ComponentFactory.createLottieHolder(mContext, style)
        view.contentDescription = description
        return view
    }

    companion object {
        /**
         * What codes MessageHandler dispatches on: the first shows the reconnected state, the
         * second fires the retry listener.
         */
        const val MSG_NETWORK_CONNECTED = 1
        const val MSG_RETRY = 2
    }
}
