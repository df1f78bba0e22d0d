/*
 * Drives the camera-to-editor path under Robolectric. A tap on the camera blend button must start
 * the square camera, a cancelled result must start nothing, and a returned photo must pass through
 * BlendPhotoActivity into GhostEditor in sticker mode. The last checks compare the editor's base
 * image with the same photo decoded by ImageLoader and fitted by ImageProcessor.scaleBitmap, so a
 * change in the editor's decode, scale or rounding shows up here.
 */
package com.dalsarix.halloweenphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.desmond.squarecamera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import a1.ErrorReporter;
import a1.IdRes;
import p0.ImageProcessor;
import u0.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class CameraBlendTest {

    @Test
    public void cameraPhotoOpensInEditorWithStickerAndBackgroundPanels() throws Exception {
        // The permission is granted first, and the test then expects the tap to start the camera
        // activity straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // This Uri is what the camera result carries back and what the blend intent must hold as
        // its data.
        Uri photo = TestPhotos.photo(300, 150, 0xFF3366CC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(IdRes.cameraBlendButton).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(885, camera.requestCode);
        // Cleared so that the check after the cancelled result sees only what that result starts.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent toBlend = shadowOf(main).getNextStartedActivity();
        assertEquals(BlendPhotoActivity.class.getName(), toBlend.getComponent().getClassName());
        assertEquals(photo, toBlend.getData());
        BlendPhotoActivity blend = Robolectric.buildActivity(BlendPhotoActivity.class, toBlend).setup().get();
        // BlendPhotoActivity moves on during setup alone, with no user input, and finishes itself.
        Intent toEditor = shadowOf(blend).getNextStartedActivity();
        assertEquals(GhostEditor.class.getName(), toEditor.getComponent().getClassName());
        assertEquals(GhostEditor.ACTION_STICKER, toEditor.getIntExtra("currentAction", 0));
        assertTrue(blend.isFinishing());

        GhostEditor editor = Robolectric.buildActivity(GhostEditor.class, toEditor).setup().get();
        Bitmap base = ((BitmapDrawable) ((ImageView) editor.findViewById(IdRes.id_base_imageview)).getDrawable()).getBitmap();
        Bitmap loaded = ImageLoader.load(photo, editor);
        // sameAs compares size and every pixel, so the editor must have fitted the photo into
        // base's size with the same aspect-keeping scale.
        assertTrue(base.sameAs(ImageProcessor.scaleBitmap(loaded, base.getWidth(), base.getHeight(), new ErrorReporter())));
        assertEquals(View.VISIBLE, editor.findViewById(IdRes.id_module_sticker_list).getVisibility());
        // isShown also needs every ancestor visible, which is a stronger check than the one on the
        // sticker list.
        assertTrue(editor.findViewById(IdRes.id_background_list).isShown());
    }
}
