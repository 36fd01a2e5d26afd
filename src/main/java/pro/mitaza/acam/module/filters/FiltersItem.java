/*
 * Wraps one tone-curve colour filter as a menu item. It renders a small filtered thumbnail for the
 * menu and, when the item is chosen, a full-size filtered copy in the preview container with an
 * apply or cancel popup. The constructor builds the filter once on the item's own GPUImage, and
 * each later render feeds a new input bitmap into that GPUImage and reads back the filtered
 * result. On confirm, the full-size render is handed to the image-changed listener.
 * setPopupShowManager must be called before showTransformationOptions, because the constructor
 * does not set the popup manager.
 */
package pro.mitaza.acam.module.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.util.Constants;
import pro.mitaza.acam.util.ImageSaver;
import pro.mitaza.acam.util.ImageUtil;
import pro.mitaza.acam.view.popup.PopupBarView;
import pro.mitaza.acam.view.popup.PopupShowManager;

public class FiltersItem implements TransformedImageItem, PopupBarView.OnPopupViewListener, OnHideThumbnailMenuListener, View.OnClickListener {
    /**
     * Tag that lets a later call find the full-size preview ImageView already in the container, so
     * its bitmap can be recycled before the view is replaced.
     */
    private final static String PREVIEW_TAG = "BigPreview";
    /**
     * Size options for filterSetOnPreviews. The thumbnail option scales the original down, and any
     * other value filters a full-size copy.
     */
    private final static int BITMAP_SIZE_OPTION_THUMBNAIL = 1;
    private final static int BITMAP_SIZE_OPTION_REDACTOR = 2;
    private final Context mContext;
    private final String mTitle;
    private final int mType;
    private final GPUImage mGPUImage;
    private final OnHideThumbnailMenuListener mOnHideThumbnailMenuListener;
    private final ViewGroup mPreviewContainer;
    /**
     * Source image. It is never modified or recycled here, because each render works on a scaled
     * copy or a full copy of it.
     */
    private final Bitmap mOriginal;
    private final OnImageChangedListener mOnImageChangedListener;
    private PopupShowManager mPopupShowManager;
    private GPUImageFilter mFilter;
    /**
     * Latest output of filterSetOnPreviews at whichever size. After showTransformationOptions it
     * is the same bitmap as mBigPreview.
     */
    private Bitmap mBitmap;
    private Bitmap mBigPreview;

    public FiltersItem(Context context, int type, String name, ViewGroup previewContainer, Bitmap original,
                       OnImageChangedListener onImageChangedListener, OnHideThumbnailMenuListener onHideThumbnailMenuListener) {
        mContext = context;
        mType = type;
        mTitle = name;
        mOriginal = original;
        mPreviewContainer = previewContainer;
        mOnImageChangedListener = onImageChangedListener;
        mOnHideThumbnailMenuListener = onHideThumbnailMenuListener;
        mGPUImage = new GPUImage(mContext);
        // Setting a click listener makes the shared container clickable, so it consumes taps even
        // though onClick is empty. FiltersUtil passes the same container to every item, so the
        // item built last ends up as its listener.
        mPreviewContainer.setOnClickListener(this);
        // Must come after mGPUImage is created, because setupFilter attaches the filter to it.
        setupFilter();
    }

    private void setupFilter() {
        // Each curve filter type loads a curve file from the assets, using a path taken from a
        // string resource. Any other type gets a tone-curve filter with no curve file, which is
        // what FILTER_TYPE_EMPTY in FiltersUtil relies on.
        switch (mType) {
            case Constants.FILTER_TYPE_HIGHLIGHT_CONTRAST:
                createCurveFilter(mContext.getString(R.string.filter_curves_highlight_contrast));
                break;
            case Constants.FILTER_TYPE_FILTER_WARMED_LESS_CONTRAST:
                createCurveFilter(mContext.getString(R.string.filter_curves_warmed_less_contrast));
                break;
            case Constants.FILTER_TYPE_FILTER_LESS_CONTRAST:
                createCurveFilter(mContext.getString(R.string.filter_curves_less_contrast));
                break;
            case Constants.FILTER_TYPE_AQUA:
                createCurveFilter(mContext.getString(R.string.filter_curves_aqua));
                break;
            case Constants.FILTER_TYPE_CROSSPROCESS:
                createCurveFilter(mContext.getString(R.string.filter_curves_crossprocess));
                break;
            case Constants.FILTER_TYPE_PURPLE_GREEN:
                createCurveFilter(mContext.getString(R.string.filter_curves_purple_green));
                break;
            case Constants.FILTER_TYPE_YELLOW_RED:
                createCurveFilter(mContext.getString(R.string.filter_curves_yellow_red));
                break;
            default:
                mFilter = new GPUImageToneCurveFilter();
                break;
        }
        // The filter is attached only once. After this, applyFilter only swaps the input image.
        mGPUImage.setFilter(mFilter);
    }

