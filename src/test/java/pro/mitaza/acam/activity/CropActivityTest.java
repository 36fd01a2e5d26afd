/*
 * Tests the crop screen under Robolectric, using a 40 by 20 PNG written again before each test,
 * and checks rotation, the aspect-ratio modes, discard, cancel and the confirmed result. Each test
 * starts the activity with the photo's uri in the intent and lets the main looper idle. It then
 * clicks the screen's buttons and reads the crop back from the CropImageView. The last test
 * follows the whole path: the main screen picks the photo from the gallery and starts the crop,
 * the crop saves its result to the external cache and the step manager, and the main screen passes
 * that uri on to the editor.
 */
package pro.mitaza.acam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.StepManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.mitaza.acam.TestSupport.CORNER;
import static pro.mitaza.acam.TestSupport.chooseInLatestDialog;
import static pro.mitaza.acam.TestSupport.idle;
import static pro.mitaza.acam.TestSupport.runAsyncTasksInPlace;
import static pro.mitaza.acam.TestSupport.writePng;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /**
     * Uri of the PNG written in setUp, so every test starts from a fresh 40 by 20 image.
     */
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        // Called before any activity is built, so it also covers the work the crop screen starts
        // as it opens.
        runAsyncTasksInPlace();
        photo = writePng("photo.png", 40, 20);
    }

    private CropActivity openCrop(Intent intent) {
        // setup() creates, starts and resumes the activity, and idle() then runs whatever those
        // callbacks posted before the test reads any view.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        idle();
        return crop;
    }

    /**
     * which is the option's index in the dialog that the mode button opens; the mode loop below
     * uses indices 0 to 5.
     */
    private void chooseMode(CropActivity crop, int which) {
        crop.findViewById(R.id.iv_crop_mode).performClick();
        chooseInLatestDialog(which);
    }

    @Test
    public void rotateRatioModesAndDiscard() {
        CropActivity crop = openCrop(new Intent().putExtra("uri", photo));
        CropImageView civ = crop.findViewById(R.id.civ_image);
        ImageView discard = crop.findViewById(R.id.iv_crop_discard);
        // Discard starts disabled because nothing has been changed yet.
        assertFalse(discard.isEnabled());

        // Rotating swaps the sides, so 40 by 20 becomes 20 by 40, and it counts as a change that
        // enables discard.
        crop.findViewById(R.id.iv_crop_rotate).performClick();
        assertTrue(discard.isEnabled());
        Bitmap rotated = civ.getCroppedImage();
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // A quarter turn counter-clockwise brings the top-right corner to the top left.
        assertEquals(CORNER, rotated.getPixel(1, 1));

        // Expected size for each mode after the rotation: the width stays 20 and only the height
        // follows the ratio, so mode 2 gives a 20 by 20 square and mode 5 the whole 20 by 40
        // image.
        int[][] sizes = {{20, 15}, {20, 26}, {20, 20}, {20, 11}, {20, 35}, {20, 40}};
        for (int mode = 0; mode < sizes.length; mode++) {
            chooseMode(crop, mode);
            Bitmap cropped = civ.getCroppedImage();
            assertEquals("mode " + mode, sizes[mode][0], cropped.getWidth());
            assertEquals("mode " + mode, sizes[mode][1], cropped.getHeight());
        }

        // A mode is chosen just before discard, so discard has to undo both the ratio and the
        // rotation to bring back the 40 by 20 source.
        chooseMode(crop, 2);
        discard.performClick();
        idle();
        assertFalse(discard.isEnabled());
        Bitmap original = civ.getCroppedImage();
        assertEquals(40, original.getWidth());
        assertEquals(20, original.getHeight());
    }

    @Test
    public void cancelGivesNoResult() {
        CropActivity crop = openCrop(new Intent().putExtra("uri", photo));
        // Cancel finishes the screen with RESULT_CANCELED and sets no result data.
        crop.findViewById(R.id.iv_cancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void confirmedCropOpensInTheEditor() {
        // The crop intent is taken from the main screen after the gallery pick returns the photo,
        // so the crop screen gets the same extras as in a real run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_use_gallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent cropIntent = shadowOf(main).getNextStartedActivity();

        CropActivity crop = openCrop(cropIntent);
        // Mode 2 is the square; on the unrotated 40 by 20 photo it yields 20 by 20.
        chooseMode(crop, 2);
        crop.findViewById(R.id.iv_confirm).performClick();
        idle();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Uri cropped = result.getParcelableExtra("cropped_uri");
        File file = new File(cropped.getPath());
        // The cropped file sits directly in the app's external cache directory and also becomes
        // the step manager's current image.
        assertEquals(RuntimeEnvironment.getApplication().getExternalCacheDir(), file.getParentFile());
        assertEquals(cropped, StepManager.getInstance().getCurrentImageUri());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(20, saved.getWidth());
        assertEquals(20, saved.getHeight());
        // Checks a pixel as well as the size, so the test proves the image content survived the
        // save.
        assertEquals(CORNER, saved.getPixel(19, 0));

        // Returning the crop's result to the main screen makes it start RedactorActivity with the
        // cropped uri under "extra_image_uri".
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, result);
        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(RedactorActivity.class.getName(), editorIntent.getComponent().getClassName());
        assertEquals(cropped, editorIntent.getParcelableExtra("extra_image_uri"));

        RedactorActivity editor = Robolectric.buildActivity(RedactorActivity.class, editorIntent)
                .setup().get();
        ImageView image = editor.findViewById(R.id.iv_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // sameAs compares size and every pixel, so the editor must show exactly what was saved.
        assertTrue(saved.sameAs(shown));
    }
}
