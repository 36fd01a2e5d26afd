/*
 * Represents one sticker in the thumbnail menu. Its thumbnail and its sticker bitmap both come
 * from the same drawable resource. When an item made by the full constructor is selected, it fills
 * the preview container with a MovableView that places the sticker over the original image. It
 * then shows an apply popup and hides the thumbnail menu. On confirm, the merged picture is cached
 * and passed to the image-changed listener. The sticker bitmap is loaded lazily, can be replaced
 * with setStickerPicture, and is dropped by recyclePreview.
 */
package pro.mitaza.acam.module.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.util.ImageSaver;
import pro.mitaza.acam.util.ImageUtil;
import pro.mitaza.acam.view.MovableView;
import pro.mitaza.acam.view.popup.PopupBarView;
import pro.mitaza.acam.view.popup.PopupShowManager;
import pro.mitaza.acam.view.sticker.OnStickerEditingCancel;

public class StickerItem implements TransformedImageItem, PopupBarView.OnPopupViewListener, OnStickerEditingCancel {
    // Basic
    private final Context mContext;
    /**
     * Drawable resource id used both for the thumbnail and for the sticker bitmap.
     */
    private final int mPreviewId;
    private Bitmap mPreview;
    private Bitmap mSticker;
    private MovableView mMovableView;
    private PopupShowManager mPopupShowManager;
    // Redactor
    private Bitmap mOriginalImage;
    private ViewGroup mRedactorPreviewContainer;
    private OnImageChangedListener mOnImageChangedListener;
    private OnHideThumbnailMenuListener mOnHideThumbnailMenuListener;
    /**
     * True only when the full constructor is used. The guarded methods check it, because the short
     * constructor leaves the view, container and listener fields null.
     */
    private boolean isItemSticker = false;
    private boolean mUseMask;
    /**
     * Copied into the MovableView each time it is set up, so a change takes effect on the next
     * selection.
     */
    private boolean isStickerInverted;

    /**
     * Sets no redactor fields, so showTransformationOptions, itemDeselected and applyChanges do
     * nothing for items made this way.
     */
    protected StickerItem(Context mContext, int mPreviewId) {
        this.mContext = mContext;
        this.mPreviewId = mPreviewId;
        this.isItemSticker = false;
    }

    public StickerItem(Context mContext, int mPreviewId, Bitmap mOriginalImage,
                       ViewGroup mRedactorPreviewContainer,
                       OnImageChangedListener mOnImageChangedListener,
                       OnHideThumbnailMenuListener mOnHideThumbnailMenuListener, boolean mUseMask) {
        this.mContext = mContext;
        this.mPreviewId = mPreviewId;
        this.mOriginalImage = mOriginalImage;
        this.mRedactorPreviewContainer = mRedactorPreviewContainer;
        this.mOnImageChangedListener = mOnImageChangedListener;
        this.mOnHideThumbnailMenuListener = mOnHideThumbnailMenuListener;
        this.mUseMask = mUseMask;
        this.isItemSticker = true;
    }

    public final Context getContext() {
        return mContext;
    }

    @Override
    public Bitmap generatePreview() {
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_menu_item_size);
        // Decodes the drawable sampled toward a square of the thumbnail dimension and keeps it so
        // that recyclePreview can free it.
        mPreview = ImageUtil.decodeSampledBitmapFromResource(mContext.getResources(), mPreviewId, size, size);
        return mPreview;
    }

    @Override
    public String generateTitle() {
        // No caption is shown for stickers.
        return null;
    }

    @Override
    public void showTransformationOptions() {
        if (isItemSticker) {
            // Clears whatever an earlier item left in the shared container before the MovableView
            // is added.
            mRedactorPreviewContainer.removeAllViews();
            mRedactorPreviewContainer.setVisibility(View.VISIBLE);
            createMovableView();
            mRedactorPreviewContainer.addView(mMovableView);
            mMovableView.reattachStickerView();
            mPopupShowManager.showPopup(mContext.getResources().getString(R.string.apply_sticker), this);
            mOnHideThumbnailMenuListener.onHideThumbnailMenu();
        }
    }

    private void createMovableView() {
        // The MovableView is reused across selections. The sticker bitmap is loaded only when none
        // is held, so a picture from setStickerPicture is kept, and a fresh copy is taken after
        // recyclePreview.
        if (mMovableView == null) {
            mMovableView = new MovableView(mContext);
        }
        if (mSticker == null) {
            mSticker = getItemBitmap();
        }
        // Background, inversion, sticker and cancel listener are applied again on every selection.
        mMovableView.setBackgroundImage(mOriginalImage);
        mMovableView.setIsInverted(isStickerInverted);
        mMovableView.setMovableImage(mSticker, mUseMask);
        mMovableView.setOnStickerEditingCancelListener(this);
    }

    public void setIsStickerInverted(boolean isInverted) {
        this.isStickerInverted = isInverted;
    }

    /**
     * mSticker is a copy of the drawable's bitmap or a picture handed over by setStickerPicture,
     * so recycling it leaves other users of the drawable alone. It is loaded again on the next
     * selection.
     */
    @Override
    public void recyclePreview() {
        if (mPreview != null) {
            mPreview.recycle();
        }
        if (mSticker != null) {
            mSticker.recycle();
            mSticker = null;
        }
    }

    @Override
    public void setPopupShowManager(PopupShowManager popupShowManager) {
        mPopupShowManager = popupShowManager;
    }

    @Override
    public void itemDeselected() {
        if (isItemSticker) {
            mMovableView.hidePopups();
        }
    }

    @Override
    public void applyChanges() {
        if (isItemSticker) {
            // The merged picture is cached and then passed to the listener. The container is only
            // hidden here and keeps its views until the next selection clears it.
            Bitmap result = mMovableView.mergePicture();
            ImageSaver.saveToCache(mContext, result, null);
            mOnImageChangedListener.onImageChanged(result);
            mRedactorPreviewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Takes ownership of the picture and recycles the bitmap held before. Passing the bitmap
     * already held would recycle it.
     */
    public final void setStickerPicture(Bitmap picture) {
        if (mSticker != null) {
            mSticker.recycle();
        }
        mSticker = picture;
    }

    private Bitmap getItemBitmap() {
        // The cast requires the resource to be a bitmap drawable. The copy is immutable ARGB_8888.
        return ((BitmapDrawable) ContextCompat.getDrawable(mContext, mPreviewId)).getBitmap()
                .copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public void onPopupConfirmed() {
        applyChanges();
        hideStickerAndPopups();
    }

    @Override
    public void onPopupCanceled() {
        // Unlike confirm, cancel also removes the MovableView from the container. The container's
        // visibility is not changed here.
        hideStickerAndPopups();
        mRedactorPreviewContainer.removeAllViews();
    }

    @Override
    public void onStickerEditingCancel() {
        // Cancelling from inside the sticker view only hides the popups and leaves the view in
        // place.
        hideStickerAndPopups();
    }

    private void hideStickerAndPopups() {
        mMovableView.hidePopups();
        mPopupShowManager.hidePopup();
    }
}
