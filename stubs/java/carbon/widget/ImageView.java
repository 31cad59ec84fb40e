// Stand-in for the Carbon widget library's ImageView: only the members this SDK calls.
package carbon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

/** A platform ImageView with carbon's tint and height setters. */
public class ImageView extends android.widget.ImageView {
    private final CarbonShape shape = new CarbonShape(this);

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Tints the image with one colour (the platform's image tint list). */
    public void setTint(int color) {
        setImageTintList(ColorStateList.valueOf(color));
    }

    /** Sets the height in this view's layout params. */
    public void setHeight(int height) {
        shape.setHeight(height);
    }
}
