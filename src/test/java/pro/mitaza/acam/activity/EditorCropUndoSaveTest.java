/*
 * Tests the editor's in-place crop bar, undo and redo, and saving, all on the photo the shared
 * base opens. The crop controls sit in a popup bar and act on a CropImageView shown over the
 * image. Done records a new step in StepManager, and undo and redo move through those steps.
 * Saving first asks for the storage permission with request code 4 and writes only after the grant
 * is passed back. The shadow media scanner records each written path, so the test can find the
 * file.
 */
package pro.mitaza.acam.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import pro.mitaza.acam.R;
import pro.mitaza.acam.TestSupport;
import pro.mitaza.acam.common.StepManager;
import pro.mitaza.acam.util.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.mitaza.acam.TestSupport.chooseInLatestDialog;
import static pro.mitaza.acam.TestSupport.idle;
import static pro.mitaza.acam.TestSupport.writePng;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.CompletingMediaScanner.class)
public class EditorCropUndoSaveTest extends EditorTestBase {

    /**
     * The bar is the content of the most recent popup, so it is read only after the crop button
     * has been clicked and the looper has idled.
     */
    private View cropBar() {
        editor.findViewById(R.id.btn_crop).performClick();
        idle();
        return latestPopup().getContentView();
    }

    /**
     * The same dialog indices as on the crop screen.
     */
    private void chooseMode(View bar, int which) {
        bar.findViewById(R.id.iv_crop_mode).performClick();
        chooseInLatestDialog(which);
    }

    @Test
    public void cropDoneShowsTheCropAsANewStep() {
        View bar = cropBar();
        CropImageView civ = editor.findViewById(R.id.civ_image);
        assertEquals(View.VISIBLE, civ.getVisibility());
        ImageView discard = bar.findViewById(R.id.iv_crop_discard);
        // Rotate and then discard: discard brings back width 40 and disables itself, and picking a
        // ratio mode enables it again.
        bar.findViewById(R.id.iv_crop_rotate).performClick();
        assertTrue(discard.isEnabled());
        assertEquals(20, civ.getCroppedImage().getWidth());
        discard.performClick();
        assertFalse(discard.isEnabled());
        assertEquals(40, civ.getCroppedImage().getWidth());
        // Mode 3 on the unrotated 40 by 20 image, which after done is shown at 35 by 20.
        chooseMode(bar, 3);
        assertTrue(discard.isEnabled());

        // Step uri taken before done, to prove that done creates a new one.
        Uri step = StepManager.getInstance().getCurrentImageUri();
        bar.findViewById(R.id.tv_crop_done).performClick();
        idle();
        assertEquals(35, shownImage().getWidth());
        assertEquals(20, shownImage().getHeight());
        assertNotEquals(step, StepManager.getInstance().getCurrentImageUri());
        assertTrue(undoEnabled());
        // After done, the crop view is hidden and the bar's popup is closed.
        assertEquals(View.GONE, civ.getVisibility());
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void cropCancelKeepsTheImage() {
        // Cancel has to keep the same Bitmap instance on screen and record no undo step, even
        // after a rotation.
        Bitmap before = shownImage();
        View bar = cropBar();
        bar.findViewById(R.id.iv_crop_rotate).performClick();
        bar.findViewById(R.id.tv_crop_cancel).performClick();
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.civ_image).getVisibility());
        assertSame(before, shownImage());
        assertFalse(undoEnabled());
    }

    @Test
    public void cropTooSmallForABitmapToasts() throws Exception {
        // On a 1 by 1 image, mode 3 gives a crop too small for a bitmap, so done shows the toast
        // and leaves the bar open.
        open(writePng("dot.png", 1, 1));
        View bar = cropBar();
        chooseMode(bar, 3);
        bar.findViewById(R.id.tv_crop_done).performClick();
        assertEquals(editor.getString(R.string.picture_width_too_small),
                ShadowToast.getTextOfLatestToast());
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void undoAndRedoWalkTheSteps() {
        // Undo starts disabled, because the opened photo is the only step.
        assertFalse(undoEnabled());
        View bar = cropBar();
        // The square crop is 20 wide. Undo goes back to the 40 wide photo, disables undo and
        // enables redo. Redo then brings the cropped uri back.
        chooseMode(bar, 2);
        bar.findViewById(R.id.tv_crop_done).performClick();
        idle();
        Uri cropped = StepManager.getInstance().getCurrentImageUri();

        editor.findViewById(R.id.btn_undo).performClick();
        idle();
        assertEquals(photo, StepManager.getInstance().getCurrentImageUri());
        assertEquals(40, shownImage().getWidth());
        assertFalse(undoEnabled());
        assertTrue(editor.findViewById(R.id.btn_redo).isEnabled());

        editor.findViewById(R.id.btn_redo).performClick();
        idle();
        assertEquals(cropped, StepManager.getInstance().getCurrentImageUri());
        assertEquals(20, shownImage().getWidth());
        assertTrue(undoEnabled());
        assertFalse(editor.findViewById(R.id.btn_redo).isEnabled());
    }

    @Test
    public void saveAsksForStorageThenWritesThePicture() {
        // The counter is read first, so the checks are relative to whatever count already exists.
        long saves = Storage.getInstance().getSavesCounter();
        editor.findViewById(R.id.btn_save).performClick();
        // The first click only requests the permission with code 4, and nothing has been scanned
        // yet.
        assertEquals(4, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertTrue(TestSupport.CompletingMediaScanner.SCANNED.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant goes through the same request code 4 that the click used.
        editor.onRequestPermissionsResult(4,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        List<String> scanned = TestSupport.CompletingMediaScanner.SCANNED;
        assertEquals(1, scanned.size());
        // The picture goes into an "acam" folder under the public Pictures directory and matches
        // the shown image pixel for pixel.
        File picture = new File(scanned.get(0));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "acam"), picture.getParentFile());
        assertTrue(BitmapFactory.decodeFile(picture.getPath()).sameAs(shownImage()));
        assertEquals(saves + 1, Storage.getInstance().getSavesCounter());

        // With the permission already granted, a second click saves straight away, adding a second
        // path and a second count.
        editor.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(2, scanned.size());
        assertEquals(saves + 2, Storage.getInstance().getSavesCounter());
    }
}
