/*
 * Shows a full-width popup at the bottom of a parent view's window, holding two titles, a seek
 * bar, a divider and cancel/confirm icons, and reports icon taps and bar changes to listeners. The
 * constructor inflates the layout into this frame, and the frame is itself the content of a
 * PopupWindow. Callers set titles, bar range, visibilities and listeners, then call show and hide.
 * Until listeners are set, empty defaults absorb every callback.
 */
package pro.mitaza.acam.view.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import pro.mitaza.acam.R;

public class PopupBarView extends FrameLayout implements View.OnClickListener {

    public interface OnPopupViewListener {
        void onPopupConfirmed();
        void onPopupCanceled();
    }
    
    public interface OnPopupValueChangedListener {
        void onPopupValueChanged(int progress);
    }
    
    private TextView mPrimaryTitle;
    private TextView mSecondaryTitle;
    
    private ImageView mIvCancel;
    private ImageView mIvConfirm;
    
    private View mViewDivider;
    
    private SeekBar mBar;
    private final View mParentView;
    /**
     * The popup's content is this frame: it spans the full width and is only as tall as the
     * inflated layout.
     */
    private final PopupWindow mPopupWindow = new PopupWindow(this, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    /**
     * Tracks only calls to show and hide made through this class; it lets show skip a second
     * showAtLocation while the window is already up.
     */
    private boolean isVisible = false;
    
    private OnPopupViewListener mOnPopupViewListener;
    private OnPopupValueChangedListener mOnPopupValueChangedListener;
    
    public PopupBarView(Context context, View parentView) {
        super(context);
        this.mParentView = parentView;
        init();
    }

    private void init() {
        // Field initializers run after super(context) and before the rest of the constructor, so
        // both default listeners already exist here.
        mOnPopupViewListener = mDummyPopupViewListener;
        mOnPopupValueChangedListener = mDummyPopupValueChangedListener;
        
        // Inflated without a root, then added as the single child of this frame.
        View v = inflate(getContext(), R.layout.popup_tune, null);
        addView(v);
        setTag("popup");
        
        mPrimaryTitle = (TextView) v.findViewById(R.id.tv_primary_title);
        mSecondaryTitle = (TextView) v.findViewById(R.id.tv_secondary_title);
        mBar = (SeekBar) v.findViewById(R.id.sb_tuning);
        mIvCancel = (ImageView) v.findViewById(R.id.iv_tuning_cancel);
        mIvConfirm = (ImageView) v.findViewById(R.id.iv_tuning_confirm);
        mViewDivider = v.findViewById(R.id.view_divider);
        initListeners();
        
    }
    
    private void initListeners() {
        mIvCancel.setOnClickListener(this);
        mIvConfirm.setOnClickListener(this);
        mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // Forwarded whatever fromUser is, so a setProgress call from code that changes the
               // value also reaches the value listener.
               mOnPopupValueChangedListener.onPopupValueChanged(progress);
            }
        });
    }
    
    public void setProgress(int progress) {
        mBar.setProgress(progress);
    }
    
    public void setMaxProgress(int max) {
        mBar.setMax(max);
    }
    
    public void setPrimaryTitle(String title) {
        mPrimaryTitle.setText(title);
    }
    
    public void setSecondaryTitle(String title) {
        mSecondaryTitle.setText(title);
    }
    
    public void setBarVisibility(int visibility){
        mBar.setVisibility(visibility);
    }
    
    public void setDividerVisibility(int visibility) {
    	mViewDivider.setVisibility(visibility);
    }
    
    public void setPrimaryTitleVisibility(int visibility) {
        mPrimaryTitle.setVisibility(visibility);
    }
    
    public void setSecondaryTitleVisibility(int visibility) {
        mSecondaryTitle.setVisibility(visibility);
    }
    
    public void setPopupViewListener(OnPopupViewListener listener) {
        this.mOnPopupViewListener = listener;
    }
    
    public void setPopupValueChangedListener(OnPopupValueChangedListener listener) {
        this.mOnPopupValueChangedListener = listener;
    }
    
    public boolean isVisible() {
        return isVisible;
    }
    
    /**
     * Anchors the window at the bottom of the window that holds mParentView, with no offset.
     */
    public void show() {
        if(!isVisible) {
            isVisible = true;
            mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
        }
    }
    
    /**
     * Dismisses even if the flag is already false, so it can be called at any time.
     */
    public void hide() {
        isVisible = false;
        mPopupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and confirm icons have this class as their click listener.
        switch(v.getId()) {
            case R.id.iv_tuning_cancel:
                mOnPopupViewListener.onPopupCanceled();
                break;
            case R.id.iv_tuning_confirm:
                mOnPopupViewListener.onPopupConfirmed();
                break;
        }
    }
    
    /**
     * No-op implementations that stand in until a caller supplies real listeners.
     */
    private OnPopupViewListener mDummyPopupViewListener = new OnPopupViewListener() {
        
        @Override
        public void onPopupConfirmed() {
            
        }
        
        @Override
        public void onPopupCanceled() {
            
        }
    };
    
    private OnPopupValueChangedListener mDummyPopupValueChangedListener = new OnPopupValueChangedListener() {
        
        @Override
        public void onPopupValueChanged(int progress) {
            
        }
    };
}
