// Replacement for CropImageView of the Android Image Cropper library (com.theartofdev.edmodo),
// which no registry serves: only the members the app calls. It shows the image, loads it from a uri
// in the background, rotates it, and crops the largest centred window of the chosen aspect ratio
// (the whole image when the ratio is free). There is no crop window to drag.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The library's CropImageView is a FrameLayout; this one is an ImageView.
 */
public class CropImageView extends ImageView {

    public enum ScaleType {
        FIT_CENTER
    }

    private Bitmap mBitmap;
    private int mDegrees;
    private boolean mFixedAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the image in the background and shows it unrotated once it is read; an unreadable
     * uri leaves the view as it was.
     */
    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mDegrees = 0;
        super.setImageBitmap(bitmap);
    }

    public void rotateImage(int degrees) {
        mDegrees = (mDegrees + degrees) % 360;
        super.setImageBitmap(getRotatedImage());
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        mFixedAspectRatio = true;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
    }

    /**
     * The stand-in has no crop window to zoom to.
     */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    /**
     * Throws IllegalArgumentException when the ratio leaves less than a pixel on one side.
     */
    public Bitmap getCroppedImage() {
        Bitmap image = getRotatedImage();
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (mFixedAspectRatio) {
            if ((long) width * mAspectRatioY > (long) height * mAspectRatioX) {
                width = height * mAspectRatioX / mAspectRatioY;
            } else {
                height = width * mAspectRatioY / mAspectRatioX;
            }
        }
        return Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
                (image.getHeight() - height) / 2, width, height);
    }

    private Bitmap getRotatedImage() {
        if (mBitmap == null || mDegrees == 0) {
            return mBitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mDegrees);
        return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix,
                true);
    }
}
