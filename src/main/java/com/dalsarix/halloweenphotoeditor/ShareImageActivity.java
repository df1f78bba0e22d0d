/*
 * Result screen that previews the image given as intent data. From it the user can share the
 * image, rate the app, switch between three tabs, or watch a rewarded ad to save a copy. Share
 * asks the ad controller for an interstitial with this activity as listener, or calls
 * openShareScreen directly when app is null. The onRewardEarned callback saves GhostEditor's
 * shared bitmap on a background thread and replaces imageUri with the saved copy's Uri. A feedBack
 * flag in SharedPreferences decides whether the rating row or the native ad slot is visible, and
 * any rating button sets it. A tab tap updates the icons, the label colours and which content
 * layout is visible.
 */
package com.dalsarix.halloweenphotoeditor;

import a1.ColorRes;
import a1.DrawableIds;
import a1.ErrorReporter;
import a1.IdRes;
import a1.LayoutIds;
import a1.StringIds;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import j0.ActionListener;
import j0.ShareListener;
import l0.AdBanner;
import l0.StyleConfig;
import p0.ImageProcessor;
import p0.ImageSaver;

public class ShareImageActivity extends AppCompatActivity implements View.OnClickListener, ActionListener, ShareListener {
    private HalloweenApplication app;
    private ImageView previewImage;
    /**
     * Starts as the intent's data. After a save that returns a Uri it points at the saved copy, so
     * a later share sends that copy.
     */
    private Uri imageUri = null;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Set only when FromActivity is GhostEditor, which is also the only case where the
     * remove-watermark button is visible.
     */
    Bitmap bitmap = null;
    LinearLayout feedbackLayout, optionsLayout;
    private AdBanner bannerAd = null;
    /**
     * In all three tab arrays, index 0, 1 and 2 hold the first, second and third tab's views in
     * the same order. initViews fills them.
     */
    View[] tabIcons = new View[3];
    RelativeLayout[] tabLayouts = new RelativeLayout[3];
    TextView[] tabLabels = new TextView[3];
    private Typeface ghostFont;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.activityShareImage);
        if (getApplication() instanceof HalloweenApplication) {
            app = (HalloweenApplication) getApplication();
        }

        if (app != null) {
            bannerAd = app.adManager.loadBanner(findViewById(IdRes.bannerContainer));
        }

        // Editor and reader point at the same private preferences file, so the feedBack key
        // survives restarts.
        prefsEditor = this.getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = this.getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);

        {
            // Styles the native ad with the ad background colour, the ghost font for headline and
            // button, and one text colour for headline, body and button text.
            StyleConfig.Builder b = new StyleConfig.Builder();
            b.backgroundColor = getResources().getColor(ColorRes.adBackground);
            b.headlineFont = "GhostParty.TTF";
            b.headlineColor = getResources().getColor(ColorRes.adText);
            b.bodyColor = getResources().getColor(ColorRes.adText);
            b.buttonFont = "GhostParty.TTF";
            b.buttonTextColor = getResources().getColor(ColorRes.adText);
            if (app != null) app.adManager.showStyledNativeAd(this, findViewById(IdRes.nativeAdContainer), b);
        }

        // initViews reads prefs, so both preference fields must be assigned before this call.
        initViews();
        ghostFont = Typeface.createFromAsset(getAssets(), "GhostParty.TTF");
        ((TextView) findViewById(IdRes.titleText)).setTypeface(ghostFont);

        // Every caller must put a FromActivity extra. Without it, getStringExtra returns null and
        // this equals call throws.
        if (getIntent().getStringExtra("FromActivity").equals("GhostEditor")) {
            // Keeps the bitmap that saveImage will later write out if a rewarded ad is completed.
            bitmap = GhostEditor.sharedBitmap;
            findViewById(IdRes.removeWatermarkButton).setVisibility(View.VISIBLE);
            findViewById(IdRes.watermarkHint).setVisibility(View.VISIBLE);
        } else {
            findViewById(IdRes.removeWatermarkButton).setVisibility(View.GONE);
        }

    }

    /**
     * Shows the intent's Uri in the preview, sends every button, tab and tab label to onClick, and
     * fills the three tab arrays by index.
     */
    public void initViews() {
        previewImage = findViewById(IdRes.previewImage);
        imageUri = getIntent().getData();
        previewImage.setImageURI(imageUri);
        findViewById(IdRes.backButton).setOnClickListener(this);
        findViewById(IdRes.homeButton).setOnClickListener(this);
        findViewById(IdRes.shareButton).setOnClickListener(this);
        findViewById(IdRes.developerPageButton).setOnClickListener(this);
        findViewById(IdRes.removeWatermarkButton).setOnClickListener(this);

        findViewById(IdRes.secondTab).setOnClickListener(this);
        findViewById(IdRes.firstTab).setOnClickListener(this);
        findViewById(IdRes.thirdTab).setOnClickListener(this);
        findViewById(IdRes.secondTabText).setOnClickListener(this);
        findViewById(IdRes.firstTabText).setOnClickListener(this);
        findViewById(IdRes.thirdTabText).setOnClickListener(this);

        tabIcons[0] = findViewById(IdRes.firstTabIcon);
        tabIcons[1] = findViewById(IdRes.secondTabIcon);
        tabIcons[2] = findViewById(IdRes.thirdTabIcon);

        tabLabels[0] = findViewById(IdRes.firstTabLabel);
        tabLabels[1] = findViewById(IdRes.secondTabLabel);
        tabLabels[2] = findViewById(IdRes.thirdTabLabel);

        tabLayouts[0] = findViewById(IdRes.firstTabContent);
        tabLayouts[1] = findViewById(IdRes.secondTabContent);
        tabLayouts[2] = findViewById(IdRes.thirdTabContent);

        tabLayouts[0].setOnClickListener(this);
        tabLayouts[1].setOnClickListener(this);
        tabLayouts[2].setOnClickListener(this);

        feedbackLayout = findViewById(IdRes.feedbackLayout);
        optionsLayout = findViewById(IdRes.optionsLayout);

        // Once feedback has been given, the rating row is replaced by the native ad slot. Before
        // that, the ad slot stays hidden.
        if (prefs.getBoolean("feedBack", false)) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(IdRes.nativeAdContainer).setVisibility(View.VISIBLE);
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            findViewById(IdRes.nativeAdContainer).setVisibility(View.GONE);
        }

        findViewById(IdRes.dislikeButton).setOnClickListener(this);
        findViewById(IdRes.neutralButton).setOnClickListener(this);
        findViewById(IdRes.likeButton).setOnClickListener(this);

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
        // A user who became premium while paused loses the banner, and its field is cleared so
        // later lifecycle calls skip it.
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

    /**
     * Watch Ad asks for a rewarded ad with this activity as listener and closes the dialog at
     * once. The save only happens if onRewardEarned is later called.
     */
    public void showRemoveWatermarkDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(LayoutIds.dialogRemoveWatermark);
        ((TextView) dialog.findViewById(IdRes.titleText)).setTypeface(ghostFont);
        Button btnClose = dialog.findViewById(IdRes.dialogCloseButton);
        btnClose.setTypeface(ghostFont);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnWatchAd = dialog.findViewById(IdRes.watchAdButton);
        btnWatchAd.setTypeface(ghostFont);
        btnWatchAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (app != null) app.adManager.showRewardedAd(ShareImageActivity.this, true, ShareImageActivity.this);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    @Override
    public void openShareScreen() {
        shareImage();
    }

    /**
     * The caption is the prefix, a space, the app name, a period, a space, the suffix and a
     * newline. For example, "Made with", "Ghost" and "Try it" give "Made with Ghost. Try it"
     * followed by a newline. The premium flag and the IMAGE target are passed on to
     * ImageProcessor.
     */
    private void shareImage() {
        boolean premium = false;
        if (app != null) {
            premium = app.isPremiumUser();
        }
        String caption = getResources().getString(StringIds.shareTextPrefix)+" "+getResources().getString(StringIds.appName) + ". "
                + getResources().getString(StringIds.shareTextSuffix) + "\n";

        ImageProcessor.shareImage(this, imageUri, getResources().getString(StringIds.appName), caption, premium, ImageSaver.SaveTarget.IMAGE, new ErrorReporter());
    }


    @Override
    public void onClick(View view) {
        // Navigation and share views are checked in this first chain. Rating and tab views are
        // checked in a second, separate chain below.
        if (view.getId() == IdRes.homeButton) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP brings back the existing home screen and closes
            // every screen above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (view.getId() == IdRes.backButton) {
            finish();
        } else if (view.getId() == IdRes.removeWatermarkButton) {
            showRemoveWatermarkDialog();
        } else if (view.getId() == IdRes.shareButton) {
            // Without app there is no ad controller, so sharing runs directly.
            if (app != null) app.adManager.showInterstitial(this, this);
            else openShareScreen();
        } else if (view.getId() == IdRes.developerPageButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
            startActivity(intent);
        }

        // Each rating button stores feedBack as true with a synchronous commit before leaving the
        // screen. Dislike and neutral open an email, and like opens the store page. All three use
        // request code 2299, so coming back hides the rating row.
        if (view.getId() == IdRes.dislikeButton) {
            prefsEditor.putBoolean("feedBack", true);
            prefsEditor.commit();
            sendFeedbackEmail();
        } else if (view.getId() == IdRes.neutralButton) {
            prefsEditor.putBoolean("feedBack", true);
            prefsEditor.commit();
            sendFeedbackEmail();
        } else if (view.getId() == IdRes.likeButton) {
            prefsEditor.putBoolean("feedBack", true);
            prefsEditor.commit();
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivityForResult(intent, 2299);
        } else if (view.getId() == IdRes.secondTabText || view.getId() == IdRes.secondTab) {
            // Any tab tap hides the options layout. The tapped tab gets its selected icon, colour
            // and content, and the other two get their normal ones.
            optionsLayout.setVisibility(View.GONE);
            tabIcons[0].setBackgroundResource(DrawableIds.tabFirstNormal);
            tabIcons[1].setBackgroundResource(DrawableIds.tabSecondSelected);
            tabIcons[2].setBackgroundResource(DrawableIds.tabThirdNormal);
            updateTabColors(IdRes.secondTabLabel);
            showTabLayout(IdRes.secondTabContent);
        } else if (view.getId() == IdRes.firstTabText || view.getId() == IdRes.firstTab) {
            optionsLayout.setVisibility(View.GONE);
            tabIcons[0].setBackgroundResource(DrawableIds.tabFirstSelected);
            tabIcons[1].setBackgroundResource(DrawableIds.tabSecondNormal);
            tabIcons[2].setBackgroundResource(DrawableIds.tabThirdNormal);
            updateTabColors(IdRes.firstTabLabel);
            showTabLayout(IdRes.firstTabContent);
        } else if (view.getId() == IdRes.thirdTabText || view.getId() == IdRes.thirdTab) {
            optionsLayout.setVisibility(View.GONE);
            tabIcons[0].setBackgroundResource(DrawableIds.tabFirstNormal);
            tabIcons[1].setBackgroundResource(DrawableIds.tabSecondNormal);
            tabIcons[2].setBackgroundResource(DrawableIds.tabThirdSelected);
            updateTabColors(IdRes.thirdTabLabel);
            showTabLayout(IdRes.thirdTabContent);
        }

    }

    /**
     * Builds a mailto Uri with an empty cc, a subject made of the app name plus a version suffix,
     * and a body, with subject and body Uri-encoded. ACTION_SENDTO with a mailto Uri matches only
     * mail apps. When none is installed, a toast is shown and the error is reported.
     */
    private void sendFeedbackEmail() {
        String uriText =
                "mailto:" + getResources().getString(StringIds.feedbackEmail) +
                        "?cc=" + "" + "&subject=" + Uri.encode(getResources().getString(StringIds.appName) + " V1.3 4") + "&body=" + Uri.encode(getResources().getString(StringIds.feedbackBody));

        Uri uri = Uri.parse(uriText);
        Intent sendEmail = new Intent(Intent.ACTION_SENDTO);
        sendEmail.setData(uri);

        try {
            startActivityForResult(sendEmail, 2299);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, getResources().getString(StringIds.noEmailClient), Toast.LENGTH_SHORT).show();
            new ErrorReporter().report(ex, "Exception");
        }
    }

    @Override
    public void onRewardEarned() {
        saveImage();
        findViewById(IdRes.removeWatermarkButton).setVisibility(View.GONE);
    }

    /**
     * A progress dialog that cannot be cancelled stays up while the save runs on a worker thread.
     * The thread dismisses it, and the dismiss listener then reloads the preview.
     */
    private void saveImage() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getResources().getString(StringIds.savingImage), true);
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {
            public void run() {

                try {
                    // If save fails, imageUri keeps its previous value, so a later share still has it.
                    Uri savedUri = ImageSaver.save(ShareImageActivity.this, bitmap, imageUri, new ErrorReporter());
                    if (savedUri != null) {
                        imageUri = savedUri;
                    }
                    // Keeps the progress dialog visible for one extra second after the save
                    // finishes.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    new ErrorReporter().report(e, "Exception");
                }
                // Runs after both success and a caught failure, so the dialog never stays stuck.
                progressDialog.dismiss();
            }
        }).start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (imageUri != null) {
                    // Clearing the image first forces ImageView to reload, because setImageURI
                    // does nothing when given the Uri it already shows.
                    previewImage.setImageURI(null);
                    previewImage.setImageURI(imageUri);
                }
            }
        });
    }

    /**
     * A dismissed rewarded ad and both failure callbacks leave the screen unchanged; only a reward
     * changes it.
     */
    @Override
    public void onRewardedAdDismissed() {
    }

    @Override
    public void onInterstitialFailed() {
    }

    @Override
    public void onRewardedAdFailed(String msg) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Matches by view id. Only the layout whose id equals the argument becomes visible, and an id
     * that none of them has hides all three.
     */
    public void showTabLayout(int id) {
        for (int i = 0; i < tabLayouts.length; i++) {
            if (tabLayouts[i].getId() == id) {
                tabLayouts[i].setVisibility(View.VISIBLE);
            } else {
                tabLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same matching as showTabLayout, applied to the label text colours instead of visibility.
     */
    public void updateTabColors(int id) {
        for (int i = 0; i < tabLabels.length; i++) {
            if (tabLabels[i].getId() == id) {
                tabLabels[i].setTextColor(ContextCompat.getColor(this, ColorRes.tabSelected));
            } else {
                tabLabels[i].setTextColor(ContextCompat.getColor(this, ColorRes.tabNormal));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2299 comes from both the email and the store intents. Any result code, cancel
        // included, hides the rating row and shows the native ad slot.
        switch (requestCode) {

            case 2299:

                feedbackLayout.setVisibility(View.GONE);
                findViewById(IdRes.nativeAdContainer).setVisibility(View.VISIBLE);

                break;
        }
    }
}
