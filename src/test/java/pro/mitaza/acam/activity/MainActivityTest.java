/*
 * Drives MainActivity under Robolectric. Each test clicks one control and checks what the screen
 * starts or shows. The like and share buttons point at the group url, and the billing service is
 * bound on setup and unbound on destroy. The camera capture uses request code 1 and writes into
 * the external cache, and the permission request and its rationale use code 3. The gallery pick
 * uses code 2 and hands its uri on to CropActivity. The terms dialog briefly disables its link,
 * and the logo opens the site.
 */
package pro.mitaza.acam.activity;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import pro.mitaza.acam.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.mitaza.acam.TestSupport.idle;
import static pro.mitaza.acam.TestSupport.idleFor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start, resume and visible, so each test begins with the screen
        // showing.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Reads the dialog's standard message text view; throws NullPointerException for a dialog
     * without one.
     */
    private String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensWithLikeShareAndBilling() {
        String url = activity.getString(R.string.mitaza_fb_group_url);
        LikeView like = activity.findViewById(R.id.btn_fb_like);
        // The like button's target is checked by reading its objectId and objectType fields
        // through reflection.
        assertEquals(url, ReflectionHelpers.getField(like, "objectId"));
        assertEquals(LikeView.ObjectType.PAGE, ReflectionHelpers.getField(like, "objectType"));
        ShareButton share = activity.findViewById(R.id.btn_fb_share);
        assertEquals(Uri.parse(url), ((ShareLinkContent) share.getShareContent()).getContentUrl());

        // Setup binds exactly one service, whose intent targets the Play Store package; destroying
        // the screen must unbind that one connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Intent billing = shadowOf(app).getNextStartedService();
        assertEquals("com.android.vending", billing.getPackage());
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void cameraWithPermissionTakesPhotoThenCrops() {
        // With the permission already granted, the click goes straight to the capture intent, with
        // request code 1.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btn_use_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture is written to a file under the external cache directory, and this uri is
        // what the crop must later receive.
        assertTrue(output.getPath().startsWith(app.getExternalCacheDir().getPath()));

        // The screen may be recreated while the camera is open.
        activity = controller.recreate().get();
        // The result carries no data, yet the crop still gets the EXTRA_OUTPUT uri, so that uri
        // must outlive the recreation.
        shadowOf(activity).callOnActivityResult(1, MainActivity.RESULT_OK, new Intent());
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(output, crop.getParcelableExtra("uri"));
    }

    @Test
    public void cameraPermissionFlow() {
        activity.findViewById(R.id.btn_use_camera).performClick();
        // Without the permission, the click asks for it with request code 3 instead of starting
        // the camera.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Refused for good: no rationale is due, so the "denied" explanation is shown.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.camera_permission_explanation_if_denied),
                message(ShadowDialog.getLatestDialog()));
        // Dismissed so the next getLatestDialog() returns the rationale dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // Refused once: the explanation comes first, and its OK asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.CAMERA, true);
        activity.findViewById(R.id.btn_use_camera).performClick();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.camera_permission_explanation), message(explanation));
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rationale's OK issues a fresh permission request, again with code 3; granting it
        // then starts the capture.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void galleryPickCropsThePickedImage() {
        activity.findViewById(R.id.btn_use_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);
        // Cleared so the null check below sees only what the results start, not the picker itself.
        shadowOf(activity).clearNextStartedActivities();

        // A result with no data intent starts no crop.
        shadowOf(activity).receiveResult(pick.intent, MainActivity.RESULT_OK, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The picked uri is passed on unchanged as the crop's "uri" extra.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick.intent, MainActivity.RESULT_OK,
                new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getParcelableExtra("uri"));
    }

    @Test
    public void termsOpenTheDialogAndBlockTapsBriefly() {
        TextView terms = activity.findViewById(R.id.tv_terms_and_policy);
        terms.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(message(dialog).contains("Terms and Conditions"));
        assertEquals(activity.getString(R.string.i_agree),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The terms link is disabled as soon as the dialog opens and is enabled again within 300
        // ms of idling, which blocks repeat taps.
        assertFalse(terms.isEnabled());
        idleFor(300);
        assertTrue(terms.isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void madeInLogoOpensTheSite() {
        activity.findViewById(R.id.iv_btn_made_in_mitaza).performClick();
        // The logo starts an ACTION_VIEW intent on the site url string.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.mitaza_site_url)), view.getData());
    }
}
