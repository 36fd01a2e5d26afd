/*
 * Stands for one collage layout in the thumbnail menu, with a title, a type number and an icon
 * decoded from a resource. A tap registers the item with the shared CollageObserver and opens the
 * collage screen for its type. When the observer later notifies, a Bitmap result is saved to cache
 * and passed to the image listener. Any notification then unregisters the item and hides the
 * thumbnail menu. The other interface methods do nothing.
 */
package pro.mitaza.acam.module.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Observable;
import java.util.Observer;

import pro.mitaza.acam.activity.CollageActivity;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.util.Constants;
import pro.mitaza.acam.util.ImageSaver;
import pro.mitaza.acam.view.popup.PopupShowManager;

public class CollageItem implements TransformedImageItem, Observer {
    private final Context mContext;
    private final String mTitle;
    private final int mType;
    private final Bitmap mBitmapIcon;
    private final OnImageChangedListener mOnImageChangedListener;
    private final OnHideThumbnailMenuListener mOnHideThumbnailMenuListener;

    public CollageItem(Context pContext, String pTitle, int pType, int pIconResId, OnImageChangedListener pOnImageChangedListener, OnHideThumbnailMenuListener pOnHideThumbnailMenuListener) {
        mContext = pContext;
        mTitle = pTitle;
        mType = pType;
        mOnImageChangedListener = pOnImageChangedListener;
        mOnHideThumbnailMenuListener = pOnHideThumbnailMenuListener;
        // The icon is decoded once per item. Because recyclePreview is empty, the bitmap is kept
        // for the item's whole life.
        mBitmapIcon = BitmapFactory.decodeResource(mContext.getResources(), pIconResId);
    }

    @Override
    public Bitmap generatePreview() {
        return mBitmapIcon;
    }

    @Override
    public String generateTitle() {
        return mTitle;
    }

    @Override
    public void recyclePreview() {

    }

    @Override
    public void showTransformationOptions() {
        // Registering before the screen starts means the result cannot arrive before this item
        // listens. Observable adds an observer only once, so repeated taps do not duplicate it.
        CollageObserver.getInstance().addObserver(this);
        Intent collageIntent = new Intent(mContext, CollageActivity.class);
        // The collage screen reads its layout from the collage type extra, which holds this
        // item's type number.
        collageIntent.putExtra(Constants.INTENT_COLLAGE_TYPE, mType);
        mContext.startActivity(collageIntent);
    }

    @Override
    public void itemDeselected() {

    }

    @Override
    public void applyChanges() {

    }

    @Override
    public void setPopupShowManager(PopupShowManager pPopupShowManager) {

    }

    @Override
    public void update(Observable observable, Object data) {
        // Data that is not a Bitmap, such as null, skips the save and the listener, but the item
        // still unregisters and the menu still hides.
        if (data instanceof Bitmap) {
            ImageSaver.saveToCache(mContext, (Bitmap) data, null);
            mOnImageChangedListener.onImageChanged((Bitmap) data);
        }
        // Observable notifies from a snapshot of its observers, so removing this item during the
        // notification is allowed. Later results from another item then do not reach this one.
        CollageObserver.getInstance().deleteObserver(this);
        hideViews();
    }

    private void hideViews() {
        mOnHideThumbnailMenuListener.onHideThumbnailMenu();
    }
}
