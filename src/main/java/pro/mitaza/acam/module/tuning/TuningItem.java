/*
 * One adjustment in the tuning menu, previewed live with GPUImage. Choosing it puts a new
 * GLSurfaceView in the preview container, loads the current step's image, opens a slider popup at
 * a default that depends on the type, and applies the matching filter; each slider move then sets
 * that filter again. Confirming saves the filtered bitmap and reports it only if the slider moved,
 * then clears the preview and rebuilds the tuning menu; cancelling just removes the view and hides
 * the popup. setPopupShowManager must be called before selection, since the popup manager is used
 * without a check.
 */
package pro.mitaza.acam.module.tuning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.StepManager;
import pro.mitaza.acam.common.ThumbnailMenuAdapter;
import pro.mitaza.acam.common.TransformedImageItem;
import pro.mitaza.acam.util.ImageSaver;
import pro.mitaza.acam.view.popup.PopupBarView;
import pro.mitaza.acam.view.popup.PopupShowManager;

import static pro.mitaza.acam.util.Constants.TUNING_TYPE_BRIGHTNESS;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_CONTRAST;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_GAMMA;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_HIGHLIGHT;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_HUE;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_SATURATION;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_SHADOWS;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_SHARPNESS;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_VIGNETTE;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_WARMTH;
import static pro.mitaza.acam.util.Constants.TUNING_TYPE_WHITE_BALANCE;

public class TuningItem implements TransformedImageItem, PopupBarView.OnPopupViewListener, PopupBarView.OnPopupValueChangedListener{

    private final Context mContext;
    private final ViewGroup mPreviewContainer;
    private PopupShowManager mPopupShowManager;
    private final OnImageChangedListener mOnImageChangedListener;
    private final OnHideThumbnailMenuListener mOnHideThumbnailMenuListener;

    /**
     * Replaced by the filtered bitmap after each applied change, so the rebuilt menu is given the
     * latest result.
     */
    private Bitmap mBitmapOriginal;
    private final Bitmap mBitmapIcon;
    private final String mTitle;
    private final int mType;
    /**
     * Created once in the constructor and reused; its surface view is replaced each time the item
     * is chosen.
     */
    private final GPUImage mGPUImage;
    private final ThumbnailMenuAdapter mThumbnailMenuAdapter;

    private GPUImageBrightnessFilter mBrightnessFilter;
    private GPUImageSharpenFilter mSharpenFilter;
    private GPUImageSaturationFilter mSaturationFilter;
    private GPUImageHueFilter mHueFilter;
    private GPUImageWhiteBalanceFilter mWhiteBalanceFilter;
    private GPUImageContrastFilter mContrastFilter;
    private GPUImageHighlightShadowFilter mHighlightFilter;
    private GPUImageVignetteFilter mVignetteFilter;
    private GPUImageGammaFilter mGammaFilter;

    /**
     * Stays -1 until the first selection sets the type's default; currentSeekbarPosition starts
     * equal to it and then follows the slider.
     */
    private int defaultSeekbarPosition = -1;
    private int currentSeekbarPosition = defaultSeekbarPosition;

    public TuningItem(Context context, int type, int iconResourceId, String title,
                      ViewGroup previewContainer, Bitmap originalBitmap,
                      OnImageChangedListener onImageChangedListener,
                      OnHideThumbnailMenuListener onHideThumbnailMenuListener,
                      ThumbnailMenuAdapter thumbnailMenuAdapter) {

        mContext = context;
        mType = type;
        mTitle = title;
        mBitmapOriginal = originalBitmap;
        mPreviewContainer = previewContainer;
        mOnImageChangedListener = onImageChangedListener;
        mOnHideThumbnailMenuListener = onHideThumbnailMenuListener;
        mThumbnailMenuAdapter = thumbnailMenuAdapter;

        // Decoded once and returned as the menu preview on every call; recyclePreview leaves it
        // untouched.
        mBitmapIcon = BitmapFactory.decodeResource(mContext.getResources(), iconResourceId);

        mGPUImage = new GPUImage(mContext);

        mGPUImage.requestRender();
    }

