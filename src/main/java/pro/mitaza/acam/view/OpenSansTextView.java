/*
 * A TextView that applies the Open Sans regular font, loaded from the app's assets, in each of its
 * three constructors.
 */
package pro.mitaza.acam.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class OpenSansTextView extends TextView {

    /**
     * Field initializers run after the super constructor, so getContext works here; each instance
     * loads its own Typeface from the asset.
     */
    private final Typeface typeface = Typeface.createFromAsset(
            getContext().getAssets(), "fonts/open_sans_regular.ttf");

    public OpenSansTextView(Context context) {
        super(context);
        setTypeface(typeface);
    }

    public OpenSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(typeface);
    }

    public OpenSansTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(typeface);
    }
}
