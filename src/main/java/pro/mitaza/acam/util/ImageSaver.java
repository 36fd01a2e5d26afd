/*
 * Writes a Bitmap to a timestamped PNG in a background AsyncTask and reports the file's Uri.
 * saveToPictures targets the public Pictures folder and waits for a media scan before reporting,
 * while saveToCache reports as soon as the write finishes. In both cases the Uri is first applied
 * to the StepManager singleton and then handed to the optional listener.
 */
package pro.mitaza.acam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pro.mitaza.acam.common.StepManager;

public class ImageSaver {

    public static void saveToPictures(Context context, Bitmap image, OnPictureSavedListener listener) {
        new SaveTask(context, FileUtil.getTimestampedFile(), image, listener, false).execute();
    }

    /**
     * Writes a PNG to the external cache without a media scan, or to the app's own cache while
     * shared storage is unavailable.
     */
    public static void saveToCache(Context context, Bitmap image, OnPictureSavedListener listener) {
        File file = context.getExternalCacheDir() != null ? FileUtil.getTimestampedCacheFile(context)
                : new File(context.getCacheDir(), System.currentTimeMillis() + ".png");
        new SaveTask(context, file, image, listener, true).execute();
    }

    private static class SaveTask extends AsyncTask<Void, Void, Void> {
        private final Context mContext;
        private final Bitmap mBitmap;
        private final File mFile;
        /**
         * Created in the constructor, so it binds to the Looper of the thread that builds the
         * task; constructing a SaveTask on a thread without a Looper throws.
         */
        private final Handler mHandler;
        private final boolean mIsCache;

        private final OnPictureSavedListener mListener;

        SaveTask(Context context, File file, Bitmap image, OnPictureSavedListener listener, boolean isCache) {
            mContext = context;
            mBitmap = image;
            mFile = file;
            mListener = listener;
            mHandler = new Handler();
            mIsCache = isCache;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveImage(mFile, mBitmap);
            return null;
        }

        private void saveImage(File pictureFile, Bitmap image) {
            FileOutputStream pictureFileOutputStream = null;
            try {
                pictureFile.getParentFile().mkdirs();
                pictureFileOutputStream = new FileOutputStream(pictureFile);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                image.compress(Bitmap.CompressFormat.PNG, 100, pictureFileOutputStream);

                if (mIsCache) {
                    // Cache saves call returnResult directly inside doInBackground, so StepManager
                    // and the listener run on the background thread here, unlike on the scanned
                    // path.
                    returnResult(pictureFile);
                } else {
                    // Report the result on the handler's thread once the media scanner has indexed the file
                    MediaScannerConnection.scanFile(mContext, new String[]{pictureFile.toString()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(final String path, Uri uri) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Rebuilds the file from the path the scanner reports
                                            // rather than from pictureFile.
                                            returnResult(new File(path));
                                        }
                                    });
                                }
                            });
                }
            } catch (Exception ex) {
                // On any failure the exception is only printed, so neither StepManager nor the
                // listener is told about it.
                ex.printStackTrace();
            } finally {
                if (pictureFileOutputStream != null) {
                    try {
                        pictureFileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Updates StepManager before notifying the listener, which may be null.
         */
        private void returnResult(File file) {
            Uri uriResult = Uri.fromFile(file);
            StepManager.getInstance().apply(uriResult);
            if (mListener != null) {
                mListener.onPictureSaved(uriResult);
            }
        }
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}
