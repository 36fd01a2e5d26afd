/*
 * Extends ImageView so the picture is always drawn through an internal Matrix, which one-finger
 * drags translate and two-finger gestures scale or rotate. Taps and long presses go to this
 * class's own listener interfaces. onTouchEvent runs a small state machine: a press waits, moving
 * past 15 px makes it a drag, and a second finger starts a check. That check becomes a zoom if the
 * fingers move, or a rotation if they stay still until a delayed runnable fires. setState
 * snapshots the image matrix on each state change, and zoom and rotation rebuild from that
 * snapshot on every move.
 */
package pro.mitaza.acam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    private static final String TAG = "ZoomImageView";
    private static final boolean DEBUG = false;

    private boolean isFirstStart  = false;
    /**
     * Static, so one flag is shared by every ZoomImageView; while set, the next ACTION_UP fires no
     * click. ACTION_DOWN clears it, and long presses, drags, zooms and rotations set it.
     */
    private static boolean isLongPressed = false;

    private static final float DEFAULT_SCALE = 1f;
    private static final float DEFAULT_MAX_SCALE = 8f;
    private static final float DEFAULT_MIN_SCALE = .1f;

    /**
     * Tolerance used in three units: degrees when deciding whether the image is turned, pixels as
     * a margin in processDrag, and a cross-product bound in checkIntersect.
     */
    private static final float EPS = .1f;

    /**
     * Overloads rather than overrides View's method, since the parameter is this class's own
     * interface; the listener is called only from WaitLongPress.
     */
    public void setOnLongClickListener (OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    /**
     * Also an overload of View's method; this listener is called only from WaitOnClick, posted
     * after a qualifying ACTION_UP.
     */
    public void setOnClickListener (OnClickListener listener){
        mOnClickListener = listener;
    }

    /**
     * Writes the static flag, so it affects every instance; true suppresses the click of the
     * current press.
     */
    public void setLongPressed(boolean longPressed) {
        isLongPressed = longPressed;
    }

    public static interface OnLongClickListener {
        public void onLongClick(final ZoomImageView view);
    }

    public static interface OnClickListener {
        public void onClick(final ZoomImageView view);
    }

    /* modes of this view */
    private static final int STATE_NON = 0;
    private static final int STATE_WAITING = 1;
    private static final int STATE_DRAGGING = 2;
    private static final int STATE_CHECKING = 3;
    private static final int STATE_ZOOMING = 4;
    private static final int STATE_ROTATING = 5;

    /**
     * 180/π, converting the radians from Math.acos to degrees.
     */
    private static final float TO_DEGREE = 57.29578f;

    private OnLongClickListener mOnLongClickListener;
    private OnClickListener mOnClickListener;

    // long press listener
    private Runnable mWaitLongPress;
    private Runnable mStartCheckRotate;

    // on click listener
    private Runnable mWaitOnClick;


    /* Saved values for onSaveInstanceState() */
    private int mState;

    /**
     * Delay before a press counts as long, and before two still fingers switch to rotation: the
     * platform tap timeout plus its long-press timeout.
     */
    private static final int CHECK_TIMEOUT =
            ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout();

    /* inset of the limit rectangle from the drawing rectangle */
    private static final int MOVE_LIMIT = 50;
    private static final float MIN_DISTANCE = 15f;
    /**
     * Square of MIN_DISTANCE (15 × 15), so checkTouchMoved compares squared lengths without a
     * square root.
     */
    private static final float MIN_DISTANCE_SQUARE = 225f;

    private static final int CLICK_TIMEOUT = 800;

    /* color matrix to reverse the colors of the image */
    private static final float[] REVERSE = {
            -1f, 0f, 0f, 0f, 255f,
            0f, -1f, 0f, 0f, 255f,
            0f, 0f, -1f, 0f, 255f,
            0f, 0f, 0f, 1f, 0f
    };
    /**
     * Milliseconds the inverted colors stay before WaitReverseReset restores mSavedColorFilter.
     */
    private static final int REVERSING_TIMEOUT = 100;
    /**
     * True when mCurrentDegrees is more than EPS from a whole number of turns; processDrag then
     * skips its edge clamping.
     */
    private boolean mIsRotating;
    private ColorFilter mSavedColorFilter;
    private ColorFilter mColorReverseFilter;
    /**
     * Angle of the latest rotate step, measured from the finger positions at the start of that
     * two-finger gesture, not a running total over gestures.
     */
    private float mCurrentDegrees;
    private int mLeft;
    private int mRight;
    private int mTop;
    private int mBottom;
    /**
     * 800 ms countdown ticking every 10 ms; onTick and onFinish write the value the ACTION_UP
     * click test reads.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(CLICK_TIMEOUT, 10) {
        public void onTick (long millisUntilFinished) {
            mOnClickTimeLeft = CLICK_TIMEOUT;
        }

        public void onFinish () {
            mOnClickTimeLeft = 0;
        }
    };
    private long mOnClickTimeLeft = 0;
    float zoomFloatX;
    float zoomFloatY;

    // for checking restoring state on configuration changed
    private boolean mIsRestored;

    private static class LineSegment {
        public final Vector p1;
        public final Vector p2;
        public LineSegment(float x0, float y0, float x1, float y1) {
            p1 = new Vector(x0, y0);
            p2 = new Vector(x1, y1);
        }
        public LineSegment set(float x0, float y0, float x1, float y1) {
            p1.set(x0, y0);
            p2.set(x1, y1);
            return this;
        }
    }


    /**
     * Mutable 2D point; set and dec change it in place and return it for chaining, while sub
     * returns a new Vector.
     */
    private static final class Vector {
        public float x, y;
        public Vector() {
        }
        public Vector(float x, float y) {
            set(x, y);
        }
        public Vector set(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }
        public Vector sub(Vector vec) {
            return new Vector(x - vec.x, y - vec.y);
        }
        public Vector dec(float x, float y) {
            this.x -= x;
            this.y -= y;
            return this;
        }
    }

    /**
     * Pointer ids and the positions they had when the gesture began; a drag moves the primary
     * position after each applied step, while zoom and rotation keep both fixed.
     */
    private int mPrimaryId, mSecondaryId;
    private float mPrimaryX, mPrimaryY;
    private float mSecondX, mSecondY;
    /**
     * Finger distance and midpoint captured by startCheck; zoom divides by the distance, and both
     * zoom and rotation pivot on the midpoint.
     */
    private float mTouchDistance, mPivotX, mPivotY;
    private OnStartRotationListener mOnStartRotationListener;
    /**
     * Working matrix handed to ImageView; zoom and rotation reset it from mSavedImageMatrix before
     * applying the gesture's total change.
     */
    protected final Matrix mImageMatrix = new Matrix();
    /**
     * Values of mImageMatrix, re-read lazily by updateMatrixCache whenever mImageMatrixChanged is
     * set.
     */
    protected final float[] mMatrixCache = new float[9];
    protected boolean mImageMatrixChanged;
    private final Matrix mSavedImageMatrix = new Matrix();
    private float mMinScale = DEFAULT_MIN_SCALE, mMaxScale = DEFAULT_MAX_SCALE;
    /**
     * Drawing rectangle inset by MOVE_LIMIT on each side; a drag is allowed only while the moved
     * image still covers all four of its corners.
     */
    private final RectF mLimitRect = new RectF();
    private final LineSegment[] mLimitSegments = new LineSegment[4];
    private final RectF mImageRect = new RectF();
    /**
     * Scratch space for four image corners as x,y pairs in the order top-left, top-right,
     * bottom-right, bottom-left; ptInPoly relies on this winding.
     */
    private final float[] mTrans = new float[8];
    private float initializedCurrentScale;

    public ZoomImageView(final Context context) {
        super(context);
    }

    public ZoomImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending long-press, rotation-check and color-reset runnables so none of them
        // runs after the view leaves its window.
        clearCallbacks();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof SavedState) {
            final SavedState savedState = (SavedState)state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Tells the next init to keep the restored matrix, minimum scale and angle instead of
            // starting from a fresh layout.
            mIsRestored = true;
            // restore
            System.arraycopy(savedState.mMatrixCache, 0, mMatrixCache, 0, savedState.mMatrixCache.length);
            mImageMatrix.setValues(mMatrixCache);
            mState = savedState.mState;
            mMinScale = savedState.mMinScale;
            mCurrentDegrees = savedState.mCurrentDegrees;

        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState savedState = new SavedState(super.onSaveInstanceState());
        // Refreshes the cache so the saved values match the current matrix even if it changed
        // since the last read.
        updateMatrixCache();
        /* save values */
        savedState.mState = mState;
        savedState.mMinScale = mMinScale;
        savedState.mCurrentDegrees = mCurrentDegrees;
        savedState.mMatrixCache = mMatrixCache;
        return savedState;
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // set mIsRestored = false to forcibly reset this view in onLayout.
        mIsRestored = false;
    }

    @Override
    public void setScaleType(final ScaleType scaleType) {
        // Every scale type is replaced by MATRIX; init reaches ImageView's own setter through
        // super to switch to CENTER_CROP briefly.
        super.setScaleType(ScaleType.MATRIX);
        Log.w(TAG, "setScaleType: ignore this parameter on " + TAG + ", fixed to ScaleType.MATRIX.");
    }

    // always applies the internal matrix, the given one is ignored
    @Override
    public void setImageMatrix(final Matrix matrix) {
        super.setImageMatrix(mImageMatrix);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        // Remembered so that resetColorFilter can return to this filter after the inverted-color
        // flash.
        mSavedColorFilter = cf;
        super.setColorFilter(cf);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The matrix is set up only once the view has a size and an image.
        if (getWidth() != 0 && getHeight() != 0 && hasImage()) {

            initializedCurrentScale = getScale();
            // -1 matches no state constant, so the setState inside init always sees a change and
            // snapshots the matrix.
            mState = -1;

            init(true);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {

        // Every event cancels the timer and only ACTION_DOWN restarts it, so its writes apply only
        // until the press receives a later event.
        mCountDownTimer.cancel();

        boolean result = true;
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isLongPressed = false;
                startWaiting(ev);
                mCountDownTimer.start();
                // Returning true keeps the rest of the gesture coming to this view;
                // super.onTouchEvent never sees ACTION_DOWN.
                return result;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a two-finger gesture only from waiting or dragging; in
                // any other state the event goes to ImageView.
                switch (mState) {
                    case STATE_DRAGGING:
                        break;
                    case STATE_WAITING:
                        // Two fingers rule out both a long press and a click for this press.
                        removeCallbacks(mWaitLongPress);
                        removeCallbacks(mWaitOnClick);
                        break;
                    default:
                        return super.onTouchEvent(ev);
                }
                // startCheck still leaves the state unchanged when the two fingers are closer than
                // MIN_DISTANCE.
                if (ev.getPointerCount() > 1) {
                    startCheck(ev);
                    return result;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A tap counts as a click only on ACTION_UP, while this value is at least half of
                // CLICK_TIMEOUT and no long press or drag has been flagged. The timer sets it to
                // CLICK_TIMEOUT on each tick and to 0 on finish, so a press held past 800 ms gives
                // no click.
                if (action == MotionEvent.ACTION_UP && mOnClickTimeLeft >= CLICK_TIMEOUT / 2) {
                    if (!isLongPressed) {
                        // Posts the click for after this event; the STATE_WAITING set inside is
                        // replaced by STATE_NON in the fall-through below.
                        startOnClick(ev);
                    }
                }
                // Cancels pending long-press and rotation checks and ends any color flash early,
                // then falls through to ACTION_POINTER_UP so the state returns to STATE_NON.
                removeCallbacks(mWaitLongPress);
                removeCallbacks(mStartCheckRotate);
                resetColorFilter();
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; a finished zoom or rotation stays, because
                // the next setState snapshots the matrix as it now stands.
                setState(STATE_NON);
                break;
            case MotionEvent.ACTION_MOVE:
                // After any move the value is at least CLICK_TIMEOUT and the cancelled timer can
                // no longer zero it, so a click after movement depends on isLongPressed alone.
                mOnClickTimeLeft += CLICK_TIMEOUT;
                switch (mState) {
                    case STATE_ZOOMING:
                        result = processZoom(ev);
                        if (result) {
                            // Setting the flag keeps the finishing ACTION_UP from firing a click.
                            isLongPressed = true;
                            return result;
                        } else {
                            // A refused zoom calls reset, which reruns init(true), and returns
                            // false without passing the event to ImageView.
                            reset();
                            setState(STATE_NON);
                            return false;
                        }
                    case STATE_DRAGGING:
                        // A refused drag falls through to super.onTouchEvent and does not mark the
                        // press as long.
                        result = processDrag(ev);
                        if (result) {
                            isLongPressed = true;
                            return result;
                        }
                        break;
                    case STATE_ROTATING:
                        if (processRotate(ev)) {
                            isLongPressed = true;
                            return result;
                        }
                        break;
                    case STATE_CHECKING:
                        // Fingers that move before the rotation check fires turn the gesture into
                        // a zoom.
                        if (checkTouchMoved(ev)) {
                            startZoom(ev);
                            return result;
                        }
                        break;
                    case STATE_WAITING:
                        // Example: pressed at (100,100), a move to (120,100) is 400 px² from the
                        // start, which is at least 225, so dragging begins; the anchor stays at
                        // the press point, so the next move to (125,100) translates the image by
                        // 25 px at once.
                        if (checkTouchMoved(ev)) {
                            removeCallbacks(mWaitLongPress);
                            removeCallbacks(mWaitOnClick);
                            setState(STATE_DRAGGING);
                            isLongPressed = true;
                            return result;
                        }
                        break;
                }
                break;
            default:
                break;
        }
        result = super.onTouchEvent(ev);
        return result;
    }

    public void setMaxScale(final float maxScale) {
        // Ignored when not positive, below the current minimum, or unchanged; otherwise checkScale
        // clamps the current scale.
        if (mMinScale > maxScale || maxScale <= 0f) {
            return;
        } else if (mMaxScale == maxScale) {
            return;
        }
        mMaxScale = maxScale;

        checkScale();
    }

    public void setMinScale(final float minScale) {
        // init resets the minimum to DEFAULT_SCALE whenever it runs without a pending restore, so
        // a value set here lasts until then.
        if (mMaxScale < minScale || minScale <= 0f) {
            return;
        } else if (mMinScale == minScale) {
            return;
        }
        mMinScale = minScale;
        checkScale();
    }

    public boolean hasImage() {
        return getDrawable() != null;
    }

    public void reset() {
        // Reruns init as after a layout; a pending restored state keeps its matrix and angle.
        init(true);
    }

    public interface OnStartRotationListener {
        /**
         * called when two fingers stay on the photo without moving until the check timeout.
         * if returns <code>false</code>, the color of the photo is reversed for a while.
         * @param view called view
         * @return whether the color reversing is skipped or not.
         */
        public boolean onStartRotation(ZoomImageView view);
    }

    public void setOnStartRotationListener(OnStartRotationListener listener) {
        mOnStartRotationListener = listener;
    }

    public OnStartRotationListener getOnStartRotationListener() {
        return mOnStartRotationListener;
    }

    /* ****************************** */
    /* ***** methods for Matrix ***** */
    /* ****************************** */
    /**
     * return current scale value of the photo.
     * @return scale value
     */
    public float getScale() {
        return getMatrixScale();
    }

    /**
     * copy current value of translation to <code>PointF</code>.
     * @param ptDst receives the translation, may be null.
     * @return ptDst
     */
    public PointF getTranslate(PointF ptDst) {
        // Refreshes the cache first so the translation reflects the latest matrix.
        updateMatrixCache();
        if (ptDst != null) {
            ptDst.set(mMatrixCache[Matrix.MTRANS_X], mMatrixCache[Matrix.MTRANS_Y]);
        }
        return ptDst;
    }

    @SuppressLint("FloatMath")
    @Override
    public float getRotation() {
        // Returns the angle of the latest two-finger rotation rather than View's own rotation
        // property.
        return mCurrentDegrees;
    }

    public Bitmap getCurrentImage() {
        // Renders only the drawable, through ImageView's current image matrix and without padding,
        // onto a transparent bitmap the size of the view.
        final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(super.getImageMatrix());
        super.getDrawable().draw(canvas);
        return bitmap;
    }

    public Bitmap getCurrentImage(final Rect frame) {
        Bitmap b = getCurrentImage();
        if (frame != null && !frame.isEmpty()) {
            // The frame must lie inside the view-sized bitmap or Bitmap.createBitmap throws; the
            // full-size bitmap is recycled once the crop exists.
            final Bitmap bb = Bitmap.createBitmap(b, frame.left, frame.top, frame.width(), frame.height(), null, false);
            b.recycle();
            b = bb;
        }
        return b;
    }

    /*********************************
     * private members
     *********************************/
    private void init(final boolean isReset) {
        // Drops pending runnables so none from an earlier gesture acts on the new layout.
        clearCallbacks();

        mLeft = getLeft();
        mTop = getTop();
        mRight = getRight();
        mBottom = getBottom();
        if (!mIsRestored) {
            // scale type
            if (isReset || !isFirstStart)
                super.setScaleType(ScaleType.CENTER_CROP);

            // Called while CENTER_CROP is active; setState, forced by the -1 state, then copies
            // ImageView's image matrix into both mImageMatrix and mSavedImageMatrix as the
            // starting point.
            setFrame(getLeft(), getTop(), getRight(), getBottom());

            mState = -1;
            setState(STATE_NON);

            // A fresh layout resets the minimum scale to 1 and the angle to 0.
            mMinScale = DEFAULT_SCALE;
            mCurrentDegrees = 0f;
        }
        // The restored flag is honoured for one init only.
        mIsRestored = false;
        // Example: 370° gives (int)(370/360)=1, 360−370=−10 and |−10|>0.1, so the image counts as
        // rotated; 720.05° leaves 0.05 and does not.
        mIsRotating = (Math.abs((int)(mCurrentDegrees/360f) * 360f - mCurrentDegrees) > EPS);

        final Drawable d = getDrawable();
        if (d != null) {
            mImageRect.set(d.getBounds());
        } else {
            mImageRect.setEmpty();
        }
        final Rect rect = new Rect();
        getDrawingRect(rect);

        // Example: a 1080×1920 view scrolled to 0 gives a limit rectangle of (50,50)–(1030,1870).
        mLimitRect.set(rect);
        mLimitRect.inset(MOVE_LIMIT, MOVE_LIMIT);
        mLimitSegments[0] = null;
        // init mode
        super.setScaleType(ScaleType.MATRIX);
        super.setImageMatrix(mImageMatrix);
        isFirstStart = true;
    }

    private void clearCallbacks() {
        if (mWaitLongPress != null)
            removeCallbacks(mWaitLongPress);
        if (mStartCheckRotate != null)
            removeCallbacks(mStartCheckRotate);
        if (mWaitReverseReset != null)
            removeCallbacks(mWaitReverseReset);
    }

    private void checkScale() {
        // Acts only when the scale is out of bounds; setScale replaces the whole matrix, so
        // translation and rotation are dropped too. Example: scale 0.5 with minimum 1 leaves a
        // pure 1× matrix anchored at the top-left.
        final float scale = getMatrixScale();

        if (scale < mMinScale) {
            mImageMatrix.setScale(mMinScale, mMinScale);
            mImageMatrixChanged = true;
            super.setImageMatrix(mImageMatrix);
            invalidate();
        } else if (scale > mMaxScale) {
            mImageMatrix.setScale(mMaxScale, mMaxScale);
            mImageMatrixChanged = true;
            super.setImageMatrix(mImageMatrix);
            invalidate();
        }
    }

    private void setState(final int state) {
        // Copies ImageView's current image matrix into the snapshot and, if it differs, into the
        // working matrix, so each new state starts from what is on screen.
        if (mState != state) {
            mState = state;
            mSavedImageMatrix.set(getImageMatrix());
            if (!mImageMatrix.equals(mSavedImageMatrix)) {
                mImageMatrix.set(mSavedImageMatrix);
                mImageMatrixChanged = true;
            }
        }
    }

    private void startWaiting(final MotionEvent ev) {
        // Id 0 is taken for the first finger, and -1 marks that there is no second finger.
        mPrimaryId = 0;
        mSecondaryId = -1;
        mPrimaryX = mSecondX = ev.getX();
        mPrimaryY = mSecondY = ev.getY();
        if (mWaitLongPress == null) {
            mWaitLongPress = new WaitLongPress();
        }
        // Fires after CHECK_TIMEOUT unless a move, a second finger or a lift removes it first.
        postDelayed(mWaitLongPress, CHECK_TIMEOUT);
        setState(STATE_WAITING);
    }

    private void startOnClick(final MotionEvent ev) {
        mPrimaryId = 0;
        mSecondaryId = -1;
        mPrimaryX = mSecondX = ev.getX();
        mPrimaryY = mSecondY = ev.getY();
        // A new runnable each time; posting with no delay runs the click after this event has been
        // handled.
        mWaitOnClick = new WaitOnClick();
        postDelayed(mWaitOnClick, 0);
        setState(STATE_WAITING);
    }

    @SuppressLint("FloatMath")
    private boolean isCanMoveOrZoom(final float dx, final float dy) {

        // Fills mTrans with the drawable corners, maps them through the current matrix into view
        // coordinates, then shifts them by the proposed move.
        mTrans[0] = mTrans[6] = mImageRect.left;
        mTrans[1] = mTrans[3] = mImageRect.top;
        mTrans[5] = mTrans[7] = mImageRect.bottom;
        mTrans[2] = mTrans[4] = mImageRect.right;
        final Matrix temp = new Matrix(mImageMatrix);
        temp.mapPoints(mTrans);

        for (int i = 0; i < 8; i+=2) {
            mTrans[i] += dx;
            mTrans[i + 1] += dy;
        }

        // True only when every corner of the limit rectangle lies inside the moved image quad.
        // Example: an unrotated image whose left edge is at x=40 with a limit left of 50 cannot
        // move 15 px right, since its edge would reach 55.
        boolean result = (ptInPoly(mLimitRect.left, mLimitRect.top, mTrans) &&
                ptInPoly(mLimitRect.right, mLimitRect.top, mTrans) &&
                ptInPoly(mLimitRect.right, mLimitRect.bottom, mTrans) &&
                ptInPoly(mLimitRect.left, mLimitRect.bottom, mTrans));

        return result;
    }

    private boolean processDrag(final MotionEvent ev) {
        // Measured from the anchor, not the last event; the anchor moves only when a translation
        // is applied, so a refused move keeps its whole offset for the next try.
        float dx = ev.getX() - mPrimaryX;
        float dy = ev.getY() - mPrimaryY;

        final boolean canMove = isCanMoveOrZoom(dx, dy);
        Log.e("Can", "canMove1 = " + canMove);

        if (canMove) {

            // Clamping to the limit edges uses the axis-aligned box of the moved corners, so it
            // runs only for an unrotated image.
            if (!mIsRotating) {
                float minX = Math.min(Math.min(mTrans[0], mTrans[2]), Math.min(mTrans[4], mTrans[6]));
                float maxX = Math.max(Math.max(mTrans[0], mTrans[2]), Math.max(mTrans[4], mTrans[6]));
                float minY = Math.min(Math.min(mTrans[1], mTrans[3]), Math.min(mTrans[5], mTrans[7]));
                float maxY = Math.max(Math.max(mTrans[1], mTrans[3]), Math.max(mTrans[5], mTrans[7]));

                if (maxX < mLimitRect.left) {
                    dx = mLimitRect.left - maxX;
                } else if (minX + EPS > mLimitRect.right) {
                    dx = mLimitRect.right - minX - EPS;
                }
                if (maxY < mLimitRect.top) {
                    dy = mLimitRect.top - maxY;
                } else if (minY + EPS > mLimitRect.bottom) {
                    dy = mLimitRect.bottom - minY - EPS;
                }
            }

            if (dx != 0f || dy != 0f) {
                // Only when postTranslate returns true is the matrix pushed to ImageView and the
                // anchor moved to this event.
                if (mImageMatrix.postTranslate(dx, dy)) {
                    mImageMatrixChanged = true;
                    super.setImageMatrix(mImageMatrix);
                    mPrimaryX = ev.getX();
                    mPrimaryY = ev.getY();
                }
            }
        }
        return canMove;
    }

    private void startCheck(final MotionEvent ev) {
        if (ev.getPointerCount() <= 1)
            return;

        // Takes the first two pointers by index, not by the order in which they touched.
        mPrimaryId = ev.getPointerId(0);
        mPrimaryX = ev.getX(0);
        mPrimaryY = ev.getY(0);
        mSecondaryId = ev.getPointerId(1);
        mSecondX = ev.getX(1);
        mSecondY = ev.getY(1);
        final float dx = mSecondX - mPrimaryX;
        final float dy = mSecondY - mPrimaryY;

        final float distance = (float)Math.hypot(dx, dy);
        // Fingers closer than 15 px leave the state as it was, with no rotation check posted.
        if (distance < MIN_DISTANCE) {
            return;
        }

        mTouchDistance = distance;
        mPivotX = (mPrimaryX + mSecondX) / 2;
        mPivotY = (mPrimaryY + mSecondY) / 2;

        if (mStartCheckRotate == null) {
            mStartCheckRotate = new StartCheckRotate();
        }
        postDelayed(mStartCheckRotate, CHECK_TIMEOUT);
        setState(STATE_CHECKING);
    }

    private void startZoom(final MotionEvent ev) {
        // Cancels the rotation check; entering STATE_ZOOMING snapshots the matrix that processZoom
        // restores on each move.
        removeCallbacks(mStartCheckRotate);
        setState(STATE_ZOOMING);
        zoomFloatX = ev.getX();
        zoomFloatY = ev.getY();
    }

    private boolean processZoom(final MotionEvent ev) {
        // Starting from the snapshot on each move makes the scale relative to the gesture start,
        // so steps never compound.
        restoreMatrix();
        final float currentScale = getMatrixScale();
        // Example: fingers 200 px apart at the check and 300 px now give 1.5; at current scale 2
        // the target scale is 3.
        final float scale = calcScale(ev);
        final float tempScale = scale * currentScale;
        if (getDrawable() == null) {
            return true;
        }

        final float currentImageWidth = getDrawable().getBounds().right * tempScale;
        final float currentImageHeight = getDrawable().getBounds().bottom * tempScale;

        // Example: drawable right 1000 at scale 1.08, a ratio of 0.9 and getRight() 1080 give a
        // width of 972, which is not above 1080, so the zoom is refused.
        if (currentImageWidth <= getRight() || currentImageHeight <= getBottom()) {
            return false;
        }

        // Scales around the midpoint recorded by startCheck, which stays fixed while the fingers
        // move.
        if (mImageMatrix.postScale(scale, scale, mPivotX, mPivotY)) {
            mImageMatrixChanged = true;
            super.setImageMatrix(mImageMatrix);
        }
        return true;
    }

    @SuppressLint("FloatMath")
    private float calcScale(final MotionEvent ev) {
        // Uses pointer indices 0 and 1; a zoom starts only after startCheck stored a distance of
        // at least MIN_DISTANCE, so the divisor is not zero.
        final float dx = ev.getX(0) - ev.getX(1);
        final float dy = ev.getY(0) - ev.getY(1);
        float distance = (float)Math.hypot(dx, dy);

        return distance / mTouchDistance;
    }

    private boolean checkTouchMoved(final MotionEvent ev) {

        // Returns false only when the primary finger and, if present, the second finger each
        // stayed within 15 px of their start; a missing primary pointer counts as moved.
        final int ix0 = ev.findPointerIndex(mPrimaryId);
        final int ix1 = ev.findPointerIndex(mSecondaryId);
        if (ix0 >= 0) {
            float dx = ev.getX(ix0) - mPrimaryX;
            float dy = ev.getY(ix0) - mPrimaryY;
            if (dx * dx + dy * dy < MIN_DISTANCE_SQUARE) {
                if (ix1 < 0)
                    return false;
                dx = ev.getX(ix1) - mSecondX;
                dy = ev.getY(ix1) - mSecondY;
                if (dx * dx + dy * dy < MIN_DISTANCE_SQUARE) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean processRotate(final MotionEvent ev) {
        if (checkTouchMoved(ev)) {
            // Resets to the snapshot, then applies the whole angle since the gesture started,
            // around the fixed pivot.
            restoreMatrix();
            mCurrentDegrees = calcAngle(ev);
            mIsRotating = (Math.abs((int)(mCurrentDegrees / 360f) * 360f - mCurrentDegrees) > EPS);
            // An angle within EPS of a whole turn is not applied and yields false, so the event
            // falls through to ImageView.
            if (mIsRotating && mImageMatrix.postRotate(mCurrentDegrees, mPivotX, mPivotY)) {
                mImageMatrixChanged = true;
                super.setImageMatrix(mImageMatrix);
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    private void callOnStartRotationListener() {
        boolean result = false;
        // An exception from the listener is swallowed and treated as false, so the color flash
        // happens.
        if (mOnStartRotationListener != null) {
            try {
                result = mOnStartRotationListener.onStartRotation(this);
            } catch (Exception e) {}
        }
        if (!result) {
            // getColorFilter exists from JELLY_BEAN on; on earlier versions the filter last passed
            // to setColorFilter is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mSavedColorFilter = getColorFilter();
            }
            if (mColorReverseFilter == null) {
                mColorReverseFilter = new ColorMatrixColorFilter(new ColorMatrix(REVERSE));
            }
            super.setColorFilter(mColorReverseFilter);
            if (mWaitReverseReset == null) {
                mWaitReverseReset = new WaitReverseReset();
            }
            postDelayed(mWaitReverseReset, REVERSING_TIMEOUT);
        }
    }

    @SuppressLint("FloatMath")
    private float calcAngle(final MotionEvent ev) {
        final int ix0 = ev.findPointerIndex(mPrimaryId);
        final int ix1 = ev.findPointerIndex(mSecondaryId);
        // A missing finger gives 0°, which processRotate does not apply.
        if (ix0 < 0 || ix1 < 0)
            return 0f;

        final float x0 = mSecondX - mPrimaryX;
        final float y0 = mSecondY - mPrimaryY;
        final float x1 = ev.getX(ix1) - ev.getX(ix0);
        final float y1 = ev.getY(ix1) - ev.getY(ix0);

        final double d = (x0 * x0 + y0 * y0) * (x1 * x1 + y1 * y1);
        // acos of the normalised dot product gives 0–180°, and the cross product's sign sets the
        // direction. Example: start (100,0), now (0,100): dot 0 gives 90°, cross 100×100−0×0 is
        // positive, so +90, which postRotate turns clockwise on screen.
        float angle = (float)Math.acos(dotProduct(x0, y0, x1, y1) / Math.sqrt(d)) * TO_DEGREE;
        angle *= Math.signum(crossProduct(x0, y0, x1, y1));

        return angle;
    }

    private static float dotProduct(final float x0, final float y0, final float x1, final float y1) {
        return x0 * x1 + y0 * y1;
    }

    private static float crossProduct(final float x0, final float y0, final float x1, final float y1) {
        return x0 * y1 - x1 * y0;
    }

    private static float crossProduct(final Vector v1, final Vector v2) {
        return v1.x * v2.y - v2.x * v1.y;
    }

    /**
     * Scratch vectors shared by every instance; ptInPoly must not run on two threads at once.
     */
    private static final Vector sPtInPoly_v1 = new Vector();
    private static final Vector sPtInPoly_v2 = new Vector();

    private static boolean ptInPoly(final float x, final float y, final float[] poly) {
        // Masking the sign bit leaves the length unchanged; fewer than six values, that is fewer
        // than three vertices, is never inside.
        int n = poly.length & 0x7fffffff;
        if (n < 6)
            return false;
        // For each edge from vertex i to the next, wrapping to the first, a positive cross product
        // of (point − vertex) with the edge puts the point outside. Example: edge (0,0)→(10,0) and
        // point (5,5) give 5×0−10×5 = −50, not outside; points on an edge count as inside.
        for (int i = 0; i < n; i += 2) {
            sPtInPoly_v1.set(x, y).dec(poly[i], poly[i + 1]);
            if (i + 2 < n)
                sPtInPoly_v2.set(poly[i + 2], poly[i + 3]);
            else
                sPtInPoly_v2.set(poly[0], poly[1]);
            sPtInPoly_v2.dec(poly[i], poly[i + 1]);
            if (crossProduct(sPtInPoly_v1, sPtInPoly_v2) > 0) {
                Log.e("Temo","x = " + x);
                Log.e("Temo","y = " + y);
                Log.e("Temo","ptInPoly = " + crossProduct(sPtInPoly_v1, sPtInPoly_v2));
                return false;
            }
        }
        return true;
    }

    /**
     * Two straddle tests: each segment's endpoints must lie on opposite sides of, or within EPS
     * of, the other's line. Returns true at the first segment passing both; null or empty segs
     * give false.
     */
    private static boolean checkIntersect(final LineSegment seg, final LineSegment[] segs) {
        boolean result = false;
        final int n = segs != null ? segs.length : 0;

        final Vector a = seg.p2.sub(seg.p1);
        for (int i = 0; i < n; i++) {
            Vector c, d;
            c = segs[i].p1.sub(seg.p1);
            d = segs[i].p2.sub(seg.p1);
            result = crossProduct(a, c) * crossProduct(a, d) < EPS;
            if (result) {
                final Vector b = segs[i].p2.sub(segs[i].p1);
                c = seg.p1.sub(segs[i].p1);
                d = seg.p2.sub(segs[i].p1);
                result = crossProduct(b, c) * crossProduct(b, d) < EPS;
                if (result) {
                    return result;
                }
            }
        }
        return result;
    }

    private final class WaitLongPress implements Runnable {
        @Override
        public void run() {
            if (mOnLongClickListener != null) {
                mOnLongClickListener.onLongClick(ZoomImageView.this);
            }
            // Set even when no listener exists, so the finishing ACTION_UP gives no click.
            isLongPressed = true;
        }
    }

    private final class WaitOnClick implements Runnable {
        @Override
        public void run() {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(ZoomImageView.this);
            }
        }
    }


    private final class WaitReverseReset implements Runnable {
        @Override
        public void run() {
            resetColorFilter();
        }
    }

    private void resetColorFilter() {
        super.setColorFilter(mSavedColorFilter);
    }

    private Runnable mWaitReverseReset;


    private final class StartCheckRotate implements Runnable {
        @Override
        public void run() {
            // Becomes a rotation only if the fingers neither moved nor lifted while the check was
            // pending.
            if (mState == STATE_CHECKING) {
                setState(STATE_ROTATING);
                callOnStartRotationListener();
            }
        }
    }

    /**
     * saved state of this view
     */
    public static final class SavedState extends View.BaseSavedState {

        private int mState;
        private float mMinScale;
        private float mCurrentDegrees;
        private float[] mMatrixCache = new float[9];

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        // for CREATOR
        public SavedState(final Parcel in) {
            super(in);
            readFromParcel(in);
        }

        private void readFromParcel(final Parcel in) {
            // Reads in the exact order writeToParcel writes: state, minimum scale, angle, then the
            // matrix values into the nine-slot array.
            mState = in.readInt();
            mMinScale = in.readFloat();
            mCurrentDegrees = in.readFloat();
            in.readFloatArray(mMatrixCache);
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mState);
            out.writeFloat(mMinScale);
            out.writeFloat(mCurrentDegrees);
            out.writeFloatArray(mMatrixCache);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }


    protected void setMatrixValue(final int index, final float value) {
        // Refreshes the cache first so the other eight entries come from the current matrix; the
        // result is not pushed to ImageView here.
        updateMatrixCache();
        mMatrixCache[index] = value;
        mImageMatrix.setValues(mMatrixCache);
    }

    protected void restoreMatrix() {
        // Marks the cache stale; callers push the matrix to ImageView after applying their change.
        mImageMatrix.set(mSavedImageMatrix);
        mImageMatrixChanged = true;
    }

    /**
     * Returns true only when the values were actually re-read.
     */
    protected boolean updateMatrixCache() {
        if (mImageMatrixChanged) {
            mImageMatrix.getValues(mMatrixCache);
            mImageMatrixChanged = false;
            return true;
        }
        return false;
    }

    private float getMatrixScale() {


        updateMatrixCache();
        // Under rotation these entries hold scale × cos(angle), so near or past 90° they shrink to
        // 0 or go negative; a non-positive result gives 1.
        final float scale = Math.min(mMatrixCache[Matrix.MSCALE_X], mMatrixCache[Matrix.MSCALE_Y]);
        return (scale > 0f) ? scale : 1f;
    }
}
