/*
 * Receives the rotate handle and each of its raw touch events.
 */
package pro.mitaza.acam.view.sticker;

import android.view.MotionEvent;
import android.view.View;

public interface OnStickerRotateListener {
    public void OnStickerRotate(View view, MotionEvent event);
}
