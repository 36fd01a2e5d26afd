package pro.mitaza.acam.view.splitview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The collage's frame: lays out the collage cells and dividers, and its drawing is the collage.
 */
public class SplitView extends LinearLayout {

    public SplitView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor; both of them only pass through to LinearLayout.
     */
    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
