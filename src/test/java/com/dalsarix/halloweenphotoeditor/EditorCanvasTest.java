/*
 * Exercises the editor canvas and the share screen end to end. Each test starts GhostEditor on a
 * 400 x 300 photo, then adds stickers through the tab list, adds text through a TextActivity round
 * trip, or saves through the save button, and checks what lands on the canvas, on disk and in the
 * started intents. The private helpers feed synthetic touches, run the text editor, wait for the
 * save's progress dialog and read selection state straight from the CanvasItemView children. The
 * watermark is judged by comparing two corner pixels of the same flat photo.
 */
package com.dalsarix.halloweenphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a1.DrawableIds;
import a1.IdRes;
import a1.StringIds;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsarix.textmodule.TextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import b1.TextStickerView;
import z0.StickerView;

/**
 * NATIVE graphics mode makes bitmap drawing, JPEG encoding, decoding and pixel reads real, and the
 * header and watermark checks depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCanvasTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The share test needs FileProvider to map the saved file to a
        // content Uri.
        TestPhotos.resetFileProvider();
    }

    @Test
    public void stickersFromTwoGroupsAreAddedSelectedFadedAndDeleted() throws Exception {
        // Intent data and size come from startEditor. The view is made visible so the canvas has a
        // real size.
        GhostEditor editor = startEditor();
        StickerView first = addSticker(editor, 1);
        StickerView second = addSticker(editor, 2);
        ViewGroup canvas = editor.findViewById(IdRes.id_sticker_canvas);
        assertEquals(2, canvas.getChildCount());
        // Tab 1 and tab 2 are two sticker groups, and each sticker is the first entry of its
        // group's list.
        assertEquals(DrawableIds.first_group_1, resId(first));
        assertEquals(DrawableIds.second_group_1, resId(second));
        // New stickers are expected to be 140 dp square; at a density of 2 that is 280 px.
        int side = Math.round(140 * editor.getResources().getDisplayMetrics().density);
        // Guards the centring checks below, since a canvas no wider than one sticker would make
        // them meaningless.
        assertTrue(canvas.getWidth() > side);
        for (StickerView s : new StickerView[] {first, second}) {
            assertEquals(side, s.getLayoutParams().width);
            assertEquals(side, s.getLayoutParams().height);
            // The sticker centre must lie within one pixel of the canvas centre, so both new
            // stickers sit on top of each other in the middle.
            assertEquals(canvas.getWidth() / 2f, s.getX() + side / 2f, 1f);
            assertEquals(canvas.getHeight() / 2f, s.getY() + side / 2f, 1f);
        }

        SeekBar seekBar = editor.findViewById(IdRes.id_alpha_seekbar);
        View alphaPanel = editor.findViewById(IdRes.id_module_alpha_seekbar);
        // The tap goes through CanvasItemView.onTouchEvent: the sticker comes to the front, the
        // editor's listener hears onTouchDown, and then the border and delete handle appear.
        tap(first, 0);
        assertTrue(selected(first));
        // Selecting one sticker must clear the other's border and handle.
        assertFalse(selected(second));
        assertEquals(View.VISIBLE, alphaPanel.getVisibility());
        // The seek bar acts on the selected sticker alone: 40 gives first an alpha of 0.4 while
        // second stays at 1.
        seekBar.setProgress(40);
        assertEquals(0.4f, first.getAlpha(), 0.01f);
        assertEquals(1f, second.getAlpha(), 0f);
        tap(second, 100);
        assertTrue(selected(second));
        assertFalse(selected(first));
        // Selecting second loads its own value, the default 100, into the seek bar without
        // changing first's alpha.
        assertEquals(100, seekBar.getProgress());
        assertEquals(0.4f, first.getAlpha(), 0.01f);
        tap(first, 200);
        // Reselecting first brings back its stored 40, so each sticker keeps its own value.
        assertEquals(40, seekBar.getProgress());

        // Child 1 of a CanvasItemView is the delete handle added after the content. A click
        // removes the sticker from its parent and calls the listener's onDelete.
        first.getChildAt(1).performClick();
        assertEquals(1, canvas.getChildCount());
        assertSame(second, canvas.getChildAt(0));
        // With no sticker left selected, the alpha panel is hidden.
        assertEquals(View.GONE, alphaPanel.getVisibility());
    }

    @Test
    public void textIsAddedEditedByDoubleTapAndKeptWhenEditIsCancelled() throws Exception {
        GhostEditor editor = startEditor();
        ViewGroup canvas = editor.findViewById(IdRes.id_sticker_canvas);
        // The effect tab button starts TextActivity for a new text, with no earlier text, so the
        // field it shows is empty.
        editor.findViewById(IdRes.id_button_tab_effect).performClick();
        assertEquals("", runTextEditor(editor, "Boo", true));
        // The first text becomes the canvas's first child, centred horizontally.
        TextStickerView boo = (TextStickerView) canvas.getChildAt(0);
        assertEquals("Boo", shownText(boo));
        float x = boo.getX();
        int width = boo.getLayoutParams().width;
        assertEquals(canvas.getWidth() / 2f, x + width / 2f, 1f);

        // Two taps 100 ms apart on the same text sticker count as a double tap, which must start
        // TextActivity with the current text.
        tap(boo, 0);
        tap(boo, 100);
        // Done returns the new text, and the same sticker is changed in place with its position
        // and width unchanged.
        assertEquals("Boo", runTextEditor(editor, "Boo!", true));
        assertEquals(1, canvas.getChildCount());
        assertEquals("Boo!", shownText(boo));
        assertEquals(x, boo.getX(), 0f);
        assertEquals(width, boo.getLayoutParams().width);

        // Times of 1000 and 1100 keep this pair well apart from the previous one, so they form a
        // fresh double tap.
        tap(boo, 1000);
        tap(boo, 1100);
        // Back leaves RESULT_CANCELED with no data, and the sticker must keep its earlier text.
        runTextEditor(editor, "Gone", false);
        assertEquals(1, canvas.getChildCount());
        assertEquals("Boo!", shownText(boo));

        // Starting from the tab again adds a second sticker instead of editing the selected one.
        editor.findViewById(IdRes.id_button_tab_effect).performClick();
        runTextEditor(editor, "Two", true);
        assertEquals(2, canvas.getChildCount());
        assertEquals("Boo!", shownText(boo));
        assertEquals("Two", shownText((ViewGroup) canvas.getChildAt(1)));
    }

    @Test
    public void saveWritesWatermarkedJpegOfCanvasAndOpensShareScreen() throws Exception {
        GhostEditor editor = startEditor();
        addSticker(editor, 1);
        editor.findViewById(IdRes.id_button_tab_effect).performClick();
        runTextEditor(editor, "Boo", true);
        // save taps the save button with the image permission granted, waits for the progress
        // dialog and returns the next started intent.
        Intent intent = save(editor);

        assertEquals(ShareImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("GhostEditor", intent.getStringExtra("FromActivity"));
        File file = new File(intent.getData().getPath());
        // The file goes into the app's own folder under the public Pictures directory, as
        // ImageSaver.save builds it.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Halloween Photo Editor"), file.getParentFile());
        // A .jpg name makes ImageSaver.write choose JPEG over PNG.
        assertTrue(file.getName(), file.getName().matches("Photo_\\d+\\.jpg"));
        byte[] bytes = Files.readAllBytes(file.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        View canvas = editor.findViewById(IdRes.id_module_main);
        // The saved image has the size of the main module view, not the photo's 400 x 300.
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getHeight(), saved.getHeight());
        assertTrue(hasWatermark(saved));
        // Only the file is marked; the static sharedBitmap holds the same picture without the
        // watermark.
        assertFalse(hasWatermark(GhostEditor.sharedBitmap));
    }

    @Test
    public void failedSaveShowsMessageAndOpensNoShareScreen() throws Exception {
        GhostEditor editor = startEditor();
        // With the folder blocked, ImageSaver.save cannot create or write the file and returns
        // null, so the editor must toast and start nothing.
        TestPhotos.blockPicturesFolder("Halloween Photo Editor");
        clickSave(editor);
        assertEquals(editor.getString(StringIds.toast_image_not_saved), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void shareSendsSavedImageWithCaption() throws Exception {
        Intent intent = save(startEditor());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        // The share button is expected to open a chooser wrapping an ACTION_SEND intent built by
        // ImageProcessor.shareImage.
        share.findViewById(IdRes.shareButton).performClick();

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            // The content Uri must resolve to exactly the bytes of the saved file.
            assertArrayEquals(Files.readAllBytes(new File(intent.getData().getPath()).toPath()), in.readAllBytes());
        }
        // The caption is the prefix, the app name and the suffix joined as shown; trim allows
        // whitespace around it.
        assertEquals(share.getString(StringIds.shareTextPrefix) + " " + share.getString(StringIds.appName) + ". "
                + share.getString(StringIds.shareTextSuffix), send.getStringExtra(Intent.EXTRA_TEXT).trim());
    }

    @Test
    public void feedbackRowHidesAfterUseAndToastsWithoutMailApp() throws Exception {
        Intent intent = save(startEditor());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        View feedback = share.findViewById(IdRes.feedbackLayout);
        assertEquals(View.VISIBLE, feedback.getVisibility());

        // With activity checks on, Robolectric refuses intents that no activity resolves, so with
        // no mail app the dislike button must show a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(IdRes.dislikeButton).performClick();
        assertEquals(share.getString(StringIds.noEmailClient), ShadowToast.getTextOfLatestToast());

        // With the checks off again, the neutral button's mailto intent is recorded as started for
        // a result.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        share.findViewById(IdRes.neutralButton).performClick();
        ShadowActivity.IntentForResult mail = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertEquals("mailto", mail.intent.getData().getScheme());
        // Even a cancelled mail result hides the feedback row.
        shadowOf(share).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, feedback.getVisibility());

        // A new share screen keeps the row hidden, so the hidden state outlives the activity that
        // set it.
        ShareImageActivity again = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        assertEquals(View.GONE, again.findViewById(IdRes.feedbackLayout).getVisibility());
    }

    @Test
    public void onlyAnEarnedRewardSavesTheUnmarkedImageOverTheFile() throws Exception {
        Intent intent = save(startEditor());
        File file = new File(intent.getData().getPath());
        byte[] marked = Files.readAllBytes(file.toPath());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        View remove = share.findViewById(IdRes.removeWatermarkButton);
        assertEquals(View.VISIBLE, remove.getVisibility());

        remove.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Watching the ad closes the dialog, but without a reward the file bytes and the remove
        // button stay as they were.
        dialog.findViewById(IdRes.watchAdButton).performClick();
        // Runs posted main-thread work so the dialog and ad callbacks settle before the checks.
        idle();
        assertFalse(dialog.isShowing());
        assertArrayEquals(marked, Files.readAllBytes(file.toPath()));
        assertEquals(View.VISIBLE, remove.getVisibility());

        // onRewardEarned is called directly, as the rewarded ad would call it. It must hide the
        // button and rewrite the file.
        share.onRewardEarned();
        assertEquals(View.GONE, remove.getVisibility());
        // Waits for the progress dialog of that rewrite to close.
        TestPhotos.awaitProgress();
        Bitmap unmarked = BitmapFactory.decodeFile(file.getPath());
        assertTrue(hasWatermark(BitmapFactory.decodeByteArray(marked, 0, marked.length)));
        assertFalse(hasWatermark(unmarked));
        // The rewritten file has sharedBitmap's size, which ties it to the unmarked bitmap saved
        // over the same path.
        assertEquals(GhostEditor.sharedBitmap.getWidth(), unmarked.getWidth());
        assertEquals(GhostEditor.sharedBitmap.getHeight(), unmarked.getHeight());
    }

    private static GhostEditor startEditor() throws Exception {
        // The photo is orange, with red 230 and green 120, and it opens in image mode through the
        // intent data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GhostEditor.class)
                .setData(TestPhotos.photo(400, 300, Color.rgb(230, 120, 30)))
                .putExtra("currentAction", GhostEditor.ACTION_IMAGE);
        // visible() attaches the window so views are laid out and have the sizes that the centring
        // and save checks read.
        GhostEditor editor = Robolectric.buildActivity(GhostEditor.class, intent).setup().visible().get();
        idle();
        return editor;
    }

    private static StickerView addSticker(GhostEditor editor, int tab) {
        // The first child of the tab container holds the tab buttons, and index tab picks the
        // sticker group.
        ViewGroup tabs = editor.findViewById(IdRes.id_module_tab_container);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        idle();
        RecyclerView list = editor.findViewById(IdRes.id_tab_content_list);
        // A click on the first list entry adds its sticker. The sticker is read back as the
        // canvas's last child.
        list.getChildAt(0).performClick();
        ViewGroup canvas = editor.findViewById(IdRes.id_sticker_canvas);
        return (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /** Runs the TextActivity the editor started, returns the text it showed, feeds its result back. */
    private static String runTextEditor(GhostEditor editor, String text, boolean done) {
        // The editor must have started TextActivity for a result; the same intent is used to build
        // it and later to route its result.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());
        TextActivity textActivity = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        EditText input = textActivity.findViewById(IdRes.text_input);
        // Read before the new text is typed, so it is the text the editor sent in.
        String shown = input.getText().toString();
        input.setText(text);
        if (done) {
            textActivity.findViewById(IdRes.btn_done).performClick();
        } else {
            // Back finishes without calling setResult, which leaves RESULT_CANCELED and no result
            // intent.
            textActivity.getOnBackPressedDispatcher().onBackPressed();
        }
        assertTrue(textActivity.isFinishing());
        // Hands the activity's own result code and intent back to the editor, as the system would
        // after finish.
        shadowOf(editor).receiveResult(started.intent, shadowOf(textActivity).getResultCode(),
                shadowOf(textActivity).getResultIntent());
        return shown;
    }

    private static Intent save(GhostEditor editor) throws Exception {
        clickSave(editor);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Taps save with the image permission granted and waits for its progress dialog to close. */
    private static void clickSave(GhostEditor editor) throws Exception {
        // READ_MEDIA_IMAGES is the only permission PermissionHelper asks for on SDK 33 and above.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Drains every intent recorded earlier, so save sees only the one started by this tap.
        while (shadowOf(editor).getNextStartedActivity() != null) {
        }
        editor.findViewById(IdRes.id_button_save).performClick();
        TestPhotos.awaitProgress();
    }

    /** The bottom-right corner is clearly darker than the top-left (same photo colour underneath). */
    private static boolean hasWatermark(Bitmap b) {
        // The corner is sampled 3 px in from the bottom-right edge, and the free pixel 2 px in
        // from the top-left.
        int corner = b.getPixel(b.getWidth() - 3, b.getHeight() - 3);
        int free = b.getPixel(2, 2);
        // On the test photo, free gives 230 + 120 = 350, so a corner whose red plus green is below
        // 270 counts as marked.
        return Color.red(free) + Color.green(free) - Color.red(corner) - Color.green(corner) > 80;
    }

    private static void tap(View view, long time) {
        // DOWN and then UP at (30, 30), 10 ms apart. The time argument lets callers space taps to
        // form a double tap or to avoid one.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 30, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 30, 30, 0));
    }

    private static boolean selected(StickerView sticker) {
        // Selected means CanvasItemView set the border as foreground and made child 1, the delete
        // handle, visible.
        return sticker.getForeground() != null && sticker.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    private static int resId(StickerView sticker) {
        // Child 0 is the sticker's ImageView, and Robolectric's drawable shadow reports the
        // resource id the drawable was created from.
        return shadowOf(((ImageView) sticker.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private static String shownText(ViewGroup textSticker) {
        // The text is read from the sticker's child 0, taken as a TextView.
        return ((TextView) textSticker.getChildAt(0)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted layout work or listener
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
