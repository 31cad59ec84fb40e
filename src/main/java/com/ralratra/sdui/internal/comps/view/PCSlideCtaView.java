/*
 * Draws a slide-to-confirm control: a title label on the right and a left-anchored container whose
 * width follows the finger, holding a completion label and a handle icon. Each size change posts
 * initViews, which records the measured width, builds the label and container once and reapplies
 * the SliderStyle, so applyStyle must have supplied a style before the first layout.
 * onInterceptTouchEvent claims a press that starts on the handle and onTouchEvent widens the
 * container while dragging. On release the slide either completes, when the handle reaches the
 * right edge, or animates back. SlideListener hears start, progress, completion and reset.
 */
package com.ralratra.sdui.internal.comps.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import carbon.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.ralratra.sdui.R;
import com.ralratra.sdui.internal.comps.model.SlideCtaComponent;
import com.ralratra.sdui.internal.comps.style.SliderStyle;
import com.ralratra.sdui.internal.comps.style.unit.LayoutStyle;
import com.ralratra.sdui.internal.ext.CommonExtKtKt;
import com.ralratra.sdui.internal.ext.ImageViewExtKtKt;
import com.ralratra.sdui.internal.ext.RelativeLayoutExtKtKt;
import com.ralratra.sdui.internal.ext.TextViewStyler;
import com.ralratra.sdui.internal.util.AppUtils;

public class PCSlideCtaView extends RelativeLayout implements StyledLifecycleView<SliderStyle> {

    public static final boolean DEBUG = false;

    /**
     * May stay null; every callback site checks it before calling.
     */
    public SlideListener listener;

    public View sliderView;

    public Context context;

    public RelativeLayout slideContainer;

    public TextView rightLabel;

    public TextView completeLabel;

    public ImageView iconView;

    /**
     * Any non-zero value makes getSlider build a plain ImageView; only zero selects the looping
     * Lottie view.
     */
    public int iconRes;

    public String text, completeText;

    /**
     * handleWidth is in pixels, from the style's slider size through parseDimension; totalWidth is
     * the view's measured width, refreshed on each initViews.
     */
    public int handleWidth, totalWidth;
    /**
     * touchStartX is moved to the latest x after every move, so each delta is incremental;
     * slideOffset is the summed drag distance and may be negative or run past the track.
     */
    public int touchStartX, slideOffset;
    /**
     * completed blocks interception and touch handling until restoreSlider clears it.
     */
    public boolean completed;
    /**
     * touchActive is set only when a press starts on the handle, and cleared by animateBack.
     */
    public boolean touchActive;

    public final int sliderDrawable = R.drawable.slider;
    /**
     * True while the snap-back animation runs; interception is refused until the animation ends.
     */
    public boolean resetting;
    /**
     * Records which corner styling was last applied, so checkCornerThreshold restyles only when
     * the state flips.
     */
    public boolean cornersSliding;
    /**
     * Snap-back animation length in milliseconds, taken from autoScrollInterval and never
     * negative.
     */
    public int animDuration;

    public SliderStyle model;
    public SlideCtaComponent config;
    private LifecycleRegistry lifecycleRegistry;

