/*
 * Acts as the app's entry screen: the user chooses a photo from the camera or the gallery, the
 * photo goes to CropActivity, and the cropped result opens in RedactorActivity. Each step runs
 * through startActivityForResult and onActivityResult. The capture or pick step sets mUriOriginal,
 * cropImage sends that URI to the crop screen, and the crop result starts the editor and clears
 * the cache directory. mUriOriginal is the state shared between steps, and it is kept in the
 * saved-state bundle so it survives recreation. The camera path first asks for the CAMERA runtime
 * permission and may continue in onRequestPermissionsResult, while the screen also sets up social
 * buttons, a terms dialog, a site link and an IabHelper that onDestroy releases.
 */
package pro.mitaza.acam.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;

import org.json.JSONException;
import org.json.JSONObject;

import pro.mitaza.acam.R;
import pro.mitaza.acam.common.StepManager;
import pro.mitaza.acam.util.Constants;
import pro.mitaza.acam.util.DialogUtil;
import pro.mitaza.acam.util.FileUtil;
import pro.mitaza.acam.util.iabhelper.IabHelper;
import pro.mitaza.acam.util.iabhelper.IabResult;

/**
 * One click listener serves the four views registered in initListeners, and onClick tells them
 * apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the JSON key that is read from the purchase data when a result with request code
     * 1001 arrives.
     */
    private String mInAppId = "android.test.purchased";
    /**
     * Holds the most recent terms dialog. Each tap on the terms text builds a new one and
     * overwrites this reference.
     */
    private AlertDialog alertDialog;
    private Button mBtnPro;
    private IInAppBillingService mBillingService;
    private ServiceConnection mConnection;
    /**
     * Read from string resources in initBilling and passed unchanged to the IabHelper constructor.
     */
    private String base64EncodedPublicKey;
    /**
     * Created in initBilling and set back to null in onDestroy after dispose, so it exists only
     * between those two callbacks.
     */
    private IabHelper mHelper;
    /**
     * The source image URI. It is a fresh cache URI before a capture, or the content URI chosen in
     * the gallery, and it is what cropImage sends on.
     */
    private Uri mUriOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The URI is restored before anything else. If the camera result arrives after the
        // activity was recreated, the capture branch still crops the same URI the camera wrote to.
        if (savedInstanceState != null) {
            mUriOriginal = savedInstanceState.getParcelable("uri_original");
        }
        initViews();
        initListeners();
        // Billing setup runs last, once the views are wired. Its result comes back only through
        // the listener passed to startSetup.
        initBilling();
    }

    private void initViews() {
        initLikeButton();
        initShareButton();
    }

    /**
     * The like button points at the page whose URL is in mitaza_fb_group_url, the same URL the
     * share button shares.
     */
    private void initLikeButton() {
        LikeView likeView = (LikeView) findViewById(R.id.btn_fb_like);
        likeView.setObjectIdAndType(getString(R.string.mitaza_fb_group_url), LikeView.ObjectType.PAGE);
    }

    private void initShareButton() {
        // The link content is built once at creation, so later changes to the string resources
        // take effect only on the next onCreate.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getString(R.string.mitaza_fb_group_url)))
                .setContentDescription(getString(R.string.share_content_description_txt))
                .build();
        ShareButton shareButton = (ShareButton) findViewById(R.id.btn_fb_share);
        shareButton.setShareContent(content);
    }

    private void initListeners() {
        findViewById(R.id.btn_use_camera).setOnClickListener(this);
        findViewById(R.id.btn_use_gallery).setOnClickListener(this);
        findViewById(R.id.iv_btn_made_in_mitaza).setOnClickListener(this);
        findViewById(R.id.tv_terms_and_policy).setOnClickListener(this);
    }

    private void initBilling() {
        // The key comes from resources rather than code and goes to IabHelper unchanged.
        base64EncodedPublicKey = getString(R.string.base64_encoded_public_key);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup finishes asynchronously. The listener body is empty, so nothing here waits on the
        // setup result or acts on it.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // An id not listed here matches no case and the click does nothing.
        switch (v.getId()){
            case R.id.btn_use_camera:
                cameraButtonClick();
                break;

            case R.id.btn_use_gallery:
                galleryButtonClick();
                break;

            case R.id.tv_terms_and_policy:
                createTermsAlertDialog();

                // Block repeated taps briefly so the dialog is not opened twice
                findViewById(R.id.tv_terms_and_policy).setEnabled(false);
                // The Handler is created on the main thread inside onClick, so the re-enable runs
                // on the UI thread 300 ms later. For example, a second tap 100 ms after the first
                // reaches a disabled view and is ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.tv_terms_and_policy).setEnabled(true);
                    }
                }, 300);
                break;

            case R.id.iv_btn_made_in_mitaza:
                goMitazaSite();
                break;
        }
    }

    private void createTermsAlertDialog(){
        // A new dialog is built on each call. Html.fromHtml turns the <b> and <br/> tags in the
        // text into bold runs and line breaks.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(Html.fromHtml("<br/><b>Terms of Service and Privacy Policy</b><br/><br/><br/>" +
                "<b>Terms and Conditions (\"Terms\")</b><br/><br/>" +
                "Please read these Terms and Conditions (\"Terms\", \"Terms and Conditions\") carefully before using the aCam " +
                "mobile application (the \"Service\") operated by Sample Works Co. (\"us\", \"we\", or \"our\").<br/>" +
                "Your access to and use of the Service is conditioned on your acceptance of and compliance with these Terms. " +
                "These Terms apply to all visitors, users and others who access or use the Service.<br/>" +
                "By accessing or using the Service you agree to be bound by these Terms. If you disagree with " +
                "any part of the terms then you may not access the Service.<br/><br/><br/>" +
                "<b>Content</b><br/><br/>" +
                "Our Service allows a user to process his/ her photos using available filters, manual settings, stickers, and " +
                "text adding. A user has a possibility to save a picture or a photo to the file system of his/her device or " +
                "to share it on social networks. <br/>" +
                "You are responsible for the \u0441ontent you post to the Service, including its legality, reliability, " +
                "and appropriateness.<br/>" +
                "You represent and warrant that: (i) the data you enter is yours (you own it) " +
                "or you have the right to use it and grant us the rights and license as provided in these Terms (ii) the " +
                "posting of your Content on or through the Service does not violate the privacy rights, publicity rights, " +
                "copyrights, contract rights or any other rights of any person.<br/><br/><br/>" +
                "<b>Accounts</b><br/><br/>" +
                "When you create an account with us, you must provide us information that is accurate, complete, " +
                "and current at all times. Failure to do so constitutes a breach of the Terms, which may result in immediate " +
                "termination of your account on our Service.<br/>You are responsible for safeguarding the password that you use to access " +
                "the Service and for any activities or actions under your password, whether your password is with our Service " +
                "or a third-party service.<br/>" +
                "You agree not to disclose your password to any third party. " +
                "You must notify us immediately upon becoming aware of any breach of security or unauthorized use of your account.<br/>" +
                "You may not use as a username the name of another person or entity or that is not lawfully available for use, a name " +
                "or trade mark that is subject to any rights of another person or entity other than you without appropriate " +
                "authorization, or a name that is otherwise offensive, vulgar or obscene.<br/><br/><br/>" +
                "<b>Links To Other Web Sites</b><br/><br/>" +
                "Our Service may contain links to third-party web sites or services that are not owned or controlled by Sample Works Co.<br/>" +
                "Sample Works Co. has no control over, and assumes no responsibility for the content, privacy policies, or practices " +
                "of any third party web sites or services. You further acknowledge and agree that Sample Works Co. shall not be responsible " +
                "or liable, directly or indirectly, for any damage or loss caused or alleged to be caused by or in connection with " +
                "use of or reliance on any such content, goods or services available on or through any such web sites or services.<br/>" +
                "We strongly advise you to read the terms and conditions and privacy policies of any third-party web sites or services " +
                "that you visit.<br/><br/><br/>" +
                "<b>Termination</b><br/><br/>" +
                "We may terminate or suspend your account immediately, without prior notice or liability, for any reason whatsoever, " +
                "including without limitation if you breach the Terms.<br/>" +
                "Upon termination, your right to use the Service will immediately cease. " +
                "If you wish to terminate your account, you may simply discontinue using the Service.<br/><br/><br/>" +
                "<b>Limitation Of Liability</b><br/><br/>" +
                "In no event shall Sample Works Co., nor its directors, employees, partners, agents, suppliers, or affiliates, be liable for any " +
                "indirect, incidental, special, consequential or punitive damages, including without limitation, loss of profits, data, " +
                "use, goodwill, or other intangible losses, resulting from (i) your access to or use of or inability to access or use " +
                "the Service; (ii) any conduct or content of any third party on the Service; (iii) any content obtained from the Service; " +
                "and (iv) unauthorized access, use or alteration of your transmissions or content, whether based on warranty, contract, " +
                "tort (including negligence) or any other legal theory, whether or not we have been informed of the possibility of such " +
                "damage, and even if a remedy set forth herein is found to have failed of its essential purpose.<br/><br/><br/>" +
                "<b>Disclaimer</b><br/><br/>" +
                "Your use of the Service is at your sole risk. The Service is provided on an \"AS IS\" and \"AS AVAILABLE\" basis. " +
                "The Service is provided without warranties of any kind, whether express or implied, including, but not limited to, " +
                "implied warranties of merchantability, fitness for a particular purpose, non-infringement or course of performance.<br/>" +
                "Sample Works Co. its subsidiaries, affiliates, and its licensors do not warrant that " +
                "a) the Service will function uninterrupted, secure or available at any particular time or location; b) " +
                "any errors or defects will be corrected; c) the Service is free of viruses or other harmful components; or d) " +
                "the results of using the Service will meet your requirements.<br/><br/><br/>" +
                "<b>Governing Law</b><br/><br/>These Terms shall be governed and construed in accordance with the laws of Ukraine, " +
                "without regard to its conflict of law provisions.<br/>" +
                "Our failure to enforce any right or provision of these Terms will not be considered a waiver of those rights. " +
                "If any provision of these Terms is held to be invalid or unenforceable by a court, the remaining provisions of " +
                "these Terms will remain in effect. These Terms constitute the entire agreement between us regarding our Service, " +
                "and supersede and replace any prior agreements we might have between us regarding the Service.<br/><br/><br/>" +
                "<b>Changes</b><br/><br/>" +
                "We reserve the right, at our sole discretion, to modify or replace these Terms at any time. " +
                "If a revision is material we will try to provide at least 30 days notice prior to any new terms taking effect. " +
                "What constitutes a material change will be determined at our sole discretion.<br/>" +
                "By continuing to access or use our Service after those revisions become effective, you agree to be bound by the " +
                "revised terms. If you do not agree to the new terms, please stop using the Service.<br/><br/><br/><b>Contact Us</b><br/><br/>" +
                "If you have any questions about these Terms, please contact us."));
        // The positive button only cancels the dialog. No acceptance is stored, so the terms are
        // shown again in full on the next tap.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.i_agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    private void cameraButtonClick(){
        // There are three outcomes. If the permission is already granted, the camera opens at
        // once. If it is denied and a rationale should be shown, an explanation dialog comes first
        // and its button sends the request. Otherwise the request is sent directly and the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CAMERA)) {
                DialogUtil.showPermissionDialogExplanation(this,getString(R.string
                                .camera_permission_explanation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This must use the same code that onRequestPermissionsResult
                                // checks. Otherwise a grant would never open the camera.
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.CAMERA},
                                        Constants.REQUEST_PERMISSION_CAMERA);
                            }
                        });
            } else {
                // The rationale check is false on a first request and also after the user has
                // chosen not to be asked again. In both cases the system decides whether a prompt
                // appears.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        Constants.REQUEST_PERMISSION_CAMERA);
            }
        } else {
            goToCamera();
        }
    }

    /**
     * Every capture gets a fresh cache URI, which goes to the camera through EXTRA_OUTPUT. The
     * camera writes the photo to that URI, so the photo capture branch of onActivityResult crops
     * mUriOriginal rather than reading anything from the result Intent.
     */
    private void goToCamera() {
        // A new URI is made for every capture, so each shot writes to its own file instead of
        // reusing an earlier one.
        mUriOriginal = FileUtil.getTempCacheUri(MainActivity.this);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Because EXTRA_OUTPUT is set, the camera stores the image at the given URI, and the
        // result Intent may carry no image data.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUriOriginal);
        startActivityForResult(cameraIntent, Constants.REQUEST_PHOTO_CAPTURE);
    }

    private void galleryButtonClick(){
        // ACTION_PICK on the external images collection returns the chosen item's content URI in
        // the result Intent's data, which the pick branch reads.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, Constants.REQUEST_PHOTO_PICK);
    }

    /**
     * The browser is opened with whatever URL string is in mitaza_site_url.
     */
    private void goMitazaSite(){
        Uri mitazaUrl = Uri.parse(getString(R.string.mitaza_site_url));
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, mitazaUrl);
        startActivity(launchBrowser);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Only the camera request code is handled here. Any other code falls through and is
        // ignored.
        switch (requestCode) {
            case Constants.REQUEST_PERMISSION_CAMERA: {

                // An empty grantResults array, which the platform returns when the request is
                // interrupted, counts as not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToCamera();
                } else {
                    // After a denial, a false rationale check means the user chose not to be asked
                    // again. In that case the dialog that explains the denied state is shown, with
                    // a null listener passed for its button.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.CAMERA)) {
                        DialogUtil.showPermissionDialogExplanation(this, getString(R.string
                                                .camera_permission_explanation_if_denied),
                                null);
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so that the base class can forward results to any fragments before this
        // method handles them.
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK, for example the user backing out of the camera or the crop
        // screen, skips all three photo branches.
        if (resultCode == RESULT_OK) {
            // The camera, gallery, crop and purchase (1001) request codes share this method, and
            // another is used for the camera permission. They must stay distinct, or one flow's
            // result will be handled as another's.
            switch (requestCode) {
                case Constants.REQUEST_PHOTO_PICK: {
                    // A pick that returns no Intent leaves mUriOriginal unchanged and does not
                    // start a crop.
                    if(data != null) {
                        mUriOriginal = data.getData();
                        cropImage();
                    }
                    break;
                }

                case Constants.REQUEST_PHOTO_CAPTURE: {
                    // No data is read here. The branch crops the mUriOriginal that goToCamera set,
                    // or the one onCreate restored.
                    cropImage();
                    break;
                }

                // This is the crop result. The cropped URI is passed on to the editor.
                case Constants.REQUEST_CODE_CROP: {
                    // The cast to Parcelable selects the putExtra(String, Parcelable) overload, so
                    // the cropped URI is passed on as a Parcelable.
                    Intent intent = new Intent(MainActivity.this, RedactorActivity.class);
                    intent.putExtra(Constants.INTENT_EXTRA_IMAGE_URI,
                            (Parcelable) data.getParcelableExtra(Constants.INTENT_CROPPED_URI));
                    startActivity(intent);
                    // startActivity only queues the launch, so this deletion runs before the
                    // editor activity has started.
                    FileUtil.deleteCacheDirectory(this);
                    break;
                }
            }
        }

        // In-app purchase result
        if (requestCode == 1001) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK) {
                try {
                    // The purchase data is parsed as JSON, and the value stored under the mInAppId
                    // key is shown in the toast. A parse error is only printed.
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString(mInAppId);
                    Toast.makeText(this, "You have bought " + sku, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The source URI goes to CropActivity. The crop request code routes its result back to the
     * branch that starts the editor.
     */
    private void cropImage() {
        Intent cropIntent = new Intent(MainActivity.this, CropActivity.class);
        // This passes whatever mUriOriginal holds at the time of the call, so each caller must set
        // it first.
        cropIntent.putExtra(Constants.INTENT_URI, mUriOriginal);
        startActivityForResult(cropIntent,
                Constants.REQUEST_CODE_CROP);
    }

    /**
     * The capture URI outlives this activity while the camera is open, so it goes in the saved
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null URI is stored as-is when no photo has been chosen yet, and onCreate then restores
        // null.
        outState.putParcelable("uri_original", mUriOriginal);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including the return from the editor. The
        // StepManager singleton's history is cleared before super.onResume.
        StepManager.getInstance().clearHistory();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose is called only on a helper that exists, and the field is then cleared so that
        // nothing later can reach the released helper.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
}
