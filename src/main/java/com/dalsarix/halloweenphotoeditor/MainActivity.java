/*
 * Home screen that sends each menu tap through an image source, a permission check and on to a
 * target screen. A tap stores the feature in currentAction and then opens one of three things: the
 * camera/gallery source dialog, the square camera, or the saved-photos screen. The camera and
 * gallery paths check their permission first. If it is missing, they show a rationale dialog or
 * ask through one of four launchers, and each launcher's callback checks again and retries the
 * same step. Picked images come back through onImagePicked, which uses currentAction to choose the
 * editor or the eraser screen. Square-camera photos come back in onActivityResult under code 885.
 * Banner, native and promo ads go through the application's ad controller, and back opens an exit
 * dialog.
 */
package com.dalsarix.halloweenphotoeditor;

import a1.ErrorReporter;
import a1.IdRes;
import a1.LayoutIds;
import a1.StringIds;
import a1.StyleRes;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.desmond.squarecamera.CameraActivity;

import java.util.Map;

import l0.AdBanner;
import p0.ImageProcessor;
import p0.PermissionHelper;
import q0.ImagePickListener;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ImagePickListener {

    /**
     * All four launchers use the same multiple-permissions contract and differ only in their
     * callback. image and camera serve the source dialog's gallery and capture choices,
     * ghostCamera serves the camera-blend button, and gallery serves saved photos.
     */
    private ActivityResultLauncher<String[]> imageLauncher;
    private ActivityResultLauncher<String[]> cameraLauncher;
    private ActivityResultLauncher<String[]> ghostCameraLauncher;
    private ActivityResultLauncher<String[]> galleryLauncher;

    private HalloweenApplication app;
    private Typeface ghostFont;
    FrameLayout adContainer;
    /**
     * Passed to PermissionHelper.showPermissionDialog. It turns true after the first denied
     * permission result, so every later dialog gets true.
     */
    private boolean permissionRequested = false;
    /**
     * Holds one of GhostEditor's ACTION_ constants. onClick sets it before a pick starts, and
     * onImagePicked reads it when the image arrives. It is 0 until the first tap.
     */
    private int currentAction = 0;
    /**
     * Stays null when app is null. onResume removes it and sets it back to null once the user is
     * premium.
     */
    private AdBanner bannerAd = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activityMain);
        // If the Application is some other class, app stays null, and every ad call below is
        // guarded against that.
        if (getApplication() instanceof HalloweenApplication) {
            app = (HalloweenApplication) getApplication();
        }
        boolean premium = app != null && app.isPremiumUser();
        // The label switches to the ad wording only if isPromoAdReady is already true right after
        // loadPromoAd returns. Otherwise the layout's own text stays.
        if (app != null && !app.isPremiumUser()) {
            app.adManager.loadPromoAd(this);
            if (app.adManager.isPromoAdReady()) {
                ((TextView) findViewById(IdRes.moreAppsButton)).setText(StringIds.moreAppsAdLabel);
            }
        }
        if (app != null) {
            app.adManager.setPremium(premium);
        }

        if (app != null) {
            bannerAd = app.adManager.loadBanner(findViewById(IdRes.bannerContainer));
        }

        // Launchers must be registered here in onCreate, because AndroidX throws
        // IllegalStateException for launchers registered after the activity has started.
        imageLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onImagePermissionResult
        );

        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onCameraPermissionResult
        );

        ghostCameraLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onGhostCameraPermissionResult
        );

        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onGalleryPermissionResult
        );

        // Built once and reused by every exit dialog, which is why showExitDialog detaches it from
        // its old parent first.
        adContainer = new FrameLayout(getApplicationContext());

        ((TextView) findViewById(IdRes.versionText)).setText(String.format("V %s", "1.3"));

        // Loaded once and reused later for the source dialog's title.
        ghostFont = Typeface.createFromAsset(getAssets(), "GhostParty.TTF");

        ((TextView) findViewById(IdRes.headerText)).setTypeface(ghostFont);
        ((TextView) findViewById(IdRes.ghostPhotoText)).setTypeface(ghostFont);
        ((TextView) findViewById(IdRes.backgroundText)).setTypeface(ghostFont);
        ((TextView) findViewById(IdRes.cameraBlendText)).setTypeface(ghostFont);
        ((TextView) findViewById(IdRes.neonFrameText)).setTypeface(ghostFont);
        ((TextView) findViewById(IdRes.savedPhotosText)).setTypeface(ghostFont);

    }

    /**
     * Shows a cancellable dialog holding the shared container and, for non-premium users, a native
     * ad. Confirm dismisses the dialog, finishes the activity and ends the whole process with
     * System.exit(0). Cancel only dismisses.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, StyleRes.exitDialogTheme);
        dialog.setContentView(LayoutIds.dialogExit);
        dialog.setCancelable(true);

        // The container is still in the last exit dialog's view after that one was dismissed.
        if (adContainer.getParent() != null) ((ViewGroup) adContainer.getParent()).removeView(adContainer);
        ((FrameLayout) dialog.findViewById(IdRes.exitAdContainer)).addView(adContainer);
        // A failing ad is printed and reported, but the dialog below is still wired and shown.
        try {
            if(app != null && !app.isPremiumUser())
                app.adManager.showNativeAd((FrameLayout) dialog.findViewById(IdRes.exitAdContainer), true);
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter().report(e, "Exception");
        }
        dialog.findViewById(IdRes.exitConfirmButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });

        dialog.findViewById(IdRes.exitCancelButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; it only opens the exit dialog.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(bannerAd != null){
            bannerAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(bannerAd != null){
            bannerAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the user became premium while paused, the banner is removed and its field is cleared.
        // Only onCreate loads a banner, so it stays gone for the rest of this activity's life.
        if(app != null && app.isPremiumUser()){
            if(bannerAd != null){
                bannerAd.remove();
                bannerAd = null;
            }
        }
        else{
            if(bannerAd != null){
                bannerAd.resume();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each feature has a button and a text view that both lead here. Ghost photo, background
        // and neon frame go through the source dialog. Camera blend goes straight to the square
        // camera, saved photos open the gallery screen, and more apps shows a promo ad or opens a
        // link.
        if (v.getId() == IdRes.ghostPhotoButton || v.getId() == IdRes.ghostPhotoText) {
            currentAction = GhostEditor.ACTION_IMAGE;
            showSourceDialog();
        } else if (v.getId() == IdRes.backgroundButton || v.getId() == IdRes.backgroundText) {
            currentAction = GhostEditor.ACTION_BACKGROUND;
            showSourceDialog();
        } else if (v.getId() == IdRes.cameraBlendButton || v.getId() == IdRes.cameraBlendText) {
            currentAction = GhostEditor.ACTION_STICKER;
            {
                // With the permission granted, the camera opens at once. If Android asks for a
                // rationale, a dialog explains first; otherwise the system prompt appears
                // directly. Either way, onGhostCameraPermissionResult does the retry.
                PermissionHelper.PermissionType t = PermissionHelper.PermissionType.CAMERA;
                if (PermissionHelper.isGranted(this, t)) {
                    openCamera();
                } else if (PermissionHelper.shouldShowRationale(this, t)) {
                    PermissionHelper.showPermissionDialog(this, getResources().getString(StringIds.appName), permissionRequested, t, ghostCameraLauncher);
                } else {
                    PermissionHelper.request(ghostCameraLauncher, t);
                }
            }
        } else if (v.getId() == IdRes.neonFrameButton || v.getId() == IdRes.neonFrameText) {
            currentAction = GhostEditor.ACTION_NEON_FRAME;
            showSourceDialog();
        } else if (v.getId() == IdRes.savedPhotosButton || v.getId() == IdRes.savedPhotosText) {
            {
                PermissionHelper.PermissionType t = PermissionHelper.PermissionType.IMAGE;
                if (PermissionHelper.isGranted(this, t)) {
                    openGallery();
                } else if (PermissionHelper.shouldShowRationale(this, t)) {
                    PermissionHelper.showPermissionDialog(this, getResources().getString(StringIds.appName), permissionRequested, t, galleryLauncher);
                    // Only this rationale branch sets the flag right after its dialog, so the next
                    // dialog shown for any permission gets true.
                    permissionRequested = true;
                } else {
                    PermissionHelper.request(galleryLauncher, t);
                }
            }
        } else if (v.getId() == IdRes.moreAppsButton) {
            // When app is null or no promo ad is ready, the more-apps URL string is opened in
            // whatever app handles ACTION_VIEW for it.
            if (app != null && app.adManager.isPromoAdReady()) {
                app.adManager.showPromoAd(this);
            } else {
                String url = getString(StringIds.moreAppsUrl);
                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                moreAppsIntent.setData(Uri.parse(url));
                startActivity(moreAppsIntent);
            }

        }
    }

    /**
     * Starts ImageProcessor's gallery picker with a localized chooser title. onActivityResult
     * passes the result on to handleGalleryResult with this activity as the listener.
     */
    private void pickImage() {
        ImageProcessor.pickFromGallery(this, getResources().getString(StringIds.selectPicture), new ErrorReporter());
    }

    /**
     * Starts ImageProcessor's capture. onActivityResult passes the result on to handleCameraResult
     * with this activity as the listener.
     */
    private void launchCamera() {
        ImageProcessor.captureFromCamera(this, new ErrorReporter());
    }

    private void openCamera() {
        // Request code 885 is what onActivityResult matches to open the blend screen with the
        // returned photo.
        startActivityForResult(new Intent(this, CameraActivity.class), 885);
    }

    private void openGallery() {
        startActivity(new Intent(this, GalleryActivity.class));
    }

    /**
     * Offers camera or gallery for the action already stored in currentAction. Each choice runs
     * the same three-way permission check as onClick and then dismisses the dialog, whether or not
     * the permission was granted.
     */
    private void showSourceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialogImageSource);
        ((TextView) dialog.findViewById(IdRes.titleText)).setTypeface(ghostFont);
        dialog.findViewById(IdRes.cameraButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    PermissionHelper.PermissionType t = PermissionHelper.PermissionType.CAMERA;
                    if (PermissionHelper.isGranted(MainActivity.this, t)) {
                        launchCamera();
                    } else if (PermissionHelper.shouldShowRationale(MainActivity.this, t)) {
                        PermissionHelper.showPermissionDialog(MainActivity.this, getResources().getString(StringIds.appName), permissionRequested, t, cameraLauncher);
                    } else {
                        PermissionHelper.request(cameraLauncher, t);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(IdRes.galleryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    PermissionHelper.PermissionType t = PermissionHelper.PermissionType.IMAGE;
                    if (PermissionHelper.isGranted(MainActivity.this, t)) {
                        pickImage();
                    } else if (PermissionHelper.shouldShowRationale(MainActivity.this, t)) {
                        PermissionHelper.showPermissionDialog(MainActivity.this, getResources().getString(StringIds.appName), permissionRequested, t, imageLauncher);
                    } else {
                        PermissionHelper.request(imageLauncher, t);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        dialog.show();
    }

    @Override
    public void onImagePicked(Uri selectedUri) {
        if (selectedUri != null) {
            if (currentAction == GhostEditor.ACTION_IMAGE
                    || currentAction == GhostEditor.ACTION_NEON_FRAME) {
                Intent startGhostEditor = new Intent(this, GhostEditor.class);
                startGhostEditor.setData(selectedUri);
                startGhostEditor.putExtra("currentAction", currentAction);
                startActivity(startGhostEditor);
            }
            if (currentAction == GhostEditor.ACTION_BACKGROUND) {
                Intent startEraser = new Intent(this, EraserActivity.class);
                startEraser.setData(selectedUri);
                startEraser.putExtra("currentAction", currentAction);
                startActivity(startEraser);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Every result, whatever its request code, goes to both ImageProcessor handlers before the
        // 885 check below.
        ImageProcessor.handleCameraResult(this, requestCode, resultCode, this, new ErrorReporter());
        ImageProcessor.handleGalleryResult(this, requestCode, resultCode, imageReturnedIntent, this, new ErrorReporter());
        // A cancelled square-camera result does not start the blend screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 885: {
                    // The camera's photo Uri is handed on as the blend screen's data.
                    startActivity(new Intent(this, BlendPhotoActivity.class).setData(imageReturnedIntent.getData()));
                    break;
                }
            }
        }
    }

    /**
     * The result map is not read. Checking the permission again makes a grant retry the pick,
     * while a denial shows the dialog and sets permissionRequested.
     */
    private void onImagePermissionResult(Map<String, Boolean> result) {
        PermissionHelper.PermissionType t = PermissionHelper.PermissionType.IMAGE;
        if (PermissionHelper.isGranted(this, t)) {
            pickImage();
        } else {
            PermissionHelper.showPermissionDialog(this, getResources().getString(StringIds.appName), permissionRequested, t, imageLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Same rule as the image result, retrying the source dialog's camera capture.
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        PermissionHelper.PermissionType t = PermissionHelper.PermissionType.CAMERA;
        if (PermissionHelper.isGranted(this, t)) {
            launchCamera();
        } else {
            PermissionHelper.showPermissionDialog(this, getResources().getString(StringIds.appName), permissionRequested, t, cameraLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Same rule, retrying the square camera for camera blend.
     */
    private void onGhostCameraPermissionResult(Map<String, Boolean> result) {
        PermissionHelper.PermissionType t = PermissionHelper.PermissionType.CAMERA;
        if (PermissionHelper.isGranted(this, t)) {
            openCamera();
        } else {
            PermissionHelper.showPermissionDialog(this, getResources().getString(StringIds.appName), permissionRequested, t, ghostCameraLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Same rule, retrying the saved-photos screen.
     */
    private void onGalleryPermissionResult(Map<String, Boolean> result) {
        PermissionHelper.PermissionType t = PermissionHelper.PermissionType.IMAGE;
        if (PermissionHelper.isGranted(this, t)) {
            openGallery();
        } else {
            PermissionHelper.showPermissionDialog(this, getResources().getString(StringIds.appName), permissionRequested, t, galleryLauncher);
            permissionRequested = true;
        }
    }
}
