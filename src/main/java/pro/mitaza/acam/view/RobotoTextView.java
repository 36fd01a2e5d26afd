/*
 * A TextView that applies the Roboto regular font, loaded from the app's assets, in each of its
 * three constructors.
 */
package pro.mitaza.acam.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

    /**
     * Field initializers run after the super constructor, so getContext works here; each instance
     * loads its own Typeface from the asset.
     */
    private final Typeface typeface = Typeface.createFromAsset(
            getContext().getAssets(), "fonts/roboto_regular.ttf");

    public RobotoTextView(Context context) {
        super(context);
        setTypeface(typeface);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(typeface);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(typeface);
    }
}
