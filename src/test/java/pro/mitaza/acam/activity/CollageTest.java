/*
 * Tests the collage screen end to end under Robolectric. Each collage is started from the editor's
 * collage menu, inherited from EditorTestBase. Its cells are filled with faked gallery and camera
 * results, and its images are moved, turned and swapped with synthetic touch and drag events. The
 * results are then checked in the editor's shown image and in StepManager's history.
 * RealMediaBitmap makes picked uris decode to the PNGs that writePng writes, so image sizes can be
 * asserted. controller holds the latest collage so a test can recreate it.
 */
package pro.mitaza.acam.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import pro.mitaza.acam.R;
import pro.mitaza.acam.TestSupport;
import pro.mitaza.acam.common.StepManager;
import pro.mitaza.acam.module.collage.CollageObserver;
import pro.mitaza.acam.view.ZoomImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.mitaza.acam.TestSupport.chooseInLatestDialog;
import static pro.mitaza.acam.TestSupport.idle;
import static pro.mitaza.acam.TestSupport.idleFor;
import static pro.mitaza.acam.TestSupport.touch;
import static pro.mitaza.acam.TestSupport.writePng;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RealMediaBitmap.class)
public class CollageTest extends EditorTestBase {

    /**
     * Set by start. recreate and saveInstanceState act on the collage this holds.
     */
    private ActivityController<CollageActivity> controller;

    /** Other tests leave their collage screen open, so their items would still be waiting. */
    @Before
    public void forgetCollagesLeftOpen() {
        CollageObserver.getInstance().deleteObservers();
    }

    private CollageActivity openCollage(int type) {
        // The collage menu offers seven layouts, numbered 0 to 6.
        RecyclerView menu = openMenu(R.id.btn_collage);
        assertEquals(7, menu.getAdapter().getItemCount());
        tapMenuItem(menu, type);
        // Robolectric records an activity start instead of launching it, so the recorded intent is
        // started here by hand.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(type, intent.getIntExtra("collage_type", -1));
        return start(intent);
    }

    private CollageActivity start(Intent intent) {
        controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        // Lets main-looper work posted with delays of up to 100 ms run before the cells are
        // checked.
        idleFor(100);
        return controller.get();
    }

    private ZoomImageView cell(CollageActivity collage, int number) {
        // Cells are found by their ids ziv_image1 to ziv_image6, so a number the layout lacks
        // gives null.
        int id = collage.getResources().getIdentifier("ziv_image" + number, "id",
                collage.getPackageName());
        return collage.findViewById(id);
    }

    private static Bitmap image(ZoomImageView cell) {
        // Null when a cell has no drawable, for example after its image was moved to another cell.
        return cell.getDrawable() == null ? null : ((BitmapDrawable) cell.getDrawable()).getBitmap();
    }

    private static void press(View view, long millis) {
        long now = SystemClock.uptimeMillis();
        // The looper clock runs between down and up, so timers such as a long press can fire while
        // the finger is held. A short 50 ms press ends before them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static void drag(View view, int action) {
        // DragEvent has no public constructor, so one is built by reflection with only its action
        // set.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        view.dispatchDragEvent(event);
    }

    @Test
    public void eachLayoutOpensWithItsCells() {
        RecyclerView menu = openMenu(R.id.btn_collage);
        assertEquals(editor.getString(R.string.collage_square),
                ((TextView) menuItem(menu, 0).findViewById(R.id.tv_thumbnail_title)).getText());
        // The number of cells for each type, 0 to 6. The loop expects cells 1 to 6 to exist only
        // up to that count.
        int[] cells = {4, 4, 4, 4, 5, 5, 6};
        for (int type = 0; type < cells.length; type++) {
            CollageActivity collage = start(new Intent(editor, CollageActivity.class)
                    .putExtra("collage_type", type));
            for (int number = 1; number <= 6; number++) {
                assertEquals("type " + type + " cell " + number, number <= cells[type],
                        cell(collage, number) != null);
            }
            Bitmap first = image(cell(collage, 1));
            // Cell 1 holds the editor's image at 1024x512, with its longer side at 1024.
            assertEquals(1024, first.getWidth());
            assertEquals(512, first.getHeight());
            View split = collage.findViewById(R.id.split_view);
            assertTrue(split.getWidth() > 0);
            // Whatever its layout, the collage frame is laid out square.
            assertEquals(split.getWidth(), split.getHeight());
        }
    }

