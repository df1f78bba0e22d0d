/*
 * Composes a photo from a base bitmap in baseImageView, an optional frame or overlay in
 * overlayImageView, and movable sticker and text views inside stickerCanvas, then flattens
 * imageCanvasLayout into one bitmap and saves it. onCreate reads the launching intent's data URI
 * and its "currentAction" extra, fits the image to the screen area measured by readScreenSize, and
 * picks which panel and tab open first. Select listeners wired in setupRecyclerViews swap the base
 * image, add stickers or turn overlayMode on and off; overlayMode decides whether later base-image
 * changes resize the canvas. Text stickers go to and from TextActivity under request code 666, and
 * textEditMode tells onActivityResult whether to update the last canvas child or add a new one.
 * Saving runs on a worker thread behind a progress dialog, and the dialog's dismissal then leads
 * to an interstitial or the share screen.
 */
package com.dalsarix.halloweenphotoeditor;

import a1.DrawableIds;
import a1.ErrorReporter;
import a1.IdRes;
import a1.ImageAssets;
import a1.LayoutIds;
import a1.StringIds;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.demo.view.TabHost;
import com.dalsarix.textmodule.TextActivity;

import java.util.List;
import java.util.Map;

import j0.ActionListener;
import p0.DensityUtils;
import p0.ImageProcessor;
import p0.ImageSaver;
import p0.PermissionHelper;
import q0.ImagePickListener;
import u0.ImageLoader;
import z0.StickerInfo;
import z0.StickerView;
import b1.TextInfo;
import b1.TextStickerView;

