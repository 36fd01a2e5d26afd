/*
 * The editor screen. onCreate hands the launching uri to the shared StepManager singleton and
 * shows that image decoded upright. Each toolbar button then does one of three things: it fills
 * the one thumbnail menu with a tool's items built from the shown bitmap, opens the crop popup on
 * the current step's file, or moves through the step history. Tools report back through the
 * listener interfaces this activity implements. onImageChanged replaces the shown bitmap, the
 * PopupShowManager methods drive the single PopupBarView, and onStepCountChanged enables undo and
 * redo only as far as StepManager allows.
 */
package pro.mitaza.acam.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageView;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.OnCropFinishedListener;
import pro.mitaza.acam.common.OnHideThumbnailMenuListener;
import pro.mitaza.acam.common.OnImageChangedListener;
import pro.mitaza.acam.common.OnMaskStickerSelected;
import pro.mitaza.acam.common.StepManager;
import pro.mitaza.acam.common.ThumbnailMenuAdapter;
import pro.mitaza.acam.module.collage.CollageUtil;
import pro.mitaza.acam.module.filters.FiltersUtil;
import pro.mitaza.acam.module.stickers.StickerUtil;
import pro.mitaza.acam.module.tuning.TuningUtil;
import pro.mitaza.acam.util.Constants;
import pro.mitaza.acam.util.ImageSaver;
import pro.mitaza.acam.util.ImageUtil;
import pro.mitaza.acam.util.Storage;
import pro.mitaza.acam.view.CropPopupBarView;
import pro.mitaza.acam.view.popup.PopupBarView;
import pro.mitaza.acam.view.popup.PopupShowManager;

/**
 * The editor. It opens the uri given under "extra_image_uri" as the first step of a new photo;
 * every tool starts from the shown image and reports its result through onImageChanged.
 */
