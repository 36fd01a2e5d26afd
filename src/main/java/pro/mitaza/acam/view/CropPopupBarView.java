/*
 * Runs a crop session on a CropImageView owned by the caller, with a popup bar at the bottom
 * holding cancel, discard, rotate, mode and done controls. The constructor loads the image at the
 * given Uri once, shows it in the crop view and wires every control to onClick. Rotate and mode
 * picks mark the image as changed and enable discard, and discard restores the loaded bitmap. Done
 * saves the cropped image to cache and passes it to the image listener. Cancel and a successful
 * done both hide the crop view, clear the container and dismiss the popup.
 */
package pro.mitaza.acam.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnCropFinishedListener;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.util.ImageSaver;
import pro.mitaza.acam.util.ImageUtil;

public class CropPopupBarView extends FrameLayout implements View.OnClickListener {

    private final PopupWindow mPopupWindow;
    private final View mParentView;
    private final Context mContext;
    private OnCropFinishedListener onCropFinishedListener;
    private final OnImageChangedListener mOnImageChangedListener;
    private final OnHideThumbnailMenuListener mOnHideThumbnailMenuListener;
    private AlertDialog.Builder mChangeModeDialog;
    private Uri currentImgUri;
    /**
     * Decoded once at construction; discard puts it back into the crop view as the baseline.
     */
    private Bitmap bitmap;
    /**
     * Set by a rotate or a mode pick and cleared by discard; it drives whether discard is enabled.
     */
    private boolean isImageWasChanged;

    private TextView mTvCancel;
    private ImageView mIvDiscard;
    private ImageView mIvRotate;
    private ImageView mIvMode;
    private TextView mTvDone;
    private CropImageView mCivImage;
    private FrameLayout mFlContainer;

