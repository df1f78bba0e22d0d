/*
 * Tests the saved-photos gallery from end to end under Robolectric. The test grants media read
 * permission and checks the gallery starts empty. It then saves two photos through ImageSaver,
 * backdating the first file's modified time by one minute, and reopens the gallery to check the
 * row order and the intent each row starts. openGallery builds a new MainActivity and
 * GalleryActivity on every call, so each call lists the files as they are at that moment. Last,
 * the share screen is built from the newer photo's intent, and its watermark button is expected to
 * be hidden.
 */
package com.dalsarix.halloweenphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import a1.ErrorReporter;
import a1.IdRes;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import p0.ImageSaver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @Test
    public void savedPhotosListNewestFirstAndOpenOnShareScreenWithoutWatermarkButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The gallery must list nothing before anything is saved, so the count of 2 below comes
        // only from the two saves in this test.
        assertEquals(0, openGallery().getAdapter().getItemCount());

        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Uri older = ImageSaver.save(app, photo, "Photo_1000.jpg", "Halloween Photo Editor", new ErrorReporter()).uri;
        // The first file's modified time is set 60000 ms (one minute) into the past, so the two
        // files have different times even if both saves land in the same instant.
        new File(older.getPath()).setLastModified(System.currentTimeMillis() - 60000);
        Uri newer = ImageSaver.save(app, photo, "Photo_2000.jpg", "Halloween Photo Editor", new ErrorReporter()).uri;

        RecyclerView list = openGallery();
        assertEquals(2, list.getAdapter().getItemCount());
        GalleryActivity gallery = (GalleryActivity) list.getContext();
        // Row 1 is the second row, so with newest-first order a click on it must start an activity
        // for the backdated, older photo.
        list.getChildAt(1).performClick();
        assertEquals(older, shadowOf(gallery).getNextStartedActivity().getData());
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newer, intent.getData());
        // The launch must not carry "GhostEditor" as its FromActivity extra, and the share screen
        // built from it below is expected to hide the watermark button.
        assertNotEquals("GhostEditor", intent.getStringExtra("FromActivity"));

        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        assertEquals(View.GONE, share.findViewById(IdRes.removeWatermarkButton).getVisibility());
    }

    /**
     * Opens the gallery the way a user would: it clicks the saved-photos button, checks that the
     * started intent targets GalleryActivity, and builds that activity visibly from the same
     * intent.
     */
    private static RecyclerView openGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(IdRes.savedPhotosButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        // Idling the main looper runs work posted during setup, so the adapter count read by
        // callers is final.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery.findViewById(IdRes.gallery_list);
    }
}
