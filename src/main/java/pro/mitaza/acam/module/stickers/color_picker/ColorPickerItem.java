/*
 * Represents one color swatch in a thumbnail menu: it draws a square preview filled with its fixed
 * color and, when chosen, passes that color to the listener it was built with. The other menu
 * callbacks do nothing, so the item keeps no state beyond its color, listener and context.
 */
package pro.mitaza.acam.module.stickers.color_picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.view.popup.PopupShowManager;
import pro.mitaza.acam.view.sticker.OnColorSelectedListener;

public class ColorPickerItem implements TransformedImageItem{

    private final OnColorSelectedListener mOnColorSelectedListener;
    private final int mColor;

    private final Context mContext;

    public ColorPickerItem(Context context, OnColorSelectedListener onColorSelectedListener, int color) {
        mOnColorSelectedListener = onColorSelectedListener;
        mColor = color;
        mContext = context;
    }

    @Override
    public Bitmap generatePreview() {
        // The square's side comes from a dimension resource, so the swatch has the same size as
        // the other menu thumbnails; RGB_565 has no alpha channel, so the square is stored opaque.
        int previewSize = mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_menu_item_size);
        Bitmap result = Bitmap.createBitmap(previewSize, previewSize,  Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(mColor);
        return result;
    }

    @Override
    public String generateTitle() {
        return null;
    }

    @Override
    public void recyclePreview() {

    }

    @Override
    public void showTransformationOptions() {
        // Choosing the swatch only reports its color; no popup opens and the image is not changed
        // here.
        mOnColorSelectedListener.onColorSelected(mColor);
    }

    @Override
    public void itemDeselected() {

    }

    @Override
    public void applyChanges() {

    }

    @Override
    public void setPopupShowManager(PopupShowManager popupShowManager) {

    }
}
