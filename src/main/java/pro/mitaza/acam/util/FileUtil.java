/*
 * Builds timestamped PNG file locations in the public Pictures folder and in the external cache,
 * and turns image Uris into file paths: content Uris through a query of the _data column, file
 * Uris directly.
 */
package pro.mitaza.acam.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;

public class FileUtil {
    @Nullable
    public static File getTimestampedFile() {
        String savePath = Environment.DIRECTORY_PICTURES + File.separator + Constants.PICTURES_SUBFOLDER_NAME;
        File fileWithPath = new File(savePath);
        fileWithPath.mkdirs();
        // The result is the public Pictures/acam folder plus the current millisecond count and
        // .png, so two calls within the same millisecond return the same name.
        return new File(Environment.getExternalStoragePublicDirectory(savePath) + File.separator + System.currentTimeMillis() + ".png");
    }

    /**
     * Requires an available external cache directory; saveToCache in ImageSaver checks it for null
     * before calling.
     */
    public static File getTimestampedCacheFile(Context context) {
        return new File(context.getExternalCacheDir().getPath() + File.separator
                + System.currentTimeMillis() + ".png");
    }

    @Nullable
    public static Uri getTempCacheUri(Context context) {
        Uri result = null;
        // Any exception, including one caused by a missing external cache directory, is printed
        // and turns into a null result.
        try {
            result = Uri.fromFile(getTimestampedCacheFile(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static void deleteCacheDirectory(Context context) {
        File directory = context.getCacheDir();
        try {
            if (directory.exists()) {
                directory.delete();
                MediaScannerConnection.scanFile(context, new String[]{directory.toString()}, null,
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static String getPathToPicture(Context context, Uri imageUri) {
        // The scheme comparison ignores case; any scheme other than content or file, such as http,
        // yields null.
        if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            return getDataColumn(context, imageUri);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        } else {
            return null;
        }
    }

    private static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // Returns null when the provider gives no cursor or no rows; a cursor without the
            // _data column makes getColumnIndexOrThrow throw IllegalArgumentException, and the
            // finally block still closes the cursor.
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

}
