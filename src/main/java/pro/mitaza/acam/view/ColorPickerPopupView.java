/*
 * Shows a horizontal strip of color thumbnails in a popup window whose content is this frame. The
 * constructor builds the popup around this view and stores the anchor and listener, then inflates
 * the layout and fills the list. show places the popup above the bottom of the screen and hide
 * dismisses it. The selection listener goes to the color list builder, so picks reach the caller
 * through the list items.
 */
package pro.mitaza.acam.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.ThumbnailMenuAdapter;
import pro.mitaza.acam.module.stickers.color_picker.ColorPickerUtil;
import pro.mitaza.acam.view.sticker.OnColorSelectedListener;

public class ColorPickerPopupView extends FrameLayout {

    private final PopupWindow mPopupWindow;
    private final Context mContext;
    private final View mParentView;
    private final OnColorSelectedListener mOnColorSelectedListener;

    public ColorPickerPopupView(Context context,
                                View parent,
                                OnColorSelectedListener onColorSelectedListener) {
        super(context);
        mPopupWindow = new PopupWindow(this,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mContext = context;
        mParentView = parent;
        mOnColorSelectedListener = onColorSelectedListener;
        init();
    }

    /**
     * Fills the RecyclerView found in the inflated layout; findViewById finds it here only because
     * addView has already attached that layout to this frame.
     */
    private void init() {
        View v = inflate(getContext(), R.layout.popup_color_picker, null);
        addView(v);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                        false);
        RecyclerView rvPickerMenu = (RecyclerView) findViewById(R.id.rv_color_picker_menu);
        rvPickerMenu.setHasFixedSize(true);
        rvPickerMenu.setLayoutManager(layoutManager);

        // The adapter itself gets null, while the listener is built into the items returned by
        // ColorPickerUtil.
        ThumbnailMenuAdapter adapter = new ThumbnailMenuAdapter(null);
        rvPickerMenu.setAdapter(adapter);
        adapter.setData(ColorPickerUtil.getColorsList(getContext(), mOnColorSelectedListener),
                ThumbnailMenuAdapter.TYPE_BIG_ITEM_COLLAGE);

    }

    /**
     * With no gravity, y counts from the top of the screen, so the popup's top edge sits two menu
     * button sizes plus padding above the bottom. For example, height 1920, button size 150 and
     * padding 20 place it at y 1600.
     */
    public void show() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        final int menuSize =
                mContext.getResources().getDimensionPixelOffset(R.dimen.menu_button_size) * 2;
        final int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.buttons_padding);
        mPopupWindow.showAtLocation(mParentView, Gravity.NO_GRAVITY,
                0, height - menuSize - padding);
    }

    public void hide() {
        mPopupWindow.dismiss();
    }
}
