/*
 * Turns a cut-out photo into a "ghost" picture with stickers and saves it. onCreate copies
 * EraserActivity.eraserBitmap into sourceBitmap, which every render reads. createBlurredPair blurs
 * the alpha silhouette and makes a shrunk and a grown copy of it. createGhostBitmap clips the
 * source with both copies, and applyGhostAsync runs that work on a worker thread behind a progress
 * dialog, handing the result over when the dialog closes. The bottom tabs pick the inner or
 * outline mode, which the intensity bar drives. The done button captures the layout, saves it and
 * opens GhostEditor.
 */
package com.dalsarix.halloweenphotoeditor;

import a1.DrawableIds;
import a1.ErrorReporter;
import a1.IdRes;
import a1.LayoutIds;
import a1.StringIds;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.demo.view.TabHost;

import p0.DensityUtils;
import p0.ImageProcessor;
import p0.ImageSaver;

import z0.StickerInfo;
import z0.StickerView;

/**
 * Receives bottom-bar clicks through onClick and sticker touch and delete callbacks through the
 * StickerView.StickerListener methods. Every view field is bound in onCreate, so no other method
 * may run before it.
 */
public class GhostEffectActivity
extends AppCompatActivity
implements View.OnClickListener,
StickerView.StickerListener {
    /**
     * Only one of ghostTopView and ghostBottomView holds an image after applyGhostIntensity runs,
     * because each mode branch clears the other view.
     */
    private ImageView ghostTopView;
    /**
     * Shows the plain source; the blur bar can replace it with a ghost render, and
     * applyGhostIntensity shrinks it through setScaleX and setScaleY.
     */
    private ImageView photoView;
    private ImageView ghostBottomView;
    private TabHost tabHost;
    private SeekBar blurSeekBar;
    private SeekBar intensitySeekBar;
    /**
     * One adapter per sticker tab; onTabClick maps tab positions 0 to 5 onto stickerAdapter,
     * frameAdapter, hatAdapter, glassesAdapter, maskAdapter and borderAdapter, in that order.
     */
    private StickerAdapter stickerAdapter;
    private StickerAdapter frameAdapter;
    private StickerAdapter hatAdapter;
    private StickerAdapter glassesAdapter;
    private StickerAdapter maskAdapter;
    private StickerAdapter borderAdapter;
    /**
     * The whole view tree that the done button turns into resultBitmap, including the photo, the
     * ghost views and any stickers inside it.
     */
    private RelativeLayout captureLayout;
    private RelativeLayout colorPanel;
    private RelativeLayout toolsPanel;
    private RelativeLayout stickerPanel;
    /**
     * Parent of every StickerView added by addSticker; its current size decides where a new
     * sticker is centred.
     */
    private RelativeLayout stickerCanvas;
    private RelativeLayout mainPanel;
    private RecyclerView stickerList;
    private SeekBar alphaSeekBar;
    private LinearLayout alphaPanel;
    /**
     * Last view reported through onTouchDown; the alpha bar changes it only while it is a
     * StickerView.
     */
    private View selectedView;
    private TextView ghostTabLabel;
    private TextView stickerTabLabel;
    private TextView colorTabLabel;
    private TextView eraserTabLabel;
    private ImageButton stickerButton;
    private ImageButton blendButton;
    private ImageButton colorButton;
    private ImageButton layerButton;
    /**
     * Written by the save thread and read by the dismiss listener; null tells the listener that
     * saving failed.
     */
    private String savedPath;
    /**
     * Holds the captured layout from the done button, is replaced by the processed bitmap, and is
     * recycled and set to null after a successful save.
     */
    public Bitmap resultBitmap = null;
    private Uri imageUri = null;
    /**
     * Input to every ghost render; nothing here draws into it, so each render starts from the same
     * pixels.
     */
    private Bitmap sourceBitmap = null;
    /**
     * outlineMode and innerMode both start false, so applyGhostIntensity changes nothing until the
     * color or layer tab sets one; after that, onClick keeps at most one of them true.
     */
    private boolean outlineMode = false;
    private boolean innerMode = false;
    /**
     * Opaque white is the tint used until changeOverlayColor runs.
     */
    private int overlayColor = Color.WHITE;

    /**
     * Starts the bar at 80 and renders only when a drag ends, so a drag starts one background
     * render and one dialog instead of one per step.
     */
    private void setupIntensityControl() {
        this.intensitySeekBar.setProgress(80);
        this.intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final progress feeds the alpha, the blur radius and the photo scale in
                // applyGhostIntensity.
                GhostEffectActivity.this.applyGhostIntensity(seekBar.getProgress());
            }
        });
    }

    /**
     * Output has the source's size and config. A pixel keeps its colour, but its alpha is scaled
     * by both mask alphas, so only the core of the silhouette stays solid and the edges fade. Any
     * exception or OutOfMemoryError is reported and gives null, which applyGhostAsync then puts
     * into the target view.
     */
    private Bitmap createGhostBitmap(Bitmap bitmap, int blur) {
        try {
            // Keep the source only inside the expanded blur mask...
            Bitmap maskedSource = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            // Built before either pass because both passes read it; index 0 is the shrunk mask and
            // index 1 the grown one.
            Bitmap[] pair = this.createBlurredPair(bitmap, blur);
            Canvas canvas = new Canvas();
            canvas.setBitmap(maskedSource);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The mask goes down first so it is the destination for SRC_IN: the source drawn next
            // keeps its colours, but its alpha is multiplied by the mask's alpha and becomes zero
            // wherever the mask is empty.
            canvas.drawBitmap(pair[1], 0.0f, 0.0f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            // ...then clip that result to the shrunk blur mask.
            Bitmap ghostBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas ghostCanvas = new Canvas();
            ghostCanvas.setBitmap(ghostBitmap);
            paint = new Paint();
            paint.setAntiAlias(true);
            ghostCanvas.drawBitmap(pair[0], 0.0f, 0.0f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            ghostCanvas.drawBitmap(maskedSource, 0.0f, 0.0f, paint);
            // Both masks are recycled only after the second pass has read pair[0]; neither is
            // returned.
            pair[0].recycle();
            pair[1].recycle();
            return ghostBitmap;
        }
        catch (Exception | OutOfMemoryError error) {
            new ErrorReporter().report(error, "Exception");
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Saves resultBitmap on a worker thread as "ST_<millis>" with a .png or .jpg ending, then
     * opens GhostEditor with the saved path as its data once the dialog closes. The dialog is
     * dismissed even when saving fails; the editor is then not started and a message shows.
     */
    private void saveAndOpenEditor(boolean png) {
        // Not cancelable, so the screen stays blocked until the thread dismisses the dialog and
        // savedPath has been decided.
        final ProgressDialog dialog = ProgressDialog.show(this, "", this.getResources().getString(StringIds.progress_message), true);
        dialog.setCancelable(false);
        new Thread(new Runnable(){

            public void run() {
                try {
                    // The processed bitmap replaces the captured one before saving, so the saved
                    // file holds ImageProcessor's output.
                    GhostEffectActivity.this.resultBitmap = ImageProcessor.processBitmap(GhostEffectActivity.this.resultBitmap, new ErrorReporter());
                    String filename = "ST_" + System.currentTimeMillis();
                    // For example, with png true the name becomes "ST_" plus the current millis
                    // plus ".png"; onClick always passes true.
                    filename = png ? filename + ".png" : filename + ".jpg";
                    // Any exception on this line, including one from a null result, jumps to the
                    // catch, which leaves savedPath null.
                    GhostEffectActivity.this.savedPath = ImageSaver.save(GhostEffectActivity.this, GhostEffectActivity.this.resultBitmap, filename, "sticker", new ErrorReporter()).uri.toString();
                    // Once the file is written, only the path is needed, so the bitmap is released
                    // here.
                    if (GhostEffectActivity.this.resultBitmap != null) {
                        GhostEffectActivity.this.resultBitmap.recycle();
                        GhostEffectActivity.this.resultBitmap = null;
                    }
                }
                catch (Exception | OutOfMemoryError error) {
                    new ErrorReporter().report(error, "Exception");
                    GhostEffectActivity.this.savedPath = null;
                }
                // Runs on success and failure alike, so the dismiss listener always fires and the
                // failure message can show.
                dialog.dismiss();
            }
        }).start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

            public void onDismiss(DialogInterface dialog) {
                if (GhostEffectActivity.this.savedPath == null) {
                    Toast.makeText(GhostEffectActivity.this, GhostEffectActivity.this.getResources().getString(StringIds.toast_image_not_saved), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The saved URI becomes the intent's data, and the editor is opened with
                // ACTION_BACKGROUND as its current action.
                Intent intent = new Intent(GhostEffectActivity.this, GhostEditor.class);
                intent.setData(Uri.parse(GhostEffectActivity.this.savedPath));
                intent.putExtra("currentAction", GhostEditor.ACTION_BACKGROUND);
                GhostEffectActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Restores the unselected drawable on all four tab buttons; onTouchDown calls it when a
     * sticker is touched, so no tab looks active while the alpha panel shows.
     */
    private void resetToolButtons() {
        this.stickerButton.setBackgroundResource(DrawableIds.tab_sticker);
        this.blendButton.setBackgroundResource(DrawableIds.tab_blend);
        this.colorButton.setBackgroundResource(DrawableIds.tab_color);
        this.layerButton.setBackgroundResource(DrawableIds.tab_layer);
    }

    /**
     * Draws the layout at its current pixel size into an ARGB_8888 bitmap. Before layout, the
     * width or height is 0, Bitmap.createBitmap throws IllegalArgumentException, and the catch
     * returns null.
     */
    private Bitmap captureLayoutBitmap(RelativeLayout areaToCapture) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(areaToCapture.getWidth(), areaToCapture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            areaToCapture.draw(canvas);
            return bitmap;
        }
        catch (Exception | OutOfMemoryError error) {
            new ErrorReporter().report(error, "Exception");
            error.printStackTrace();
            return null;
        }
    }

    /**
     * Places a 140 dp square at the centre of stickerCanvas: x is half the canvas width minus the
     * converted 70 dp. If 70 dp converts to 210 px on a 1080 px wide canvas, x = 540 - 210 = 330
     * and the sticker spans 330 to 750.
     */
    private void addSticker(int iconRes) {
        StickerInfo stickerInfo = new StickerInfo();
        stickerInfo.setX(this.stickerCanvas.getWidth() / 2 - DensityUtils.dpToPx(this, 70.0f));
        stickerInfo.setY(this.stickerCanvas.getHeight() / 2 - DensityUtils.dpToPx(this, 70.0f));
        stickerInfo.setWidth(DensityUtils.dpToPx(this, 140.0f));
        stickerInfo.setHeight(DensityUtils.dpToPx(this, 140.0f));
        stickerInfo.setRotation(0.0f);
        stickerInfo.setDrawableRes(iconRes);
        stickerInfo.setType("STICKER");
        StickerView stickerView = new StickerView(this);
        stickerView.setComponentInfo(stickerInfo);
        this.stickerCanvas.addView(stickerView);
        // The listener is what sends this sticker's touches and deletion back to onTouchDown and
        // onDelete.
        stickerView.setStickerListener(this);
        // Hides the border on every StickerView, the new one included, so no sticker shows as
        // selected after an add.
        this.clearStickerBorders();
    }

    /**
     * Returns {shrunk, expanded}, both the same size as the source. createGhostBitmap reads index
     * 0 as the inner clip and index 1 as the outer one, so the order has to stay. radius is both
     * the blur radius (at least 1, as the blur filter takes no radius of 0) and the shrink and
     * grow distance.
     */
    public Bitmap[] createBlurredPair(Bitmap bitmap, int radius) {
        Bitmap blurredMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        // An alpha-only copy of the source, so the blur acts on the silhouette and not on its
        // colours.
        Bitmap alphaMask = bitmap.extractAlpha();
        Canvas blurCanvas = new Canvas();
        blurCanvas.setBitmap(blurredMask);
        Paint blurPaint = new Paint();
        blurPaint.setAntiAlias(true);
        blurPaint.setMaskFilter(new BlurMaskFilter(Math.max(radius, 1), BlurMaskFilter.Blur.NORMAL));
        blurCanvas.drawBitmap(alphaMask, 0.0f, 0.0f, blurPaint);
        // The shrunk and grown masks come from the same blurred mask, so they share a centre and
        // differ only in scale.
        Bitmap shrink = this.createShrunkBitmap(blurredMask, radius);
        Bitmap expand = this.createExpandedBitmap(blurredMask, radius);
        return new Bitmap[]{shrink, expand};
    }

    /**
     * Scales the whole image down by 2 × shrinkBy and draws it offset by shrinkBy, giving a
     * same-size bitmap with a transparent margin of shrinkBy on each side. For 500×400 and 10, the
     * copy is 480×380 at (10,10), and an edge 100 px from the centre moves to 96 px. If shrinkBy
     * is at least half the smaller side, the new size is not positive and createScaledBitmap
     * throws.
     */
    public Bitmap createShrunkBitmap(Bitmap source, int shrinkBy) {
        Bitmap shrunkBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        int newWidth = source.getWidth() - shrinkBy * 2;
        int newHeight = source.getHeight() - shrinkBy * 2;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(shrunkBitmap);
        canvas.drawBitmap(scaledBitmap, shrinkBy, shrinkBy, null);
        return shrunkBitmap;
    }

    /**
     * Scales up by 2 × expandBy and draws at (-expandBy, -expandBy), so the centre stays put and
     * expandBy pixels are cropped from each side. For 500×400 and 10, the copy is 520×420, and an
     * edge 100 px from the centre moves to 104 px.
     */
    public Bitmap createExpandedBitmap(Bitmap source, int expandBy) {
        Bitmap expandedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        int newWidth = source.getWidth() + expandBy * 2;
        int newHeight = source.getHeight() + expandBy * 2;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(expandedBitmap);
        canvas.drawBitmap(scaledBitmap, -expandBy, -expandBy, null);
        return expandedBitmap;
    }

    /**
     * The one-element array carries the worker's result to the dismiss listener. Each call opens
     * its own dialog and thread, and the listener sets whatever the array holds, null included, so
     * a failed render clears targetView.
     */
    void applyGhostAsync(final Bitmap sourceBitmap, final int blurIntensity, final ImageView targetView) {
        final ProgressDialog dialog = ProgressDialog.show(this, "", this.getString(StringIds.progress_message), true);
        dialog.setCancelable(false);
        final Bitmap[] holder = new Bitmap[1];
        new Thread(new Runnable(){

            public void run() {
                // The heavy bitmap work runs off the main thread; only the dialog is touched from
                // here.
                holder[0] = GhostEffectActivity.this.createGhostBitmap(sourceBitmap, blurIntensity);
                dialog.dismiss();
            }
        }).start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

            public void onDismiss(DialogInterface dialog) {
                // Dialog dismiss listeners are delivered on the main thread, where setting a
                // view's image is allowed.
                targetView.setImageBitmap(holder[0]);
            }
        });
    }

    /**
     * Only StickerView children are touched; other children of stickerCanvas are skipped. onClick
     * calls this before capturing, so borders stay out of the saved image.
     */
    public void clearStickerBorders() {
        int childCount = this.stickerCanvas.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = this.stickerCanvas.getChildAt(i);
            if (!(child instanceof StickerView)) continue;
            ((StickerView)child).setBorderVisibility(false);
        }
    }

    /**
     * progress sets the ghost view's alpha, the blur radius (progress / 8) and the photo shrink.
     * The chosen view first shows the tinted source at once; applyGhostAsync then swaps in the
     * render. For progress 80 and a 500 px wide source: the radius is 10 and scale = (500 + 26) /
     * 500 = 1.052. The photo scale is 1 + 1 - 1.052 = 0.948. With neither mode set, nothing
     * happens.
     */
    public void applyGhostIntensity(int progress) {
        float scale;
        if (this.innerMode) {
            this.ghostBottomView.setImageBitmap(null);
            this.ghostTopView.setImageBitmap(this.sourceBitmap);
            this.ghostTopView.setColorFilter(this.overlayColor);
            this.ghostTopView.setImageAlpha(progress);
            this.applyGhostAsync(this.sourceBitmap, progress / 8, this.ghostTopView);
            // progress / 3 is integer division, so for example 80 adds 26 px, not 26.67.
            scale = (float)(this.sourceBitmap.getWidth() + progress / 3) / this.sourceBitmap.getWidth();
            Log.i("testing", this.sourceBitmap.getWidth() + progress + " " + this.sourceBitmap.getWidth() + " Scale : " + scale);
            // Shrink the photo by the fractional part of the ghost's growth.
            this.photoView.setScaleX(1.0f + (int)scale - scale);
            this.photoView.setScaleY(1.0f + (int)scale - scale);
        }
        // Mirrors the inner branch but draws into ghostBottomView and clears ghostTopView.
        if (this.outlineMode) {
            this.ghostTopView.setImageBitmap(null);
            this.ghostBottomView.setImageBitmap(this.sourceBitmap);
            this.ghostBottomView.setColorFilter(this.overlayColor);
            this.ghostBottomView.setImageAlpha(progress);
            this.applyGhostAsync(this.sourceBitmap, progress / 8, this.ghostBottomView);
            scale = (float)(this.sourceBitmap.getWidth() + progress / 3) / this.sourceBitmap.getWidth();
            Log.i("testing", this.sourceBitmap.getWidth() + progress + " " + this.sourceBitmap.getWidth() + " Scale : " + scale);
            this.photoView.setScaleX(1.0f + (int)scale - scale);
            this.photoView.setScaleY(1.0f + (int)scale - scale);
        }
    }

    /**
     * The view's tag must hold a string that Color.parseColor accepts, such as "#RRGGBB". Only the
     * active mode's view is re-tinted at once; the stored colour reaches the other view the next
     * time applyGhostIntensity fills it. setColorFilter with an int tints with SRC_ATOP, so the
     * ghost keeps its shape and alpha.
     */
    public void changeOverlayColor(View view) {
        this.overlayColor = Color.parseColor(view.getTag().toString());
        if (this.outlineMode) {
            this.ghostBottomView.setColorFilter(this.overlayColor);
        }
        if (this.innerMode) {
            this.ghostTopView.setColorFilter(this.overlayColor);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab is reachable from both its image button and its text label; each branch marks
        // its own button as selected and the other three as unselected, then shows mainPanel with
        // one sub-panel.
        int id = view.getId();
        if (id == IdRes.btn_back) {
            this.finish();
        } else if (id == IdRes.btn_done) {
            // Borders are hidden first so the capture shows stickers without their selection
            // frames.
            this.clearStickerBorders();
            this.resultBitmap = this.captureLayoutBitmap(this.captureLayout);
            this.saveAndOpenEditor(true);
        } else if (id == IdRes.sticker_button || id == IdRes.ghost_tab_label) {
            this.stickerButton.setBackgroundResource(DrawableIds.tab_sticker_selected);
            this.blendButton.setBackgroundResource(DrawableIds.tab_blend);
            this.colorButton.setBackgroundResource(DrawableIds.tab_color);
            this.layerButton.setBackgroundResource(DrawableIds.tab_layer);
            this.mainPanel.setVisibility(View.VISIBLE);
            this.alphaPanel.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.VISIBLE);
            this.stickerPanel.setVisibility(View.GONE);
            this.toolsPanel.setVisibility(View.GONE);
        } else if (id == IdRes.blend_button || id == IdRes.sticker_tab_label) {
            this.stickerButton.setBackgroundResource(DrawableIds.tab_sticker);
            this.blendButton.setBackgroundResource(DrawableIds.tab_blend_selected);
            this.colorButton.setBackgroundResource(DrawableIds.tab_color);
            this.layerButton.setBackgroundResource(DrawableIds.tab_layer);
            this.mainPanel.setVisibility(View.VISIBLE);
            this.alphaPanel.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.GONE);
            this.stickerPanel.setVisibility(View.VISIBLE);
            this.toolsPanel.setVisibility(View.GONE);
        } else if (id == IdRes.color_button || id == IdRes.color_tab_label) {
            this.stickerButton.setBackgroundResource(DrawableIds.tab_sticker);
            this.blendButton.setBackgroundResource(DrawableIds.tab_blend);
            this.colorButton.setBackgroundResource(DrawableIds.tab_color_selected);
            this.layerButton.setBackgroundResource(DrawableIds.tab_layer);
            this.mainPanel.setVisibility(View.VISIBLE);
            this.alphaPanel.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.GONE);
            this.stickerPanel.setVisibility(View.GONE);
            this.toolsPanel.setVisibility(View.VISIBLE);
            // The mode switches and re-renders only when it changes, so tapping the active tab
            // again starts no new render.
            if (!this.innerMode) {
                this.innerMode = true;
                this.outlineMode = false;
                this.applyGhostIntensity(this.intensitySeekBar.getProgress());
            }
        } else if (id == IdRes.layer_button || id == IdRes.eraser_tab_label) {
            this.stickerButton.setBackgroundResource(DrawableIds.tab_sticker);
            this.blendButton.setBackgroundResource(DrawableIds.tab_blend);
            this.colorButton.setBackgroundResource(DrawableIds.tab_color);
            this.layerButton.setBackgroundResource(DrawableIds.tab_layer_selected);
            this.mainPanel.setVisibility(View.VISIBLE);
            this.alphaPanel.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.GONE);
            this.stickerPanel.setVisibility(View.GONE);
            this.toolsPanel.setVisibility(View.VISIBLE);
            // Selects outline mode, which puts the ghost into ghostBottomView.
            if (!this.outlineMode) {
                this.innerMode = false;
                this.outlineMode = true;
                this.applyGhostIntensity(this.intensitySeekBar.getProgress());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(LayoutIds.activity_ghost_effect);
        this.ghostBottomView = this.findViewById(IdRes.ghost_bottom_view);
        this.photoView = this.findViewById(IdRes.photo_view);
        this.ghostTopView = this.findViewById(IdRes.ghost_top_view);
        this.captureLayout = this.findViewById(IdRes.capture_layout);
        this.colorPanel = this.findViewById(IdRes.color_panel);
        this.toolsPanel = this.findViewById(IdRes.tools_panel);
        this.stickerPanel = this.findViewById(IdRes.sticker_panel);
        this.stickerCanvas = this.findViewById(IdRes.sticker_canvas);
        this.mainPanel = this.findViewById(IdRes.main_panel);
        this.alphaPanel = this.findViewById(IdRes.alpha_panel);
        this.alphaSeekBar = this.findViewById(IdRes.alpha_seek_bar);
        this.stickerList = this.findViewById(IdRes.sticker_list);
        // The horizontal layout manager and fixed size apply to every adapter swapped in later.
        this.stickerList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.stickerList.setLayoutManager(layoutManager);
        this.tabHost = this.findViewById(IdRes.tab_host);
        // The order of addTab calls must match the position checks in onTabClick and the adapter
        // order listed above.
        this.tabHost.addTab(this.getResources().getString(StringIds.tab_stickers));
        this.tabHost.addTab(this.getResources().getString(StringIds.tab_frames));
        this.tabHost.addTab(this.getResources().getString(StringIds.tab_hats));
        this.tabHost.addTab(this.getResources().getString(StringIds.tab_glasses));
        this.tabHost.addTab(this.getResources().getString(StringIds.tab_masks));
        this.tabHost.addTab(this.getResources().getString(StringIds.tab_borders));
        this.stickerAdapter = new StickerAdapter(this, this.stickerIcons);
        this.frameAdapter = new StickerAdapter(this, this.frameIcons);
        this.hatAdapter = new StickerAdapter(this, this.hatIcons);
        this.glassesAdapter = new StickerAdapter(this, this.glassesIcons);
        this.maskAdapter = new StickerAdapter(this, this.maskIcons);
        this.borderAdapter = new StickerAdapter(this, this.borderIcons);
        // One listener serves all six adapters: choosing any icon adds a sticker with that
        // drawable, and the position is unused.
        StickerAdapter.StickerSelectListener selectListener = new StickerAdapter.StickerSelectListener(){

            @Override
            public void onItemSelected(int position, int iconRes) {
                GhostEffectActivity.this.addSticker(iconRes);
            }
        };
        this.stickerAdapter.setSelectListener(selectListener);
        this.frameAdapter.setSelectListener(selectListener);
        this.hatAdapter.setSelectListener(selectListener);
        this.glassesAdapter.setSelectListener(selectListener);
        this.maskAdapter.setSelectListener(selectListener);
        this.borderAdapter.setSelectListener(selectListener);
        // The highlighted tab and the adapter shown have to start in step, so tab 0 goes with
        // stickerAdapter.
        this.tabHost.setTabSelected(0);
        this.stickerList.setAdapter(this.stickerAdapter);
        this.tabHost.setOnTabClickListener(new TabHost.TabClickListener(){

            @Override
            public void onTabClick(int position, String title) {
                // A position outside 0 to 5 only moves the highlight and leaves the current
                // adapter in place.
                GhostEffectActivity.this.tabHost.setTabSelected(position);
                if (position == 0) {
                    GhostEffectActivity.this.stickerList.setAdapter(GhostEffectActivity.this.stickerAdapter);
                }
                if (position == 1) {
                    GhostEffectActivity.this.stickerList.setAdapter(GhostEffectActivity.this.frameAdapter);
                }
                if (position == 2) {
                    GhostEffectActivity.this.stickerList.setAdapter(GhostEffectActivity.this.hatAdapter);
                }
                if (position == 3) {
                    GhostEffectActivity.this.stickerList.setAdapter(GhostEffectActivity.this.glassesAdapter);
                }
                if (position == 4) {
                    GhostEffectActivity.this.stickerList.setAdapter(GhostEffectActivity.this.maskAdapter);
                }
                if (position == 5) {
                    GhostEffectActivity.this.stickerList.setAdapter(GhostEffectActivity.this.borderAdapter);
                }
            }
        });
        // Touching the photo deselects stickers and hides the alpha panel; returning false does
        // not consume the event.
        this.photoView.setOnTouchListener(new View.OnTouchListener(){

            public boolean onTouch(View v, MotionEvent event) {
                GhostEffectActivity.this.clearStickerBorders();
                GhostEffectActivity.this.alphaPanel.setVisibility(View.GONE);
                return false;
            }
        });
        this.ghostTabLabel = this.findViewById(IdRes.ghost_tab_label);
        this.stickerTabLabel = this.findViewById(IdRes.sticker_tab_label);
        this.colorTabLabel = this.findViewById(IdRes.color_tab_label);
        this.eraserTabLabel = this.findViewById(IdRes.eraser_tab_label);
        this.stickerButton = this.findViewById(IdRes.sticker_button);
        this.blendButton = this.findViewById(IdRes.blend_button);
        this.colorButton = this.findViewById(IdRes.color_button);
        this.layerButton = this.findViewById(IdRes.layer_button);
        this.blurSeekBar = this.findViewById(IdRes.blur_seek_bar);
        this.intensitySeekBar = this.findViewById(IdRes.intensity_seek_bar);
        // A copy is taken, so renders here read this activity's own bitmap and not the shared
        // static one.
        this.sourceBitmap = EraserActivity.eraserBitmap.copy(EraserActivity.eraserBitmap.getConfig(), true);
        this.photoView.setImageBitmap(this.sourceBitmap);
        this.setupBlurControl();
        this.setupIntensityControl();
        // onProgressChanged also fires for the setProgress call in onTouchDown, which writes the
        // sticker's own value back to it.
        this.alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (GhostEffectActivity.this.selectedView instanceof StickerView) {
                    ((StickerView)GhostEffectActivity.this.selectedView).setAlphaProg(progress);
                }
            }
        });
        // Simulates a tap on the ghost tab label; onClick handles that id in the same branch as
        // sticker_button.
        this.ghostTabLabel.performClick();
    }

    @Override
    public void onTextUpdate(View view, String text) {
    }

    /**
     * The deleted sticker's alpha panel is hidden; selectedView still refers to that sticker until
     * another view is touched.
     */
    @Override
    public void onDelete() {
        this.alphaPanel.setVisibility(View.GONE);
    }

    /**
     * On a new selection, the alpha bar is synced to the sticker before the panel shows. While a
     * StickerView is selected, the alpha panel replaces mainPanel and all tab buttons are reset. A
     * repeat touch on the same sticker skips the sync but still shows the alpha panel.
     */
    @Override
    public void onTouchDown(View view) {
        if (view != this.selectedView) {
            this.clearStickerBorders();
            this.selectedView = view;
            if (this.selectedView instanceof StickerView) {
                this.alphaSeekBar.setProgress(((StickerView)this.selectedView).getAlphaProg());
            } else {
                this.alphaPanel.setVisibility(View.GONE);
            }
        }
        if (this.selectedView instanceof StickerView) {
            this.resetToolButtons();
            this.alphaPanel.setVisibility(View.VISIBLE);
            this.mainPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTouchUp(View view) {
    }

    /**
     * Unlike the intensity bar, the full progress is the blur radius, and the result replaces the
     * plain photo in photoView.
     */
    private void setupBlurControl() {
        this.blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0 puts back the untouched source without starting a render.
                if (seekBar.getProgress() == 0) {
                    GhostEffectActivity.this.photoView.setImageBitmap(GhostEffectActivity.this.sourceBitmap);
                } else {
                    GhostEffectActivity.this.applyGhostAsync(GhostEffectActivity.this.sourceBitmap, seekBar.getProgress(), GhostEffectActivity.this.photoView);
                }
            }
        });
    }


    /**
     * Field initializers run before onCreate, so all six icon arrays are ready when the adapters
     * are built. This one holds 50 entries and backs tab 0.
     */
    private final int[] stickerIcons = new int[]{DrawableIds.sticker_1, DrawableIds.sticker_2, DrawableIds.sticker_3, DrawableIds.sticker_4, DrawableIds.sticker_5, DrawableIds.sticker_6, DrawableIds.sticker_7, DrawableIds.sticker_8, DrawableIds.sticker_9, DrawableIds.sticker_10, DrawableIds.sticker_11, DrawableIds.sticker_12, DrawableIds.sticker_13, DrawableIds.sticker_14, DrawableIds.sticker_15, DrawableIds.sticker_16, DrawableIds.sticker_17, DrawableIds.sticker_18, DrawableIds.sticker_19, DrawableIds.sticker_20, DrawableIds.sticker_21, DrawableIds.sticker_22, DrawableIds.sticker_23, DrawableIds.sticker_24, DrawableIds.sticker_25, DrawableIds.sticker_26, DrawableIds.sticker_27, DrawableIds.sticker_28, DrawableIds.sticker_29, DrawableIds.sticker_30, DrawableIds.sticker_31, DrawableIds.sticker_32, DrawableIds.sticker_33, DrawableIds.sticker_34, DrawableIds.sticker_35, DrawableIds.sticker_36, DrawableIds.sticker_37, DrawableIds.sticker_38, DrawableIds.sticker_39, DrawableIds.sticker_40, DrawableIds.sticker_41, DrawableIds.sticker_42, DrawableIds.sticker_43, DrawableIds.sticker_44, DrawableIds.sticker_45, DrawableIds.sticker_46, DrawableIds.sticker_47, DrawableIds.sticker_48, DrawableIds.sticker_49, DrawableIds.sticker_50};
    /**
     * 50 entries, shown when tab 5 is selected.
     */
    private final int[] borderIcons = new int[]{DrawableIds.border_1, DrawableIds.border_2, DrawableIds.border_3, DrawableIds.border_4, DrawableIds.border_5, DrawableIds.border_6, DrawableIds.border_7, DrawableIds.border_8, DrawableIds.border_9, DrawableIds.border_10, DrawableIds.border_11, DrawableIds.border_12, DrawableIds.border_13, DrawableIds.border_14, DrawableIds.border_15, DrawableIds.border_16, DrawableIds.border_17, DrawableIds.border_18, DrawableIds.border_19, DrawableIds.border_20, DrawableIds.border_21, DrawableIds.border_22, DrawableIds.border_23, DrawableIds.border_24, DrawableIds.border_25, DrawableIds.border_26, DrawableIds.border_27, DrawableIds.border_28, DrawableIds.border_29, DrawableIds.border_30, DrawableIds.border_31, DrawableIds.border_32, DrawableIds.border_33, DrawableIds.border_34, DrawableIds.border_35, DrawableIds.border_36, DrawableIds.border_37, DrawableIds.border_38, DrawableIds.border_39, DrawableIds.border_40, DrawableIds.border_41, DrawableIds.border_42, DrawableIds.border_43, DrawableIds.border_44, DrawableIds.border_45, DrawableIds.border_46, DrawableIds.border_47, DrawableIds.border_48, DrawableIds.border_49, DrawableIds.border_50};
    /**
     * 40 entries, shown when tab 1 is selected.
     */
    private final int[] frameIcons = new int[]{DrawableIds.frame_1, DrawableIds.frame_2, DrawableIds.frame_3, DrawableIds.frame_4, DrawableIds.frame_5, DrawableIds.frame_6, DrawableIds.frame_7, DrawableIds.frame_8, DrawableIds.frame_9, DrawableIds.frame_10, DrawableIds.frame_11, DrawableIds.frame_12, DrawableIds.frame_13, DrawableIds.frame_14, DrawableIds.frame_15, DrawableIds.frame_16, DrawableIds.frame_17, DrawableIds.frame_18, DrawableIds.frame_19, DrawableIds.frame_20, DrawableIds.frame_21, DrawableIds.frame_22, DrawableIds.frame_23, DrawableIds.frame_24, DrawableIds.frame_25, DrawableIds.frame_26, DrawableIds.frame_27, DrawableIds.frame_28, DrawableIds.frame_29, DrawableIds.frame_30, DrawableIds.frame_31, DrawableIds.frame_32, DrawableIds.frame_33, DrawableIds.frame_34, DrawableIds.frame_35, DrawableIds.frame_36, DrawableIds.frame_37, DrawableIds.frame_38, DrawableIds.frame_39, DrawableIds.frame_40};
    /**
     * 50 entries, shown when tab 2 is selected.
     */
    private final int[] hatIcons = new int[]{DrawableIds.hat_1, DrawableIds.hat_2, DrawableIds.hat_3, DrawableIds.hat_4, DrawableIds.hat_5, DrawableIds.hat_6, DrawableIds.hat_7, DrawableIds.hat_8, DrawableIds.hat_9, DrawableIds.hat_10, DrawableIds.hat_11, DrawableIds.hat_12, DrawableIds.hat_13, DrawableIds.hat_14, DrawableIds.hat_15, DrawableIds.hat_16, DrawableIds.hat_17, DrawableIds.hat_18, DrawableIds.hat_19, DrawableIds.hat_20, DrawableIds.hat_21, DrawableIds.hat_22, DrawableIds.hat_23, DrawableIds.hat_24, DrawableIds.hat_25, DrawableIds.hat_26, DrawableIds.hat_27, DrawableIds.hat_28, DrawableIds.hat_29, DrawableIds.hat_30, DrawableIds.hat_31, DrawableIds.hat_32, DrawableIds.hat_33, DrawableIds.hat_34, DrawableIds.hat_35, DrawableIds.hat_36, DrawableIds.hat_37, DrawableIds.hat_38, DrawableIds.hat_39, DrawableIds.hat_40, DrawableIds.hat_41, DrawableIds.hat_42, DrawableIds.hat_43, DrawableIds.hat_44, DrawableIds.hat_45, DrawableIds.hat_46, DrawableIds.hat_47, DrawableIds.hat_48, DrawableIds.hat_49, DrawableIds.hat_50};
    /**
     * 39 entries, shown when tab 3 is selected.
     */
    private final int[] glassesIcons = new int[]{DrawableIds.glasses_1, DrawableIds.glasses_2, DrawableIds.glasses_3, DrawableIds.glasses_4, DrawableIds.glasses_5, DrawableIds.glasses_6, DrawableIds.glasses_7, DrawableIds.glasses_8, DrawableIds.glasses_9, DrawableIds.glasses_10, DrawableIds.glasses_11, DrawableIds.glasses_12, DrawableIds.glasses_13, DrawableIds.glasses_14, DrawableIds.glasses_15, DrawableIds.glasses_16, DrawableIds.glasses_17, DrawableIds.glasses_18, DrawableIds.glasses_19, DrawableIds.glasses_20, DrawableIds.glasses_21, DrawableIds.glasses_22, DrawableIds.glasses_23, DrawableIds.glasses_24, DrawableIds.glasses_25, DrawableIds.glasses_26, DrawableIds.glasses_27, DrawableIds.glasses_28, DrawableIds.glasses_29, DrawableIds.glasses_30, DrawableIds.glasses_31, DrawableIds.glasses_32, DrawableIds.glasses_33, DrawableIds.glasses_34, DrawableIds.glasses_35, DrawableIds.glasses_36, DrawableIds.glasses_37, DrawableIds.glasses_38, DrawableIds.glasses_39};
    /**
     * 43 entries, shown when tab 4 is selected.
     */
    private final int[] maskIcons = new int[]{DrawableIds.mask_1, DrawableIds.mask_2, DrawableIds.mask_3, DrawableIds.mask_4, DrawableIds.mask_5, DrawableIds.mask_6, DrawableIds.mask_7, DrawableIds.mask_8, DrawableIds.mask_9, DrawableIds.mask_10, DrawableIds.mask_11, DrawableIds.mask_12, DrawableIds.mask_13, DrawableIds.mask_14, DrawableIds.mask_15, DrawableIds.mask_16, DrawableIds.mask_17, DrawableIds.mask_18, DrawableIds.mask_19, DrawableIds.mask_20, DrawableIds.mask_21, DrawableIds.mask_22, DrawableIds.mask_23, DrawableIds.mask_24, DrawableIds.mask_25, DrawableIds.mask_26, DrawableIds.mask_27, DrawableIds.mask_28, DrawableIds.mask_29, DrawableIds.mask_30, DrawableIds.mask_31, DrawableIds.mask_32, DrawableIds.mask_33, DrawableIds.mask_34, DrawableIds.mask_35, DrawableIds.mask_36, DrawableIds.mask_37, DrawableIds.mask_38, DrawableIds.mask_39, DrawableIds.mask_40, DrawableIds.mask_41, DrawableIds.mask_42, DrawableIds.mask_43};

}
