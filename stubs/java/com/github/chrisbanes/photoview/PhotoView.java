// Stand-in for the PhotoView library's PhotoView: only the members this SDK calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, and zooms it: a double tap steps through
 * the three scale levels (minimum, medium, maximum, then back to minimum) around the tapped point,
 * a pinch scales between the minimum and maximum levels, and a drag pans a zoomed image. A single
 * tap is a click, so click listeners still work.
 */
public class PhotoView extends ImageView {
    private float minScale = 1f;
    private float midScale = 1.75f;
    private float maxScale = 3f;

    /** Fits the drawable into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the fitted image. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];

    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target;
                if (scale < midScale - 0.01f) {
                    target = midScale;
                } else if (scale < maxScale - 0.01f) {
                    target = maxScale;
                } else {
                    target = minScale;
                }
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleGestures.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                factor = target / scale;
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Sets the minimum, medium and maximum zoom levels (1 is the fitted image). They must be
     * increasing. The current zoom is brought back within the new range.
     */
    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        if (!(minimumScale < mediumScale && mediumScale < maximumScale)) {
            throw new IllegalArgumentException("Scale levels must increase: minimum < medium < maximum");
        }
        minScale = minimumScale;
        midScale = mediumScale;
        maxScale = maximumScale;
        float scale = getScale();
        if (scale < minScale || scale > maxScale) {
            zoomTo(Math.max(minScale, Math.min(maxScale, scale)), getWidth() / 2f, getHeight() / 2f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleGestures.onTouchEvent(event);
        handled |= gestures.onTouchEvent(event);
        if (getParent() != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // While zoomed in, the drag pans the image instead of scrolling a parent pager.
            getParent().requestDisallowInterceptTouchEvent(getScale() > minScale + 0.01f);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private void resetZoom() {
        if (suppMatrix == null) {
            // Called by the ImageView constructor before this class's fields exist.
            return;
        }
        updateBaseMatrix();
        suppMatrix.reset();
        suppMatrix.postScale(minScale, minScale, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, vw, vh);
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float target, float focusX, float focusY) {
        float factor = target / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the image from being dragged away from the view's edges, then shows the matrix. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int vw = getWidth() - getPaddingLeft() - getPaddingRight();
            int vh = getHeight() - getPaddingTop() - getPaddingBottom();
            suppMatrix.postTranslate(correction(rect.left, rect.right, vw), correction(rect.top, rect.bottom, vh));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    /** Shift that centres a side smaller than the view, or closes a gap at one of its edges. */
    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0f;
    }
}
