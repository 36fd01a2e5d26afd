/*
 * Lets the user fill the cells of a chosen collage layout with pictures and hands back one
 * composed bitmap. onCreate reads the collage type from the intent, inflates the matching layout,
 * registers its cells in an ordered map, puts the current step's image into the first cell, and
 * restores saved cells after recreation. Tapping a cell records it as the pressed cell and offers
 * camera or gallery, and onActivityResult writes the chosen picture into that cell. Long-pressing
 * a filled cell starts a drag, and dropping it on another cell swaps the two images. Confirm
 * snapshots the split view for CollageObserver, while back sends it null.
 */
package pro.mitaza.acam.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.StepManager;
import pro.mitaza.acam.module.collage.CollageObserver;
import pro.mitaza.acam.util.Constants;
import pro.mitaza.acam.util.DialogUtil;
import pro.mitaza.acam.util.FileUtil;
import pro.mitaza.acam.util.ImageUtil;
import pro.mitaza.acam.view.ZoomImageView;
import pro.mitaza.acam.view.splitview.SplitView;

public class CollageActivity extends AppCompatActivity implements View.OnClickListener, View.OnDragListener {

    /**
     * Each key is used three ways: as the cell's key in mZoomImages, as the saved-state key
     * holding that cell's file path, and as the name of the PNG file in the cache dir.
     */
    private static final String BUNDLE_ZIV_IMAGE_1 = "bundle_ziv_image_1";
    private static final String BUNDLE_ZIV_IMAGE_2 = "bundle_ziv_image_2";
    private static final String BUNDLE_ZIV_IMAGE_3 = "bundle_ziv_image_3";
    private static final String BUNDLE_ZIV_IMAGE_4 = "bundle_ziv_image_4";
    private static final String BUNDLE_ZIV_IMAGE_5 = "bundle_ziv_image_5";
    private static final String BUNDLE_ZIV_IMAGE_6 = "bundle_ziv_image_6";

    /**
     * Holds one of the Constants.COLLAGE_TYPE values and defaults to -1 when absent. setLayout and
     * the switch in initViews both pick their case from it.
     */
    private static final String EXTRA_COLLAGE_TYPE = "collage_type";
    /**
     * Views carrying this tag are hidden just before the snapshot on confirm. getViewsByTag finds
     * them anywhere under the collage root.
     */
    private static final String COLLAGE_TEMP_VIEW_TAG = "collage_temp_view";
    private static final int TAKE_PHOTO_REQUEST_CODE = 1;
    private static final int SELECT_PICTURE_REQUEST_CODE = 2;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 3;

    private SplitView mSplitView;
    private ImageView mIvCancel, mIvConfirm;
    private AlertDialog.Builder mSelectionDialog;

    /**
     * The cell last tapped or long-pressed. It is the target for camera and gallery results, and
     * the other half of the swap on a drop. Its being non-null also decides whether
     * onSaveInstanceState writes any cell images.
     */
    private ZoomImageView mPressedZivImage;
    private Uri mUriForCamera;

    /**
     * Insertion order keeps cells 1 to 6 in order for listener setup and saving. Only the cells
     * that exist in the current layout are put in.
     */
    private final LinkedHashMap<String, ZoomImageView> mZoomImages = new LinkedHashMap<>();
    private int mCollageType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCollageType = getIntent().getIntExtra(EXTRA_COLLAGE_TYPE, -1);

        // The order matters: findViewById in initViews needs the content view from setLayout,
        // initListeners iterates the map initViews fills, and the dialog must exist before any
        // cell can be tapped.
        setLayout();
        initViews();
        initListeners();
        createSelectionDialog();

