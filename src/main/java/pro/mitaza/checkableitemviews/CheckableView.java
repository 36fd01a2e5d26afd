/*
 * Defines a Checkable contract that adds an id and two separately set listeners, each told which
 * view changed and its new state.
 */
package pro.mitaza.checkableitemviews;

import android.widget.Checkable;

public interface CheckableView extends Checkable {

    /**
     * Has the same signature as View.getId, so a View subclass meets this without extra code.
     */
    int getId();

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener onCheckedChangeWidgetListener);

    void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener);

    interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableView view, boolean isChecked);
    }

}
