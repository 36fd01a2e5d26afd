/*
 * Lays a sticker that can be dragged, rotated and scaled over a full-size background image, then
 * flattens both into one bitmap. A background ImageView and a StickerView are stacked in this
 * frame. Drags on the sticker go through onTouch, while its rotate handle reports through
 * OnStickerRotate, which turns and scales it around its center in screen coordinates. hidePopups
 * detaches the sticker, reattachStickerView restores it from the stored image and mask flag, and a
 * cancel from the sticker swaps in a new empty one. mergePicture crops the on-screen area that has
 * the background's shape and draws it, scaled up, over the background.
 */
package pro.mitaza.acam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pro.mitaza.acam.view.sticker.OnStickerEditingCancel;
import pro.mitaza.acam.view.sticker.OnStickerRotateListener;
import pro.mitaza.acam.view.sticker.StickerView;

public class MovableView extends FrameLayout implements View.OnTouchListener,
        OnStickerEditingCancel, OnStickerRotateListener {

    /**
     * Limits are in density-independent units; scaleView multiplies them by screen density, so at
     * density 2 they become 180 and 2000 pixels.
     */
    public static final int MIN_SIZE = 90;
    public static final int MAX_SIZE = 1000;
    private ImageView mIvBackground;
    private StickerView mSvMovableView;
    /**
     * Finger angle at touch down plus the sticker's rotation at that moment; each move subtracts
     * the new finger angle from it.
     */
    private float startAngle;
    /**
     * Sticker center and finger distance from it are taken on touch down and used as the base for
     * every later move.
     */
    private float mCenterScaleX;
    private float mCenterScaleY;
    private float mStartLine;
    /**
     * Offset from the finger's raw position to the sticker's position, fixed on touch down so the
     * sticker keeps its place under the finger.
     */
    private float mMoveX;
    private float mMoveY;

    /**
     * Kept so reattachStickerView can set the same sticker again after hidePopups.
     */
    private Bitmap mMovableImage;
    private Bitmap mBackgroundImage;
    private boolean mUseMask;
    private OnStickerEditingCancel mOnStickerEditingCancel;

    public MovableView(Context context) {
        super(context);
        init();
    }

    public MovableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutParams backgroundParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mIvBackground = new ImageView(getContext());
        mIvBackground.setLayoutParams(backgroundParams);
        addView(mIvBackground);
        // The background is added first, so the sticker view added next draws above it.
        createMovableView();
    }

    private void createMovableView() {
        LayoutParams movableViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mSvMovableView = new StickerView(getContext());
        mSvMovableView.setLayoutParams(movableViewParams);
        mSvMovableView.setOnTouchListener(this);
        mSvMovableView.setOnStickerRotateListener(this);
        addView(mSvMovableView);
        // onStickerEditingCancel calls this again, which gives each new sticker view the same
        // listeners.
        mSvMovableView.setOnStickerEditingCancelListener(this);
    }

    public void setBackgroundImage(Bitmap image) {
        mBackgroundImage = image;
        mIvBackground.setImageBitmap(image);
    }

    public void setMovableImage(Bitmap image, boolean useMask) {
        mMovableImage = image;
        mUseMask = useMask;
        mSvMovableView.setSticker(image, useMask);
    }

    /**
     * Afterwards the sticker view has no parent until reattachStickerView adds it back.
     */
    public void hidePopups() {
        mSvMovableView.hidePopups();
        removeView(mSvMovableView);
        mSvMovableView.destroyDrawingCache();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Example: a sticker at x 100 with the finger at raw x 300 gives an offset of
                // -200; moving the finger to 350 puts the sticker at 150.
                mMoveX = mSvMovableView.getX() - event.getRawX();
                mMoveY = mSvMovableView.getY() - event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                mSvMovableView.setX(event.getRawX() + mMoveX);
                mSvMovableView.setY(event.getRawY() + mMoveY);
                break;
            }
            // Up, cancel and other actions are left unconsumed.
            default: {
                return false;
            }
        }
        return true;
    }

    public void reattachStickerView() {
        // Does nothing while the view is still attached, so a second call cannot add it twice.
        if (mSvMovableView.getParent() == null) {
            addView(mSvMovableView);
            mSvMovableView.setSticker(mMovableImage, mUseMask);
        }
    }

    @Override
    public void onStickerEditingCancel() {
        mSvMovableView.hidePopups();
        mSvMovableView.destroyDrawingCache();
        removeView(mSvMovableView);
        // The new view has no sticker image; the stored image and mask flag stay unchanged for a
        // later reattach.
        createMovableView();
        if (mOnStickerEditingCancel != null) {
            mOnStickerEditingCancel.onStickerEditingCancel();
        }
    }

    public void setOnStickerEditingCancelListener(OnStickerEditingCancel
                                                          onStickerEditingCancelListener) {
        mOnStickerEditingCancel = onStickerEditingCancelListener;
    }

    @Override
    public void OnStickerRotate(View v, MotionEvent event) {
        // Every event goes through both steps, so one drag of the handle turns and resizes the
        // sticker together.
        rotateView(v, event);
        scaleView(v, event);
    }

    private void rotateView(View v, MotionEvent event) {


        float newX, newY;
        final float centerRotX;
        final float centerRotY;

        // The center is taken on screen, where the raw touch coordinates are.
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Taken from the unrotated position plus half the size, using integer halves.
        centerRotX = location[0] + mSvMovableView.getX() + mSvMovableView.getWidth() / 2;
        centerRotY = location[1] + mSvMovableView.getY() + mSvMovableView.getHeight() / 2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startAngle = getRotationAngle(centerRotX, centerRotY, event.getRawX(),
                        event.getRawY())
                        + mSvMovableView.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                newX = event.getRawX();
                newY = event.getRawY();
                float angle = getRotationAngle(centerRotX, centerRotY, newX, newY);
                // Rotation becomes the start rotation plus how far the finger angle dropped.
                // Example: touch down right of center gives 90, so with rotation 0 the start is
                // 90; moving below the center gives 0, turning the sticker to 90.
                ViewCompat.setRotation(mSvMovableView, startAngle - angle);
                break;
        }
    }

    private float getRotationAngle(float viewCenterX, float viewCenterY, float pressedX,
                                   float pressedY) {

        // atan2 of the rightward and upward offsets gives the clockwise angle from straight up,
        // hence center minus touch for y, which grows downward. The result runs from 0 to 360:
        // directly below gives 0, right gives 90, above gives 180 and left gives 270.
        double r = Math.atan2(pressedX - viewCenterX, viewCenterY - pressedY);
        float degrees = (float) Math.toDegrees(r);
        return 180 - degrees;
    }

    private void scaleView(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int[] location = new int[2];
                getLocationOnScreen(location);
                mCenterScaleX = location[0] + mSvMovableView.getX() + mSvMovableView.getWidth() / 2;
                mCenterScaleY = location[1] + mSvMovableView.getY() + mSvMovableView.getHeight() / 2;
                // Base distance; every later scale is a ratio to it.
                mStartLine = (float) Math.hypot(
                        event.getRawX() - mCenterScaleX, event.getRawY() - mCenterScaleY);
                mSvMovableView.refreshSizes();
                break;
            case MotionEvent.ACTION_MOVE:
                final float newR = (float) Math.hypot(
                        (event.getRawX() - mCenterScaleX), (event.getRawY() - mCenterScaleY));
                // Example: touch down 100 pixels from the center and move to 150 for a scale of
                // 1.5, measured from the start distance and not from the last move.
                float newScale = newR / mStartLine;
                float density = getResources().getDisplayMetrics().density;
                float width = mSvMovableView.getMeasuredWidth();
                float height = mSvMovableView.getMeasuredHeight();
                // Scaling further out is blocked only when both sides are past a limit, since the
                // checks use or. A move back inside the limits is always taken.
                boolean isShrinking = Math.sqrt(newScale) < mSvMovableView.getCurrentImageScale();
                boolean isSmallerThanMax = width <= MAX_SIZE * density ||
                        height <= MAX_SIZE * density || isShrinking;
                boolean isBiggerThanMin = width >= MIN_SIZE * density ||
                        height >= MIN_SIZE * density || !isShrinking;
                if (isSmallerThanMax && isBiggerThanMin) {
                    // A move that fails the checks is dropped, and the next move is again measured
                    // from the start distance.
                    mSvMovableView.setImageScale(newScale);
                }
                break;
            default:
                break;
        }
    }

    public Bitmap mergePicture() {
        // Hides the handles and the background view so the drawing cache holds only the sticker
        // over an empty frame; both stay hidden after return.
        mSvMovableView.hideActionButtons();
        mIvBackground.setVisibility(INVISIBLE);
        setDrawingCacheEnabled(true);
        buildDrawingCache();

        mSvMovableView.setDrawingCacheEnabled(true);
        mSvMovableView.buildDrawingCache();

        Bitmap result = Bitmap.createBitmap(mBackgroundImage.getWidth(), mBackgroundImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        double backgroundRatio = (double) mBackgroundImage.getWidth() / mBackgroundImage.getHeight();
        // Shape of this whole view, the area the drawing cache covers.
        double stickerRatio = (double) this.getWidth() / this.getHeight();

        int stickerWidth;
        int stickerHeight;
        int topOffset = 0;
        int leftOffset = 0;

        // Picks the centered strip of the view that has the background's shape. A 1080x1920 view
        // with a 4000x3000 background takes this branch: 0.5625/1.333 of 1920 is 810, so the top
        // offset is 555 at full width 1080. A square 1080 view with a 3000x4000 background takes
        // the other: width 810, left offset 135.
        if (backgroundRatio > stickerRatio) {
            stickerHeight = (int) ((stickerRatio / backgroundRatio) * this.getHeight());
            topOffset = (this.getHeight() - stickerHeight) / 2;
            stickerWidth = this.getWidth();
        } else {
            int tempWidth = (int) ((backgroundRatio / stickerRatio) * this.getWidth());
            leftOffset = (this.getWidth() - tempWidth) / 2;
            stickerHeight = this.getHeight();
            stickerWidth = tempWidth;
        }

        Bitmap tempSticker = Bitmap.createBitmap(this.getDrawingCache(), leftOffset, topOffset, stickerWidth, stickerHeight);

        // Notice: you should make result image the same size as background, for result will have same quality
        Bitmap sticker = Bitmap.createScaledBitmap(tempSticker, mBackgroundImage.getWidth(), mBackgroundImage.getHeight(), true);

        canvas.drawBitmap(mBackgroundImage, 0, 0, paint);
        canvas.drawBitmap(sticker, 0, 0, paint);

        // The background bitmap is recycled, so a new one must be set before another merge.
        mBackgroundImage.recycle();

        setDrawingCacheEnabled(false);
        destroyDrawingCache();

        mSvMovableView.setDrawingCacheEnabled(false);
        mSvMovableView.destroyDrawingCache();

        return result;
    }

    public void setIsInverted(boolean isInverted) {
        // Passed straight through to the sticker view.
        mSvMovableView.setIsInverted(isInverted);
    }

}