    /**
     * Copies both titles from the config, forces the bitmap icon path and asks the parent to give
     * the full width.
     */
    public PCSlideCtaView(Context context, SlideCtaComponent config) {
        this(context, (AttributeSet) null);
        this.config = config;
        text = config.getSlideData().getTitle();
        completeText = config.getSlideData().getCompletedTitle();

        iconRes = sliderDrawable;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public PCSlideCtaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PCSlideCtaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The icon is aligned to the container's right edge, so it rides along as the container
     * widens. Only the bitmap branch also centres it vertically, and the Lottie branch loops
     * forever.
     */
    private View getSlider() {
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (iconRes != 0) {
            iconView = new ImageView(context);
            iconView.setImageResource(iconRes);

            iconParams.addRule(ALIGN_PARENT_RIGHT);
            iconParams.addRule(CENTER_VERTICAL);
        } else {
            iconView = new LottieAnimationView(context);
            final LottieAnimationView lottieView = (LottieAnimationView) iconView;
            lottieView.setRepeatCount(LottieDrawable.INFINITE);
            lottieView.playAnimation();
            iconParams.addRule(ALIGN_PARENT_RIGHT);
        }

        iconView.setLayoutParams(iconParams);
        return iconView;
    }

    /**
     * The container starts at handleWidth, which is still 0 unless applyStyle ran earlier.
     * completeLabel is added before the icon, so it fills the container beneath it.
     */
    public final void buildLayout() {
        slideContainer = new RelativeLayout(context);
        LayoutParams containerParams = new LayoutParams(handleWidth, LayoutParams.MATCH_PARENT);
        containerParams.addRule(ALIGN_PARENT_LEFT);
        slideContainer.setLayoutParams(containerParams);

        completeLabel = new TextView(context);
        RelativeLayout.LayoutParams completeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        completeLabel.setLayoutParams(completeParams);
        slideContainer.addView(completeLabel);

        sliderView = getSlider();
        slideContainer.addView(sliderView);

        addView(slideContainer);
    }

    public final void notifyProgress() {
        // Unclamped, so it can go below 0 or above 1; for example, offset 150 on a 600 px track
        // gives 0.25. A zero totalWidth yields Infinity or NaN.
        float progress = (float) slideOffset / totalWidth;
        if (listener != null) listener.onSlideProgress(progress);
    }

    public final void notifyComplete() {
        if (listener != null) listener.onSlideComplete();
    }

    /**
     * Copies the component's four corner radii onto the slider frame and restyles the container
     * with it.
     */
    public final void applySlidingCorners() {
        cornersSliding = true;
        model.getSliderFrame().setCornerRadiusTopLeft(model.getComponentCornerStyle().getCornerRadiusTopLeft());
        model.getSliderFrame().setCornerRadiusTopRight(model.getComponentCornerStyle().getCornerRadiusTopRight());
        model.getSliderFrame().setCornerRadiusBottomRight(model.getComponentCornerStyle().getCornerRadiusBottomRight());
        model.getSliderFrame().setCornerRadiusBottomLeft(model.getComponentCornerStyle().getCornerRadiusBottomLeft());

        RelativeLayoutExtKtKt.applyFrameStyle(slideContainer, model.getSliderFrame());
    }

    /**
     * Clears the sliding flag and restyles the container from the component's corner radii.
     */
    public final void applyUnslidingCorners() {
        cornersSliding = false;
        model.getSliderFrame().setCornerRadiusTopLeft(model.getComponentCornerStyle().getCornerRadiusTopLeft());
        model.getSliderFrame().setCornerRadiusTopRight(model.getComponentCornerStyle().getCornerRadiusTopRight());
        model.getSliderFrame().setCornerRadiusBottomRight(model.getComponentCornerStyle().getCornerRadiusBottomRight());
        model.getSliderFrame().setCornerRadiusBottomLeft(model.getComponentCornerStyle().getCornerRadiusBottomLeft());

        RelativeLayoutExtKtKt.applyFrameStyle(slideContainer, model.getSliderFrame());
    }

    public final void checkCornerThreshold(int xPosition) {
        String trCorner = model.getComponentCornerStyle().getCornerRadiusTopRight();
        // A null or blank radius counts as 0; any other value must parse as a whole number of dp,
        // or parseInt throws.
        trCorner = trCorner == null || trCorner.trim().equals("") ? "0" : trCorner;

        final int trCornerPx = CommonExtKtKt.dpToPx(Integer.parseInt(trCorner));

        int rightPosition = xPosition + handleWidth;
        // Example: track 600, handle 200, radius converted to 16 px; the threshold is 584, so any
        // x from 384 on switches to the unsliding corners.
        if (rightPosition >= totalWidth - trCornerPx) {
            if (cornersSliding) applyUnslidingCorners();
        } else if (!cornersSliding) applySlidingCorners();
    }

    /**
     * Does nothing without the VIBRATE permission or the vibrator service, or when dragThreshold
     * is zero or negative.
     */
    public final void vibrate() {
        final boolean notPermitted = ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED;
        if (notPermitted) return;

        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;

        long duration = model.getDragThreshold();
        if (duration <= 0) return;

        // VibrationEffect exists from API 26; older devices use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else vibrator.vibrate(duration);
    }

    /**
     * Reloads the resting icon and reports onSlideReset; animateBack calls it as the animation
     * starts, not when it ends.
     */
    public final void applyUnslidingIcon() {
        final String iconUrl = model.getSliderMargin().getUnSlidingIconUrl();
        final String iconColor = model.getSliderMargin().getUnSlidingIconColor();
        loadIcon(iconUrl, iconColor);

        if (listener != null) listener.onSlideReset();
    }

    /**
     * Switches to the dragging icon and reports onSlideStart when a drag on the handle begins.
     */
    public final void applySlidingIcon() {
        final String iconUrl = model.getSliderMargin().getSlidingIconUrl();
        final String iconColor = model.getSliderMargin().getSlidingIconColor();
        loadIcon(iconUrl, iconColor);

        if (listener != null) listener.onSlideStart();
    }

    /**
     * Runs after every size change. The label and container are built only the first time, so
     * their initial sizes are not recomputed later. model must already be set, because
     * applySlidingCorners reads it.
     */
    public final void initViews() {
        context = getContext();

        totalWidth = getMeasuredWidth();
        if (rightLabel == null) buildRightLabel();
        if (slideContainer == null) buildLayout();

        applySlidingCorners();
        applyStyle(model);
    }

    /**
     * Widening the container to the full track lets completeLabel span the whole control once the
     * label and handle are hidden.
     */
    public final void completeSlide() {
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) slideContainer.getLayoutParams();
        containerParams.width = totalWidth;
        slideContainer.setLayoutParams(containerParams);

        completed = true;

        vibrate();

        rightLabel.setVisibility(GONE);
        sliderView.setVisibility(GONE);

        completeLabel.setText(completeText);
        completeLabel.setVisibility(VISIBLE);

        notifyComplete();
    }