    @Override
    public Bitmap generatePreview() {
        return mBitmapIcon;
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
        // The container stays hidden while the new surface view is added and the image loads, and
        // becomes visible again 300 ms later.
        mPreviewContainer.setVisibility(View.INVISIBLE);
        GLSurfaceView glSurfaceView = new GLSurfaceView(mContext);
        mPreviewContainer.addView(glSurfaceView);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // The image is read from the current step's URI, not from mBitmapOriginal; if reading
        // fails, the error is only printed and setImage is skipped.
        try {
            mGPUImage.setImage(MediaStore.Images.Media.getBitmap(mContext.getContentResolver(),
                    StepManager.getInstance().getCurrentImageUri()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        glSurfaceView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPreviewContainer.setVisibility(View.VISIBLE);
            }
        }, 300);
        // hue, highlight, vignette and shadow start at zero, the rest in the middle
        switch (mType) {
            case TUNING_TYPE_HUE:
            case TUNING_TYPE_SHADOWS:
            case TUNING_TYPE_HIGHLIGHT:
            case TUNING_TYPE_VIGNETTE:
                defaultSeekbarPosition = 0;
                break;
            default:
                defaultSeekbarPosition = 50;
                break;
        }
        // This item serves the popup both as its confirm and cancel listener and as its value
        // listener. The filter is applied once at the default, so the preview matches the slider
        // before any move.
        mPopupShowManager.showPopupWithBar(mTitle, defaultSeekbarPosition, this, this);
        setTuningFilter(defaultSeekbarPosition);
    }

    @Override
    public void itemDeselected() {

    }

    @Override
    public void applyChanges() {
        // Renders the current filter onto the loaded image; the result is saved to the cache,
        // reported to the listener and kept as the new original.
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        ImageSaver.saveToCache(mContext, bitmap, null);
        mOnImageChangedListener.onImageChanged(bitmap);
        mBitmapOriginal = bitmap;
    }

    @Override
    public void setPopupShowManager(PopupShowManager popupShowManager) {
        mPopupShowManager = popupShowManager;
    }

    @Override
    public void onPopupValueChanged(int progress) {
        // The value is stored so that confirm can tell whether the slider left its default, and
        // the filter is updated at once.
        currentSeekbarPosition = progress;
        setTuningFilter(progress);
    }

