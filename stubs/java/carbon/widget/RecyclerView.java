// Stand-in for the Carbon widget library's RecyclerView: only the members this SDK calls.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Carbon's RecyclerView as the platform one; this SDK calls no styling member on it. */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
