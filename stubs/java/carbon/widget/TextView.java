// Stand-in for the Carbon widget library's TextView: only the members this SDK calls.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Carbon's TextView as the platform one; this SDK calls no styling member on it. */
public class TextView extends android.widget.TextView {
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
