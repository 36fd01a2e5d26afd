/*
 * Callback that hands a listener the Bitmap of a changed image.
 */
package pro.mitaza.acam.common;

import android.graphics.Bitmap;

public interface OnImageChangedListener {
    void onImageChanged(Bitmap bitmap);
}
