// Stand-in for the Carbon widget library's ScrollView: only the members this SDK calls.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Carbon's ScrollView as the platform one; this SDK calls no styling member on it. */
public class ScrollView extends android.widget.ScrollView {
    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
