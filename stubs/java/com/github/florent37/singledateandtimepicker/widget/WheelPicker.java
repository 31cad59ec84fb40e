// Stand-in for the SingleDateAndTimePicker library's WheelPicker: the wheel base class that its
// day, month, year, hour, minute and am/pm wheels (and this SDK's own wheels) extend.
package com.github.florent37.singledateandtimepicker.widget;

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
 * A vertical wheel of values. The value in the middle row is the selected one and is drawn in the
 * selected colour; the rows above and below fade out in the item colour. Dragging or flinging
 * turns the wheel (round and round when cyclic, else between the first and last value); when it
 * comes to rest on another value after the user moved it, the listener is told. Setting the
 * selection from code does not call the listener.
 *
 * @param <V> type of the values; each is shown through {@link #formatItem(Object)}
 */
public class WheelPicker<V> extends View {
    /** {@link #setItemAlign(int)}: items centred in the wheel. */
    static final int ALIGN_CENTER = 0;
    /** {@link #setItemAlign(int)}: items against the wheel's left edge. */
    static final int ALIGN_LEFT = 1;
    /** {@link #setItemAlign(int)}: items against the wheel's right edge. */
    static final int ALIGN_RIGHT = 2;

    private static final float ROW_SPACING = 1.6f;

    /** Told when the wheel settles on a value the user turned it to. */
    public interface OnItemSelectedListener<V> {
        void onItemSelected(WheelPicker<V> picker, V data, int position);
    }

    private final List<V> data = new ArrayList<>();
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;

    private OnItemSelectedListener<V> listener;
    private int visibleItemCount = 7;
    private int itemAlign = ALIGN_CENTER;
    private boolean cyclic;
    private boolean indicator;

    /** Scroll offset in pixels: position p is in the middle row when offset == p * rowHeight. */
    private int offset;
    private int selectedPosition;
    private VelocityTracker velocity;
    private float lastY;
    private boolean dragging;
    private boolean userMoved;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
        maxFling = config.getScaledMaximumFlingVelocity();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        selectedPaint.setTextSize(textSize);
        itemPaint.setColor(0xFFAAAAAA);
        selectedPaint.setColor(0xFF000000);
        indicatorPaint.setColor(0xFFCCCCCC);
        indicatorPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        applyAlign();
    }

    // ----- values and selection -------------------------------------------------------------

    /** Replaces the values, keeping the selected position within the new list. */
    public void setData(List<V> values) {
        data.clear();
        if (values != null) {
            data.addAll(values);
        }
        scroller.forceFinished(true);
        selectPosition(selectedPosition);
        requestLayout();
        invalidate();
    }

    /** The wheel's values (a copy). */
    public List<V> getData() {
        return new ArrayList<>(data);
    }

    /** Moves the wheel to this position (clamped to the values) without calling the listener. */
    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        selectPosition(position);
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    /** The selected value, or null when the wheel is empty. */
    public V getCurrentItem() {
        return data.isEmpty() ? null : data.get(selectedPosition);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<V> listener) {
        this.listener = listener;
    }

    /** Whether the wheel goes round from the last value to the first. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        selectPosition(selectedPosition);
    }

    /** Text shown for a value; subclasses format their values here. */
    protected String formatItem(V value) {
        return String.valueOf(value);
    }

    // ----- looks ----------------------------------------------------------------------------

    public void setItemTextColor(int color) {
        itemPaint.setColor(color);
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    /** Text size in pixels. */
    public void setItemTextSize(int size) {
        if (size <= 0) {
            return;
        }
        itemPaint.setTextSize(size);
        selectedPaint.setTextSize(size);
        offset = selectedPosition * rowHeight();
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        itemPaint.setTypeface(typeface);
        selectedPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /** 0 centres the items, 1 puts them against the left edge, 2 against the right edge. */
    public void setItemAlign(int align) {
        itemAlign = align;
        applyAlign();
        invalidate();
    }

    /** Rows shown when the wheel's height is wrap_content. */
    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
    }

    /** Whether lines are drawn above and below the middle row. */
    public void setIndicator(boolean show) {
        indicator = show;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Thickness of the indicator lines in pixels. */
    public void setIndicatorSize(int size) {
        indicatorPaint.setStrokeWidth(Math.max(1, size));
        invalidate();
    }

    private void applyAlign() {
        Paint.Align align = itemAlign == ALIGN_LEFT ? Paint.Align.LEFT
                : itemAlign == ALIGN_RIGHT ? Paint.Align.RIGHT : Paint.Align.CENTER;
        itemPaint.setTextAlign(align);
        selectedPaint.setTextAlign(align);
    }

    // ----- geometry and drawing -------------------------------------------------------------

    private int rowHeight() {
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        // Font metrics can be empty when no font is loaded; the text size then gives the line.
        float line = Math.max(fm.descent - fm.ascent, selectedPaint.getTextSize() * 1.2f);
        return Math.max(1, Math.round(line * ROW_SPACING));
    }

    private void selectPosition(int position) {
        int n = data.size();
        selectedPosition = n == 0 ? 0 : Math.max(0, Math.min(n - 1, position));
        offset = selectedPosition * rowHeight();
        userMoved = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0f;
        for (V value : data) {
            widest = Math.max(widest, selectedPaint.measureText(formatItem(value)));
        }
        int wantedWidth = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = rowHeight() * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = rowHeight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;
        if (indicator) {
            canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, indicatorPaint);
            canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, indicatorPaint);
        }
        int n = data.size();
        if (n == 0) {
            return;
        }
        float x;
        if (itemAlign == ALIGN_LEFT) {
            x = getPaddingLeft();
        } else if (itemAlign == ALIGN_RIGHT) {
            x = getWidth() - getPaddingRight();
        } else {
            x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        }
        Paint.FontMetrics fm = selectedPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        float halfSpan = Math.max(h, (bottom - top) / 2f);
        int rowsEachSide = (int) Math.ceil(halfSpan / h) + 1;
        int middle = Math.round((float) offset / h);
        int itemAlpha = itemPaint.getAlpha();
        canvas.save();
        canvas.clipRect(0, top, getWidth(), bottom);
        for (int step = middle - rowsEachSide; step <= middle + rowsEachSide; step++) {
            if (!cyclic && (step < 0 || step >= n)) {
                continue;
            }
            float y = centerY + step * (float) h - offset;
            float distance = Math.abs(y - centerY);
            String text = formatItem(data.get(Math.floorMod(step, n)));
            if (distance < h / 2f) {
                canvas.drawText(text, x, y + baselineShift, selectedPaint);
            } else {
                float fade = Math.max(0.15f, 1f - distance / (halfSpan + h / 2f));
                itemPaint.setAlpha(Math.round(itemAlpha * fade));
                canvas.drawText(text, x, y + baselineShift, itemPaint);
                itemPaint.setAlpha(itemAlpha);
            }
        }
        canvas.restore();
    }

    // ----- touch and scrolling --------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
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
                    offset = clampOffset(offset - Math.round(dy));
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
                        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                        int max = cyclic ? Integer.MAX_VALUE / 2 : (data.size() - 1) * rowHeight();
                        scroller.fling(0, offset, 0, -vy, 0, 0, min, max);
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else {
                    // A tap on a row above or below the middle turns the wheel to it.
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - centerY) / rowHeight());
                    if (steps != 0) {
                        userMoved = true;
                        int target = clampOffset((Math.round((float) offset / rowHeight()) + steps) * rowHeight());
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
            offset = clampOffset(scroller.getCurrY());
            postInvalidateOnAnimation();
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    private int clampOffset(int value) {
        if (cyclic || data.isEmpty()) {
            return value;
        }
        return Math.max(0, Math.min((data.size() - 1) * rowHeight(), value));
    }

    /** Glides to the nearest row, or, once resting on it, selects it and tells the listener. */
    private void settle() {
        dragging = false;
        int h = rowHeight();
        int target = clampOffset(Math.round((float) offset / h) * h);
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset, 150);
            postInvalidateOnAnimation();
            return;
        }
        int n = data.size();
        if (n == 0) {
            return;
        }
        int position = Math.floorMod(offset / h, n);
        // Keeps the offset small while a cyclic wheel goes round.
        offset = position * h;
        boolean changed = position != selectedPosition;
        selectedPosition = position;
        invalidate();
        if (userMoved && changed) {
            if (listener != null) {
                listener.onItemSelected(this, data.get(position), position);
            }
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
