// Stand-in for the Carbon widget library's ConstraintLayout: only the members this SDK calls.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Carbon's ConstraintLayout as the platform one; this SDK calls no styling member on it. */
public class ConstraintLayout extends androidx.constraintlayout.widget.ConstraintLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
