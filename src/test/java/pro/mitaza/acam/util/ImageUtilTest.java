/*
 * Checks image helpers on small generated images. getCorrectOrientedBitmap must turn a JPEG
 * upright by its EXIF orientation, tracked by a green mark near the top right of the 40x20 test
 * PNG. getResizedBitmap must scale so the longer side meets the target.
 * decodeSampledBitmapFromResource is checked on one drawable at two requested sizes.
 */
package pro.mitaza.acam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import pro.mitaza.acam.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pro.mitaza.acam.TestSupport.writePng;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Uri jpegWithOrientation(int orientation) throws Exception {
        Bitmap png = BitmapFactory.decodeFile(writePng("photo.png", 40, 20).getPath());
        File file = new File(context.getFilesDir(), "photo" + orientation + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is written into the saved file after encoding, so the pixels stay
        // unrotated and each orientation gets its own file.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    /**
     * Loose thresholds, since JPEG at quality 100 is still lossy and shifts colour values
     * slightly.
     */
    private static boolean green(int pixel) {
        return Color.green(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void turnsThePhotoUprightByItsExifOrientation() throws Exception {
        Bitmap normal = ImageUtil.getCorrectOrientedBitmap(context,
                jpegWithOrientation(ExifInterface.ORIENTATION_NORMAL));
        assertEquals(40, normal.getWidth());
        assertTrue(green(normal.getPixel(37, 2)));

        // Turning clockwise maps (x, y) to (height-1-y, x), so the mark at (37, 2) moves to (19-2,
        // 37) = (17, 37). 270 gives (y, width-1-x) = (2, 2), and 180 gives (39-37, 19-2) = (2,
        // 17).
        Bitmap turned = ImageUtil.getCorrectOrientedBitmap(context,
                jpegWithOrientation(ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertTrue(green(turned.getPixel(17, 37)));

        Bitmap back = ImageUtil.getCorrectOrientedBitmap(context,
                jpegWithOrientation(ExifInterface.ORIENTATION_ROTATE_270));
        assertTrue(green(back.getPixel(2, 2)));

        Bitmap upsideDown = ImageUtil.getCorrectOrientedBitmap(context,
                jpegWithOrientation(ExifInterface.ORIENTATION_ROTATE_180));
        assertEquals(40, upsideDown.getWidth());
        assertTrue(green(upsideDown.getPixel(2, 17)));
    }

    @Test
    public void resizesToTheLongerSideAndSamplesResources() throws Exception {
        Bitmap wide = BitmapFactory.decodeFile(writePng("wide.png", 40, 20).getPath());
        // For 40x20 to 10, the longer side 40 becomes 10, a factor of 1/4, so height is 5. For
        // 10x30 to 60 the image doubles to 20x60, and the source keeps its width of 40.
        Bitmap small = ImageUtil.getResizedBitmap(wide, 10);
        assertEquals(10, small.getWidth());
        assertEquals(5, small.getHeight());
        Bitmap tall = BitmapFactory.decodeFile(writePng("tall.png", 10, 30).getPath());
        Bitmap big = ImageUtil.getResizedBitmap(tall, 60);
        assertEquals(20, big.getWidth());
        assertEquals(60, big.getHeight());
        assertEquals(40, wide.getWidth());

        assertEquals(64, ImageUtil.decodeSampledBitmapFromResource(context.getResources(),
                R.drawable.mask_diamond, 64, 64).getWidth());
        assertEquals(128, ImageUtil.decodeSampledBitmapFromResource(context.getResources(),
                R.drawable.mask_diamond, 100, 50).getWidth());
    }
}
