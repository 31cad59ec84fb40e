// Stand-in for the Carbon widget library's RelativeLayout: only the members this SDK calls.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A platform RelativeLayout whose children get this class's LayoutParams, so callers can cast a
 * child's params to carbon's type.
 */
public class RelativeLayout extends android.widget.RelativeLayout {
    private final CarbonShape shape = new CarbonShape(this);

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the height in this view's layout params. */
    public void setHeight(int height) {
        shape.setHeight(height);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams source) {
        if (source instanceof android.widget.RelativeLayout.LayoutParams) {
            return new LayoutParams((android.widget.RelativeLayout.LayoutParams) source);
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

    /** Layout params of carbon's RelativeLayout: the platform's rules and margins. */
    public static class LayoutParams extends android.widget.RelativeLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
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

        LayoutParams(android.widget.RelativeLayout.LayoutParams source) {
            super(source);
        }
    }
}
