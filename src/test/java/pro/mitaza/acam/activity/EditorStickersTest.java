/*
 * Exercises stickers in the editor on a 400 by 200 photo opened before each test. The figure
 * sticker is reached through the first sticker category and then its first item, and appears as a
 * StickerView inside the MovableView in the preview container. The tests drag it, turn and scale
 * it with its handle, recolour it, change its opacity, mirror it and delete it, reading the
 * sticker bitmap back after each change. Confirming the popup merges the sticker into the photo as
 * a new StepManager step. The text sticker comes from a dialog in which an empty text adds
 * nothing.
 */
package pro.mitaza.acam.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.StepManager;
import pro.mitaza.acam.view.MovableView;
import pro.mitaza.acam.view.sticker.StickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static pro.mitaza.acam.TestSupport.BODY;
import static pro.mitaza.acam.TestSupport.idle;
import static pro.mitaza.acam.TestSupport.idleFor;
import static pro.mitaza.acam.TestSupport.touch;
import static pro.mitaza.acam.TestSupport.writePng;

@RunWith(RobolectricTestRunner.class)
public class EditorStickersTest extends EditorTestBase {

    /**
     * Colour expected in the merged photo just inside the sticker's top-left corner.
     */
    private static final int DIAMOND = Color.rgb(229, 57, 53);

    @Before
    public void openBiggerPhoto() throws Exception {
        // Replaces the base photo; the merged-image coordinates below are scaled from this 400
        // pixel width.
        open(writePng("big.png", 400, 200));
    }

    /**
     * Asserts the container is visible, and treats its first child as the MovableView that holds
     * the sticker.
     */
    private MovableView movable() {
        FrameLayout preview = editor.findViewById(R.id.fl_preview_container);
        assertEquals(View.VISIBLE, preview.getVisibility());
        return (MovableView) preview.getChildAt(0);
    }

