package pro.mitaza.acam.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * Decodes the image at the uri and turns it upright by its EXIF orientation, read from the
     * file behind the uri. Gives null when the uri cannot be read or decoded.
     */
    @Nullable
    public static Bitmap getCorrectOrientedBitmap(Context context, Uri imageUri) {
        Bitmap bitmap;
        // The stream is closed whether or not decoding succeeds. A uri that cannot be opened gives
        // null.
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Orientation is read from a file path, so a uri with no path comes back as decoded,
        // without turning.
        String path = FileUtil.getPathToPicture(context, imageUri);
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int degrees;
        try {
            // A missing tag reads as normal. Flipped and transposed orientations also reach
            // default and are returned unturned.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A quarter turn swaps the sides, for example 1024x512 becomes 512x1024. The filter flag
        // smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Gives a new bitmap whose longer side is maxSize, with the image's aspect ratio; the given
     * bitmap is left as it is.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        // The image is scaled up as well as down. For example 10x30 with maxSize 1024 gives scale
        // 34.13 and 341x1024. Math.max keeps a very thin side from rounding to 0.
        float scale = (float) maxSize / Math.max(image.getWidth(), image.getHeight());
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(image, null, new Rect(0, 0, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Decodes a drawable resource, sampled down by a power of two while both sides stay at least
     * the requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth,
                                                         int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // For example 4000x3000 asked at 1000x1000: a sample of 2 gives 2000x1500, while 4 would
        // give 750 in height, so it stays 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
