// Stand-in for the Carbon widget library's LinearLayout: only the members this SDK calls.
package carbon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * A platform LinearLayout with rounded corners (shape model or a single corner radius, clipping
 * the content), a stroke drawn over the content and coloured elevation shadows. Its children get
 * this class's LayoutParams, so callers can cast a child's params to carbon's type.
 */
public class LinearLayout extends android.widget.LinearLayout {
    private final CarbonShape shape = new CarbonShape(this);

    public LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShapeAppearanceModel getShapeModel() {
        return shape.getShapeModel();
    }

    public void setShapeModel(ShapeAppearanceModel shapeModel) {
        shape.setShapeModel(shapeModel);
    }

    public void setCornerRadius(float cornerRadius) {
        shape.setCornerRadius(cornerRadius);
    }

    public void setStroke(int color) {
        shape.setStroke(ColorStateList.valueOf(color));
    }

    /** A null colour list removes the stroke. */
    public void setStroke(ColorStateList colors) {
        shape.setStroke(colors);
    }

    public float getStrokeWidth() {
        return shape.getStrokeWidth();
    }

    public void setStrokeWidth(float strokeWidth) {
        shape.setStrokeWidth(strokeWidth);
    }

    public void setElevationShadowColor(int color) {
        shape.setElevationShadowColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        shape.drawStroke(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        shape.drawableStateChanged();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        if (getOrientation() == VERTICAL) {
            return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams source) {
        if (source instanceof android.widget.LinearLayout.LayoutParams) {
            return new LayoutParams((android.widget.LinearLayout.LayoutParams) source);
        }
        if (source instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) source);
        }
        return new LayoutParams(source);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Layout params of carbon's LinearLayout: the platform's weight, gravity and margins. */
    public static class LayoutParams extends android.widget.LinearLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        LayoutParams(android.widget.LinearLayout.LayoutParams source) {
            super(source);
        }
    }
}
