// Replacement for CropImage of the Android Image Cropper library (com.theartofdev.edmodo), which no
// registry serves: only the members the app calls, reading a crop result from its intent.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    /**
     * The library's codes are 203 and 204; these differ.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 2001;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 2002;
    public static final String CROP_IMAGE_EXTRA_ERROR = "crop_image_extra_error";

    private CropImage() {
    }

    /**
     * The result of a crop activity: the cropped image's uri as the intent's data, and the error
     * under CROP_IMAGE_EXTRA_ERROR. Null without an intent.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getData(),
                (Exception) data.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR));
    }

    public static final class ActivityResult {
        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}
