/*
 * Checks how GhostEditor is launched, how it sizes itself, and how its panels behave, using
 * Robolectric activities built from intents. The five tests cover: a gallery pick fitted to the
 * screen width, a camera shot framed in landscape for the neon-frame action, base, background,
 * frame and overlay changes from the panels, a cancelled pick and refused camera permission, and
 * an unreadable image. Most tests start from editorIntent, which gives an 800 by 400 red photo
 * with the ACTION_IMAGE action, and open, which builds the editor visibly and idles the main
 * looper. The shown, assertColor, assertCanvas and tap helpers read view bitmaps, compare centre
 * colours within a tolerance, check the id_module_main layout size and click list rows by adapter
 * position. TestPhotos.resetFileProvider runs before each test.
 */
package com.dalsarix.halloweenphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.textmodule.TextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GhostEditorTest {

    @Before
    public void setUp() throws Exception {
        TestPhotos.resetFileProvider();
    }

    @Test
    public void ghostPhotoFromGalleryOpensFittedToScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ghostPhotoButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The gallery button must start a chooser, and the intent wrapped in its EXTRA_INTENT must
        // be a GET_CONTENT request.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The 800 by 400 photo has a 2:1 aspect ratio, which sets the expected fitted height
        // below.
        Uri photo = TestPhotos.photo(800, 400, Color.RED);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent toEditor = shadowOf(main).getNextStartedActivity();
        assertEquals(GhostEditor.class.getName(), toEditor.getComponent().getClassName());
        assertEquals(photo, toEditor.getData());

        GhostEditor editor = open(toEditor);
        Bitmap base = shown(editor, R.id.id_base_imageview);
        int screenWidth = editor.getResources().getDisplayMetrics().widthPixels;
        // The photo is fitted to the screen width, and its height follows the 2:1 ratio, so a
        // 320-pixel-wide screen would give a 320 by 160 base.
        assertEquals(screenWidth, base.getWidth());
        assertEquals(screenWidth / 2, base.getHeight());
        assertColor(Color.RED, base);
        // The id_module_main canvas must be resized to match the fitted base exactly.
        assertCanvas(editor, base.getWidth(), base.getHeight());
        assertTrue(editor.findViewById(R.id.id_module_tab_container_layout).isShown());
    }

    @Test
    @Config(qualifiers = "land")
    public void neonFrameFromCameraSizesCanvasToFrame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.neonFrameButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraButton).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera must write to a Uri under the app's fileprovider authority, passed to it as
        // EXTRA_OUTPUT.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.dalsarix.halloweenphotoeditor.fileprovider", output.getAuthority());
        Bitmap shot = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        // The test plays the camera's part: it writes a 300 by 600 blue JPEG to the output Uri and
        // returns RESULT_OK with no data, so the editor must read the shot from that Uri.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Intent toEditor = shadowOf(main).getNextStartedActivity();
        assertEquals(output, toEditor.getData());
        // The currentAction extra must carry ACTION_NEON_FRAME; the default of 0 applies when the
        // extra is absent.
        assertEquals(GhostEditor.ACTION_NEON_FRAME, toEditor.getIntExtra("currentAction", 0));

        GhostEditor editor = open(toEditor);
        Bitmap frame = shown(editor, R.id.id_overlay_imageview);
        DisplayMetrics screen = editor.getResources().getDisplayMetrics();
        // The frame's height must equal the screen height minus 100 dp rounded to pixels. For
        // example, at density 2.0 with a screen height of 720, 720 - 200 = 520.
        assertEquals(screen.heightPixels - Math.round(100 * screen.density), frame.getHeight());
        // In this mode the canvas follows the frame's size rather than the photo's size.
        assertCanvas(editor, frame.getWidth(), frame.getHeight());
        assertColor(Color.BLUE, shown(editor, R.id.id_base_imageview));
        assertTrue(editor.findViewById(R.id.id_frame_list).isShown());
    }

    @Test
    public void panelsReplaceBaseSetBackgroundAndPutFrameAndOverlayOnAndOff() throws Exception {
        GhostEditor editor = open(editorIntent());
        // These two reference bitmaps give the centre colours expected after the sticker panel's
        // built-in picture and after background_1 are applied.
        Bitmap picture = BitmapFactory.decodeResource(editor.getResources(), R.drawable.base_image_1);
        Bitmap background = BitmapFactory.decodeStream(editor.getAssets().open("Background/background_1.png"));

        editor.findViewById(R.id.id_button_tab_sticker).performClick();
        // Sticker row 2 must replace the base with the built-in picture; the check compares only
        // the centre pixel, within tolerance.
        tap(editor, R.id.id_sticker_list, 2);
        assertColor(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), shown(editor, R.id.id_base_imageview));
        editor.findViewById(R.id.id_textview_tab_background).performClick();
        tap(editor, R.id.id_background_list, 0);
        Bitmap base = shown(editor, R.id.id_base_imageview);
        assertColor(background.getPixel(background.getWidth() / 2, background.getHeight() / 2), base);
        // Applying a background resizes the canvas to the new base's dimensions.
        assertCanvas(editor, base.getWidth(), base.getHeight());

        editor.findViewById(R.id.id_button_tab_frame).performClick();
        // Frame row 1 puts a frame in the overlay view and sizes the canvas to it. Row 0 then
        // clears the overlay and returns the canvas to the base's size.
        tap(editor, R.id.id_frame_list, 1);
        Bitmap frame = shown(editor, R.id.id_overlay_imageview);
        assertCanvas(editor, frame.getWidth(), frame.getHeight());
        tap(editor, R.id.id_frame_list, 0);
        assertNull(shown(editor, R.id.id_overlay_imageview));
        assertCanvas(editor, base.getWidth(), base.getHeight());

        editor.findViewById(R.id.id_textview_tab_overlay).performClick();
        // Overlay row 1 sets a background drawable on the overlay view and makes the canvas a
        // square as wide as the screen. Row 0 removes that drawable and restores the base's size.
        tap(editor, R.id.id_overlay_list, 1);
        int screenWidth = editor.getResources().getDisplayMetrics().widthPixels;
        assertNotNull(editor.findViewById(R.id.id_overlay_imageview).getBackground());
        assertCanvas(editor, screenWidth, screenWidth);
        tap(editor, R.id.id_overlay_list, 0);
        assertNull(editor.findViewById(R.id.id_overlay_imageview).getBackground());
        assertCanvas(editor, base.getWidth(), base.getHeight());
    }

    @Test
    public void cancelledPickShowsMessageAndRefusedCameraShowsPermissionDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GhostEditor editor = open(editorIntent());
        editor.findViewById(R.id.id_button_tab_sticker).performClick();
        tap(editor, R.id.id_sticker_list, 1);
        // Sticker row 1 starts a picker for a result, and answering it with RESULT_CANCELED must
        // show the image-not-selected toast.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(editor.getString(R.string.image_not_selected_message), ShadowToast.getTextOfLatestToast());

        tap(editor, R.id.id_sticker_list, 0);
        // Sticker row 0 must request the CAMERA permission alone, which the array check confirms.
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // The denial is delivered by calling onRequestPermissionsResult directly, with the request
        // code the shadow recorded.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.permission_settings_message), shadowOf(dialog).getMessage().toString());
        // After the first denial, the dialog's positive button must ask again, and assertNotSame
        // confirms a new request was recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(editor).getLastRequestedPermission();
        assertNotSame(request, again);

        editor.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // Earlier starts are cleared, so the next started activity read below is the one this
        // second dialog click produces.
        shadowOf(editor).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // After the second denial, the positive button must open this app's details page in system
        // settings through a "package:" Uri.
        assertEquals("package:" + editor.getPackageName(), settings.getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadableImageShowsMessageInsteadOfCrashing() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getFilesDir(), "not_a_photo.jpg");
        // Plain text written under a .jpg name gives a file that cannot be decoded as an image.
        Files.write(text.toPath(), "no image".getBytes());
        Intent launch = editorIntent().setData(Uri.fromFile(text));
        GhostEditor refused = Robolectric.buildActivity(GhostEditor.class, launch).setup().get();
        // Launched with the unreadable file, the editor must finish itself and show the
        // cannot-retrieve toast rather than crash.
        assertTrue(refused.isFinishing());
        assertEquals(refused.getString(R.string.toast_cannot_retrieve_selected_image), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        GhostEditor editor = open(editorIntent());
        Bitmap base = shown(editor, R.id.id_base_imageview);
        editor.findViewById(R.id.id_button_tab_sticker).performClick();
        tap(editor, R.id.id_sticker_list, 1);
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Toasts are reset so the assertion below reads the toast from this pick, not the one left
        // over from the failed launch.
        ShadowToast.reset();
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals(editor.getString(R.string.toast_cannot_retrieve_selected_image), ShadowToast.getTextOfLatestToast());
        // A failed pick must leave the existing base bitmap object in place.
        assertSame(base, shown(editor, R.id.id_base_imageview));
        // The effect tab must still start TextActivity for a result after the failed pick.
        editor.findViewById(R.id.id_button_tab_effect).performClick();
        assertEquals(TextActivity.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static Intent editorIntent() throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), GhostEditor.class)
                .setData(TestPhotos.photo(800, 400, Color.RED))
                .putExtra("currentAction", GhostEditor.ACTION_IMAGE);
    }

    /**
     * visible() attaches the activity's window so views are laid out and isShown can be true.
     * Idling then runs any work posted during startup.
     */
    private static GhostEditor open(Intent intent) {
        GhostEditor editor = Robolectric.buildActivity(GhostEditor.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Returns null when the view holds no drawable, so tests can check that a layer was removed. A
     * drawable that is not a BitmapDrawable makes the cast throw.
     */
    private static Bitmap shown(Activity activity, int imageViewId) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(imageViewId)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * Compares the centre pixel one channel at a time: blue (shift 0), green (8) and red (16),
     * leaving alpha out. Each channel may differ by at most 24, so an expected red of 255 passes
     * at 240 but fails at 230.
     */
    private static void assertColor(int expected, Bitmap bitmap) {
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 24);
        }
    }

    /**
     * Checks the layout params of id_module_main, not its measured size, so the values must be
     * what the editor assigned.
     */
    private static void assertCanvas(Activity activity, int width, int height) {
        ViewGroup.LayoutParams params = activity.findViewById(R.id.id_module_main).getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    private static void tap(Activity activity, int listId, int position) {
        // The looper is idled first so the list has bound its rows. Without that,
        // findViewHolderForAdapterPosition could return null, and the click would throw.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
