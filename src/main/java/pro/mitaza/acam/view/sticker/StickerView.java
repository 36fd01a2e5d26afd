/*
 * Shows an editable sticker bitmap inside a layout with action icons for recoloring, opacity,
 * mirroring and deletion, plus a rotate handle. Recoloring, mirroring and confirming an opacity
 * each build a new bitmap from mSticker and display it, so mSticker holds the latest edited image
 * that getSticker returns. Opacity goes through a PopupBarView: bar moves set the image view's
 * alpha live, confirm bakes that alpha into the bitmap, and cancel restores the view. Colors come
 * back from a ColorPickerPopupView. Scaling resizes the layout relative to a base size captured by
 * refreshSizes, while rotation and deletion are handed to outside listeners.
 */
package pro.mitaza.acam.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pro.mitaza.acam.R;
import pro.mitaza.acam.view.ColorPickerPopupView;
import pro.mitaza.acam.view.MovableView;
import pro.mitaza.acam.view.popup.PopupBarView;

public class StickerView extends RelativeLayout implements View.OnClickListener,
        PopupBarView.OnPopupViewListener, OnColorSelectedListener, View.OnTouchListener,
        PopupBarView.OnPopupValueChangedListener {
    private static final String LOG_TAG = StickerView.class.getSimpleName();

    /**
     * Serves as both the bar maximum and the alpha value for fully opaque.
     */
    private static final int MAX_PROGRESS = 255;

    private Bitmap mSticker;
    private ImageView mStickerView;
    private ImageView mIvChangeColor;
    private ImageView mIvChangeOpacity;
    private ImageView mIvDelete;
    private ImageView mIvRotate;
    private ImageView mIvMirrorHorizontal;
    private ImageView mIvMirrorVertical;

    private View mStickerLayout;

    private View mSeparator_1;
    private View mSeparator_2;
    private View mSeparator_3;
    private View mSeparator_4;

    /**
     * mOpacity is the last confirmed alpha, and mTempOpacity follows the bar while it moves.
     */
    private int mOpacity;
    private int mTempOpacity;

    private PopupBarView mPopupBarView;

    private ColorPickerPopupView mColorPickerPopupView;

    private OnStickerEditingCancel mOnStickerEditingCancel;

    private OnStickerRotateListener mRotateListener;

    private float mCurrentScale = 1;

    /**
     * -1 in both fields means no base size has been captured yet.
     */
    private float startWidth = -1f, startHeight = -1f;

    public StickerView(Context context) {
        super(context);
        initViews();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The side lengths grow with the square root of scaleHyp, applied to the base size and never
     * to the current size, so calls do not compound. Example: scaleHyp 4 gives scale 2, so a
     * 100x50 px base becomes 200x100. Each side is floored at MovableView.MIN_SIZE dp, converted
     * to pixels by the density. If no base exists yet, the current size is captured first.
     */
    public void setImageScale(float scaleHyp) {
        if (startHeight == -1f && startWidth == -1f)
            refreshSizes();
        float density = getResources().getDisplayMetrics().density;
        float scale = (float) Math.sqrt(scaleHyp);
        LayoutParams params = (LayoutParams) mStickerLayout.getLayoutParams();
        params.width = (int) Math.max(startWidth * scale, MovableView.MIN_SIZE * density);
        params.height = (int) Math.max(startHeight * scale, MovableView.MIN_SIZE * density);
        mStickerLayout.setLayoutParams(params);
        mCurrentScale = scale;
    }

    /**
     * Takes the current size as the base that later scales apply to, so the current scale is 1.
     */
    public void refreshSizes() {
        startWidth = mStickerLayout.getWidth();
        startHeight = mStickerLayout.getHeight();
        mCurrentScale = 1;
    }

    public float getCurrentImageScale() {
        return mCurrentScale;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event on the rotate handle, so the listener gets the whole
        // gesture.
        mRotateListener.OnStickerRotate(v, event);
        return true;
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view, so stickerView is the StickerView
        // itself.
        View stickerView = LayoutInflater.from(getContext()).inflate(
                R.layout.view_sticker, this, true);

        mStickerLayout = findViewById(R.id.main_layout);

        {
            mIvChangeColor = (ImageView) stickerView
                    .findViewById(R.id.iv_change_sticker_color);
            mIvChangeColor.setOnClickListener(this);

            mIvChangeOpacity = (ImageView) stickerView
                    .findViewById(R.id.iv_change_opacity_sticker);
            mIvChangeOpacity.setOnClickListener(this);

            mStickerView = (ImageView) stickerView.findViewById(R.id.iv_sticker);

            mIvDelete = (ImageView) stickerView.findViewById(R.id.iv_delete_sticker);
            mIvDelete.setOnClickListener(this);

            mIvRotate = (ImageView) stickerView.findViewById(R.id.iv_rotate_sticker);
            mIvRotate.setOnTouchListener(this);

            mIvMirrorHorizontal = (ImageView) stickerView.findViewById(R.id.iv_mirror_horizontal);
            mIvMirrorHorizontal.setOnClickListener(this);

            mIvMirrorVertical = (ImageView) stickerView.findViewById(R.id.iv_mirror_vertical);
            mIvMirrorVertical.setOnClickListener(this);
        }

        {
            // Passing this as the parent anchors the opacity popup at the bottom of the window
            // that holds this sticker.
            mPopupBarView = new PopupBarView(getContext(), this);
            // The range and the starting progress are set before this view becomes the value
            // listener, so these calls reach only the popup's empty default listener.
            mPopupBarView.setMaxProgress(MAX_PROGRESS);
            mPopupBarView.setProgress(MAX_PROGRESS);
            mOpacity = mTempOpacity = MAX_PROGRESS;
            mPopupBarView.setPopupViewListener(this);
            mPopupBarView.setPopupValueChangedListener(this);
            mPopupBarView.setPrimaryTitle(getContext().getString(R.string.change_opacity));

            mColorPickerPopupView = new ColorPickerPopupView(getContext(),
                    this, this);
        }

        {
            mSeparator_1 = stickerView.findViewById(R.id.separator_1);
            mSeparator_2 = stickerView.findViewById(R.id.separator_2);
            mSeparator_3 = stickerView.findViewById(R.id.separator_3);
            mSeparator_4 = stickerView.findViewById(R.id.separator_4);
        }
    }

    /**
     * With useMask, the stored and displayed bitmap is the white mask result, not the bitmap
     * passed in.
     */
    public void setSticker(Bitmap sticker, boolean useMask) {
        if (useMask) {
            sticker = createStickerMask(sticker, Color.WHITE);
        }
        mStickerView.setImageBitmap(sticker);

        mSticker = sticker;
    }

    /**
     * Fills a blank bitmap with the color, then draws the sticker with DST_IN, which keeps that
     * color only where the sticker has alpha. Example: a sticker pixel with alpha 128 becomes the
     * chosen color at alpha 128. The sticker's own RGB is dropped, and its shape survives repeated
     * recoloring.
     */
    private void changeStickerColor(int color) {
        Bitmap resultBitmap;
        resultBitmap = Bitmap.createBitmap(mSticker.getWidth(),
                mSticker.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));

        tempCanvas.drawColor(color);
        tempCanvas.drawBitmap(mSticker, 0, 0, paint);

        mStickerView.setImageBitmap(resultBitmap);

        mSticker = resultBitmap;
    }

    /**
     * Read only by createStickerMask, so it must be set before setSticker is called with useMask.
     */
    private boolean isInverted = false;

    public void setIsInverted(boolean isInverted) {
        this.isInverted = isInverted;
    }

    /**
     * Fills with the color, then draws the mask filtered so that its blue channel becomes alpha.
     * DST_OUT erases the fill where that alpha is high, and DST_IN keeps the fill only there.
     * Example: a mask pixel with blue 255 ends up transparent with DST_OUT and opaque white with
     * DST_IN, and blue 0 gives the reverse.
     */
    private Bitmap createStickerMask(Bitmap mask, int color) {
        Bitmap resultBitmap = Bitmap.createBitmap(mask.getWidth(),
                mask.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas tempCanvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        Mode porterDuffMode;
        if (isInverted) {
            porterDuffMode = Mode.DST_IN;
        } else {
            porterDuffMode = Mode.DST_OUT;
        }
        paint.setXfermode(new PorterDuffXfermode(porterDuffMode));

        tempCanvas.drawColor(color);

        ColorMatrix cm = new ColorMatrix();

        cm.setSaturation(0);

        // Red takes the mask's green channel and alpha takes its blue channel,
        // so the mask's blue channel decides what the xfermode keeps or cuts.
        float[] mat = new float[] { 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 1, 0, 0, 0 };
        cm.set(mat);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);

        tempCanvas.drawBitmap(mask, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * Only a BitmapDrawable is accepted; any other drawable is logged and the current sticker
     * stays as it is.
     */
    public void setSticker(Drawable sticker, boolean useMask) {
        if (sticker instanceof BitmapDrawable) {
            setSticker(((BitmapDrawable) sticker).getBitmap(), useMask);
        } else {
            Log.e(LOG_TAG,
                    "Wrong type of drawable. It should be from image resources.");
        }
    }

    private enum MirrorType {
        HORIZONTAL, VERTICAL
    }

    /**
     * A -1 scale flips around one axis, and createBitmap places the transformed pixels back into a
     * bitmap of the same size, so only the orientation changes.
     */
    private void mirrorSticker(MirrorType type) {
        Matrix matrix = new Matrix();
        switch (type) {
        case HORIZONTAL:
            matrix.preScale(-1.0f, 1.0f);
            break;
        case VERTICAL:
            matrix.preScale(1.0f, -1.0f);
            break;
            default:
                break;
        }

        mSticker = Bitmap.createBitmap(mSticker, 0, 0, mSticker.getWidth(),
                mSticker.getHeight(), matrix, true);

        mStickerView.setImageBitmap(mSticker);
    }

    /**
     * Changes only the view's alpha; the bitmap stays as it is until the value is confirmed.
     */
    private void changeOpacity(int progress) {
        mStickerView.setAlpha(progress);
        mTempOpacity = progress;
    }

    private void cancelOpacity() {
        // Restores the last confirmed opacity, which is full once a fade is baked in, and the bar
        // goes back to full as well.
        mStickerView.setAlpha(mOpacity);
        mPopupBarView.setProgress(MAX_PROGRESS);
    }

    /**
     * The paint alpha multiplies each pixel's alpha. Example: mOpacity 128 turns an opaque pixel
     * into alpha 128. Resetting the bar to MAX_PROGRESS also resets the view's alpha, because
     * PopupBarView forwards that change to changeOpacity(255); without this the fade would show
     * twice, once in the bitmap and once on the view.
     */
    private void confirmOpacity() {
        Bitmap b = Bitmap.createBitmap(mSticker.getWidth(),
                mSticker.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAlpha(mOpacity);
        canvas.drawBitmap(mSticker, 0, 0, paint);

        mSticker = b;
        mStickerView.setImageBitmap(mSticker);

        // The confirmed opacity and the bar go back to full because the fade now lives in the
        // bitmap.
        mOpacity = MAX_PROGRESS;
        mPopupBarView.setProgress(MAX_PROGRESS);
    }

    public Bitmap getSticker() {
        return mSticker;
    }

    @Override
    public void onClick(View v) {
        // Opening one popup hides the other, so at most one of them is open at a time.
        switch (v.getId()) {
        case R.id.iv_change_sticker_color:
            mColorPickerPopupView.show();
            mPopupBarView.hide();
            break;
        case R.id.iv_change_opacity_sticker:
            mPopupBarView.show();
            mColorPickerPopupView.hide();
            break;
        case R.id.iv_delete_sticker:
            if (mOnStickerEditingCancel != null) {
                mOnStickerEditingCancel.onStickerEditingCancel();
            }
            break;
            case R.id.iv_mirror_horizontal:
                mirrorSticker(MirrorType.HORIZONTAL);
                break;
            case R.id.iv_mirror_vertical:
                mirrorSticker(MirrorType.VERTICAL);
                break;
            default:
                break;
        }
    }

    public void setOnStickerEditingCancelListener(
            OnStickerEditingCancel onStickerEditingCancel) {
        this.mOnStickerEditingCancel = onStickerEditingCancel;
    }

    public void hidePopups() {
        mColorPickerPopupView.hide();
        mPopupBarView.hide();
    }

    /**
     * INVISIBLE keeps each icon's space, so hiding them does not change the layout's size.
     */
    public void hideActionButtons() {
        mIvChangeColor.setVisibility(View.INVISIBLE);
        mIvChangeOpacity.setVisibility(View.INVISIBLE);
        mIvDelete.setVisibility(View.INVISIBLE);
        mIvMirrorHorizontal.setVisibility(View.INVISIBLE);
        mIvMirrorVertical.setVisibility(View.INVISIBLE);
        mIvRotate.setVisibility(View.INVISIBLE);

        mSeparator_1.setVisibility(View.INVISIBLE);
        mSeparator_2.setVisibility(View.INVISIBLE);
        mSeparator_3.setVisibility(View.INVISIBLE);
        mSeparator_4.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onColorSelected(int color) {
        changeStickerColor(color);
    }

    @Override
    public void onPopupConfirmed() {
        // mOpacity has to be set first, because confirmOpacity reads it and then resets it to
        // full.
        mOpacity = mTempOpacity;
        confirmOpacity();
        mPopupBarView.hide();
    }

    @Override
    public void onPopupCanceled() {
        // Puts the view back to the confirmed alpha and closes the bar without touching the
        // bitmap.
        cancelOpacity();
        mPopupBarView.hide();
    }

    @Override
    public void onPopupValueChanged(int progress) {
        changeOpacity(progress);
    }

    /**
     * Frees the bitmap's pixels, so mSticker must not be drawn or edited after this call.
     */
    public void destroySticker() {
        mSticker.recycle();
    }

    public void setOnStickerRotateListener(
            OnStickerRotateListener onStickerRotateListener) {
        mRotateListener = onStickerRotateListener;
    }

}
