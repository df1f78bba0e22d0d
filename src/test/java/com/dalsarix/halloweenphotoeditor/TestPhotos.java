package com.dalsarix.halloweenphotoeditor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Shared set-up of the tests: photos to feed in, and FileProvider pointed at this test's folders. */
final class TestPhotos {

    private TestPhotos() {
    }

    /** A JPEG photo, w x h in one colour, written to the app's files dir; its file Uri. */
    static Uri photo(int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Robolectric makes new folders for every test, but FileProvider caches the first test's roots,
     * and its external storage root is not the parent of Pictures there: both are set right here.
     */
    static void resetFileProvider() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Puts a plain file where Pictures/folder would be, so that saving into it fails. */
    static void blockPicturesFolder(String folder) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(pictures.mkdirs() || pictures.isDirectory());
        Files.write(new File(pictures, folder).toPath(), new byte[0]);
    }

    /** Waits until the latest dialog, a progress dialog, is dismissed, then runs the main looper. */
    static void awaitProgress() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 10000;
        while (dialog.isShowing()) {
            if (System.currentTimeMillis() > end) {
                fail("progress dialog still showing");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
