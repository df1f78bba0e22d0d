/*
 * Checks ImageProcessor under Robolectric: decoding a photo or asset Uri with a cap on its longer
 * side, scaling a bitmap to fit a box, and sending activity results to a pick listener by request
 * code. The result test first starts the camera and gallery requests to learn their codes. It then
 * feeds each handler codes that are not its own, and only afterwards its own.
 */
package com.dalsarix.halloweenphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import a1.ErrorReporter;
import p0.ImageProcessor;
import q0.ImagePickListener;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {

    private final ErrorReporter reporter = new ErrorReporter();

    @Test
    public void decodeUriCapsLongerSideAndReadsAssetUris() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The 900 x 300 photo's longer side is cut to 250, so the height is 300 x 250 / 900 =
        // 83.3, kept as 83.
        assertSize(250, 83, ImageProcessor.decodeUri(context, TestPhotos.photo(900, 300, Color.GREEN), 250, reporter));
        Uri asset = Uri.parse("file:///android_asset/Background/background_1.png");
        assertSize(180, 240, ImageProcessor.decodeUri(context, asset, 240, reporter));
        // A cap of 1000 is above the asset's 360 x 480, so it comes back unscaled, while the cap
        // of 240 above halves it.
        assertSize(360, 480, ImageProcessor.decodeUri(context, asset, 1000, reporter));
        // A missing asset yields null rather than a thrown exception.
        assertNull(ImageProcessor.decodeUri(context, Uri.parse("file:///android_asset/Background/none.png"), 240, reporter));
    }

    @Test
    public void scaleBitmapFitsInsideKeepingAspectRatioUpAndDown() {
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The scale is the smaller box ratio: min(100/200, 100/100) = 0.5 gives 100 x 50.
        assertSize(100, 50, ImageProcessor.scaleBitmap(wide, 100, 100, reporter));
        // min(600/200, 900/100) = 3, so enlarging happens too: 600 x 300.
        assertSize(600, 300, ImageProcessor.scaleBitmap(wide, 600, 900, reporter));
        Bitmap tall = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        // min(300/100, 300/200) = 1.5 gives 150 x 300.
        assertSize(150, 300, ImageProcessor.scaleBitmap(tall, 300, 300, reporter));
    }

    @Test
    public void eachResultHandlerActsOnlyOnItsOwnRequestCode() throws Exception {
        // Must run before the camera request so FileProvider's cached roots and external storage
        // match this test's folders.
        TestPhotos.resetFileProvider();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Uri> picked = new ArrayList<>();
        ImagePickListener listener = new ImagePickListener() {
            @Override
            public void onImagePicked(Uri uri) {
                picked.add(uri);
            }
        };
        ImageProcessor.captureFromCamera(activity, reporter);
        // The shadow returns started-for-result intents in start order, so this is the camera
        // request and the next is the gallery pick.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        int cameraCode = camera.requestCode;
        ImageProcessor.pickFromGallery(activity, "Pick", reporter);
        int pickCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        Uri photo = Uri.parse("content://media/external/images/media/7");

        // The other handler's code and two unrelated codes, all with RESULT_OK, must be ignored.
        for (int foreign : new int[] {pickCode, 666, 885}) {
            ImageProcessor.handleCameraResult(activity, foreign, Activity.RESULT_OK, listener, reporter);
        }
        for (int foreign : new int[] {cameraCode, 666, 885}) {
            ImageProcessor.handleGalleryResult(activity, foreign, Activity.RESULT_OK, new Intent().setData(photo), listener, reporter);
        }
        assertEquals(0, picked.size());

        ImageProcessor.handleCameraResult(activity, cameraCode, Activity.RESULT_CANCELED, listener, reporter);
        ImageProcessor.handleCameraResult(activity, cameraCode, Activity.RESULT_OK, listener, reporter);
        ImageProcessor.handleGalleryResult(activity, pickCode, Activity.RESULT_OK, new Intent().setData(photo), listener, reporter);
        ImageProcessor.handleGalleryResult(activity, pickCode, Activity.RESULT_CANCELED, null, listener, reporter);
        ImageProcessor.handleGalleryResult(activity, pickCode, Activity.RESULT_OK, new Intent(), listener, reporter);
        // The cancelled camera result adds nothing, the OK one reports the camera intent's
        // EXTRA_OUTPUT Uri, and the gallery reports the picked data, then null for both the cancel
        // and the OK intent without data.
        assertEquals(Arrays.asList(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), photo, null, null), picked);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