    public CropPopupBarView(Context context, View parent, CropImageView civImage,
                            FrameLayout frameLayout,
                            Uri currentImgUri,
                            OnCropFinishedListener onCropFinishedListener,
                            OnImageChangedListener onImageChangedListener,
                            OnHideThumbnailMenuListener onHideThumbnailMenuListener) {
        super(context);
        mPopupWindow = new PopupWindow(this,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mContext = context;
        mParentView = parent;
        mCivImage = civImage;
        mFlContainer = frameLayout;
        this.currentImgUri = currentImgUri;
        this.onCropFinishedListener = onCropFinishedListener;
        bitmap = ImageUtil.getCorrectOrientedBitmap(context, currentImgUri);
        mOnImageChangedListener = onImageChangedListener;
        mOnHideThumbnailMenuListener = onHideThumbnailMenuListener;
        // init must run before initListeners and before any dialog pick, because both use the
        // views it finds, above all the discard button.
        init();
        initCropView();
        initListeners();
        initCropModeDialog();
    }

    private void initCropView() {
        mCivImage.setVisibility(VISIBLE);
        mCivImage.setImageBitmap(bitmap);
        // Starts with a free crop frame, the same state discard returns to.
        mCivImage.setFixedAspectRatio(false);
    }

    private void init() {
        View v = inflate(getContext(), R.layout.popup_crop, null);
        addView(v);
        mTvCancel = (TextView) v.findViewById(R.id.tv_crop_cancel);
        mIvDiscard = (ImageView) v.findViewById(R.id.iv_crop_discard);
        // Only the grey image is set here; the button is not disabled until
        // setDiscardButtonImageDrawable runs with false.
        mIvDiscard.setImageDrawable(getResources().getDrawable(R.drawable.ic_crop_disgard_g));
        mIvRotate = (ImageView) v.findViewById(R.id.iv_crop_rotate);
        mIvMode = (ImageView) v.findViewById(R.id.iv_crop_mode);
        mTvDone = (TextView) v.findViewById(R.id.tv_crop_done);
    }

    private void initListeners() {
        mTvCancel.setOnClickListener(this);
        mIvDiscard.setOnClickListener(this);
        mIvRotate.setOnClickListener(this);
        mIvMode.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
    }

    private void initCropModeDialog() {
        mChangeModeDialog = new AlertDialog.Builder(mContext);
        mChangeModeDialog.setTitle(R.string.select_crop_mode);
        // Positions follow the order of R.array.crop_modes: 0 to 4 lock the frame to 4:3, 3:4,
        // 1:1, 16:9 and 9:16, and 5 frees it. Any pick, the free one included, marks the image as
        // changed.
        mChangeModeDialog.setItems(R.array.crop_modes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isImageWasChanged = true;
                switch (which) {
                    case 0: {
                        mCivImage.setAspectRatio(4, 3);
                        setDiscardButtonImageDrawable(true);
                        break;
                    }
                    case 1: {
                        mCivImage.setAspectRatio(3, 4);
                        setDiscardButtonImageDrawable(true);
                        break;
                    }
                    case 2: {
                        mCivImage.setAspectRatio(1, 1);
                        setDiscardButtonImageDrawable(true);
                        break;
                    }
                    case 3: {
                        mCivImage.setAspectRatio(16, 9);
                        setDiscardButtonImageDrawable(true);
                        break;
                    }
                    case 4: {
                        mCivImage.setAspectRatio(9, 16);
                        setDiscardButtonImageDrawable(true);
                        break;
                    }
                    case 5: {
                        mCivImage.setFixedAspectRatio(false);
                        setDiscardButtonImageDrawable(true);
                        break;
                    }
                }
            }
        });
        // The cancel button has no listener, so it only closes the dialog and leaves the crop
        // frame as it was.
        mChangeModeDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), null);
    }

    public void show() {
        mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Empties and hides the caller's container and hides the crop view before dismissing; cancel
     * and a successful save both end here.
     */
    private void hide() {
        mFlContainer.setVisibility(GONE);
        mFlContainer.removeAllViews();
        mCivImage.setVisibility(GONE);
        mPopupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_crop_rotate: {
                rotate();
                break;
            }
            case R.id.iv_crop_discard: {
                discard();
                break;
            }

            case R.id.iv_crop_mode: {
                changeMode();
                break;
            }

            case R.id.tv_crop_cancel: {
                hide();
                // Cancel hides everything first, then tells the thumbnail menu and then the crop
                // listener.
                mOnHideThumbnailMenuListener.onHideThumbnailMenu();
                onCropFinishedListener.onCropCanceled();
                break;
            }

            case R.id.tv_crop_done: {
                // The thumbnail menu is told to hide whether or not confirm succeeded; after a
                // failed save the popup itself stays open.
                confirm();
                mOnHideThumbnailMenuListener.onHideThumbnailMenu();
                break;
            }
        }
    }

    /**
     * Restores the bitmap loaded in the constructor with a free frame and greys out discard again.
     */
    private void discard() {
        isImageWasChanged = false;
        mCivImage.setImageBitmap(bitmap);
        mCivImage.setFixedAspectRatio(false);
        setDiscardButtonImageDrawable(isImageWasChanged);
    }

    private void rotate() {
        isImageWasChanged = true;
        // Each tap turns the image by 270 degrees, one quarter turn the other way; four taps bring
        // it back.
        mCivImage.rotateImage(270);
        setDiscardButtonImageDrawable(isImageWasChanged);
    }

    private void changeMode() {
        // Syncs the discard button with the flag before the dialog opens; a pick in the dialog
        // then enables it.
        setDiscardButtonImageDrawable(isImageWasChanged);
        mChangeModeDialog.show();
    }

    private void confirm() {
        try {
            // If cropping or saving throws IllegalArgumentException, nothing is passed on, the
            // popup stays open and a toast reports that the picture width is too small.
            ImageSaver.saveToCache(mContext, mCivImage.getCroppedImage(), null);
            mOnImageChangedListener.onImageChanged(mCivImage.getCroppedImage());
            hide();
        } catch (IllegalArgumentException e) {
            Toast.makeText(mContext, R.string.picture_width_too_small, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the field of the same name, so the caller decides the state: false
     * shows the grey image and disables the button, true shows the selector and enables it.
     */
    private void setDiscardButtonImageDrawable(boolean isImageWasChanged) {
        if (!isImageWasChanged) {
            mIvDiscard.setImageDrawable(getResources().getDrawable(R.drawable.ic_crop_disgard_g));
            mIvDiscard.setEnabled(false);
        } else {
            mIvDiscard.setImageDrawable(getResources().getDrawable(R.drawable.btn_crop_disgard_selector));
            mIvDiscard.setEnabled(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
