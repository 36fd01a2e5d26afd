/*
 * Checks the editor's filter and tuning menus: how long the lists are, the previews placed in the
 * preview container, and how confirm and cancel in the popup change the shown image and the
 * StepManager step. A filter preview is either adopted as the shown bitmap and a new step on
 * confirm, or removed on cancel. A tuning item opens a slider whose position sets the filter
 * value. Some checks read private adapter and filter fields through reflection, so they depend on
 * those field names.
 */
package pro.mitaza.acam.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import pro.mitaza.acam.R;
import pro.mitaza.acam.TestSupport;
import pro.mitaza.acam.common.StepManager;
import pro.mitaza.acam.common.TransformedImageItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pro.mitaza.acam.TestSupport.CORNER;
import static pro.mitaza.acam.TestSupport.idleFor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RealMediaBitmap.class)
public class EditorFiltersAndTuningTest extends EditorTestBase {

    private FrameLayout previewContainer() {
        return editor.findViewById(R.id.fl_preview_container);
    }

    /**
     * The popup's title text, which identifies the action or setting that is open.
     */
    private String popupTitle() {
        return ((TextView) latestPopup().getContentView().findViewById(R.id.tv_primary_title))
                .getText().toString();
    }

    private SeekBar popupBar() {
        return latestPopup().getContentView().findViewById(R.id.sb_tuning);
    }

    @Test
    public void filterPreviewConfirmAndCancel() {
        RecyclerView menu = openMenu(R.id.btn_filters);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The filter menu has 8 entries.
        assertEquals(8, menu.getAdapter().getItemCount());
        // A shorter list that comes in while this one scrolls takes over with the refresh.
        editor.findViewById(R.id.btn_stickers).performClick();
        // The scroll keeps the filter list busy when the sticker list arrives, and idleFor(200)
        // lets the 2-item list take its place.
        menu.scrollBy(300, 0);
        idleFor(200);
        assertEquals(2, menu.getAdapter().getItemCount());
        menu = openMenu(R.id.btn_filters);
        // Reopening filters gives back the full list, with entry 2 titled as the Christmas filter.
        assertEquals(editor.getString(R.string.filter_name_christmas),
                ((TextView) menuItem(menu, 2).findViewById(R.id.tv_thumbnail_title)).getText());

        Bitmap before = shownImage();
        Uri step = StepManager.getInstance().getCurrentImageUri();
        // Tapping a filter shows a preview: the container becomes visible, the popup asks to apply
        // the filter, and filters have no slider.
        tapMenuItem(menu, 3);
        assertEquals(View.VISIBLE, previewContainer().getVisibility());
        assertEquals(editor.getString(R.string.apply_filter_changes), popupTitle());
        assertEquals(View.GONE, popupBar().getVisibility());
        // Cancel removes the preview view and hides the container, leaving the image instance and
        // the step uri unchanged.
        tapInPopup(R.id.iv_tuning_cancel);
        assertEquals(View.GONE, previewContainer().getVisibility());
        assertEquals(0, previewContainer().getChildCount());
        assertSame(before, shownImage());
        assertEquals(step, StepManager.getInstance().getCurrentImageUri());
        assertFalse(undoEnabled());

        menu = openMenu(R.id.btn_filters);
        // The preview from entry 1 has the same pixels as the original, yet confirming it still
        // creates a new step and shows that very preview bitmap.
        tapMenuItem(menu, 1);
        Bitmap preview = ((BitmapDrawable) ((ImageView) previewContainer()
                .getChildAt(0)).getDrawable()).getBitmap();
        tapInPopup(R.id.iv_tuning_confirm);
        assertSame(preview, shownImage());
        assertTrue(preview.sameAs(before));
        assertNotEquals(step, StepManager.getInstance().getCurrentImageUri());
        assertTrue(undoEnabled());
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void tuningSliderSetsTheFilterAndConfirmMakesAStep() {
        RecyclerView menu = openMenu(R.id.btn_tuning);
        // The tuning menu has 11 entries.
        assertEquals(11, menu.getAdapter().getItemCount());

        tapMenuItem(menu, 0);
        assertEquals(editor.getString(R.string.brightness), popupTitle());
        // The brightness slider starts in the middle, at 50.
        assertEquals(50, popupBar().getProgress());
        TransformedImageItem brightness = itemAt(menu, 0);
        // Moving to 80 must set the item's brightness to 0.6. The value is read through reflection
        // from mBrightnessFilter and mBrightness, so renaming either field breaks this check.
        popupBar().setProgress(80);
        Object filter = ReflectionHelpers.getField(brightness, "mBrightnessFilter");
        assertEquals(0.6f, (float) ReflectionHelpers.getField(filter, "mBrightness"), 1e-6f);

        Uri step = StepManager.getInstance().getCurrentImageUri();
        tapInPopup(R.id.iv_tuning_confirm);
        assertNotEquals(step, StepManager.getInstance().getCurrentImageUri());
        assertTrue(undoEnabled());
        // The result is computed from the photo itself.
        assertEquals(40, shownImage().getWidth());
        assertEquals(CORNER, shownImage().getPixel(39, 0));
        idleFor(200);
        // After the refresh the tuning list is rebuilt with new item objects, still 11 of them.
        assertNotSame(brightness, itemAt(menu, 0));
        assertEquals(11, menu.getAdapter().getItemCount());
    }

    @Test
    public void tuningStartsAtZeroOrMiddleAndNeedsAMoveToMakeAStep() {
        RecyclerView menu = openMenu(R.id.btn_tuning);
        // Hue starts at 0, not in the middle, and confirming without moving the slider leaves the
        // step uri as it was.
        tapMenuItem(menu, 6);
        assertEquals(editor.getString(R.string.hue), popupTitle());
        assertEquals(0, popupBar().getProgress());
        Uri step = StepManager.getInstance().getCurrentImageUri();
        tapInPopup(R.id.iv_tuning_confirm);
        assertEquals(step, StepManager.getInstance().getCurrentImageUri());

        // Lets the menu refresh before the next tap.
        idleFor(200);
        tapMenuItem(menu, 1);
        assertEquals(editor.getString(R.string.gamma), popupTitle());
        assertEquals(50, popupBar().getProgress());
        // Gamma starts at 50. Moving it to 75 and then cancelling keeps the image instance and the
        // step, and leaves the container empty.
        popupBar().setProgress(75);
        Bitmap before = shownImage();
        tapInPopup(R.id.iv_tuning_cancel);
        assertSame(before, shownImage());
        assertEquals(step, StepManager.getInstance().getCurrentImageUri());
        assertEquals(0, previewContainer().getChildCount());
    }

    /**
     * Returns the live item from the adapter's private "mThumbnailMenuData" list, so tests can
     * compare item identity across refreshes.
     */
    private TransformedImageItem itemAt(RecyclerView menu, int position) {
        List<TransformedImageItem> data =
                ReflectionHelpers.getField(menu.getAdapter(), "mThumbnailMenuData");
        return data.get(position);
    }
}
