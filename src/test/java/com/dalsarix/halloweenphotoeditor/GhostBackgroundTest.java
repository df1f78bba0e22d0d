/*
 * Drives the ghost-sticker flow across several activities under Robolectric with native graphics.
 * The first test picks a photo from MainActivity's background button and erases a short stroke
 * through its centre in EraserActivity. It then applies GhostEffectActivity's colour, swatch,
 * layer, blur, blend and sticker controls and saves a PNG sticker, which GhostEditor must show
 * over the built-in base image. The erased bitmap moves between screens through the static
 * EraserActivity.eraserBitmap as well as through intents. The second test sets that static field
 * directly so it can start at the ghost screen, and expects a failed save to show a toast and open
 * nothing. touch, bitmap and opaqueAt are small helpers for synthetic touches, ImageView bitmaps
 * and pixel scans.
 */
package com.dalsarix.halloweenphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import a1.ErrorReporter;
import a1.IdRes;
import p0.ImageProcessor;
import z0.StickerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GhostBackgroundTest {

    @Test
    public void erasedPhotoBecomesGhostStickerOnBuiltInBackground() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The photo is requested at 100 by 200 in one colour, and its Uri must come back unchanged
        // as the data of the eraser intent.
        Uri photo = TestPhotos.photo(100, 200, 0xFF3366CC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(IdRes.backgroundButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.galleryButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // This stands in for the chooser returning the picked photo with RESULT_OK.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent toEraser = shadowOf(main).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), toEraser.getComponent().getClassName());
        assertEquals(photo, toEraser.getData());

        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, toEraser).setup().get();
        View image = eraser.findViewById(IdRes.eraser_image_view);
        float cx = image.getWidth() / 2f;
        float cy = image.getHeight() / 2f;
        // A horizontal drag from cx - 10 to cx + 10 through the view's centre is the stroke the
        // eraser is expected to clear.
        touch(image, MotionEvent.ACTION_DOWN, cx - 10, cy);
        touch(image, MotionEvent.ACTION_MOVE, cx + 10, cy);
        touch(image, MotionEvent.ACTION_UP, cx + 10, cy);
        eraser.findViewById(IdRes.btn_done).performClick();
        Bitmap erased = EraserActivity.eraserBitmap;
        // The expression >>> 24 takes the alpha byte. The centre pixel must be fully transparent
        // (0), while pixel (2, 2) near the corner stays fully opaque (0xFF), which shows that
        // erasing stayed local to the stroke.
        assertEquals(0, erased.getPixel(erased.getWidth() / 2, erased.getHeight() / 2) >>> 24);
        assertEquals(0xFF, erased.getPixel(2, 2) >>> 24);
        Intent toGhost = shadowOf(eraser).getNextStartedActivity();
        assertEquals(GhostEffectActivity.class.getName(), toGhost.getComponent().getClassName());

        GhostEffectActivity ghost = Robolectric.buildActivity(GhostEffectActivity.class, toGhost).setup().get();
        ImageView photoView = ghost.findViewById(IdRes.photo_view);
        ImageView top = ghost.findViewById(IdRes.ghost_top_view);
        ImageView bottom = ghost.findViewById(IdRes.ghost_bottom_view);
        // The photo view's first bitmap is kept as the reference for checking whether each later
        // effect changed the image.
        Bitmap plain = bitmap(photoView);
        ghost.findViewById(IdRes.color_button).performClick();
        // The test waits on TestPhotos.awaitProgress before comparing, so the colour result is in
        // place when the top view is read.
        TestPhotos.awaitProgress();
        assertFalse(bitmap(top).sameAs(plain));
        ghost.findViewById(IdRes.sticker_button).performClick();
        // The swatch row sits two levels inside the first child of color_panel, and swatch 1 must
        // set a red SRC_ATOP filter on the top view.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ((ViewGroup) ghost.findViewById(IdRes.color_panel)).getChildAt(0)).getChildAt(0);
        swatches.getChildAt(1).performClick();
        PorterDuffColorFilter red = new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
        assertEquals(red, top.getColorFilter());
        ghost.findViewById(IdRes.layer_button).performClick();
        TestPhotos.awaitProgress();
        // After the layer switch the top view holds no bitmap, and the bottom view holds a changed
        // bitmap with the same red filter, so the ghost moved layers and kept its tint.
        assertNull(bitmap(top));
        assertFalse(bitmap(bottom).sameAs(plain));
        assertEquals(red, bottom.getColorFilter());

        View blur = ghost.findViewById(IdRes.blur_seek_bar);
        // The looper is idled so the seek bar is laid out and has a real width before the touches
        // below use it.
        shadowOf(Looper.getMainLooper()).idle();
        // A touch at the rightmost pixel (width - 1) drives the blur bar to its high end, and the
        // photo view must then show a bitmap that differs from the plain one.
        touch(blur, MotionEvent.ACTION_DOWN, blur.getWidth() - 1, blur.getHeight() / 2f);
        touch(blur, MotionEvent.ACTION_UP, blur.getWidth() - 1, blur.getHeight() / 2f);
        TestPhotos.awaitProgress();
        assertFalse(bitmap(photoView).sameAs(plain));
        touch(blur, MotionEvent.ACTION_DOWN, 0, blur.getHeight() / 2f);
        touch(blur, MotionEvent.ACTION_UP, 0, blur.getHeight() / 2f);
        // A touch at x 0 sets the bar to its low end, and assertSame requires the very same plain
        // bitmap object back, not an equal copy.
        assertSame(plain, bitmap(photoView));

        ghost.findViewById(IdRes.blend_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup stickers = ghost.findViewById(IdRes.sticker_list);
        // Tapping the first sticker in the blend list must add a StickerView as the first child of
        // the sticker canvas.
        stickers.getChildAt(0).performClick();
        ViewGroup canvas = ghost.findViewById(IdRes.sticker_canvas);
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        shadowOf(Looper.getMainLooper()).idle();

        // The capture layout is read before done is clicked, so its size can bound the saved PNG
        // below.
        View capture = ghost.findViewById(IdRes.capture_layout);
        ghost.findViewById(IdRes.btn_done).performClick();
        TestPhotos.awaitProgress();
        Intent toEditor = shadowOf(ghost).getNextStartedActivity();
        File png = new File(toEditor.getData().getPath());
        // The file must be named ST_ plus digits with a .png extension, and it must sit in the
        // "sticker" folder under the public Pictures directory.
        assertTrue(png.getName().matches("ST_\\d+\\.png"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sticker"),
                png.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // The PNG must be narrower than the capture layout and no taller, so the saved sticker is
        // cropped rather than a full copy of the layout.
        assertTrue(saved.getWidth() < capture.getWidth() && saved.getHeight() <= capture.getHeight());
        int w = saved.getWidth() - 1;
        int h = saved.getHeight() - 1;
        // Each of the four edges (top row, bottom row, left column, right column) must hold at
        // least one pixel that is not fully transparent, so the crop is tight. For a 50 by 80
        // result, w = 49 and h = 79, and the top-row scan checks (0,0) through (49,0).
        assertTrue(opaqueAt(saved, 0, 0, 1, 0, w) && opaqueAt(saved, 0, h, 1, 0, w)
                && opaqueAt(saved, 0, 0, 0, 1, h) && opaqueAt(saved, w, 0, 0, 1, h));

        GhostEditor editor = Robolectric.buildActivity(GhostEditor.class, toEditor).setup().get();
        Bitmap base = bitmap(editor.findViewById(IdRes.id_base_imageview));
        Bitmap builtIn = BitmapFactory.decodeResource(editor.getResources(), R.drawable.base_image_1);
        // The editor's base must be the built-in base_image_1, scaled to exactly the size of the
        // bitmap the base view shows.
        assertTrue(base.sameAs(ImageProcessor.scaleBitmap(builtIn, base.getWidth(), base.getHeight(), new ErrorReporter())));
        ViewGroup sticker = (ViewGroup) ((ViewGroup) editor.findViewById(IdRes.id_sticker_canvas)).getChildAt(0);
        // The sticker is the first child of the canvas, and the first child inside it must show
        // pixels equal to the saved PNG.
        assertTrue(sticker instanceof StickerView && bitmap(sticker.getChildAt(0)).sameAs(saved));
    }

    @Test
    public void failedStickerSaveShowsMessageAndOpensNoEditor() throws Exception {
        // The sticker folder under Pictures is blocked first, so the save triggered by done is
        // expected to fail.
        TestPhotos.blockPicturesFolder("sticker");
        // The bitmap is placed straight into the static field so GhostEffectActivity can be built
        // without an intent and without running the eraser steps.
        EraserActivity.eraserBitmap = BitmapFactory.decodeFile(TestPhotos.photo(100, 200, 0xFF3366CC).getPath());
        GhostEffectActivity ghost = Robolectric.buildActivity(GhostEffectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ghost.findViewById(IdRes.btn_done).performClick();
        TestPhotos.awaitProgress();
        assertEquals(ghost.getString(R.string.toast_image_not_saved), ShadowToast.getTextOfLatestToast());
        // A null result means the failed save started no activity, so GhostEditor is never opened.
        assertNull(shadowOf(ghost).getNextStartedActivity());
    }

    /**
     * Scans steps + 1 pixels, with both ends included, starting at (x, y) and moving by (dx, dy)
     * each step. It returns true at the first pixel whose alpha is not 0. For example, opaqueAt(b,
     * 0, h, 1, 0, w) walks the whole bottom row from x 0 to x w.
     */
    private static boolean opaqueAt(Bitmap b, int x, int y, int dx, int dy, int steps) {
        for (int i = 0; i <= steps; i++) {
            if (b.getPixel(x + i * dx, y + i * dy) >>> 24 != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view must be an ImageView holding a BitmapDrawable, or the casts throw. If it holds no
     * drawable at all, the getBitmap call throws instead.
     */
    private static Bitmap bitmap(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both set to the current uptime, with meta state 0,
        // and each event goes through the view's own touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
