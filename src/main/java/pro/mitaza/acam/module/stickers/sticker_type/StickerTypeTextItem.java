/*
 * A text sticker entry: choosing it hides the thumbnail menu and opens a dialog that asks for
 * text. Confirming non-empty text draws that text into a bitmap, which becomes the picture of an
 * inner sticker item, and then starts that item's transform options. The entry is built with the
 * plain parent constructor, so the inherited category behaviour is inactive and the inner item
 * does the placing. setPopupShowManager passes the manager on to the inner item as well as to the
 * parent.
 */
package pro.mitaza.acam.module.stickers.sticker_type;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.module.stickers.StickerItem;
import pro.mitaza.acam.view.popup.PopupShowManager;

public class StickerTypeTextItem extends StickerTypeItem {

    private final Context mContext;
    private final OnHideThumbnailMenuListener mOnHideThumbnailMenuListener;

    /**
     * Built with true as its last argument, unlike the figure stickers; the same instance is
     * reused for every confirmed text, so each confirm replaces its picture.
     */
    private final StickerItem mStickerItem;

    private final Typeface mTypeface;

    public StickerTypeTextItem(Context context,
                               Bitmap originalPicture,
                               int previewId,
                               ViewGroup redactorPreviewContainer,
                               OnHideThumbnailMenuListener onHideThumbnailMenuListener,
                               OnImageChangedListener onImageChangedListener) {
        super(context, previewId);

        mContext = context;

        mOnHideThumbnailMenuListener = onHideThumbnailMenuListener;

        mStickerItem = new StickerItem(context, previewId, originalPicture, redactorPreviewContainer,
                onImageChangedListener, onHideThumbnailMenuListener, true);

        // The font is loaded once here, so every text bitmap this item draws uses the same
        // typeface without reloading it.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/georgia-bold-italic.ttf");
    }

    @Override
    public void showTransformationOptions() {
        // The parent call does nothing for this item because it was built with the plain
        // constructor; the menu is hidden before the dialog opens.
        super.showTransformationOptions();

        mOnHideThumbnailMenuListener.onHideThumbnailMenu();

        createInputDialog();
    }

    private void createInputDialog() {

        final Dialog inputDialog = new Dialog(mContext);
        // The window has no title, a transparent background, full width and a centred position, so
        // only the inflated layout is visible.
        inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inputDialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inputDialog.getWindow()
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputDialog.getWindow().setGravity(Gravity.CENTER);

        inputDialog.setContentView(LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_enter_your_text, null, false));
        inputDialog.setCancelable(true);
        inputDialog.show();

        final EditText etText = (EditText) inputDialog.findViewById(R.id.et_text);

        etText.requestFocus();
        final InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard request waits 300 ms so the dialog that was just shown has time to take
        // focus before showSoftInput runs.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                imm.showSoftInput(etText, 0);
            }
        }, 300);

        // The cancel and confirm buttons share this listener; both paths end by cancelling the
        // dialog and hiding the keyboard, and only a confirm with non-empty text creates a
        // sticker.
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_confirm:
                        // isEmpty does not trim, so text made only of spaces still produces a
                        // sticker.
                        if (!etText.getText().toString().isEmpty()) {
                            createStickerTextView(etText.getText().toString());
                        } else {
                            inputDialog.cancel();
                        }
                        break;
                }
                inputDialog.cancel();
                imm.hideSoftInputFromWindow(etText.getWindowToken(), 0);
            }
        };

        inputDialog.findViewById(R.id.iv_cancel).setOnClickListener(dialogOnClickListener);
        inputDialog.findViewById(R.id.iv_confirm).setOnClickListener(dialogOnClickListener);
    }

    @Override
    public void setPopupShowManager(PopupShowManager popupShowManager) {
        super.setPopupShowManager(popupShowManager);
        mStickerItem.setPopupShowManager(popupShowManager);
    }

    private void createStickerTextView(String text) {
        // The inverted flag is set on the inner item on every confirm, before the new picture is
        // handed over.
        mStickerItem.setIsStickerInverted(true);

        TextView textView = new TextView(mContext);
        textView.setTypeface(mTypeface);
        textView.setText(text);
        // setTextSize uses sp units, so the bitmap size depends on screen density and the font
        // scale. Measuring with UNSPECIFIED lets the view take its natural size, and layout then
        // applies that size so getWidth and getHeight below return it.
        textView.setTextSize(200);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(spec, spec);
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        // A new ARGB_8888 bitmap starts fully transparent, so only the drawn glyphs are opaque.
        Bitmap b = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        textView.draw(c);

        mStickerItem.setStickerPicture(b);
        // The new bitmap replaces any earlier text picture of the inner item, and then the item's
        // transform options start.
        mStickerItem.showTransformationOptions();
    }
}