    /**
     * Shows the label and handle again, then animates the container from its full width back to
     * the handle and reports onSlideReset.
     */
    public void restoreSlider() {
        rightLabel.setVisibility(VISIBLE);
        sliderView.setVisibility(VISIBLE);

        completeLabel.setVisibility(GONE);

        animateBack();
        completed = false;
    }

    /**
     * Strict bounds: a press exactly at 0 or at handleWidth does not count. The handle occupies
     * the leftmost handleWidth pixels while at rest.
     */
    public final boolean isTouchInside(MotionEvent event) {
        float x = event.getX();
        return 0 < x && x < handleWidth;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Defers initViews to the message queue so it runs after this size callback instead of
        // inside it.
        new Handler(msg -> {
            initViews();
            return true;
        }).sendEmptyMessage(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Presses are claimed only while the control is idle, not resetting, and enabled in the
        // config.
        final boolean intercept = !completed && !resetting && config.enabled;
        if (!intercept) return false;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning true sends this press and the rest of the gesture to onTouchEvent. A
                // press outside the handle falls through to the default handling.
                if (isTouchInside(e)) {
                    touchStartX = (int) e.getX();
                    touchActive = true;
                    return true;
                }
            }
            return super.onInterceptTouchEvent(e);
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Still returns true, so a gesture that did not start on the handle is consumed without
        // effect.
        if (!touchActive || completed) return true;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Keeps ancestors, such as a scrolling parent, from taking over the drag once it
                // has started on the handle.
                requestDisallowInterceptTouchEvent(true);
                applySlidingIcon();
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                int currentX = (int) e.getX();
                // Example: touchStartX 50, finger at 80 gives a delta of 30, so slideOffset grows
                // by 30 and touchStartX becomes 80.
                int deltaX = currentX - touchStartX;
                slideOffset = slideOffset + deltaX;
                touchStartX = currentX;

                notifyProgress();

                // Uses the raw offset, so dragging past the end keeps the unsliding corners.
                checkCornerThreshold(slideOffset);

                // Only the drawn width is clamped to the track; slideOffset keeps the raw drag distance
                int visibleOffset = 0;
                // Track 600, handle 200: offset 450 draws at 400 (width 600), offset -20 draws at
                // 0 (width 200) and offset 100 gives width 300.
                if (slideOffset + handleWidth >= totalWidth) visibleOffset = totalWidth - handleWidth;
                else if (slideOffset >= 0) visibleOffset = slideOffset;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideContainer.getLayoutParams();
                params.width = visibleOffset + handleWidth;
                slideContainer.setLayoutParams(params);
            }
            break;

