// Stand-in for the LoopView wheel library's LoopView: only the members this SDK calls.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping wheel of text items. The item in the middle band, between two divider lines, is the
 * selected one and is drawn in the centre colour; the others fade out above and below it in the
 * outer colour. Dragging or flinging turns the wheel; when it comes to rest on an item after the
 * user moved it, the listener is told that item's index.
 */
public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;
    private static final float LINE_SPACING = 2.0f;
    private static final float DEFAULT_TEXT_SIZE_SP = 16f;

    private final List<String> items = new ArrayList<>();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;

    private OnItemSelectedListener listener;
    private int initPosition;
    /** Scroll offset in pixels: item i is centred when offset == i * itemHeight. */
    private int offset;
    private VelocityTracker velocity;
    private float lastY;
    private boolean dragging;
    private boolean userMoved;
    private int lastReported = -1;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
        maxFling = config.getScaledMaximumFlingVelocity();
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF313131);
        outerPaint.setColor(0xFFAFAFAF);
        dividerPaint.setColor(0xFFC5C5C5);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize(DEFAULT_TEXT_SIZE_SP);
    }

    /** Text size of the items, in sp. */
    public void setTextSize(float size) {
        if (size <= 0f) {
            return;
        }
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outerPaint.setTextSize(px);
        snapOffsetToSelection();
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        centerPaint.setTypeface(typeface);
        outerPaint.setTypeface(typeface);
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setOuterTextColor(int color) {
        outerPaint.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Replaces the items; the wheel stays on the initial position (kept within the new list). */
    public void setItems(List<String> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        scroller.forceFinished(true);
        setSelection(initPosition);
        requestLayout();
    }

    /** Puts the wheel on this item without telling the listener. Out-of-range values are clamped. */
    public void setInitPosition(int position) {
        initPosition = position;
        scroller.forceFinished(true);
        setSelection(position);
    }

    private void setSelection(int position) {
        int index = items.isEmpty() ? 0 : Math.max(0, Math.min(items.size() - 1, position));
        offset = index * itemHeight();
        lastReported = index;
        userMoved = false;
        invalidate();
    }

    private void snapOffsetToSelection() {
        if (items.isEmpty() || offset == 0) {
            return;
        }
        offset = selectedIndex() * itemHeight();
    }

    private int itemHeight() {
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Font metrics can be empty when no font is loaded; the text size then gives the line.
        float line = Math.max(fm.descent - fm.ascent, centerPaint.getTextSize() * 1.2f);
        return Math.max(1, Math.round(line * LINE_SPACING));
    }

    /** Index of the item nearest to the middle band. */
    private int selectedIndex() {
        int n = items.size();
        if (n == 0) {
            return 0;
        }
        int step = Math.round((float) offset / itemHeight());
        return Math.floorMod(step, n);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedHeight = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        float widest = 0f;
        for (String item : items) {
            widest = Math.max(widest, centerPaint.measureText(item));
        }
        int wantedWidth = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    /**
     * This stub draws the items flat and fades the outer ones linearly with distance, unlike the
     * library's LoopView, which draws them bent round a curved, three-dimensional wheel.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, dividerPaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, dividerPaint);
        int n = items.size();
        if (n == 0) {
            return;
        }
        int first = Math.floorDiv(offset, h) - VISIBLE_ITEMS / 2 - 1;
        int last = first + VISIBLE_ITEMS + 2;
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        float halfSpan = h * (VISIBLE_ITEMS / 2f);
        int centerAlpha = centerPaint.getAlpha();
        int outerAlpha = outerPaint.getAlpha();
        for (int step = first; step <= last; step++) {
            float y = centerY + step * (float) h - offset;
            float distance = Math.abs(y - centerY);
            if (distance > halfSpan + h) {
                continue;
            }
            String text = items.get(Math.floorMod(step, n));
            boolean central = distance < h / 2f;
            Paint paint = central ? centerPaint : outerPaint;
            int alpha = central ? centerAlpha : outerAlpha;
            float fade = Math.max(0f, 1f - distance / (halfSpan + h / 2f));
            paint.setAlpha(Math.round(alpha * (central ? 1f : fade)));
            canvas.drawText(text, centerX, y + baselineShift, paint);
            paint.setAlpha(alpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offset -= Math.round(dy);
                    lastY = event.getY();
                    userMoved = true;
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocity.computeCurrentVelocity(1000, maxFling);
                    int vy = (int) velocity.getYVelocity();
                    if (Math.abs(vy) > minFling) {
                        scroller.fling(0, offset, 0, -vy, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else {
                    // A tap on an item above or below the middle turns the wheel to it.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - centerY) / itemHeight());
                    if (steps != 0) {
                        userMoved = true;
                        int target = (Math.round((float) offset / itemHeight()) + steps) * itemHeight();
                        scroller.startScroll(0, offset, 0, target - offset, 250);
                        postInvalidateOnAnimation();
                    }
                    performClick();
                }
                recycleVelocity();
                return true;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocity();
                settle();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
            if (scroller.isFinished()) {
                settle();
            }
        } else if (!dragging && offset % itemHeight() != 0 && scroller.isFinished()) {
            settle();
        }
    }

    /** Glides to the nearest item, or reports it once the wheel rests on it. */
    private void settle() {
        dragging = false;
        int h = itemHeight();
        int target = Math.round((float) offset / h) * h;
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset, 150);
            postInvalidateOnAnimation();
            return;
        }
        // Keeps the offset small while the wheel loops round.
        int n = items.size();
        if (n > 0) {
            offset = Math.floorMod(offset / h, n) * h;
        }
        invalidate();
        int index = selectedIndex();
        if (userMoved && listener != null && index != lastReported) {
            lastReported = index;
            listener.onItemSelected(index);
        } else {
            lastReported = index;
        }
        userMoved = false;
    }

    private void recycleVelocity() {
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
    }
}
