/*
 * Crops and rotates the image given by uri and returns the result as a uri in the cache. The uri
 * from the intent loads into a CropImageView. Rotating or choosing a crop mode enables discard,
 * which reloads the original and frees the aspect ratio. Confirm saves getCroppedImage through
 * ImageSaver, and the save callback sets RESULT_OK with the new uri under cropped_uri and
 * finishes. Cancel finishes with RESULT_CANCELED, and onActivityResult treats a result from the
 * cropper library's own activity the same way as confirm.
 */
package pro.mitaza.acam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import pro.mitaza.acam.R;
import pro.mitaza.acam.util.ImageSaver;
import pro.mitaza.acam.util.ImageUtil;
import pro.mitaza.acam.view.popup.PopupBarView;

public class CropActivity extends AppCompatActivity implements PopupBarView.OnPopupViewListener, View.OnClickListener {

    private static final String EXTRA_URI = "uri";
    /**
     * Key under which the saved crop's uri is returned to the caller.
     */
    private static final String CROPPED_URI = "cropped_uri";

    private TextView mTvCancel;
    private ImageView mIvCropDiscard, mIvCropRotate, mIvCropMode;
    private TextView mTvConfirm;
    private Bitmap firstStateBitmap;
    private CropImageView mCivImage;
    private Bitmap mBitmap;
    private ProgressDialog mPdSaving;
    /**
     * Set by rotate and cleared by discard. The crop-mode dialog enables the discard button
     * directly without touching this flag.
     */
    private boolean isImageWasChanged = false;
    private AlertDialog.Builder mChangeModeDialog;
    private Uri mOriginalUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        initViews();
        initListeners();
    }

    private void initViews() {

        mOriginalUri = getIntent().getParcelableExtra(EXTRA_URI);
        mBitmap = ImageUtil.getCorrectOrientedBitmap(this, mOriginalUri);
        firstStateBitmap = ImageUtil.getCorrectOrientedBitmap(this, mOriginalUri);

        mCivImage = (CropImageView) findViewById(R.id.civ_image);

        // The library loads the image in the background, so the view may still be empty just after
        // this call.
        mCivImage.setImageUriAsync(mOriginalUri);

        mCivImage.setAutoZoomEnabled(true);
        mCivImage.setScaleType(CropImageView.ScaleType.FIT_CENTER);

        mTvCancel = (TextView) findViewById(R.id.iv_cancel);
        mTvConfirm = (TextView) findViewById(R.id.iv_confirm);
        mIvCropDiscard = (ImageView) findViewById(R.id.iv_crop_discard);
        // Starts disabled with the grey icon, since nothing has changed yet.
        mIvCropDiscard.setEnabled(false);
        mIvCropDiscard.setImageDrawable(getResources().getDrawable(R.drawable.ic_crop_disgard_g));
        mIvCropRotate = (ImageView) findViewById(R.id.iv_crop_rotate);
        mIvCropMode = (ImageView) findViewById(R.id.iv_crop_mode);

        initProgress();
        initCropModeDialog();
    }

    private void initCropModeDialog() {
        mChangeModeDialog = new AlertDialog.Builder(this);
        mChangeModeDialog.setTitle(R.string.select_crop_mode);
        mChangeModeDialog.setItems(R.array.crop_modes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index follows the order of R.array.crop_modes: 4:3, 3:4, 1:1, 16:9, 9:16,
                // then free. In the cropper library, setAspectRatio also fixes the ratio, and case
                // 5 releases it.
                switch (which) {
                    case 0:
                        mCivImage.setAspectRatio(4, 3);
                        setDiscardButtonImageDrawable(true);
                        break;
                    case 1:
                        mCivImage.setAspectRatio(3, 4);
                        setDiscardButtonImageDrawable(true);
                        break;
                    case 2:
                        mCivImage.setAspectRatio(1, 1);
                        setDiscardButtonImageDrawable(true);
                        break;
                    case 3:
                        mCivImage.setAspectRatio(16, 9);
                        setDiscardButtonImageDrawable(true);
                        break;
                    case 4:
                        mCivImage.setAspectRatio(9, 16);
                        setDiscardButtonImageDrawable(true);
                        break;
                    case 5:
                        mCivImage.setFixedAspectRatio(false);
                        setDiscardButtonImageDrawable(true);
                        break;
                }
            }
        });
        mChangeModeDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
    }

    private void initListeners() {
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        mIvCropDiscard.setOnClickListener(this);
        mIvCropRotate.setOnClickListener(this);
        mIvCropMode.setOnClickListener(this);
    }

    private void initProgress() {
        // Not cancelable, so the dialog stays until the save callback dismisses it and finishes.
        mPdSaving = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        mPdSaving.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPdSaving.setMessage(getString(R.string.cropping));
        mPdSaving.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                cancel();
                break;
            case R.id.iv_crop_rotate:
                cropRotate();
                break;
            case R.id.iv_crop_discard:
                discardCrop();
                break;
            case R.id.iv_crop_mode:
                cropMode();
                break;
            case R.id.iv_confirm:
                confirm();
                break;
        }
    }

    @Override
    public void onPopupConfirmed() {

    }

    @Override
    public void onPopupCanceled() {

    }

    private void discardCrop() {
        isImageWasChanged = false;
        // Reloading from the original uri undoes all rotations and any crop window changes. The
        // ratio is also freed and the button disabled again.
        mCivImage.setImageUriAsync(mOriginalUri);
        mCivImage.setFixedAspectRatio(false);
        setDiscardButtonImageDrawable(isImageWasChanged);
    }

    private void cropRotate() {
        isImageWasChanged = true;
        // Turns the image a quarter turn each press, so four presses bring it back to the start.
        mCivImage.rotateImage(270);
        setDiscardButtonImageDrawable(isImageWasChanged);
    }

    private void cropMode() {
        mChangeModeDialog.show();
    }

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void confirm() {

        mPdSaving.show();

        final Intent resultIntent = new Intent();

        // The result is set only inside the callback, so the activity stays open under the
        // progress dialog until ImageSaver reports the saved uri.
        ImageSaver.saveToCache(this, mCivImage.getCroppedImage(), new ImageSaver.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                resultIntent.putExtra(CROPPED_URI, uri);
                setResult(Activity.RESULT_OK, resultIntent);
                mPdSaving.dismiss();
                finish();
            }
        });
    }

    /**
     * true shows the selector drawable and enables the button. false shows the grey icon and
     * disables it.
     */
    private void setDiscardButtonImageDrawable(boolean isImageWasChange) {
        if (!isImageWasChange) {
            mIvCropDiscard.setImageDrawable(getResources().getDrawable(R.drawable.ic_crop_disgard_g));
            mIvCropDiscard.setEnabled(false);
        } else {
            mIvCropDiscard.setImageDrawable(getResources().getDrawable(R.drawable.btn_crop_disgard_selector));
            mIvCropDiscard.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the cropper library's activity are handled, and all other request
        // codes are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();

                mPdSaving.show();

                final Intent resultIntent = new Intent();

                // The cropped file is read back with orientation correction and saved like on
                // confirm, returned under the same cropped_uri key.
                ImageSaver.saveToCache(this, ImageUtil.getCorrectOrientedBitmap(this, resultUri), new ImageSaver.OnPictureSavedListener() {
                    @Override
                    public void onPictureSaved(Uri uri) {
                        resultIntent.putExtra(CROPPED_URI, uri);
                        setResult(Activity.RESULT_OK, resultIntent);
                        mPdSaving.dismiss();
                        finish();
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }
}