    /**
     * Renders mOriginal through this item's filter at the requested size, stores the result in
     * mBitmap and returns it.
     */
    private Bitmap filterSetOnPreviews(int bitmapSize) {

        Bitmap usedOrig;

        if (bitmapSize == BITMAP_SIZE_OPTION_THUMBNAIL) {
            int size = mContext.getResources().getDimensionPixelSize(R.dimen.thumbnail_menu_item_size);
            usedOrig = ImageUtil.getResizedBitmap(mOriginal, size);
        } else {
            // A mutable copy with the original's config, so that recycling the input below cannot
            // recycle mOriginal.
            usedOrig = mOriginal.copy(mOriginal.getConfig(), true);
        }
        mBitmap = applyFilter(usedOrig);
        // usedOrig is always a bitmap made above, either the resized one or the copy, so recycling
        // it leaves the caller's original untouched.
        usedOrig.recycle();
        return mBitmap;
    }

    private void createCurveFilter(String filterCurveTexturePath) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        try {
            filter.setFromCurveFileInputStream(mContext.getAssets().open(filterCurveTexturePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        mFilter = filter;
    }

    private Bitmap applyFilter(Bitmap bitmap) {
        // The GPUImage holds one input at a time, and setImage replaces the previous one.
        mGPUImage.setImage(bitmap);
        return mGPUImage.getBitmapWithFilterApplied();
    }

    @Override
    public Bitmap generatePreview() {
        return filterSetOnPreviews(BITMAP_SIZE_OPTION_THUMBNAIL);
    }

    @Override
    public String generateTitle() {
        return mTitle;
    }

    @Override
    public void recyclePreview() {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        if (mBigPreview != null) {
            mBigPreview.recycle();
        }
    }

    @Override
    public void showTransformationOptions() {
        ImageView bigPreviewView = new ImageView(mContext);
        bigPreviewView.setTag(PREVIEW_TAG);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bigPreviewView.setLayoutParams(layoutParams);
        // Full-size render. It is made before the old preview is looked up, so the container still
        // shows the old image while the new one is filtered.
        mBigPreview = filterSetOnPreviews(BITMAP_SIZE_OPTION_REDACTOR);
        View existingView = mPreviewContainer.findViewWithTag(PREVIEW_TAG);
        // The old tagged preview may come from this item or from another item sharing the
        // container. Its bitmap is recycled before removeAllViews drops the view.
        if (existingView != null && existingView instanceof ImageView) {
            ((BitmapDrawable) ((ImageView) existingView).getDrawable()).getBitmap().recycle();
        }
        mPreviewContainer.removeAllViews();
        mPreviewContainer.addView(bigPreviewView);
        bigPreviewView.setImageBitmap(mBigPreview);
        // Visibility is switched on in a posted runnable, so it runs on a later pass of the UI
        // thread, after the new view has been added.
        bigPreviewView.post(new Runnable() {
            @Override
            public void run() {
                mPreviewContainer.setVisibility(View.VISIBLE);
            }
        });
        // Throws NullPointerException if setPopupShowManager has not been called.
        mPopupShowManager.showPopup(mContext.getResources().getString(R.string.apply_filter_changes), this);
    }

    @Override
    public void setPopupShowManager(PopupShowManager popupShowManager) {
        mPopupShowManager = popupShowManager;
    }

    @Override
    public void itemDeselected() {

    }

    @Override
    public void applyChanges() {
        // Writes the full-size result to the cache before the listeners run.
        ImageSaver.saveToCache(mContext, mBigPreview, null);
        mOnHideThumbnailMenuListener.onHideThumbnailMenu();
        // The listener receives mBigPreview itself, so hideViews only removes the view and does
        // not recycle the bitmap.
        mOnImageChangedListener.onImageChanged(mBigPreview);
        hideViews();
    }
    @Override
    public void onPopupConfirmed() {
        // Confirm applies the result and then hides the popup. Cancel also hides the menu and the
        // preview but discards the render.
        applyChanges();
        mPopupShowManager.hidePopup();
    }

    @Override
    public void onPopupCanceled() {
        mOnHideThumbnailMenuListener.onHideThumbnailMenu();
        mPopupShowManager.hidePopup();
        hideViews();
    }

    /**
     * Leaves both bitmaps alive. They are freed only by recyclePreview, or by the next
     * showTransformationOptions when it finds the tagged view.
     */
    private void hideViews() {
        mPreviewContainer.removeAllViews();
        mPreviewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onHideThumbnailMenu() {

    }

    @Override
    public void onClick(View v) {

    }
}