            case MotionEvent.ACTION_UP: {
                // With track 600 and handle 200, an offset of 400 or more completes. The early
                // return skips performClick for a completing release.
                boolean shouldComplete = slideOffset + handleWidth >= totalWidth;
                if (shouldComplete) {
                    completeSlide();
                    return true;
                }
                animateBack();
            }
            break;

            // A cancelled gesture always snaps back, wherever the handle was.
            case MotionEvent.ACTION_CANCEL: {
                animateBack();
            }
            break;
        }

        // Reached for down, move, cancel and a non-completing release, so click and accessibility
        // handling fires on each of them.
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Drag state is cleared before the animation starts, and resetting blocks new presses until
     * onAnimationEnd.
     */
    public final void animateBack() {
        applySlidingCorners();

        touchStartX = 0;
        slideOffset = 0;
        touchActive = false;
        resetting = true;

        int startWidth = handleWidth;
        int endWidth = slideContainer.getWidth();
        // widthRatio holds the pixels still to shrink: the container's laid-out width minus the
        // handle width.
        float widthRatio = endWidth - startWidth;

        View view = sliderView;
        // The translationX animation only serves as a clock; its update callback rescales the
        // container.
        view.animate()
                .translationX(0)
                .setDuration(animDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        resetting = false;
                    }
                })
                .setUpdateListener(animation -> {
                    // ViewPropertyAnimator reports its fraction from 0 to 1 here; any non-Float
                    // value is ignored.
                    Object val = animation.getAnimatedValue();
                    boolean notChanging = !(val instanceof Float);
                    if (notChanging) return;

                    float valF = (float) val;
                    // Example: container 600, handle 200, widthRatio 400; fraction 0.25 gives 400
                    // * 0.75 + 200 = 500, and fraction 1 gives 200.
                    float finalWidth = widthRatio * (1 - valF) + handleWidth;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideContainer.getLayoutParams();
                    params.width = (int) finalWidth;
                    slideContainer.setLayoutParams(params);
                })
                .start();

        applyUnslidingIcon();
    }

    @Override
    public Lifecycle getLifecycle() {
        return getLifecycleRegistry();
    }

    @Override
    public LifecycleRegistry getLifecycleRegistry() {
        // Created once, so every caller sees the same lifecycle state.
        if (lifecycleRegistry == null) lifecycleRegistry = new LifecycleRegistry(this);
        return lifecycleRegistry;
    }

    public SlideListener getSlideListener() {
        return listener;
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    public final void buildRightLabel() {
        rightLabel = new TextView(context);
        // Fills the measured width minus the handle. It is built once, so its width does not
        // follow later size changes.
        int width = getMeasuredWidth() - handleWidth;
        LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        rightLabel.setLayoutParams(params);

        addView(rightLabel);
    }

    @Override
    public void applyStyle(SliderStyle uiModel) {
        // Store the style model
        model = uiModel;

        // Calculate handle width from style
        String handleWidthStr = model.getSliderSize().getWidth();
        handleWidth = parseDimension(handleWidthStr);

        // Get animation duration from style
        animDuration = model.getAutoScrollInterval();
        if (animDuration <= 0) {
            animDuration = 0;
        }

        // Apply style to right label (title)
        if (rightLabel == null) {
            return;
        }
        rightLabel.setText(text);
        RelativeLayoutExtKtKt.applyFrameStyle(this, model.getFrameStyle());
        TextViewStyler.applyTextStyle(rightLabel, model.getTitleTextStyle());

        // Apply style to complete label (slider title)
        TextViewStyler.applyTextStyle(completeLabel, model.getSliderTitleStyle());

        // Apply corner styles to the view
        RelativeLayoutExtKtKt.applyFrameStyle(this, model.getComponentCornerStyle());

        // Apply frame style to the slider container
        RelativeLayoutExtKtKt.applyFrameStyle(slideContainer, model.getSliderFrame());

        // Apply size to the icon
        LayoutStyle thumbSize = model.getThumbSize();
        String thumbWidthStr = thumbSize.getWidth();
        // A missing thumb width defaults to 20 dp; any other value must parse as a whole number,
        // or parseInt throws.
        int thumbWidthPx = CommonExtKtKt.dpToPx(Integer.parseInt(
                thumbWidthStr == null ? "20" : thumbWidthStr));

        // Set end margin to center the icon within the handle
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        // With the icon right-aligned in a handle-wide container, equal space on both sides
        // centres it; for example, a 220 px handle and a 40 px thumb give 90 px.
        iconParams.setMarginEnd((handleWidth - thumbWidthPx) / 2);

        // Apply layout style to the icon view (size)
        ImageViewExtKtKt.applyLayoutParams(iconView, thumbSize, iconParams, false);

        // Load the unsliding icon initially
        String iconUrl = model.getSliderMargin().getUnSlidingIconUrl();
        String iconColor = model.getSliderMargin().getUnSlidingIconColor();
        loadIcon(iconUrl, iconColor);
    }

    /**
     * Loads the icon only when the context resolves to a FragmentActivity that is not destroyed.
     * The slider drawable shows while Glide loads, and the tint falls back to white when the
     * colour cannot be parsed.
     */
    public final void loadIcon(String iconUrl, String iconColor) {
        final FragmentActivity activity = CommonExtKtKt.asFragmentActivity(context);
        if (activity == null) {
            return;
        }
        if (AppUtils.helpers.isActivityDestroyed(activity)) {
            return;
        }

        Glide.with(activity)
                .load(iconUrl)
                .placeholder(sliderDrawable)
                .into(iconView);

        // Tint the icon, defaulting to white
        int tintColor = AppUtils.helpers.parseColorOrDefault(iconColor, "white");
        ImageViewExtKtKt.setTintColor(iconView, tintColor);
    }

    /**
     * Values below 1 are read as a fraction of the content width in dp, for example 0.3 of 360
     * gives 108; 0 gives 0. Larger values are dp, truncated. Blank or unparsable input keeps 110.
     * The result is converted to pixels.
     */
    public final int parseDimension(String value) {
        // Default to 110dp if no value set
        if (value == null || value.trim().equals("")) {
            value = "110";
        }

        int dpValue = 110;
        try {
            float numValue = Float.parseFloat(value);
            if (numValue < 1f) {
                // Fraction of the content width
                int width = AppUtils.helpers.getContentSizeDp(getContext()).getFirst();
                dpValue = (int) (width * numValue);
            } else {
                dpValue = (int) numValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonExtKtKt.dpToPx(dpValue);
    }

    /**
     * Callbacks come from the touch path. onSlideProgress fires on every move, and onSlideReset
     * fires at the start of each snap-back, including one started by restoreSlider.
     */
    public interface SlideListener {
        void onSlideStart();

        void onSlideComplete();

        void onSlideReset();

        void onSlideProgress(float progress);
    }
}