        if (savedInstanceState != null) {

            // The id is saved only when a cell was pressed. Restoring it lets a camera or gallery
            // result that arrives after recreation land in the same cell.
            mPressedZivImage = (ZoomImageView) findViewById(savedInstanceState.getInt("current_view"));
            mUriForCamera = savedInstanceState.getParcelable("uri_for_camera");

            // Cells 1-4 exist in every layout, so they are not null-checked. The saved bitmap may
            // be absent, which leaves the cell empty. With no cell pressed nothing was saved, and
            // cell 1 keeps the image initViews loaded.
            if (mPressedZivImage != null) {
                mZoomImages.get(BUNDLE_ZIV_IMAGE_1).setImageBitmap(BitmapFactory.decodeFile(savedInstanceState.getString(BUNDLE_ZIV_IMAGE_1)));
            }
            mZoomImages.get(BUNDLE_ZIV_IMAGE_2).setImageBitmap(BitmapFactory.decodeFile(savedInstanceState.getString(BUNDLE_ZIV_IMAGE_2)));
            mZoomImages.get(BUNDLE_ZIV_IMAGE_3).setImageBitmap(BitmapFactory.decodeFile(savedInstanceState.getString(BUNDLE_ZIV_IMAGE_3)));
            mZoomImages.get(BUNDLE_ZIV_IMAGE_4).setImageBitmap(BitmapFactory.decodeFile(savedInstanceState.getString(BUNDLE_ZIV_IMAGE_4)));

            // Cells 5 and 6 are only registered for collages 5 to 7, so the map lookup is null for
            // the other layouts.
            if (mZoomImages.get(BUNDLE_ZIV_IMAGE_5) != null) {
                mZoomImages.get(BUNDLE_ZIV_IMAGE_5).setImageBitmap(BitmapFactory.decodeFile(savedInstanceState.getString(BUNDLE_ZIV_IMAGE_5)));
            }

            if (mZoomImages.get(BUNDLE_ZIV_IMAGE_6) != null) {
                mZoomImages.get(BUNDLE_ZIV_IMAGE_6).setImageBitmap(BitmapFactory.decodeFile(savedInstanceState.getString(BUNDLE_ZIV_IMAGE_6)));
            }
        }