public class RedactorActivity extends AppCompatActivity implements View.OnClickListener,
        PopupShowManager, OnImageChangedListener, OnHideThumbnailMenuListener,
        OnCropFinishedListener, OnMaskStickerSelected, StepManager.StepCountChangedListener {

    private ImageView mIvImage;
    private FrameLayout mFlPreviewContainer;
    private FrameLayout mFlCropContainer;
    private CropImageView mCivImage;
    private RecyclerView mRvThumbnailMenu;
    private ThumbnailMenuAdapter mThumbnailMenuAdapter;
    private PopupBarView mPopupBarView;
    private View mBtnUndo, mBtnRedo;
    /**
     * The image on screen. The filter, tuning and sticker lists are built from it and save writes
     * it, so every shown change must pass through showImage to keep it current.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redactor);
        initViews();

        Uri imageUri = getIntent().getParcelableExtra(Constants.INTENT_EXTRA_IMAGE_URI);
        StepManager stepManager = StepManager.getInstance();
        // The singleton's listener is this activity, so step changes made outside it still reach
        // the undo and redo buttons.
        stepManager.setListener(this);
        // The flag is set before apply, so apply already sees this uri as a newly opened photo.
        stepManager.setNewPhotoOpened(true);
        stepManager.apply(imageUri);
        // If the uri cannot be read or decoded, getCorrectOrientedBitmap gives null, and mBitmap
        // and the view are left empty.
        showImage(ImageUtil.getCorrectOrientedBitmap(this, imageUri));
    }

    private void initViews() {
        mIvImage = (ImageView) findViewById(R.id.iv_image);
        mFlPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container);
        mFlCropContainer = (FrameLayout) findViewById(R.id.fl_crop_container);
        mCivImage = (CropImageView) findViewById(R.id.civ_image);

        mRvThumbnailMenu = (RecyclerView) findViewById(R.id.rv_thumbnail_menu);
        // A horizontal list, so the tool items scroll sideways under the image.
        mRvThumbnailMenu.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mThumbnailMenuAdapter = new ThumbnailMenuAdapter(this);
        mRvThumbnailMenu.setAdapter(mThumbnailMenuAdapter);

        // One popup, anchored on the root view, is reused by every showPopup and showPopupWithBar
        // call.
        mPopupBarView = new PopupBarView(this, findViewById(R.id.redactor_root));

        mBtnUndo = findViewById(R.id.btn_undo);
        mBtnRedo = findViewById(R.id.btn_redo);
        // Every id here is routed to onClick, so a new toolbar button needs its id both here and
        // in the switch.
        int[] buttons = {R.id.btn_filters, R.id.btn_tuning, R.id.btn_crop, R.id.btn_stickers,
                R.id.btn_collage, R.id.btn_undo, R.id.btn_redo, R.id.btn_save};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // Sets both buttons from StepManager's state before onCreate applies the new uri. The
        // listener keeps them up to date after that.
        onStepCountChanged();
    }

    private void showImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mIvImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_filters:
                // The menu is made visible before its data is replaced. The second setData
                // argument picks the item layout, and filters use the big filter items.
                showThumbnailMenu();
                mThumbnailMenuAdapter.setData(FiltersUtil.initList(this, mFlPreviewContainer,
                        mBitmap, this, this), ThumbnailMenuAdapter.TYPE_BIG_ITEM_FILTER);
                break;
            case R.id.btn_tuning:
                showThumbnailMenu();
                // Tuning and stickers also get the adapter itself and use the small item layout.
                // Filters and collage do not get the adapter.
                mThumbnailMenuAdapter.setData(TuningUtil.initList(this, mFlPreviewContainer,
                        mBitmap, this, this, mThumbnailMenuAdapter),
                        ThumbnailMenuAdapter.TYPE_SMALL_ITEM);
                break;
            case R.id.btn_crop:
                // Crop hides the thumbnail menu and shows its own container. It works on the
                // current step's file from StepManager rather than on mBitmap.
                onHideThumbnailMenu();
                mFlCropContainer.setVisibility(View.VISIBLE);
                new CropPopupBarView(this, findViewById(R.id.redactor_root), mCivImage,
                        mFlCropContainer, StepManager.getInstance().getCurrentImageUri(), this,
                        this, this).show();
                break;
            case R.id.btn_stickers:
                showThumbnailMenu();
                mThumbnailMenuAdapter.setData(StickerUtil.getStickerTypes(this,
                        mThumbnailMenuAdapter, mFlPreviewContainer, mBitmap, this, this, this),
                        ThumbnailMenuAdapter.TYPE_SMALL_ITEM);
                break;
            case R.id.btn_collage:
                showThumbnailMenu();
                // Collage gets neither the preview container nor mBitmap. It starts its own
                // screen, and its result comes back through the listeners passed here.
                mThumbnailMenuAdapter.setData(CollageUtil.initList(this, this, this),
                        ThumbnailMenuAdapter.TYPE_BIG_ITEM_COLLAGE);
                break;
            case R.id.btn_undo:
                // undo and redo return false when there is no step to move to, and then the shown
                // image stays as it is.
                if (StepManager.getInstance().undo()) {
                    showCurrentStep();
                }
                break;
            case R.id.btn_redo:
                if (StepManager.getInstance().redo()) {
                    showCurrentStep();
                }
                break;
            case R.id.btn_save:
                // Saving needs write access to external storage. Without it, the request's answer
                // comes back to onRequestPermissionsResult under the same request code.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    save();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            Constants.REQUEST_PERMISSION_WRITE_STORAGE);
                }
                break;
        }
    }

    private void showThumbnailMenu() {
        mRvThumbnailMenu.setVisibility(View.VISIBLE);
    }

    private void showCurrentStep() {
        // The bitmap is decoded again from the step's file each time, so the shown bitmap after an
        // undo is a new object, not the one shown before.
        showImage(ImageUtil.getCorrectOrientedBitmap(this,
                StepManager.getInstance().getCurrentImageUri()));
    }

    private void save() {
        // The shown bitmap is what gets saved, not the current step's file.
        ImageSaver.saveToPictures(this, mBitmap, new ImageSaver.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                Storage storage = Storage.getInstance();
                // The counter goes up only when ImageSaver reports a saved uri. For example, a
                // stored 4 becomes 5.
                storage.setSavesCounter(storage.getSavesCounter() + 1);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the permission request is interrupted, so the length check
        // keeps that case from saving.
        if (requestCode == Constants.REQUEST_PERMISSION_WRITE_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save();
        }
    }

    @Override
    public void showPopupWithBar(String title, int value,
                                 PopupBarView.OnPopupViewListener onPopupViewListener,
                                 PopupBarView.OnPopupValueChangedListener onPopupValueChangedListener) {
        mPopupBarView.setPrimaryTitle(title);
        mPopupBarView.setBarVisibility(View.VISIBLE);
        mPopupBarView.setPopupViewListener(onPopupViewListener);
        mPopupBarView.setPopupValueChangedListener(onPopupValueChangedListener);
        // The bar's range is fixed at 0 to 100 for every caller, so value is read on that scale.
        mPopupBarView.setMaxProgress(100);
        mPopupBarView.setProgress(value);
        // The bar reports only a change, and it may already stand at this value.
        onPopupValueChangedListener.onPopupValueChanged(value);
        mPopupBarView.show();
    }

    @Override
    public void showPopup(String title, PopupBarView.OnPopupViewListener onPopupViewListener) {
        mPopupBarView.setPrimaryTitle(title);
        // Without the bar, only the title and the view listener are set here.
        mPopupBarView.setBarVisibility(View.GONE);
        mPopupBarView.setPopupViewListener(onPopupViewListener);
        mPopupBarView.show();
    }

    @Override
    public void hidePopup() {
        mPopupBarView.hide();
    }

    @Override
    public void onImageChanged(Bitmap bitmap) {
        // Only the shown bitmap is replaced here, and no step is recorded in StepManager.
        showImage(bitmap);
    }

    @Override
    public void onHideThumbnailMenu() {
        // Also called when crop starts, so the tool menu never stays shown over the crop view.
        mRvThumbnailMenu.setVisibility(View.GONE);
    }

    @Override
    public void onCropCanceled() {
        // The shown image was never replaced, so there is nothing to restore.
    }

    @Override
    public void onMaskFilterClick() {
        // The figure stickers replace the category list in the same menu, which stays shown.
        showThumbnailMenu();
    }

    /**
     * Called from ImageSaver's background thread too, so the buttons change on the UI thread.
     */
    @Override
    public void onStepCountChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both buttons are read from StepManager at the moment the runnable runs on the UI
                // thread, not when the change was reported.
                mBtnUndo.setEnabled(StepManager.getInstance().undoAvailable());
                mBtnRedo.setEnabled(StepManager.getInstance().redoAvailable());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The popup is hidden before the activity goes away, because it is anchored on this
        // activity's root view.
        mPopupBarView.hide();
        super.onDestroy();
    }
}
