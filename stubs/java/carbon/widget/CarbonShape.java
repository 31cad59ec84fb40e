// Stand-in for the Carbon widget library: the shape, stroke and shadow-colour state its views share.
// Not a Carbon class of its own; the carbon.widget stand-ins in this folder delegate to it.
package carbon.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Keeps a view's corner shape (a material ShapeAppearanceModel), its stroke and its shadow
 * colours. Corners are applied with a rounded ViewOutlineProvider and clipToOutline, the stroke is
 * drawn over the view's content along the same rounded outline, and the shadow colours go to the
 * platform's outline shadow colours.
 */
final class CarbonShape {
    private final View view;
    private ShapeAppearanceModel shapeModel = new ShapeAppearanceModel();
    private ColorStateList stroke;
    private float strokeWidth;
    private boolean outlineInstalled;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path strokePath = new Path();
    private final RectF bounds = new RectF();

    private final ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View v, Outline outline) {
            int w = v.getWidth();
            int h = v.getHeight();
            float[] radii = cornerRadii(w, h);
            if (!hasCorners(radii)) {
                // Without rounded corners the outline is the background's, as for any view.
                ViewOutlineProvider.BACKGROUND.getOutline(v, outline);
                return;
            }
            if (radii[0] == radii[1] && radii[0] == radii[2] && radii[0] == radii[3]) {
                outline.setRoundRect(0, 0, w, h, radii[0]);
                return;
            }
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, w, h), expand(radii), Path.Direction.CW);
            if (Build.VERSION.SDK_INT >= 30) {
                outline.setPath(path);
            } else {
                outline.setConvexPath(path);
            }
        }
    };

    CarbonShape(View view) {
        this.view = view;
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    ShapeAppearanceModel getShapeModel() {
        return shapeModel;
    }

    void setShapeModel(ShapeAppearanceModel model) {
        shapeModel = model != null ? model : new ShapeAppearanceModel();
        applyShape();
    }

    void setCornerRadius(float radius) {
        shapeModel = shapeModel.withCornerSize(Math.max(0f, radius));
        applyShape();
    }

    ColorStateList getStroke() {
        return stroke;
    }

    void setStroke(ColorStateList colors) {
        stroke = colors;
        strokeChanged();
    }

    float getStrokeWidth() {
        return strokeWidth;
    }

    void setStrokeWidth(float width) {
        strokeWidth = Math.max(0f, width);
        strokeChanged();
    }

    /** Shadow colour of the elevation shadow; the platform draws coloured shadows from API 28. */
    void setElevationShadowColor(int color) {
        if (Build.VERSION.SDK_INT >= 28) {
            view.setOutlineAmbientShadowColor(color);
            view.setOutlineSpotShadowColor(color);
        }
    }

    /** Sets the height in the view's layout params, making params if it has none yet. */
    void setHeight(int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /** Called by the view's draw, after its own content and children are drawn. */
    void drawStroke(Canvas canvas) {
        if (stroke == null || strokeWidth <= 0f) {
            return;
        }
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(stroke.getColorForState(view.getDrawableState(), stroke.getDefaultColor()));
        float half = strokeWidth / 2f;
        float[] radii = cornerRadii(w, h);
        for (int i = 0; i < radii.length; i++) {
            radii[i] = Math.max(0f, radii[i] - half);
        }
        bounds.set(half, half, w - half, h - half);
        strokePath.reset();
        strokePath.addRoundRect(bounds, expand(radii), Path.Direction.CW);
        canvas.drawPath(strokePath, strokePaint);
    }

    /** Called when the view's drawable state changes, so a stateful stroke colour is redrawn. */
    void drawableStateChanged() {
        if (stroke != null && stroke.isStateful()) {
            view.invalidate();
        }
    }

    private void strokeChanged() {
        if (view instanceof ViewGroup && stroke != null && strokeWidth > 0f) {
            // A ViewGroup skips draw() unless told it draws something itself.
            view.setWillNotDraw(false);
        }
        view.invalidate();
    }

    private void applyShape() {
        if (!outlineInstalled) {
            view.setOutlineProvider(outlineProvider);
            outlineInstalled = true;
        }
        // Before the first layout the size is unknown; any corner that is rounded at some size clips.
        int w = view.getWidth() > 0 ? view.getWidth() : 1000;
        int h = view.getHeight() > 0 ? view.getHeight() : 1000;
        view.setClipToOutline(hasCorners(cornerRadii(w, h)));
        view.invalidateOutline();
        view.invalidate();
    }

    /** Radii of the top-left, top-right, bottom-right and bottom-left corners for a w x h view. */
    private float[] cornerRadii(int w, int h) {
        RectF rect = new RectF(0, 0, Math.max(w, 0), Math.max(h, 0));
        float limit = Math.min(rect.width(), rect.height()) / 2f;
        float[] r = new float[] {
            shapeModel.getTopLeftCornerSize().getCornerSize(rect),
            shapeModel.getTopRightCornerSize().getCornerSize(rect),
            shapeModel.getBottomRightCornerSize().getCornerSize(rect),
            shapeModel.getBottomLeftCornerSize().getCornerSize(rect),
        };
        if (w > 0 && h > 0) {
            for (int i = 0; i < r.length; i++) {
                r[i] = Math.min(Math.max(0f, r[i]), limit);
            }
        }
        return r;
    }

    private static boolean hasCorners(float[] radii) {
        for (float r : radii) {
            if (r > 0f) {
                return true;
            }
        }
        return false;
    }

    /** Path.addRoundRect wants an x and a y radius for each corner. */
    private static float[] expand(float[] radii) {
        float[] out = new float[8];
        for (int i = 0; i < 4; i++) {
            out[2 * i] = radii[i];
            out[2 * i + 1] = radii[i];
        }
        return out;
    }
}