    /**
     * Maps slider 0..100 to each filter's own range. Every type reuses its filter instance, and
     * warmth and white balance share one, as do highlight and shadows.
     */
    private void setTuningFilter(int progress) {
        switch (mType) {
            case TUNING_TYPE_BRIGHTNESS:
                if (mBrightnessFilter == null) {
                    mBrightnessFilter = new GPUImageBrightnessFilter();
                }
                // Brightness: 0 gives -1, 50 gives 0 and 100 gives 1.
                mBrightnessFilter.setBrightness((progress - 50f) / 50f);
                mGPUImage.setFilter(mBrightnessFilter);
                break;
            case TUNING_TYPE_SHARPNESS:
                if (mSharpenFilter == null) {
                    mSharpenFilter = new GPUImageSharpenFilter();
                }
                // Sharpness: 0 gives -4, 50 gives 0 and 100 gives 4.
                mSharpenFilter.setSharpness((progress) / 12.5f - 4);
                mGPUImage.setFilter(mSharpenFilter);
                break;
            case TUNING_TYPE_SATURATION:
                if (mSaturationFilter == null) {
                    mSaturationFilter = new GPUImageSaturationFilter();
                }
                // Saturation: 0 gives 0 (grey), 50 gives 1 and 100 gives 2.
                mSaturationFilter.setSaturation((progress) / 50f);
                mGPUImage.setFilter(mSaturationFilter);
                break;
            case TUNING_TYPE_HUE:
                if (mHueFilter == null) {
                    mHueFilter = new GPUImageHueFilter();
                }
                // Integer arithmetic: 50 gives 90 and 100 gives 180, while 1 gives 180/100,
                // truncated to 1.
                mHueFilter.setHue(progress*180/100);
                mGPUImage.setFilter(mHueFilter);
                break;
            case TUNING_TYPE_WARMTH:
                if (mWhiteBalanceFilter == null) {
                    mWhiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                }
                // Temperature: 0 gives 4000, 50 gives 5500 and 100 gives 7000.
                mWhiteBalanceFilter.setTemperature((progress*30f + 4000f));
                mGPUImage.setFilter(mWhiteBalanceFilter);
                break;
            case TUNING_TYPE_CONTRAST:
                if (mContrastFilter == null) {
                    mContrastFilter = new GPUImageContrastFilter();
                }
                // The curve splits at the midpoint: 25 gives 0.5 and 50 gives 1, while 100 gives
                // 50 * 0.06 + 1 = 4, so the upper half climbs faster.
                if (progress < 50) {
                    mContrastFilter.setContrast((progress) / 50f);
                } else {
                    mContrastFilter.setContrast((progress-50) * 0.06f + 1);
                }
                mGPUImage.setFilter(mContrastFilter);
                break;
            case TUNING_TYPE_WHITE_BALANCE:
                if (mWhiteBalanceFilter == null) {
                    mWhiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                }
                // Dividing by 0.25 multiplies by 4: 0 gives -200, 50 gives 0 and 100 gives 200.
                mWhiteBalanceFilter.setTint((progress/0.25f - 200f));
                mGPUImage.setFilter(mWhiteBalanceFilter);
                break;
            case TUNING_TYPE_HIGHLIGHT:
                if (mHighlightFilter == null) {
                    mHighlightFilter = new GPUImageHighlightShadowFilter();
                }
                // Highlights run in reverse: the default 0 gives 1, 50 gives 0.5 and 100 gives 0.
                mHighlightFilter.setHighlights((1f-(progress/100f)));
                mGPUImage.setFilter(mHighlightFilter);
                break;
            case TUNING_TYPE_VIGNETTE:
                if (mVignetteFilter == null) {
                    mVignetteFilter = new GPUImageVignetteFilter();
                }
                // The centre and start stay fixed; the end moves inward as the slider rises: 0
                // gives 2.7, 50 gives 1.7 and 100 gives 0.7.
                mVignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));
                mVignetteFilter.setVignetteStart(0f);
                float progressValue = (progress/50f);
                mVignetteFilter.setVignetteEnd(2.7f - (progressValue));
                mGPUImage.setFilter(mVignetteFilter);
                break;
            case TUNING_TYPE_GAMMA:
                if (mGammaFilter == null) {
                    mGammaFilter = new GPUImageGammaFilter();
                }
                // Gamma: 25 gives 0.5 and 50 gives 1 (progress/25 - 1 also gives 1 there, so the
                // two halves meet); 100 gives 3.
                if (progress < 50) {
                    mGammaFilter.setGamma(progress/50f);
                } else {
                    mGammaFilter.setGamma((progress/25f - 1));
                }
                mGPUImage.setFilter(mGammaFilter);
                break;
            case TUNING_TYPE_SHADOWS:
                if (mHighlightFilter == null) {
                    mHighlightFilter = new GPUImageHighlightShadowFilter();
                }
                // Shadows: the default 0 gives 0, 50 gives 0.5 and 100 gives 1.
                mHighlightFilter.setShadows(progress/100f);
                mGPUImage.setFilter(mHighlightFilter);
                break;
        }
    }

    @Override
    public void onPopupConfirmed() {
        // An unmoved slider skips the render and the save; a slider moved back to exactly its
        // default also counts as unchanged.
        if (defaultSeekbarPosition != currentSeekbarPosition) {
            applyChanges();
        }
        mPreviewContainer.setVisibility(View.INVISIBLE);
        mPreviewContainer.removeAllViews();
        mPopupShowManager.hidePopup();
        // The tuning list is rebuilt from the confirmed bitmap and shown with small items, so the
        // new items start from the latest result.
        mThumbnailMenuAdapter.setData(TuningUtil.initList(mContext,
                mPreviewContainer, mBitmapOriginal, mOnImageChangedListener,
                mOnHideThumbnailMenuListener, mThumbnailMenuAdapter), ThumbnailMenuAdapter.TYPE_SMALL_ITEM);
    }

    @Override
    public void onPopupCanceled() {
        // Cancelling discards the preview view and the popup without applying the filter or
        // touching mBitmapOriginal.
        mPreviewContainer.removeAllViews();
        mPopupShowManager.hidePopup();
    }
}