    @Test
    public void cellsTakeImagesFromTheGalleryAndTheCamera() throws Exception {
        CollageActivity collage = openCollage(0);
        press(cell(collage, 2), 50);
        // Item 1 of the source dialog picks from the gallery, and item 0 uses the camera.
        chooseInLatestDialog(1);
        ShadowActivity.IntentForResult pick = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(collage).receiveResult(pick.intent, CollageActivity.RESULT_OK,
                new Intent().setData(writePng("tall.png", 10, 30)));
        // The 10x30 PNG is scaled so its longer side is 1024. Its width becomes 10 * 1024 / 30 =
        // 341.3, which rounds to 341.
        assertEquals(341, image(cell(collage, 2)).getWidth());
        assertEquals(1024, image(cell(collage, 2)).getHeight());

        press(cell(collage, 3), 50);
        chooseInLatestDialog(0);
        // The camera first asks for permission with request code 3. Robolectric shows no
        // permission dialog, so the test grants it and delivers the answer itself.
        assertEquals(3, shadowOf(collage).getLastRequestedPermission().requestCode);
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        collage.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the EXTRA_OUTPUT uri, so the test copies the 30x10 PNG's bytes
        // there as a camera would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Uri shot = writePng("shot.png", 30, 10);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(java.nio.file.Files.readAllBytes(new File(shot.getPath()).toPath()));
        }
        // The screen may be recreated while the camera is open.
        collage = controller.recreate().get();
        // The result arrives under request code 1 with no data intent, so the recreated screen
        // must still know the output path. The 30x10 image then scales to 1024x341.
        shadowOf(collage).callOnActivityResult(1, CollageActivity.RESULT_OK, null);
        assertEquals(1024, image(cell(collage, 3)).getWidth());
        assertEquals(341, image(cell(collage, 3)).getHeight());
    }

    @Test
    public void longPressAndDropSwapsTheImages() {
        CollageActivity collage = openCollage(1);
        ZoomImageView first = cell(collage, 1);
        ZoomImageView second = cell(collage, 2);
        Bitmap photoCell = image(first);
        // A 700 ms press is long enough for the long press that starts dragging cell 1's image.
        press(first, 700);

        drag(second, DragEvent.ACTION_DRAG_ENTERED);
        // Entering a cell during a drag gives it the selected background, and the drag's end
        // clears it to transparent.
        assertEquals(ContextCompat.getColor(collage, R.color.color_background_collage_selected),
                ((ColorDrawable) second.getBackground()).getColor());
        drag(second, DragEvent.ACTION_DROP);
        drag(second, DragEvent.ACTION_DRAG_ENDED);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) second.getBackground()).getColor());
        // Cell 2 started empty, so dropping there moves the same bitmap object over and leaves
        // cell 1 without an image.
        assertSame(photoCell, image(second));
        assertNull(image(first));
    }

    @Test
    public void cellImageIsDraggedAndTurnedWithoutAClick() {
        CollageActivity collage = openCollage(0);
        ZoomImageView first = cell(collage, 1);
        // A touch that a parent takes over is no tap.
        touch(first, MotionEvent.ACTION_DOWN, 100, 100);
        idleFor(50);
        touch(first, MotionEvent.ACTION_CANCEL, 100, 100);
        idle();
        // No dialog means the cancelled touch did not open the source chooser.
        assertNull(ShadowDialog.getLatestDialog());

        // After the first 15 px a drag follows the finger.
        float startX = first.getTranslate(new PointF()).x;
        touch(first, MotionEvent.ACTION_DOWN, 100, 100);
        touch(first, MotionEvent.ACTION_MOVE, 120, 100);
        touch(first, MotionEvent.ACTION_MOVE, 70, 100);
        // The move to 120 is 20 px, past the 15 px threshold. The translation then matches the
        // finger's total offset from the down point: 70 - 100 = -30.
        assertEquals(startX - 30, first.getTranslate(new PointF()).x, 0.01f);
        touch(first, MotionEvent.ACTION_UP, 70, 100);
        idle();

        // Two fingers held still turn the image as the second one goes round the first.
        touch(first, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index, here 1, is shifted into the action, so the second finger is the one
        // going down.
        touch(first, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 150, 100);
        // Both fingers are held still for a second. The final check shows that no long press or
        // tap came of it.
        idleFor(1000);
        // The second finger goes from (150,100) to (100,150) round the first at (100,100). The
        // angle goes from 0° to 90°, so the rotation is 90.
        touch(first, MotionEvent.ACTION_MOVE, 100, 100, 100, 150);
        assertEquals(90f, first.getRotation(), 0.01f);
        touch(first, MotionEvent.ACTION_UP, 100, 100);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void recreatedScreenKeepsTheImagesOnceACellWasPressed() throws Exception {
        CollageActivity collage = openCollage(6);
        collage = controller.recreate().get();
        idle();
        // Recreating before any cell was pressed still brings back cell 1's 1024-wide image.
        assertEquals(1024, image(cell(collage, 1)).getWidth());

        press(cell(collage, 6), 50);
        chooseInLatestDialog(1);
        Intent pick = shadowOf(collage).getNextStartedActivity();
        shadowOf(collage).receiveResult(pick, CollageActivity.RESULT_OK,
                new Intent().setData(writePng("tall.png", 10, 30)));

        // Six cells of up to 1024x1024 must still fit the saved state's transaction.
        for (int number = 2; number <= 5; number++) {
            // One 1024x1024 ARGB_8888 bitmap takes 4 * 1024 * 1024 = 4,194,304 bytes. The parcel
            // check below therefore passes only if the saved state does not hold these bitmaps
            // themselves.
            cell(collage, number).setImageBitmap(Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888));
        }
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() < 500 * 1024);
        parcel.recycle();

        collage = controller.recreate().get();
        idle();
        assertEquals(1024, image(cell(collage, 1)).getWidth());
        assertEquals(1024, image(cell(collage, 5)).getWidth());
        // Cell 6 comes back with the picked 10x30 image, still scaled to 341x1024.
        assertEquals(341, image(cell(collage, 6)).getWidth());
    }

    @Test
    public void confirmedCollageIsTheEditorsNewStep() {
        CollageActivity collage = openCollage(2);
        // The current step before confirming, used to check that confirming adds a new one.
        Uri step = StepManager.getInstance().getCurrentImageUri();
        View split = collage.findViewById(R.id.split_view);
        collage.findViewById(R.id.iv_confirm).performClick();
        idle();
        assertTrue(collage.isFinishing());
        assertEquals(View.INVISIBLE,
                split.findViewWithTag("collage_temp_view").getVisibility());
        // The new step has the size of the collage frame as laid out on screen.
        assertEquals(split.getWidth(), shownImage().getWidth());
        assertEquals(split.getHeight(), shownImage().getHeight());
        assertNotEquals(step, StepManager.getInstance().getCurrentImageUri());
        assertTrue(undoEnabled());
        // Confirming also hides the editor's thumbnail menu and enables undo, because a step was
        // added.
        assertEquals(View.GONE, editor.findViewById(R.id.rv_thumbnail_menu).getVisibility());
    }

    @Test
    public void cancelledCollageLeavesTheEditorAsItWas() {
        Bitmap before = shownImage();
        CollageActivity collage = openCollage(3);
        collage.findViewById(R.id.iv_cancel).performClick();
        idle();
        assertTrue(collage.isFinishing());
        // Cancelling leaves the very same bitmap object on screen and leaves the step unchanged.
        assertSame(before, shownImage());
        assertEquals(photo, StepManager.getInstance().getCurrentImageUri());

        collage = openCollage(3);
        // Pressing back, down and then up, finishes the collage just as the cancel button does.
        collage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        collage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(collage.isFinishing());
        assertSame(before, shownImage());

        openCollage(3).findViewById(R.id.iv_confirm).performClick();
        idle();
        editor.findViewById(R.id.btn_undo).performClick();
        idle();
        // Undo after a confirmed collage goes back to the opened photo. Undo is then disabled,
        // since the photo is the first step.
        assertEquals(photo, StepManager.getInstance().getCurrentImageUri());
        // Only the width is compared, because undo decodes the photo again into a new bitmap.
        assertEquals(before.getWidth(), shownImage().getWidth());
        assertFalse(undoEnabled());
    }
}