// Editor activity for composing photos with stickers, text, frames and overlays
public class GhostEditor extends AppCompatActivity implements  View.OnClickListener,
		StickerView.StickerListener, TextStickerView.TextStickerListener, ActionListener, ImagePickListener {

	/**
	 * Registered in onCreate; each result callback checks the permission again and then either
	 * resumes its pending action (gallery pick, camera capture or save) or shows the settings
	 * dialog.
	 */
	private ActivityResultLauncher<String[]> galleryPermissionLauncher;
	private ActivityResultLauncher<String[]> cameraPermissionLauncher;
	private ActivityResultLauncher<String[]> savePermissionLauncher;

	/**
	 * Values of the "currentAction" intent extra that onCreate branches on, with 0 meaning none of
	 * them; resizeCurrentBitmap loads through ImageLoader for BACKGROUND and STICKER and through
	 * ImageProcessor.decodeUri for every other value.
	 */
	public static int ACTION_IMAGE = 111;
	public static int ACTION_BACKGROUND = 222;
	public static int ACTION_STICKER = 333;
	public static int ACTION_NEON_FRAME = 444;

	// Variables for external access
	static Bitmap sharedBitmap;
	// Screen Layouts
	private LinearLayout saveLayout;	// Save Canvas
	/**
	 * The canvas that is flattened on save; its layout size is set to the base bitmap's size, to
	 * the overlay bitmap's size, or to a screenWidth square, depending on the mode.
	 */
	private RelativeLayout imageCanvasLayout;
	/**
	 * Holds every StickerView and TextStickerView; clearBorderSelection walks its children, and
	 * text edits always target its last child.
	 */
	private RelativeLayout stickerCanvas;
	/**
	 * Bottom tool area, hidden while a StickerView is selected so that the alpha panel can take
	 * its place.
	 */
	private RelativeLayout toolPanel;
	/**
	 * Only one of stickerPanel, backgroundPanel and framePanel is visible at a time; onClick
	 * toggles them and resetToolButtons hides all three.
	 */
	private RelativeLayout stickerPanel;
	private RelativeLayout backgroundPanel;
	private RelativeLayout framePanel;
	/**
	 * Shown only after a StickerView is touched; hidden again by touches on the overlay, by
	 * tool-panel clicks and by sticker deletion.
	 */
	private LinearLayout alphaPanel;
	private SeekBar alphaSeekBar;
	private ImageView baseImageView;
	private ImageView overlayImageView;
	/**
	 * Seven tabs added in bindViews; tab index 0 to 6 selects the adapter shown in tabContentList.
	 */
	private TabHost tabHost;
	private TextView stickerTabLabel,
			backgroundTabLabel, frameTabLabel,
			overlayTabLabel, textTabLabel, adjustTabLabel, filterTabLabel, effectTabLabel;
	private ImageButton firstToolButton,
			secondToolButton, thirdToolButton, fourthToolButton;

	/**
	 * Lists that stay on screen side by side are switched by visibility: stickerList with
	 * backgroundList, and frameList with overlayList.
	 */
	private RecyclerView stickerList;
	private RecyclerView backgroundList;
	private RecyclerView tabContentList;
	private RecyclerView frameList;
	private RecyclerView overlayList;

	// Sticker Assets
	private StickerAdapter stickerAdapter;
	/**
	 * frameAdapter and overlayAdapter both treat position 0 (none_item) as "remove the overlay".
	 */
	private StickerAdapter frameAdapter;
	private StickerAdapter overlayAdapter;

	/**
	 * One adapter per resource group, all sharing a single listener that adds a resource sticker;
	 * tab 0 shows the sixth group and tabs 1 to 5 show the first to fifth groups.
	 */
	private StickerAdapter firstGroupAdapter;
	private StickerAdapter secondGroupAdapter;
	private StickerAdapter thirdGroupAdapter;
	private StickerAdapter fourthGroupAdapter;
	private StickerAdapter fifthGroupAdapter;
	private StickerAdapter sixthGroupAdapter;
	/**
	 * Tab 6 content, built from the "sticker" asset folder; selecting an item adds an editable URI
	 * sticker rather than a resource sticker.
	 */
	private UriAdapter stickerUriAdapter;
	/**
	 * Built from the "Background" asset folder; selecting an item replaces the base image.
	 */
	private UriAdapter backgroundAdapter;
	// Resource IDs for stickers, frames and overlays built in
	private final int[] sixthGroupResIds = {
			DrawableIds.sixth_group_1, DrawableIds.sixth_group_2, DrawableIds.sixth_group_3,
			DrawableIds.sixth_group_4, DrawableIds.sixth_group_5, DrawableIds.sixth_group_6,
			DrawableIds.sixth_group_7, DrawableIds.sixth_group_8, DrawableIds.sixth_group_9,
			DrawableIds.sixth_group_10, DrawableIds.sixth_group_11, DrawableIds.sixth_group_12,
			DrawableIds.sixth_group_13, DrawableIds.sixth_group_14, DrawableIds.sixth_group_15,
			DrawableIds.sixth_group_16, DrawableIds.sixth_group_17, DrawableIds.sixth_group_18,
			DrawableIds.sixth_group_19, DrawableIds.sixth_group_20, DrawableIds.sixth_group_21,
			DrawableIds.sixth_group_22, DrawableIds.sixth_group_23, DrawableIds.sixth_group_24,
			DrawableIds.sixth_group_25, DrawableIds.sixth_group_26, DrawableIds.sixth_group_27,
			DrawableIds.sixth_group_28, DrawableIds.sixth_group_29, DrawableIds.sixth_group_30,
			DrawableIds.sixth_group_31, DrawableIds.sixth_group_32, DrawableIds.sixth_group_33,
			DrawableIds.sixth_group_34, DrawableIds.sixth_group_35, DrawableIds.sixth_group_36,
			DrawableIds.sixth_group_37, DrawableIds.sixth_group_38, DrawableIds.sixth_group_39,
			DrawableIds.sixth_group_40, DrawableIds.sixth_group_41, DrawableIds.sixth_group_42,
			DrawableIds.sixth_group_43, DrawableIds.sixth_group_44, DrawableIds.sixth_group_45,
			DrawableIds.sixth_group_46, DrawableIds.sixth_group_47, DrawableIds.sixth_group_48,
			DrawableIds.sixth_group_49, DrawableIds.sixth_group_50};

	/**
	 * 50 entries, shown on tab 5.
	 */
	private final int[] fifthGroupResIds = {
			DrawableIds.fifth_group_1, DrawableIds.fifth_group_2, DrawableIds.fifth_group_3,
			DrawableIds.fifth_group_4, DrawableIds.fifth_group_5, DrawableIds.fifth_group_6,
			DrawableIds.fifth_group_7, DrawableIds.fifth_group_8, DrawableIds.fifth_group_9,
			DrawableIds.fifth_group_10, DrawableIds.fifth_group_11, DrawableIds.fifth_group_12,
			DrawableIds.fifth_group_13, DrawableIds.fifth_group_14, DrawableIds.fifth_group_15,
			DrawableIds.fifth_group_16, DrawableIds.fifth_group_17, DrawableIds.fifth_group_18,
			DrawableIds.fifth_group_19, DrawableIds.fifth_group_20, DrawableIds.fifth_group_21,
			DrawableIds.fifth_group_22, DrawableIds.fifth_group_23, DrawableIds.fifth_group_24,
			DrawableIds.fifth_group_25, DrawableIds.fifth_group_26, DrawableIds.fifth_group_27,
			DrawableIds.fifth_group_28, DrawableIds.fifth_group_29, DrawableIds.fifth_group_30,
			DrawableIds.fifth_group_31, DrawableIds.fifth_group_32, DrawableIds.fifth_group_33,
			DrawableIds.fifth_group_34, DrawableIds.fifth_group_35, DrawableIds.fifth_group_36,
			DrawableIds.fifth_group_37, DrawableIds.fifth_group_38, DrawableIds.fifth_group_39,
			DrawableIds.fifth_group_40, DrawableIds.fifth_group_41, DrawableIds.fifth_group_42,
			DrawableIds.fifth_group_43, DrawableIds.fifth_group_44, DrawableIds.fifth_group_45,
			DrawableIds.fifth_group_46, DrawableIds.fifth_group_47, DrawableIds.fifth_group_48,
			DrawableIds.fifth_group_49, DrawableIds.fifth_group_50};

	/**
	 * 40 entries, shown on tab 1.
	 */
	private final int[] firstGroupResIds = {
			DrawableIds.first_group_1, DrawableIds.first_group_2, DrawableIds.first_group_3,
			DrawableIds.first_group_4, DrawableIds.first_group_5, DrawableIds.first_group_6,
			DrawableIds.first_group_7, DrawableIds.first_group_8, DrawableIds.first_group_9,
			DrawableIds.first_group_10, DrawableIds.first_group_11, DrawableIds.first_group_12,
			DrawableIds.first_group_13, DrawableIds.first_group_14, DrawableIds.first_group_15,
			DrawableIds.first_group_16, DrawableIds.first_group_17, DrawableIds.first_group_18,
			DrawableIds.first_group_19, DrawableIds.first_group_20, DrawableIds.first_group_21,
			DrawableIds.first_group_22, DrawableIds.first_group_23, DrawableIds.first_group_24,
			DrawableIds.first_group_25, DrawableIds.first_group_26, DrawableIds.first_group_27,
			DrawableIds.first_group_28, DrawableIds.first_group_29, DrawableIds.first_group_30,
			DrawableIds.first_group_31, DrawableIds.first_group_32, DrawableIds.first_group_33,
			DrawableIds.first_group_34, DrawableIds.first_group_35, DrawableIds.first_group_36,
			DrawableIds.first_group_37, DrawableIds.first_group_38, DrawableIds.first_group_39,
			DrawableIds.first_group_40};

	/**
	 * 50 entries, shown on tab 2.
	 */
	private final int[] secondGroupResIds = {
			DrawableIds.second_group_1, DrawableIds.second_group_2, DrawableIds.second_group_3,
			DrawableIds.second_group_4, DrawableIds.second_group_5, DrawableIds.second_group_6,
			DrawableIds.second_group_7, DrawableIds.second_group_8, DrawableIds.second_group_9,
			DrawableIds.second_group_10, DrawableIds.second_group_11, DrawableIds.second_group_12,
			DrawableIds.second_group_13, DrawableIds.second_group_14, DrawableIds.second_group_15,
			DrawableIds.second_group_16, DrawableIds.second_group_17, DrawableIds.second_group_18,
			DrawableIds.second_group_19, DrawableIds.second_group_20, DrawableIds.second_group_21,
			DrawableIds.second_group_22, DrawableIds.second_group_23, DrawableIds.second_group_24,
			DrawableIds.second_group_25, DrawableIds.second_group_26, DrawableIds.second_group_27,
			DrawableIds.second_group_28, DrawableIds.second_group_29, DrawableIds.second_group_30,
			DrawableIds.second_group_31, DrawableIds.second_group_32, DrawableIds.second_group_33,
			DrawableIds.second_group_34, DrawableIds.second_group_35, DrawableIds.second_group_36,
			DrawableIds.second_group_37, DrawableIds.second_group_38, DrawableIds.second_group_39,
			DrawableIds.second_group_40, DrawableIds.second_group_41, DrawableIds.second_group_42,
			DrawableIds.second_group_43, DrawableIds.second_group_44, DrawableIds.second_group_45,
			DrawableIds.second_group_46, DrawableIds.second_group_47, DrawableIds.second_group_48,
			DrawableIds.second_group_49, DrawableIds.second_group_50};

	/**
	 * 39 entries, shown on tab 3.
	 */
	private final int[] thirdGroupResIds = {
			DrawableIds.third_group_1, DrawableIds.third_group_2, DrawableIds.third_group_3,
			DrawableIds.third_group_4, DrawableIds.third_group_5, DrawableIds.third_group_6,
			DrawableIds.third_group_7, DrawableIds.third_group_8, DrawableIds.third_group_9,
			DrawableIds.third_group_10, DrawableIds.third_group_11, DrawableIds.third_group_12,
			DrawableIds.third_group_13, DrawableIds.third_group_14, DrawableIds.third_group_15,
			DrawableIds.third_group_16, DrawableIds.third_group_17, DrawableIds.third_group_18,
			DrawableIds.third_group_19, DrawableIds.third_group_20, DrawableIds.third_group_21,
			DrawableIds.third_group_22, DrawableIds.third_group_23, DrawableIds.third_group_24,
			DrawableIds.third_group_25, DrawableIds.third_group_26, DrawableIds.third_group_27,
			DrawableIds.third_group_28, DrawableIds.third_group_29, DrawableIds.third_group_30,
			DrawableIds.third_group_31, DrawableIds.third_group_32, DrawableIds.third_group_33,
			DrawableIds.third_group_34, DrawableIds.third_group_35, DrawableIds.third_group_36,
			DrawableIds.third_group_37, DrawableIds.third_group_38, DrawableIds.third_group_39};

	/**
	 * 43 entries, shown on tab 4.
	 */
	private final int[] fourthGroupResIds = {
			DrawableIds.fourth_group_1, DrawableIds.fourth_group_2, DrawableIds.fourth_group_3,
			DrawableIds.fourth_group_4, DrawableIds.fourth_group_5, DrawableIds.fourth_group_6,
			DrawableIds.fourth_group_7, DrawableIds.fourth_group_8, DrawableIds.fourth_group_9,
			DrawableIds.fourth_group_10, DrawableIds.fourth_group_11, DrawableIds.fourth_group_12,
			DrawableIds.fourth_group_13, DrawableIds.fourth_group_14, DrawableIds.fourth_group_15,
			DrawableIds.fourth_group_16, DrawableIds.fourth_group_17, DrawableIds.fourth_group_18,
			DrawableIds.fourth_group_19, DrawableIds.fourth_group_20, DrawableIds.fourth_group_21,
			DrawableIds.fourth_group_22, DrawableIds.fourth_group_23, DrawableIds.fourth_group_24,
			DrawableIds.fourth_group_25, DrawableIds.fourth_group_26, DrawableIds.fourth_group_27,
			DrawableIds.fourth_group_28, DrawableIds.fourth_group_29, DrawableIds.fourth_group_30,
			DrawableIds.fourth_group_31, DrawableIds.fourth_group_32, DrawableIds.fourth_group_33,
			DrawableIds.fourth_group_34, DrawableIds.fourth_group_35, DrawableIds.fourth_group_36,
			DrawableIds.fourth_group_37, DrawableIds.fourth_group_38, DrawableIds.fourth_group_39,
			DrawableIds.fourth_group_40, DrawableIds.fourth_group_41, DrawableIds.fourth_group_42,
			DrawableIds.fourth_group_43};

	/**
	 * Position 0 starts the camera and position 1 starts the gallery picker; positions 2 to 26
	 * (base_image_1 to base_image_25) replace the base image directly.
	 */
	private final int[] stickerResIds = {
			DrawableIds.camera_item, DrawableIds.gallery_item, DrawableIds.base_image_1,
			DrawableIds.base_image_2, DrawableIds.base_image_3, DrawableIds.base_image_4, DrawableIds.base_image_5,
			DrawableIds.base_image_6, DrawableIds.base_image_7, DrawableIds.base_image_8, DrawableIds.base_image_9,
			DrawableIds.base_image_10, DrawableIds.base_image_11, DrawableIds.base_image_12, DrawableIds.base_image_13,
			DrawableIds.base_image_14, DrawableIds.base_image_15, DrawableIds.base_image_16, DrawableIds.base_image_17,
			DrawableIds.base_image_18, DrawableIds.base_image_19, DrawableIds.base_image_20, DrawableIds.base_image_21,
			DrawableIds.base_image_22, DrawableIds.base_image_23, DrawableIds.base_image_24, DrawableIds.base_image_25};
	// Overlays
	private final int[] overlayResIds = {
			DrawableIds.none_item, DrawableIds.overlay_1, DrawableIds.overlay_2, DrawableIds.overlay_3, DrawableIds.overlay_4,
			DrawableIds.overlay_5, DrawableIds.overlay_6, DrawableIds.overlay_7, DrawableIds.overlay_8, DrawableIds.overlay_9,
			DrawableIds.overlay_10, DrawableIds.overlay_11, DrawableIds.overlay_12, DrawableIds.overlay_13, DrawableIds.overlay_14,
			DrawableIds.overlay_15, DrawableIds.overlay_16, DrawableIds.overlay_17, DrawableIds.overlay_18, DrawableIds.overlay_19,
			DrawableIds.overlay_20};
	// Frames
	private final int[] frameResIds = {
			DrawableIds.none_item, DrawableIds.frame_1, DrawableIds.frame_2, DrawableIds.frame_3, DrawableIds.frame_4,
			DrawableIds.frame_5, DrawableIds.frame_6, DrawableIds.frame_7, DrawableIds.frame_8,
			DrawableIds.frame_9, DrawableIds.frame_10, DrawableIds.frame_11, DrawableIds.frame_12,
			DrawableIds.frame_13, DrawableIds.frame_14, DrawableIds.frame_15, DrawableIds.frame_16,
			DrawableIds.frame_17, DrawableIds.frame_18, DrawableIds.frame_19, DrawableIds.frame_20};

	/**
	 * Source of the base image; after a successful save it is replaced by the saved file's URI,
	 * which openShareScreen passes on.
	 */
	private Uri imageUri;
	/**
	 * The base image after fitting to the screen area; when overlayMode is off its size becomes
	 * the canvas size, and the text editor's default box is centred on it.
	 */
	private Bitmap currentBitmap;
	/**
	 * screenHeight excludes 100dp of space below the canvas, so fitted images leave room for the
	 * bottom controls.
	 */
	private int screenWidth,screenHeight;

	/**
	 * Set from the intent in onCreate, and reset to 0 before a picked or background image is
	 * loaded so that it goes through decodeUri.
	 */
	private int currentAction = 0;
	/**
	 * Written by saveCanvasImage, then saved and recycled on the worker thread, which sets it back
	 * to null.
	 */
	private Bitmap editedBitmap;
	/**
	 * Non-null only after ImageSaver returned a result; the dismiss listener treats null as a
	 * failed save.
	 */
	private ImageSaver.SaveResult savedFileResult;
	/**
	 * True while a frame or overlay is active; the base image is then touch-movable, and
	 * base-image changes leave the canvas size alone.
	 */
	private boolean overlayMode = false;
	/**
	 * Set by onDoubleTap so that the next text result replaces the last canvas child instead of
	 * adding a new view; cleared on both result and cancel.
	 */
	private boolean textEditMode = false;
	/**
	 * Last touched sticker or text view; the alpha seekbar acts on it only when it is a
	 * StickerView.
	 */
	private View selectedView;
	/**
	 * Assigned only when the application object is a HalloweenApplication; while it is null, a
	 * finished save goes straight to the share screen without the interstitial.
	 */
	private HalloweenApplication app;
	/**
	 * Passed to showPermissionDialog and set to true after the first denied result, so later
	 * dialogs get the second-time value.
	 */
	private boolean rationaleShown = false;


	/** Add sticker to canvas with drawable resource */
	private void addStickerFromResource(int drawableRes){
		StickerInfo info = new StickerInfo();
		info.setX(stickerCanvas.getWidth() / 2 - DensityUtils.dpToPx(this, 70));
		info.setY(stickerCanvas.getHeight() / 2 - DensityUtils.dpToPx(this, 70));
		info.setWidth(DensityUtils.dpToPx(this, 140));
		info.setHeight(DensityUtils.dpToPx(this, 140));
		info.setRotation(0);
		info.setDrawableRes(drawableRes);
		// Type "STICKER" marks a drawable-backed sticker, in contrast to "STICKER_EDIT" for
		// URI-backed ones.
		info.setType("STICKER");

		StickerView sticker = new StickerView(this);
		sticker.setComponentInfo(info);
		stickerCanvas.addView(sticker);
		// The listener routes touches, deletion and double taps back to this activity's
		// onTouchDown, onDelete and related callbacks.
		sticker.setStickerListener(this);

		// Runs after addView, so the border of the new sticker is hidden as well as every other
		// child's.
		clearBorderSelection();
	}

	/** Set base background from uri */
	private void setBackgroundFromUri(Uri uri){
		// currentAction 0 makes resizeCurrentBitmap use decodeUri rather than ImageLoader.
		imageUri = uri;
		currentAction = 0;
		resizeCurrentBitmap();
		baseImageView.setImageBitmap(currentBitmap);

		// In overlay mode the canvas keeps the overlay's size and the user's pan and zoom on the
		// base image are kept; otherwise the canvas shrinks to the new bitmap and any earlier
		// transform is cleared.
		if(!overlayMode){
			imageCanvasLayout.getLayoutParams().width = currentBitmap.getWidth();
			imageCanvasLayout.getLayoutParams().height = currentBitmap.getHeight();
			baseImageView.setScaleX(1);
			baseImageView.setScaleY(1);
			baseImageView.setRotation(0);
			baseImageView.setX(0);
			baseImageView.setY(0);
		}
	}

	/** Add editable sticker from uri*/
	private void addEditableStickerFromUri(Uri uri){
		// Centred on the base bitmap's centre rather than on stickerCanvas; drawable 0 together
		// with a URI marks the sticker as image-backed.
		StickerInfo info = new StickerInfo();
		info.setX(currentBitmap.getWidth() / 2 - DensityUtils.dpToPx(this, 70));
		info.setY(currentBitmap.getHeight() / 2 - DensityUtils.dpToPx(this, 70));
		info.setWidth(DensityUtils.dpToPx(this, 140));
		info.setHeight(DensityUtils.dpToPx(this, 140));
		info.setRotation(0);
		info.setDrawableRes(0);
		info.setImageUri(uri);
		info.setType("STICKER_EDIT");

		StickerView sticker = new StickerView(this);
		sticker.setComponentInfo(info);
		// The tag Bundle gives this sticker its starting settings: smoothing 0, white mask colour,
		// mask progress 80, shadow and overlay both off.
		Bundle stickerTag = new Bundle();
		stickerTag.putInt("smoothningProg", 0);
		stickerTag.putInt("maskColor", Color.WHITE);
		stickerTag.putInt("maskProg", 80);
		stickerTag.putBoolean("isShadowActive", false);
		stickerTag.putBoolean("isOverlayActive", false);
		sticker.setTag(stickerTag);
		stickerCanvas.addView(sticker);
		sticker.setStickerListener(this);

		clearBorderSelection();
	}

	/** Resize the base bitmap to fit screen */
	private void resizeCurrentBitmap(){
		// Fits the image at imageUri into screenWidth by screenHeight and stores it in
		// currentBitmap, which can end up null if loading yields nothing.
		try {
			if ((currentAction == ACTION_BACKGROUND) || (currentAction == ACTION_STICKER)) {
				currentBitmap = ImageLoader.load(imageUri, GhostEditor.this);
			} else {
				// decodeUri is given the larger screen side as its size limit before the exact fit
				// below.
				currentBitmap = ImageProcessor.decodeUri(this, imageUri,
						Math.max(screenWidth, screenHeight), new ErrorReporter());
			}

			if(currentBitmap != null) {
				Log.i("texting", currentBitmap.getWidth() + " " + screenWidth + " Resizing Image  " + currentBitmap.getHeight() + " " + screenHeight);
				// Scales when either side exceeds the area or when both sides are smaller. In a
				// 1080x1620 area, 2000x1500 is scaled down, 540x800 is scaled up, and 1080x900 is
				// left as it is because one side already matches.
				if((currentBitmap.getWidth() > screenWidth)
						|| (currentBitmap.getHeight() > screenHeight)
						|| ((currentBitmap.getWidth() < screenWidth) && (currentBitmap.getHeight() < screenHeight))){
					currentBitmap = ImageProcessor.scaleBitmap(
							currentBitmap, screenWidth, screenHeight, new ErrorReporter());
				}
				Log.i("texting", currentBitmap.getWidth() + " " + screenWidth + " Resizing Image  " + currentBitmap.getHeight() + " " + screenHeight);
			}
		} catch (OutOfMemoryError |Exception e){
			new ErrorReporter().report(e, "Exception");
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The window feature request and the fullscreen flags are set before setContentView so
		// that they apply to the inflated layout.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.main_editor);
		// Views must be bound before the adapters, launchers and the intent handling below touch
		// them.
		bindViews();
		if (getApplication() instanceof HalloweenApplication) {
			app = (HalloweenApplication) getApplication();
		}

		// We need to register launcher first
		galleryPermissionLauncher =
				registerForActivityResult(
						new ActivityResultContracts.RequestMultiplePermissions(),
						this::onGalleryPermissionResult
				);

		// Registered during onCreate, like the gallery launcher, because AndroidX only accepts
		// registration before the activity is started.
		cameraPermissionLauncher =
				registerForActivityResult(
						new ActivityResultContracts.RequestMultiplePermissions(),
						this::onCameraPermissionResult
				);

		savePermissionLauncher =
				registerForActivityResult(
						new ActivityResultContracts.RequestMultiplePermissions(),
						this::onSavePermissionResult
				);

		// Builds the adapters that the tab listener and the tab setup below refer to.
		setupRecyclerViews();
		// Must run before resizeCurrentBitmap, which fits the image into screenWidth by
		// screenHeight.
		readScreenSize();

		imageUri = getIntent().getData();
		currentAction = getIntent().getIntExtra("currentAction", 0);

		resizeCurrentBitmap();
		// An image that can't be read leaves nothing to edit. Background launches replace it with
		// a built-in picture below.
		if (currentBitmap == null && currentAction != ACTION_BACKGROUND) {
			Toast.makeText(this, getResources().getString(StringIds.toast_cannot_retrieve_selected_image), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The default start state is tab 0 with the sixth group adapter, the same pairing
		// onTabClick uses for index 0.
		tabHost.setTabSelected(0);
		tabContentList.setAdapter(sixthGroupAdapter);

		// Clicking adjustTabLabel runs the onClick branch that opens backgroundPanel.
		if (currentAction == ACTION_IMAGE) {
			adjustTabLabel.performClick();
			tabHost.setTabSelected(0);
			tabContentList.setAdapter(sixthGroupAdapter);
			baseImageView.setImageBitmap(currentBitmap);
			imageCanvasLayout.getLayoutParams().width = currentBitmap.getWidth();
			imageCanvasLayout.getLayoutParams().height = currentBitmap.getHeight();
		}

		// Uses the built-in base_image_1 as the base and adds the launching image as an editable
		// sticker on top, with tab 6 open on the sticker assets.
		if (currentAction == ACTION_BACKGROUND) {
			adjustTabLabel.performClick();
			tabHost.setTabSelected(6);
			tabContentList.setAdapter(stickerUriAdapter);

			// Replaces whatever resizeCurrentBitmap produced from the intent URI, so a null result
			// there does not stop this path.
			currentBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.base_image_1);

			if(currentBitmap != null) {
				if((currentBitmap.getWidth() > screenWidth)
						|| (currentBitmap.getHeight() > screenHeight)
						|| ((currentBitmap.getWidth() < screenWidth) && (currentBitmap.getHeight() < screenHeight))) {
					currentBitmap = ImageProcessor.scaleBitmap(
							currentBitmap, screenWidth, screenHeight, new ErrorReporter());
				}
			}

			baseImageView.setImageBitmap(currentBitmap);
			imageCanvasLayout.getLayoutParams().width = currentBitmap.getWidth();
			imageCanvasLayout.getLayoutParams().height = currentBitmap.getHeight();
			addEditableStickerFromUri(getIntent().getData());
		}

		// The text label click opens stickerPanel, and the background label click then switches
		// its list to backgroundList.
		if (currentAction == ACTION_STICKER) {
			textTabLabel.performClick();
			backgroundTabLabel.performClick();
			baseImageView.setImageBitmap(currentBitmap);
			imageCanvasLayout.getLayoutParams().width = currentBitmap.getWidth();
			imageCanvasLayout.getLayoutParams().height = currentBitmap.getHeight();
		}

		// Starts in overlay mode with framePanel and frameList open and a randomly chosen frame
		// laid over the base image.
		if (currentAction == ACTION_NEON_FRAME) {
			overlayMode = true;
			filterTabLabel.performClick();
			frameTabLabel.performClick();

			baseImageView.setImageBitmap(currentBitmap);
			// This square size is temporary; the overlay bitmap's own size replaces it further
			// down.
			imageCanvasLayout.getLayoutParams().width = screenWidth;
			imageCanvasLayout.getLayoutParams().height = screenWidth;

			// Math.random() * 20.0 lies in [0, 20), the int cast gives 0 to 19, and adding 1 gives
			// a suffix from 1 to 20.
			String resourceName = "nf" + ((int)(Math.random() * 20.0) + 1);
			int resId = getResources().getIdentifier(resourceName, "drawable", getPackageName());

			Bitmap overlayBitmap = BitmapFactory.decodeResource(getResources(), resId);
			overlayBitmap = ImageProcessor.scaleBitmap(
					overlayBitmap, screenWidth, screenHeight, new ErrorReporter());

			overlayImageView.setBackgroundResource(0);
			overlayImageView.setImageBitmap(overlayBitmap);
			imageCanvasLayout.getLayoutParams().width = overlayBitmap.getWidth();
			imageCanvasLayout.getLayoutParams().height = overlayBitmap.getHeight();
			// Makes the base image movable under the frame, as the frame adapter does for a
			// non-empty selection.
			baseImageView.setOnTouchListener(new TouchListenerBuilder().enable(true));
		}

		TextView headerText = findViewById(IdRes.id_header_text);
		// Loads the header typeface from the app's assets each time the activity is created.
		headerText.setTypeface(Typeface.createFromAsset(getAssets(), "GhostParty.TTF"));
	}

	/**
	 * Builds and wires every horizontal list: base-image choices, backgrounds, tab content groups,
	 * frames and overlays.
	 */
	private void setupRecyclerViews(){
		stickerList = findViewById(IdRes.id_sticker_list);
		stickerList.setHasFixedSize(true);
		stickerList.setLayoutManager(createHorizontalLayoutManager());
		stickerAdapter = new StickerAdapter(this, stickerResIds);
		stickerList.setAdapter(stickerAdapter);
		setupStickerAdapter();

		backgroundList = findViewById(IdRes.id_background_list);
		backgroundList.setHasFixedSize(true);
		backgroundList.setLayoutManager(createHorizontalLayoutManager());
		setupBackgroundList();

		tabContentList = findViewById(IdRes.id_tab_content_list);
		tabContentList.setHasFixedSize(true);
		tabContentList.setLayoutManager(createHorizontalLayoutManager());

		firstGroupAdapter = new StickerAdapter(this, firstGroupResIds);
		secondGroupAdapter = new StickerAdapter(this, secondGroupResIds);
		thirdGroupAdapter = new StickerAdapter(this, thirdGroupResIds);
		fourthGroupAdapter = new StickerAdapter(this, fourthGroupResIds);
		fifthGroupAdapter = new StickerAdapter(this, fifthGroupResIds);
		sixthGroupAdapter = new StickerAdapter(this, sixthGroupResIds);
		// If listing the "sticker" assets throws, the error is reported and the adapter is built
		// with null.
		List<Uri> stickerUris = null;
		try {
			stickerUris = ImageAssets.listAssets(GhostEditor.this, "sticker");
		} catch (Exception e) {
			new ErrorReporter().report(e, "Exception");
		}
		stickerUriAdapter = new UriAdapter(this, stickerUris);
		stickerUriAdapter.setSelectListener(new UriAdapter.UriSelectListener() {
			@Override
			public void onItemSelected(int position, Uri uri) {
				addEditableStickerFromUri(uri);
			}
		});

		// Shared by all six group adapters, so choosing an item in any tab adds the same kind of
		// resource sticker.
		StickerAdapter.StickerSelectListener resListener = new StickerAdapter.StickerSelectListener() {
			@Override
			public void onItemSelected(int position, int drawableRes) {
				addStickerFromResource(drawableRes);
			}
		};

		firstGroupAdapter.setSelectListener(resListener);
		secondGroupAdapter.setSelectListener(resListener);
		thirdGroupAdapter.setSelectListener(resListener);
		fourthGroupAdapter.setSelectListener(resListener);
		fifthGroupAdapter.setSelectListener(resListener);
		sixthGroupAdapter.setSelectListener(resListener);

		frameList = findViewById(IdRes.id_frame_list);
		frameList.setHasFixedSize(true);
		frameList.setLayoutManager(createHorizontalLayoutManager());
		frameAdapter = new StickerAdapter(this, frameResIds);
		frameList.setAdapter(frameAdapter);
		setupFrameAdapter();


		overlayList = findViewById(IdRes.id_overlay_list);
		overlayList.setHasFixedSize(true);
		overlayList.setLayoutManager(createHorizontalLayoutManager());
		overlayAdapter = new StickerAdapter(this, overlayResIds);
		overlayList.setAdapter(overlayAdapter);
		setupOverlayAdapter();
	}

	/**
	 * A new manager is made for each RecyclerView, since a layout manager can belong to only one
	 * list.
	 */
	private LinearLayoutManager createHorizontalLayoutManager(){
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		return layoutManager;
	}

	/**
	 * Also adds the seven tabs, in the order whose indexes onTabClick relies on, and attaches the
	 * overlay, seekbar and tab listeners.
	 */
	private void bindViews() {
		saveLayout = findViewById(IdRes.id_module_activity_main);
		imageCanvasLayout = findViewById(IdRes.id_module_main);
		stickerCanvas = findViewById(IdRes.id_sticker_canvas);
		toolPanel = findViewById(IdRes.id_module_bottom_editor);
		stickerPanel = findViewById(IdRes.id_module_sticker_list);
		backgroundPanel = findViewById(IdRes.id_module_tab_container_layout);
		framePanel = findViewById(IdRes.id_module_layer_);
		alphaPanel = findViewById(IdRes.id_module_alpha_seekbar);
		alphaSeekBar = findViewById(IdRes.id_alpha_seekbar);
		tabHost = findViewById(IdRes.id_module_tab_container);
		tabHost.addTab(getResources().getString(StringIds.title_sticker));
		tabHost.addTab(getResources().getString(StringIds.title_camera));
		tabHost.addTab(getResources().getString(StringIds.title_jewellery));
		tabHost.addTab(getResources().getString(StringIds.title_hand_bag));
		tabHost.addTab(getResources().getString(StringIds.title_flip));
		tabHost.addTab(getResources().getString(StringIds.title_finger));
		tabHost.addTab(getResources().getString(StringIds.title_galerie));
		baseImageView = findViewById(IdRes.id_base_imageview);
		overlayImageView = findViewById(IdRes.id_overlay_imageview);
		stickerTabLabel = findViewById(IdRes.id_textview_tab_sticker);
		backgroundTabLabel = findViewById(IdRes.id_textview_tab_background);
		frameTabLabel = findViewById(IdRes.id_textview_tab_frame);
		overlayTabLabel = findViewById(IdRes.id_textview_tab_overlay);
		textTabLabel = findViewById(IdRes.id_textview_tab_text);
		adjustTabLabel = findViewById(IdRes.id_textview_tab_adjust);
		filterTabLabel = findViewById(IdRes.id_textview_tab_filter);
		effectTabLabel = findViewById(IdRes.id_textview_tab_effect);
		firstToolButton = findViewById(IdRes.id_button_tab_sticker);
		secondToolButton = findViewById(IdRes.id_button_tab_brush);
		thirdToolButton = findViewById(IdRes.id_button_tab_frame);
		fourthToolButton = findViewById(IdRes.id_button_tab_effect);

		// Touching the overlay deselects stickers and hides the alpha panel; returning false
		// leaves the event unconsumed.
		overlayImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				clearBorderSelection();
				alphaPanel.setVisibility(View.GONE);
				return false;
			}
		});

		// Only progress changes matter; the raw progress value is passed to the selected
		// StickerView unchanged.
		alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(selectedView != null) {
					if(selectedView instanceof StickerView){
						((StickerView)selectedView).setAlphaProg(progress);
					}
				}
			}
		});

		// Index 0 maps to the sixth group, 1 to 5 map to the first to fifth groups, and 6 maps to
		// the asset stickers.
		tabHost.setOnTabClickListener(new TabHost.TabClickListener() {
			@Override
			public void onTabClick(int index, String tabLabel) {
				tabHost.setTabSelected(index);

				if (index == 0) {
					tabContentList.setAdapter(sixthGroupAdapter);
				}
				if (index == 1) {
					tabContentList.setAdapter(firstGroupAdapter);
				}
				if (index == 2) {
					tabContentList.setAdapter(secondGroupAdapter);
				}
				if (index == 3) {
					tabContentList.setAdapter(thirdGroupAdapter);
				}
				if (index == 4) {
					tabContentList.setAdapter(fourthGroupAdapter);
				}
				if (index== 5) {
					tabContentList.setAdapter(fifthGroupAdapter);
				}
				if (index == 6) {
					tabContentList.setAdapter(stickerUriAdapter);
				}
			}
		});

	}

	/**
	 * Splits selections by position: 0 is the camera, 1 is the gallery, and every later position
	 * is a built-in base image.
	 */
	private void setupStickerAdapter(){
		stickerAdapter.setSelectListener(new StickerAdapter.StickerSelectListener(){
			@Override
			public void onItemSelected(int position, int drawableRes) {
				if(position == 0){
					// The camera starts at once when permission is held; otherwise the settings
					// dialog is shown if a rationale is due, and the system request is made if
					// not. onCameraPermissionResult continues either way.
					if (PermissionHelper.isGranted(GhostEditor.this, PermissionHelper.PermissionType.CAMERA)) {
						launchCamera();
					} else {
						if(PermissionHelper.shouldShowRationale(GhostEditor.this, PermissionHelper.PermissionType.CAMERA)) {
							PermissionHelper.showPermissionDialog(GhostEditor.this, getResources().getString(StringIds.permission_settings_message),
									rationaleShown, PermissionHelper.PermissionType.CAMERA, cameraPermissionLauncher);
						} else {
							PermissionHelper.request(cameraPermissionLauncher, PermissionHelper.PermissionType.CAMERA);
						}
					}
				}

				if(position == 1){
					if (PermissionHelper.isGranted(GhostEditor.this, PermissionHelper.PermissionType.IMAGE)) {
						launchGalleryPicker();
					} else {
						if(PermissionHelper.shouldShowRationale(GhostEditor.this, PermissionHelper.PermissionType.IMAGE)) {
							PermissionHelper.showPermissionDialog(GhostEditor.this, getResources().getString(StringIds.permission_settings_message),
									rationaleShown, PermissionHelper.PermissionType.IMAGE, galleryPermissionLauncher);
						} else {
							PermissionHelper.request(galleryPermissionLauncher, PermissionHelper.PermissionType.IMAGE);
						}
					}
				}

				// Uses the same fit rule as resizeCurrentBitmap, applied to a decoded drawable
				// instead of a URI.
				if(position > 1){
					currentBitmap = BitmapFactory.decodeResource(getResources(),  drawableRes);

					if(currentBitmap != null) {
						if((currentBitmap.getWidth() > screenWidth)
								|| (currentBitmap.getHeight() > screenHeight)
								|| ((currentBitmap.getWidth() < screenWidth) && (currentBitmap.getHeight() < screenHeight))) {
							currentBitmap = ImageProcessor.scaleBitmap(
									currentBitmap, screenWidth, screenHeight, new ErrorReporter());
						}
					}

					baseImageView.setImageBitmap(currentBitmap);
					if(!overlayMode){
						imageCanvasLayout.getLayoutParams().width = currentBitmap.getWidth();
						imageCanvasLayout.getLayoutParams().height = currentBitmap.getHeight();
					}
				}
			}
		});
	}

	/**
	 * Position 0 removes the frame and puts the base image back at its plain size and position;
	 * any other position shows the frame bitmap scaled to the screen area and sizes the canvas to
	 * it.
	 */
	private void setupFrameAdapter(){
		frameAdapter.setSelectListener(new StickerAdapter.StickerSelectListener(){
			@Override
			public void onItemSelected(int position, int drawableRes) {
				if(position == 0){
					overlayMode = false;
					overlayImageView.setBackgroundResource(0);
					overlayImageView.setImageBitmap(null);
					imageCanvasLayout.getLayoutParams().width = currentBitmap.getWidth();
					imageCanvasLayout.getLayoutParams().height = currentBitmap.getHeight();
					// Removing the touch listener stops the base image from being moved once no
					// frame is shown.
					baseImageView.setOnTouchListener(null);
					baseImageView.setScaleX(1);
					baseImageView.setScaleY(1);
					baseImageView.setRotation(0);
					baseImageView.setX(0);
					baseImageView.setY(0);
				} else {
					overlayMode = true;
					Bitmap overlayBitmap = BitmapFactory.decodeResource(GhostEditor.this.getResources(), drawableRes);
					overlayBitmap = ImageProcessor.scaleBitmap(
							overlayBitmap, screenWidth, screenHeight, new ErrorReporter());
					overlayImageView.setBackgroundResource(0);
					overlayImageView.setImageBitmap(overlayBitmap);
					imageCanvasLayout.getLayoutParams().width = overlayBitmap.getWidth();
					imageCanvasLayout.getLayoutParams().height = overlayBitmap.getHeight();
					baseImageView.setOnTouchListener(new TouchListenerBuilder().enable(true));
				}
			}
		});
	}

	/**
	 * Overlays are set as a background drawable instead of a bitmap, so the canvas size is set to
	 * a screenWidth square rather than read from an image.
	 */
	private void setupOverlayAdapter(){
		overlayAdapter.setSelectListener(new StickerAdapter.StickerSelectListener(){
			@Override
			public void onItemSelected(int position, int drawableRes) {
				if(position == 0){
					overlayMode = false;
					overlayImageView.setBackgroundResource(0);
					overlayImageView.setImageBitmap(null);
					// Restoring the canvas to currentBitmap's size mirrors the frame adapter's
					// "none" case.
					imageCanvasLayout.getLayoutParams().width = currentBitmap.getWidth();
					imageCanvasLayout.getLayoutParams().height = currentBitmap.getHeight();
					baseImageView.setOnTouchListener(null);
					baseImageView.setScaleX(1);
					baseImageView.setScaleY(1);
					baseImageView.setRotation(0);
					baseImageView.setX(0);
					baseImageView.setY(0);
				} else {
					overlayMode = true;
					overlayImageView.setImageBitmap(null);
					overlayImageView.setBackgroundResource(drawableRes);
					imageCanvasLayout.getLayoutParams().width = screenWidth;
					imageCanvasLayout.getLayoutParams().height = screenWidth;
					baseImageView.setOnTouchListener(new TouchListenerBuilder().enable(true));
				}
			}
		});
	}

	/**
	 * The result map is ignored; the permission is queried again, so partial grants are judged by
	 * PermissionHelper alone.
	 */
	private void onGalleryPermissionResult(Map<String, Boolean> result) {
		if (PermissionHelper.isGranted(GhostEditor.this, PermissionHelper.PermissionType.IMAGE)) {
			launchGalleryPicker();
		} else {
			PermissionHelper.showPermissionDialog(GhostEditor.this, getResources().getString(StringIds.permission_settings_message),
					rationaleShown, PermissionHelper.PermissionType.IMAGE, galleryPermissionLauncher);
			rationaleShown = true;
		}
	}

	/**
	 * Same pattern as the gallery result, continuing into the camera on success.
	 */
	private void onCameraPermissionResult(Map<String, Boolean> result) {
		if (PermissionHelper.isGranted(GhostEditor.this, PermissionHelper.PermissionType.CAMERA)) {
			launchCamera();
		} else {
			PermissionHelper.showPermissionDialog(GhostEditor.this, getResources().getString(StringIds.permission_settings_message),
					rationaleShown, PermissionHelper.PermissionType.CAMERA, cameraPermissionLauncher);
			rationaleShown = true;
		}
	}

	/**
	 * Same pattern, continuing into saveCanvasImage on success.
	 */
	private void onSavePermissionResult(Map<String, Boolean> result) {
		if (PermissionHelper.isGranted(GhostEditor.this, PermissionHelper.PermissionType.IMAGE)) {
			saveCanvasImage();
		} else {
			PermissionHelper.showPermissionDialog(GhostEditor.this, getResources().getString(StringIds.permission_settings_message),
					rationaleShown, PermissionHelper.PermissionType.IMAGE, savePermissionLauncher);
			rationaleShown = true;
		}
	}

	/**
	 * For a 1080x2340 display at density 3, 100dp is 300px, so screenWidth is 1080 and
	 * screenHeight is 2040.
	 */
	private void readScreenSize() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels - DensityUtils.dpToPx(this, 100);
	}

	/**
	 * The capture result comes back through onActivityResult and handleCameraResult.
	 */
	private void launchCamera() {
		ImageProcessor.captureFromCamera(this, new ErrorReporter());
	}

	private void launchGalleryPicker() {
		ImageProcessor.pickFromGallery(this,
				getResources().getString(StringIds.image_choose_source), new ErrorReporter());
	}

	/**
	 * Centres a 200dp box on the base bitmap: for a 1080x1620 bitmap at density 3, X = 540 - 600 =
	 * -60 and Y = 810 - 600 = 210. The text and style fields are sent empty or at their defaults.
	 */
	private void openTextEditor() {
		Intent intent = new Intent(GhostEditor.this, TextActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("X", currentBitmap.getWidth()/2 - DensityUtils.dpToPx(this, 100));
		bundle.putInt("Y", currentBitmap.getHeight()/2 - DensityUtils.dpToPx(this, 100));
		bundle.putInt("wi", DensityUtils.dpToPx(this, 200));
		bundle.putInt("he", DensityUtils.dpToPx(this, 200));
		bundle.putString("text", "");
		bundle.putString("fontName", "");
		bundle.putInt("tColor", Color.WHITE);
		bundle.putInt("tAlpha", 100);
		bundle.putInt("shadowColor", Color.BLACK);
		bundle.putInt("shadowProg", 5);
		bundle.putInt("bgDrawable", 0);
		bundle.putInt("bgColor", 0);
		bundle.putInt("bgAlpha", 125);
		bundle.putFloat("rotation", 0);
		intent.putExtras(bundle);
		// Request code 666 is the value onActivityResult matches to turn the reply into a text
		// sticker.
		startActivityForResult(intent, 666);
	}

	/**
	 * Flattens the canvas, blends in the separately drawn save layout, and passes the result to
	 * saveBitmapToGallery.
	 */
	private void saveCanvasImage() {
		// Borders are hidden first so that selection outlines are not drawn into the saved image.
		clearBorderSelection();
		editedBitmap = captureLayoutBitmap(imageCanvasLayout);

		// sharedBitmap holds the plain canvas capture, taken before the merge below replaces
		// editedBitmap.
		sharedBitmap = editedBitmap;
		if (editedBitmap != null) {
			// The save layout is made visible only long enough for its drawing cache to be copied,
			// then hidden again.
			saveLayout.setVisibility(View.VISIBLE);
			saveLayout.setDrawingCacheEnabled(true);
			Bitmap drawingBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
			saveLayout.setDrawingCacheEnabled(false);
			saveLayout.setVisibility(View.INVISIBLE);
			editedBitmap = ImageAssets.mergeBitmaps(editedBitmap, drawingBitmap);

			saveBitmapToGallery(false);
		} else {
			Toast.makeText(GhostEditor.this,
					getResources().getString(StringIds.toast_cannot_retrieve_selected_image),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes editedBitmap under a "Photo_" plus milliseconds name, ending in .png when
	 * useAlphaChannel is set and .jpg otherwise; saveCanvasImage passes false.
	 */
	private void saveBitmapToGallery(final boolean useAlphaChannel) {
		final ProgressDialog progressDialog = ProgressDialog.show(
				this, "", getResources().getString(StringIds.toast_saving_image), true);
		progressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String prefix = "Photo_" + System.currentTimeMillis();
					String fileName = useAlphaChannel ? prefix + ".png" : prefix + ".jpg";
					savedFileResult = ImageSaver.save(GhostEditor.this, editedBitmap, fileName,
							"Halloween Photo Editor", new ErrorReporter());
					// The saved file's URI replaces imageUri, which is what openShareScreen later
					// sends.
					imageUri = savedFileResult.uri;
					if(editedBitmap != null){
						// The bitmap is recycled after the save to free its pixel memory at once;
						// it is not needed again after this point.
						editedBitmap.recycle();
						editedBitmap = null;
					}
				} catch (Exception e) {
					new ErrorReporter().report(e, "Exception");
				}
				// Dismissal runs whether saving succeeded or failed; the dismiss listener goes on
				// to the ad and share step only when a file was saved.
				progressDialog.dismiss();
			}
		}).start();

		// Runs on the UI thread once the worker dismisses the dialog; a null savedFileResult stops
		// here with a toast.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if(savedFileResult == null){
					Toast.makeText(GhostEditor.this, getResources().getString(StringIds.toast_image_not_saved), Toast.LENGTH_SHORT).show();
					return;
				}
				// With the application object present, the ad manager receives this activity both
				// as the context and as the ActionListener.
				if(app != null){
					app.adManager.showInterstitial(GhostEditor.this, GhostEditor.this);
				}
				else{
					openShareScreen();
				}
			}
		});
	}

	/**
	 * Unlike the sticker asset listing, a failure here is not caught.
	 */
	private void setupBackgroundList() {
		List<Uri> uris = ImageAssets.listAssets(this, "Background");
		backgroundAdapter = new UriAdapter(this, uris);
		backgroundList.setAdapter(backgroundAdapter);

		backgroundAdapter.setSelectListener(new UriAdapter.UriSelectListener() {
			@Override
			public void onItemSelected(int position, Uri uri) {
				setBackgroundFromUri(uri);
			}
		});
	}

	/**
	 * Hides all three tool panels and sets every tool button to its inactive icon.
	 */
	private void resetToolButtons(){
		stickerPanel.setVisibility(View.GONE);
		backgroundPanel.setVisibility(View.GONE);
		framePanel.setVisibility(View.GONE);

		firstToolButton.setBackgroundResource(DrawableIds.ic_sticker_deactive);
		secondToolButton.setBackgroundResource(DrawableIds.ic_brush_deactive);
		thirdToolButton.setBackgroundResource(DrawableIds.ic_frame_deactive);
		fourthToolButton.setBackgroundResource(DrawableIds.ic_effect_deactive);
	}

	/**
	 * Draws the layout at its current width and height into a new ARGB_8888 bitmap. A zero or
	 * negative size makes createBitmap throw, which is caught and returned as null.
	 */
	private Bitmap captureLayoutBitmap(RelativeLayout layout) {
		Bitmap bitmap = null;
		try {
			int w = layout.getWidth();
			int h = layout.getHeight();
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			layout.draw(c);
		} catch (Exception | OutOfMemoryError e) {
			new ErrorReporter().report(e, "Exception");
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Called with the URI from a camera or gallery result; null means nothing was chosen.
	 */
	@Override
	public void onImagePicked(Uri uri) {
		if(uri != null){
			imageUri = uri;
			currentAction = 0;

			// Kept so that a failed load can put the old image back.
			Bitmap previousBitmap = currentBitmap;
			resizeCurrentBitmap();
			// An image that can't be read leaves the current one in place.
			if (currentBitmap == null) {
				currentBitmap = previousBitmap;
				Toast.makeText(GhostEditor.this, getResources().getString(StringIds.toast_cannot_retrieve_selected_image), Toast.LENGTH_SHORT).show();
				return;
			}
			baseImageView.setImageBitmap(currentBitmap);
			// As in setBackgroundFromUri, the canvas and the base transform are reset only while
			// no overlay is active.
			if(!overlayMode) {
				imageCanvasLayout.getLayoutParams().width = currentBitmap.getWidth();
				imageCanvasLayout.getLayoutParams().height = currentBitmap.getHeight();
				baseImageView.setScaleX(1);
				baseImageView.setScaleY(1);
				baseImageView.setRotation(0);
				baseImageView.setX(0);
				baseImageView.setY(0);
			}
		} else {
			Toast.makeText(GhostEditor.this, getResources().getString(StringIds.image_not_selected_message), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void openShareScreen() {
		if(imageUri != null) {

			Toast.makeText(getApplicationContext(), getString(StringIds.image_saved_in) + " " + Environment.DIRECTORY_PICTURES + " -> Halloween Photo Editor", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(GhostEditor.this, ShareImageActivity.class);
			intent.putExtra("FromActivity", "GhostEditor");
			intent.setData(imageUri);
			intent.putExtra("fromEditor", true);
			startActivity(intent);
		}
	}
	
	/**
	 * Hides the selection border on every sticker and text view in stickerCanvas; other child
	 * types are skipped.
	 */
	public void clearBorderSelection(){
		int count = stickerCanvas.getChildCount();
		for(int index=0;index<count;index++){
			View view = stickerCanvas.getChildAt(index);
			if(view instanceof TextStickerView){
				((TextStickerView)view).setBorderVisibility(false);
			}
			if(view instanceof StickerView){
				((StickerView)view).setBorderVisibility(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		ImageProcessor.handleCameraResult(GhostEditor.this, requestCode, resultCode, this, new ErrorReporter());
		ImageProcessor.handleGalleryResult(GhostEditor.this, requestCode, resultCode, intent, this, new ErrorReporter());

		if (resultCode == RESULT_OK) {
			// Rebuilds a TextInfo from the returned extras; each default applies only when its key
			// is missing from the reply.
			if(requestCode == 666) {
				Bundle bundle = intent.getExtras();
				TextInfo info = new TextInfo();
				info.setX(bundle.getInt("X", 0));
				info.setY(bundle.getInt("Y", 0));
				info.setWidth(bundle.getInt("wi", DensityUtils.dpToPx(this, 200)));
				info.setHeight(bundle.getInt("he", DensityUtils.dpToPx(this, 200)));
				info.setText(bundle.getString("text", ""));
				info.setFontName(bundle.getString("fontName", ""));
				info.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
				info.setTextAlpha(bundle.getInt("tAlpha", 100));
				info.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
				info.setShadowProgress(bundle.getInt("shadowProg", 5));
				info.setBgColor(bundle.getInt("bgColor", 0));
				info.setBgDrawable(bundle.getString("bgDrawable", "0"));
				info.setBgAlpha(bundle.getInt("bgAlpha", 255));
				info.setRotation(bundle.getFloat("rotation", 0));

				// In edit mode the last canvas child is updated, the same view onDoubleTap read
				// from; otherwise a new text view is added on top.
				if (textEditMode) {
					((TextStickerView)stickerCanvas.getChildAt(stickerCanvas.getChildCount() - 1)).setTextInfo(info);
					textEditMode = false;
				} else {
					clearBorderSelection();
					TextStickerView textView = new TextStickerView(GhostEditor.this);
					stickerCanvas.addView(textView);
					textView.setTextInfo(info);
					textView.setTextListener(this);
				}
			}
		} else if(requestCode == 666){
			textEditMode = false;
		}
	}

	/**
	 * Each tool button shares a branch with a tab label; clicking an open panel's control closes
	 * every panel, and clicking a closed one shows it and marks its button active.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == IdRes.id_button_cancel) {
			finish();
		}

		else if (v.getId() == IdRes.id_button_save) {
			// Same permission flow as the camera and gallery, but here rationaleShown is also set
			// when the dialog is shown directly.
			if (PermissionHelper.isGranted(GhostEditor.this, PermissionHelper.PermissionType.IMAGE)) {
				saveCanvasImage();
			} else {
				if(PermissionHelper.shouldShowRationale(GhostEditor.this, PermissionHelper.PermissionType.IMAGE)) {
					PermissionHelper.showPermissionDialog(GhostEditor.this, getResources().getString(StringIds.permission_settings_message),
							rationaleShown, PermissionHelper.PermissionType.IMAGE, savePermissionLauncher);
					rationaleShown = true;
				} else {
					PermissionHelper.request(savePermissionLauncher, PermissionHelper.PermissionType.IMAGE);
				}
			}
		}

		else if (v.getId() == IdRes.id_button_tab_sticker || v.getId() == IdRes.id_textview_tab_text) {
			clearBorderSelection();
			toolPanel.setVisibility(View.VISIBLE);
			alphaPanel.setVisibility(View.GONE);
			if (stickerPanel.getVisibility() == View.VISIBLE) {
				resetToolButtons();
			} else {
				stickerPanel.setVisibility(View.VISIBLE);
				backgroundPanel.setVisibility(View.GONE);
				framePanel.setVisibility(View.GONE);

				firstToolButton.setBackgroundResource(DrawableIds.ic_sticker_active);
				secondToolButton.setBackgroundResource(DrawableIds.ic_brush_deactive);
				thirdToolButton.setBackgroundResource(DrawableIds.ic_frame_deactive);
				fourthToolButton.setBackgroundResource(DrawableIds.ic_effect_deactive);
			}

		}

		else if (v.getId() == IdRes.id_button_tab_brush || v.getId() == IdRes.id_textview_tab_adjust) {
			clearBorderSelection();
			toolPanel.setVisibility(View.VISIBLE);
			alphaPanel.setVisibility(View.GONE);
			if (backgroundPanel.getVisibility() == View.VISIBLE) {
				resetToolButtons();
			} else {
				stickerPanel.setVisibility(View.GONE);
				backgroundPanel.setVisibility(View.VISIBLE);
				framePanel.setVisibility(View.GONE);

				firstToolButton.setBackgroundResource(DrawableIds.ic_sticker_deactive);
				secondToolButton.setBackgroundResource(DrawableIds.ic_brush_active);
				thirdToolButton.setBackgroundResource(DrawableIds.ic_frame_deactive);
				fourthToolButton.setBackgroundResource(DrawableIds.ic_effect_deactive);
			}

		}

		else if (v.getId() == IdRes.id_button_tab_frame || v.getId() == IdRes.id_textview_tab_filter) {
			clearBorderSelection();
			toolPanel.setVisibility(View.VISIBLE);
			alphaPanel.setVisibility(View.GONE);
			if (framePanel.getVisibility() == View.VISIBLE) {
				resetToolButtons();
			} else {
				stickerPanel.setVisibility(View.GONE);
				backgroundPanel.setVisibility(View.GONE);
				framePanel.setVisibility(View.VISIBLE);

				firstToolButton.setBackgroundResource(DrawableIds.ic_sticker_deactive);
				secondToolButton.setBackgroundResource(DrawableIds.ic_brush_deactive);
				thirdToolButton.setBackgroundResource(DrawableIds.ic_frame_active);
				fourthToolButton.setBackgroundResource(DrawableIds.ic_effect_deactive);
			}
		}

		else if (v.getId() == IdRes.id_button_tab_effect || v.getId() == IdRes.id_textview_tab_effect) {
			resetToolButtons();
			openTextEditor();
		}

		else if (v.getId() == IdRes.id_textview_tab_sticker) {
			stickerList.setVisibility(View.VISIBLE);
			backgroundList.setVisibility(View.GONE);

			stickerTabLabel.setBackgroundResource(DrawableIds.tab_active);
			backgroundTabLabel.setBackgroundResource(DrawableIds.tab_deactive);
		}

		else if (v.getId() == IdRes.id_textview_tab_background) {
			stickerList.setVisibility(View.GONE);
			backgroundList.setVisibility(View.VISIBLE);

			stickerTabLabel.setBackgroundResource(DrawableIds.tab_deactive);
			backgroundTabLabel.setBackgroundResource(DrawableIds.tab_active);
		}

		else if (v.getId() == IdRes.id_textview_tab_frame) {
			frameList.setVisibility(View.VISIBLE);
			overlayList.setVisibility(View.GONE);

			frameTabLabel.setBackgroundResource(DrawableIds.tab_active);
			overlayTabLabel.setBackgroundResource(DrawableIds.tab_deactive);
		}

		else if (v.getId() == IdRes.id_textview_tab_overlay) {
			frameList.setVisibility(View.GONE);
			overlayList.setVisibility(View.VISIBLE);

			frameTabLabel.setBackgroundResource(DrawableIds.tab_deactive);
			overlayTabLabel.setBackgroundResource(DrawableIds.tab_active);
		}

	}

	@Override
	public void onDoubleTap() {
		textEditMode = true;
		TextInfo info = ((TextStickerView)stickerCanvas.getChildAt(stickerCanvas.getChildCount() - 1)).getTextInfo();
		Intent intent = new Intent(GhostEditor.this, TextActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("X", (int)info.getX());
		bundle.putInt("Y", (int)info.getY());
		bundle.putInt("wi", info.getWidth());
		bundle.putInt("he", info.getHeight());
		bundle.putString("text", info.getText());
		bundle.putString("fontName", info.getFontName());
		bundle.putInt("tColor", info.getTextColor());
		bundle.putInt("tAlpha", info.getTextAlpha());
		bundle.putInt("shadowColor", info.getShadowColor());
		bundle.putInt("shadowProg", info.getShadowProgress());
		bundle.putString("bgDrawable", info.getBgDrawable());
		bundle.putInt("bgColor", info.getBgColor());
		bundle.putInt("bgAlpha", info.getBgAlpha());
		bundle.putFloat("rotation", info.getRotation());
		intent.putExtras(bundle);
		startActivityForResult(intent, 666);
	}

	@Override
	public void onDelete() {
		alphaPanel.setVisibility(View.GONE);
	}

	@Override
	public void onTextUpdate(View view, String text) {  }

	@Override
	public void onTouchDown(View view) {
		if(view != selectedView){
			clearBorderSelection();
			selectedView = view;
			if(view instanceof StickerView){
				alphaSeekBar.setProgress(((StickerView)view).getAlphaProg());
			} else {
				alphaPanel.setVisibility(View.GONE);
			}
		}

		// Any touch on a StickerView, new or repeated, hides the tool panels and shows the alpha
		// slider in their place.
		if(selectedView instanceof StickerView){
			resetToolButtons();
			alphaPanel.setVisibility(View.VISIBLE);
			toolPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTouchUp(View view) { }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