    /**
     * Returns null once no StickerView child is left, which the delete check relies on.
     */
    private StickerView stickerView() {
        MovableView movable = movable();
        for (int i = 0; i < movable.getChildCount(); i++) {
            if (movable.getChildAt(i) instanceof StickerView) {
                return (StickerView) movable.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean opaque(Bitmap bitmap, int x, int y) {
        // Any alpha above zero counts as drawn.
        return Color.alpha(bitmap.getPixel(x, y)) > 0;
    }

    /**
     * Sticker entry 0 opens a 10-item list once 200 ms have passed, and its first item is the
     * figure. The popup title then shows the sticker is being edited.
     */
    private void openFigureSticker() {
        RecyclerView menu = openMenu(R.id.btn_stickers);
        assertEquals(2, menu.getAdapter().getItemCount());
        tapMenuItem(menu, 0);
        idleFor(200);
        assertEquals(10, menu.getAdapter().getItemCount());
        tapMenuItem(menu, 0);
        idleFor(100);
        assertEquals(editor.getString(R.string.apply_sticker), ((TextView) latestPopup()
                .getContentView().findViewById(R.id.tv_primary_title)).getText());
    }

    @Test
    public void figureStickerIsEdited() {
        // A bar above the editor, as the status bar is on a device.
        editor.findViewById(R.id.redactor_root).setPadding(0, 40, 0, 0);
        openFigureSticker();
        StickerView sticker = stickerView();
        Bitmap shape = sticker.getSticker();
        // The figure is drawn near (4, 4) and clear at (123, 123).
        assertTrue(opaque(shape, 4, 4));
        assertFalse(opaque(shape, 123, 123));

        // Drag: the sticker follows the finger.
        View image = sticker.findViewById(R.id.iv_sticker);
        // Starting at the image's centre, a move of 30 by 20 leaves the sticker at exactly (30,
        // 20), so it starts at the parent's origin.
        float x = image.getLeft() + image.getWidth() / 2f;
        float y = image.getTop() + image.getHeight() / 2f;
        touch(sticker, MotionEvent.ACTION_DOWN, x, y);
        touch(sticker, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        assertEquals(30f, sticker.getX(), 0.01f);
        assertEquals(20f, sticker.getY(), 0.01f);

        // The rotate handle: a quarter turn of the finger around the centre, twice as far out.
        View handle = sticker.findViewById(R.id.iv_rotate_sticker);
        int[] screen = new int[2];
        movable().getLocationOnScreen(screen);
        // The movable view's screen y equals the 40 pixel padding, so the handle touches below add
        // its screen offset.
        assertEquals(40, screen[1]);
        // Touching 100 pixels right of the centre and moving to 200 pixels below it turns the
        // sticker from 0 to 90 degrees. The distance doubles, and the width grows by √2,
        // truncated, so a width of 100 would become 141.
        float cx = screen[0] + sticker.getX() + sticker.getWidth() / 2f;
        float cy = screen[1] + sticker.getY() + sticker.getHeight() / 2f;
        int width = sticker.findViewById(R.id.main_layout).getWidth();
        touch(handle, MotionEvent.ACTION_DOWN, cx + 100, cy);
        touch(handle, MotionEvent.ACTION_MOVE, cx, cy + 200);
        assertEquals(90f, sticker.getRotation(), 0.01f);
        assertEquals((int) (width * Math.sqrt(2)),
                sticker.findViewById(R.id.main_layout).getLayoutParams().width);

        // Colour: the strip of eleven colours recolours the shape.
        sticker.findViewById(R.id.iv_change_sticker_color).performClick();
        idleFor(200);
        RecyclerView colours = latestPopup().getContentView().findViewById(R.id.rv_color_picker_menu);
        assertEquals(11, colours.getAdapter().getItemCount());
        // Colour 3 must give pure yellow where the shape is drawn, and clear pixels stay clear.
        colours.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Color.YELLOW, sticker.getSticker().getPixel(4, 4));
        assertFalse(opaque(sticker.getSticker(), 123, 123));

        // Opacity: cancel restores it, confirm bakes it into the sticker.
        sticker.findViewById(R.id.iv_change_opacity_sticker).performClick();
        View opacityBar = latestPopup().getContentView();
        // Confirming without moving the slider keeps alpha at 255.
        opacityBar.findViewById(R.id.iv_tuning_confirm).performClick();
        assertEquals(255, Color.alpha(sticker.getSticker().getPixel(4, 4)));
        sticker.findViewById(R.id.iv_change_opacity_sticker).performClick();
        SeekBar bar = opacityBar.findViewById(R.id.sb_tuning);
        // The slider's maximum is 255, so its progress is used directly as alpha. Moving it only
        // previews on the image view until cancel restores 255.
        assertEquals(255, bar.getMax());
        bar.setProgress(100);
        assertEquals(100, ((android.widget.ImageView) image).getImageAlpha());
        opacityBar.findViewById(R.id.iv_tuning_cancel).performClick();
        assertEquals(255, ((android.widget.ImageView) image).getImageAlpha());
        assertEquals(255, Color.alpha(sticker.getSticker().getPixel(4, 4)));
        sticker.findViewById(R.id.iv_change_opacity_sticker).performClick();
        bar.setProgress(100);
        opacityBar.findViewById(R.id.iv_tuning_confirm).performClick();
        // Confirming at 100 writes alpha into the bitmap's pixels, allowing 1 for rounding.
        assertEquals(100, Color.alpha(sticker.getSticker().getPixel(4, 4)), 1);
        sticker.findViewById(R.id.iv_change_opacity_sticker).performClick();
        opacityBar.findViewById(R.id.iv_tuning_cancel).performClick();
        // After the opacity is baked in, the view's own alpha returns to 255, so the reduced
        // opacity lives only in the bitmap.
        assertEquals(255, ((android.widget.ImageView) image).getImageAlpha());

        // Mirrors: the triangle's free corner moves across, then down.
        sticker.findViewById(R.id.iv_mirror_horizontal).performClick();
        assertTrue(opaque(sticker.getSticker(), 123, 4));
        assertFalse(opaque(sticker.getSticker(), 4, 123));
        sticker.findViewById(R.id.iv_mirror_vertical).performClick();
        assertTrue(opaque(sticker.getSticker(), 123, 123));
        assertFalse(opaque(sticker.getSticker(), 4, 4));

        // Delete ends the editing.
        Uri step = StepManager.getInstance().getCurrentImageUri();
        // Delete removes the StickerView and closes the popup without adding a step.
        sticker.findViewById(R.id.iv_delete_sticker).performClick();
        assertEquals(null, stickerView());
        assertFalse(latestPopup().isShowing());
        assertEquals(step, StepManager.getInstance().getCurrentImageUri());
    }

    @Test
    @Config(qualifiers = "w1400dp-h1800dp")
    public void stickerGrownPastTheLimitShrinksAgain() {
        openFigureSticker();
        StickerView sticker = stickerView();
        View layout = sticker.findViewById(R.id.main_layout);
        int width = layout.getWidth();
        View handle = sticker.findViewById(R.id.iv_rotate_sticker);
        float cx = sticker.getX() + sticker.getWidth() / 2f;
        float cy = sticker.getY() + sticker.getHeight() / 2f;
        // Both sides grow past 1000 dp, then the finger comes back in to four times the size.
        touch(handle, MotionEvent.ACTION_DOWN, cx + 10, cy);
        touch(handle, MotionEvent.ACTION_MOVE, cx + 1000, cy);
        idle();
        touch(handle, MotionEvent.ACTION_MOVE, cx + 160, cy);
        idle();
        // The finger goes from 10 to 160 pixels out, 16 times as far, and the width becomes 4
        // times. This fits the square-root scaling seen above, where twice the distance gave √2.
        assertEquals(width * 4, layout.getLayoutParams().width);
    }

    @Test
    public void confirmedStickerIsMergedIntoANewStep() {
        openFigureSticker();
        StickerView sticker = stickerView();
        View image = sticker.findViewById(R.id.iv_sticker);
        MovableView movable = movable();
        // The photo is fitted to the width of the view, centred in its height.
        float scale = 400f / movable.getWidth();
        // Dragging down by top moves the sticker's origin onto the photo's top edge, so view
        // coordinates times scale give bitmap coordinates below.
        float top = (movable.getHeight() - 200 / scale) / 2;
        touch(sticker, MotionEvent.ACTION_DOWN, image.getLeft() + 10, image.getTop() + 10);
        touch(sticker, MotionEvent.ACTION_MOVE, image.getLeft() + 10, image.getTop() + 10 + top);
        Uri step = StepManager.getInstance().getCurrentImageUri();

        tapInPopup(R.id.iv_tuning_confirm);
        Bitmap merged = shownImage();
        assertEquals(400, merged.getWidth());
        assertEquals(200, merged.getHeight());
        assertNotEquals(step, StepManager.getInstance().getCurrentImageUri());
        assertTrue(undoEnabled());

        // The square sticker is fitted to the height of its view, centred in its width.
        int stickerX = (int) ((image.getLeft() + (image.getWidth() - image.getHeight()) / 2 + 10)
                * scale);
        int stickerY = (int) ((image.getTop() + 10) * scale);
        // Ten view pixels inside the square's corner must show DIAMOND, while 5 pixels above the
        // image's bottom the photo's BODY colour shows through.
        assertEquals(DIAMOND, merged.getPixel(stickerX, stickerY));
        assertEquals(BODY, merged.getPixel(stickerX, (int) ((image.getBottom() - 5) * scale)));
        // The colour button above the sticker is not drawn.
        View colour = sticker.findViewById(R.id.iv_change_sticker_color);
        // The colour button lies in a nested group, so its x adds the parent's left. BODY at its
        // centre shows the merge draws no controls.
        int colourX = (int) ((((ViewGroup) colour.getParent()).getLeft() + colour.getLeft()
                + colour.getWidth() / 2) * scale);
        int colourY = (int) ((colour.getTop() + colour.getHeight() / 2) * scale);
        assertEquals(BODY, merged.getPixel(colourX, colourY));
    }

    @Test
    public void textStickerFromTheDialog() {
        RecyclerView menu = openMenu(R.id.btn_stickers);
        tapMenuItem(menu, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming an empty text closes the dialog, and no sticker or preview appears.
        dialog.findViewById(R.id.iv_confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, editor.findViewById(R.id.fl_preview_container).getVisibility());

        menu = openMenu(R.id.btn_stickers);
        tapMenuItem(menu, 1);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_text)).setText("Hi");
        dialog.findViewById(R.id.iv_confirm).performClick();
        idleFor(100);
        assertFalse(dialog.isShowing());

        // The letters are where the sticker's colour shows; around them it is clear.
        Bitmap text = stickerView().getSticker();
        int letters = 0;
        // Samples every other pixel. OR-ing both sides with 0xff000000 ignores alpha, so
        // semi-transparent edge pixels must still be white.
        for (int y = 0; y < text.getHeight(); y += 2) {
            for (int x = 0; x < text.getWidth(); x += 2) {
                if (opaque(text, x, y)) {
                    letters++;
                    assertEquals(Color.WHITE | 0xff000000, text.getPixel(x, y) | 0xff000000);
                }
            }
        }
        assertTrue(letters > 0);
        // The corner at (0, 0) stays clear around the letters.
        assertFalse(opaque(text, 0, 0));

        Uri step = StepManager.getInstance().getCurrentImageUri();
        // Confirm merges the text into a new step at the photo's original 400 pixel width.
        tapInPopup(R.id.iv_tuning_confirm);
        assertNotEquals(step, StepManager.getInstance().getCurrentImageUri());
        assertEquals(400, shownImage().getWidth());
    }
}