        // Registered after restoring so the square sizing applies on the next layout pass of the
        // new view tree.
        changeSplitViewHeight();
    }

    /**
     * A type outside the seven cases sets no content view at all.
     */
    private void setLayout() {
        switch (mCollageType) {
            case Constants.COLLAGE_TYPE_1:
                setContentView(R.layout.activity_collage1);
                break;
            case Constants.COLLAGE_TYPE_2:
                setContentView(R.layout.activity_collage2);
                break;
            case Constants.COLLAGE_TYPE_3:
                setContentView(R.layout.activity_collage3);
                break;
            case Constants.COLLAGE_TYPE_4:
                setContentView(R.layout.activity_collage4);
                break;
            case Constants.COLLAGE_TYPE_5:
                setContentView(R.layout.activity_collage5);
                break;
            case Constants.COLLAGE_TYPE_6:
                setContentView(R.layout.activity_collage6);
                break;
            case Constants.COLLAGE_TYPE_7:
                setContentView(R.layout.activity_collage7);
                break;
        }
    }

    // Makes the split view square once its width is known
    private void changeSplitViewHeight() {
        ViewTreeObserver vto = mSplitView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once. Setting new layout params below
                // triggers another layout pass, which would otherwise call it again.
                // removeGlobalOnLayoutListener is the name before API 16.
                if (Build.VERSION.SDK_INT < 16) {
                    mSplitView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mSplitView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // The cast relies on the split view's parent being a RelativeLayout in every
                // collage layout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSplitView.getLayoutParams();
                // For example, a measured width of 1080 px sets the height to 1080 px.
                params.height = mSplitView.getMeasuredWidth();
                mSplitView.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved even when no cell is pressed, because a camera capture may still be under way and
        // its output uri is needed afterwards.
        outState.putParcelable("uri_for_camera", mUriForCamera);

        if (mPressedZivImage != null) {

            outState.putInt("current_view", mPressedZivImage.getId());

            final Set<Map.Entry<String, ZoomImageView>> zoomImageEntries = mZoomImages.entrySet();
            for (Map.Entry<String, ZoomImageView> zoomImageViewEntry : zoomImageEntries) {
                Drawable drawable = zoomImageViewEntry.getValue().getDrawable();
                if (drawable != null) {
                    // The cast holds because cells only receive bitmaps through setImageBitmap,
                    // and drops only move those same drawables between cells.
                    Bitmap image = ((BitmapDrawable) drawable).getBitmap();
                    // A cell restored empty holds no bitmap, and is saved as empty again.
                    if (image == null) {
                        continue;
                    }
                    // Only the path is saved: a few bitmaps of up to 1024x1024 would outgrow the
                    // saved state's transaction.
                    File file = new File(getCacheDir(), zoomImageViewEntry.getKey() + ".png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // The path is stored only when compression succeeds. Otherwise the key is
                        // left out and that cell comes back empty.
                        if (image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            outState.putString(zoomImageViewEntry.getKey(), file.getPath());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        mSplitView = (SplitView) findViewById(R.id.split_view);
        // The drawing cache is enabled from the start and again on confirm, because the snapshot
        // is read from it.
        mSplitView.setDrawingCacheEnabled(true);
        mIvCancel = (ImageView) findViewById(R.id.iv_cancel);
        mIvConfirm = (ImageView) findViewById(R.id.iv_confirm);

        mZoomImages.put(BUNDLE_ZIV_IMAGE_1, (ZoomImageView) findViewById(R.id.ziv_image1));
        mZoomImages.put(BUNDLE_ZIV_IMAGE_2, (ZoomImageView) findViewById(R.id.ziv_image2));
        mZoomImages.put(BUNDLE_ZIV_IMAGE_3, (ZoomImageView) findViewById(R.id.ziv_image3));
        mZoomImages.put(BUNDLE_ZIV_IMAGE_4, (ZoomImageView) findViewById(R.id.ziv_image4));

        // Collages 5 and 6 have five cells and collage 7 has six. The others keep only the four
        // cells added above.
        switch (mCollageType) {
            case Constants.COLLAGE_TYPE_5:
            case Constants.COLLAGE_TYPE_6:
                mZoomImages.put(BUNDLE_ZIV_IMAGE_5, (ZoomImageView) findViewById(R.id.ziv_image5));
                break;
            case Constants.COLLAGE_TYPE_7:
                mZoomImages.put(BUNDLE_ZIV_IMAGE_5, (ZoomImageView) findViewById(R.id.ziv_image5));
                mZoomImages.put(BUNDLE_ZIV_IMAGE_6, (ZoomImageView) findViewById(R.id.ziv_image6));
                break;
        }

        try {
            // The current step's image is shrunk or enlarged to fit 1024x1024 before display. On
            // IOException cell 1 stays empty.
            mZoomImages.get(BUNDLE_ZIV_IMAGE_1).setImageBitmap(getThumbnail(MediaStore.Images.Media
                    .getBitmap(getContentResolver(), StepManager.getInstance().getCurrentImageUri())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {
        mIvCancel.setOnClickListener(this);
        mIvConfirm.setOnClickListener(this);

        final Set<Map.Entry<String, ZoomImageView>> zoomImageEntries = mZoomImages.entrySet();
        for (Map.Entry<String, ZoomImageView> zoomImageViewEntry : zoomImageEntries) {
            // A long press on an empty cell does nothing. Otherwise the pressed cell is recorded
            // as the drag source, and onDrag swaps with it on drop.
            zoomImageViewEntry.getValue().setOnLongClickListener(new ZoomImageView.OnLongClickListener() {
                @Override
                public void onLongClick(ZoomImageView view) {
                    if (view.getDrawable() != null) {
                        // The clip data is empty: the source cell travels as the drag's local
                        // state and through mPressedZivImage.
                        ClipData data = ClipData.newPlainText("", "");

                        // Instantiates the drag shadow builder.
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

                        // Starts the drag
                        view.startDrag(data,    // data to be dragged
                                shadowBuilder,  // drag shadow builder
                                view,           // local data about the drag and drop operation
                                0);             // no needed flags
                        mPressedZivImage = view;
                    }
                }
            });

            zoomImageViewEntry.getValue().setOnClickListener(new ZoomImageView.OnClickListener() {
                @Override
                public void onClick(ZoomImageView view) {
                    // The target is remembered before the dialog opens, because the picture
                    // arrives later in onActivityResult.
                    mPressedZivImage = view;
                    mSelectionDialog.show();
                }
            });

            // Every cell is also a drop target, handled by onDrag.
            zoomImageViewEntry.getValue().setOnDragListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                onBackPressed();
                break;
            case R.id.iv_confirm:
                // The tagged views are hidden so they do not show in the snapshot. They are never
                // shown again, since the activity finishes right after.
                ArrayList<View> dividersList = getViewsByTag((ViewGroup)
                        findViewById(R.id.collage_root), COLLAGE_TEMP_VIEW_TAG);
                for (View view : dividersList) {
                    view.setVisibility(View.INVISIBLE);
                }
                mSplitView.setDrawingCacheEnabled(true);
                mSplitView.buildDrawingCache(true);
                // The snapshot is wrapped with createBitmap before being passed on, and finish
                // follows at once.
                CollageObserver.getInstance().notifyUpdate(Bitmap.createBitmap(mSplitView.getDrawingCache(true)));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving without a collage still notifies, so the item that opened this screen stops
        // waiting and a later collage reaches only its own item.
        CollageObserver.getInstance().notifyUpdate(null);
        super.onBackPressed();
    }

    /**
     * Depth-first: a child group's matching descendants are added before the group itself. The tag
     * is compared with equals, so only a tag equal to the given string matches.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }
        }
        return views;
    }

    private void createSelectionDialog() {
        mSelectionDialog = new AlertDialog.Builder(this);
        mSelectionDialog.setCancelable(true);
        mSelectionDialog.setTitle(R.string.select_image_from);
        mSelectionDialog.setItems(R.array.select_image_from_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index follows the order of R.array.select_image_from_items: 0 opens the
                // camera, 1 opens the gallery picker.
                switch (which) {
                    case 0:
                        // There are three paths. If granted, the camera opens now. If denied and a
                        // rationale is due, an explanation dialog asks first. Otherwise permission
                        // is requested directly. Both request paths continue in
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(CollageActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(CollageActivity.this, Manifest.permission.CAMERA)) {
                                DialogUtil.showPermissionDialogExplanation(CollageActivity.this, getString(R.string.camera_permission_explanation), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(CollageActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                                    }
                                });
                            } else {
                                ActivityCompat.requestPermissions(CollageActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                            }
                        } else {
                            goToCamera();
                        }

                        break;
                    case 1:
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, SELECT_PICTURE_REQUEST_CODE);
                        break;
                }
            }
        });
        // A null listener makes the cancel button simply dismiss the dialog.
        mSelectionDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
    }

    private void goToCamera() {
        // The output uri is kept in a field, and in the saved state, because the camera result
        // intent does not return it and it is read back in onActivityResult.
        mUriForCamera = FileUtil.getTempCacheUri(this);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriForCamera);
        startActivityForResult(cameraIntent, TAKE_PHOTO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or failed results leave the pressed cell unchanged.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_CODE:
                    // This relies on mPressedZivImage and mUriForCamera having been restored in
                    // onCreate if the activity was recreated while the camera was open.
                    mPressedZivImage.setImageBitmap(getThumbnail(ImageUtil.getCorrectOrientedBitmap(this, mUriForCamera)));
                    break;
                case SELECT_PICTURE_REQUEST_CODE:
                    if (data != null) {
                        mPressedZivImage.setImageBitmap(getThumbnail(ImageUtil.getCorrectOrientedBitmap(this, data.getData())));
                    }
                    break;
            }
        }
    }

    /**
     * Scales so the picture fits a 1024x1024 box, using scale = min(1024/width, 1024/height). A
     * 4000x3000 image gives min(0.256, 0.341) = 0.256, so 1024x768. A 500x400 image gives 2.048,
     * so it is enlarged to about 1024x819. The last argument turns on filtering while scaling.
     */
    private Bitmap getThumbnail(Bitmap bigBitmap) {
        int maxHeight = 1024;
        int maxWidth = 1024;

        float scale = Math.min(((float) maxHeight / bigBitmap.getWidth()), ((float) maxWidth / bigBitmap.getHeight()));

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bigBitmap, 0, 0, bigBitmap.getWidth(), bigBitmap.getHeight(), matrix, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToCamera();
                } else {
                    // After a denial, a false rationale means the system will no longer show the
                    // prompt. The denied explanation is shown instead, with no action attached.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        DialogUtil.showPermissionDialogExplanation(this, getString(R.string.camera_permission_explanation_if_denied), null);
                    }
                }
            }
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        int action = event.getAction();

        switch (action) {

            // Returning true here, as every case does, keeps the view receiving the later events
            // of this drag.
            case DragEvent.ACTION_DRAG_STARTED:
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                // Highlights the cell under the drag, and exit and end clear it.
                v.setBackgroundColor(ContextCompat.getColor(this, R.color.color_background_collage_selected));
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                v.setBackgroundColor(Color.TRANSPARENT);
                break;

            case DragEvent.ACTION_DROP:

                ZoomImageView dragImage = (ZoomImageView) v;

                // Swaps the two cells' drawables and then calls reset on both. Dropping a cell on
                // itself leaves its image in place.
                Drawable pressedDrawable = mPressedZivImage.getDrawable();
                Drawable dragDrawable = dragImage.getDrawable();

                mPressedZivImage.setImageDrawable(dragDrawable);
                mPressedZivImage.reset();
                dragImage.setImageDrawable(pressedDrawable);
                dragImage.reset();
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                // Drag end is delivered to every cell that accepted the drag, so any leftover
                // highlight is cleared.
                v.setBackgroundColor(Color.TRANSPARENT);
                break;

            default:
                break;
        }

        return true;
    }
}
