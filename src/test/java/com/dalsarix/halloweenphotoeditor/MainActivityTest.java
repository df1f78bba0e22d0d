/*
 * Drives MainActivity under Robolectric to check the home screen and the back-button flow. The
 * first test checks that the app runs in HalloweenApplication, that each feature button and its
 * label are shown with text in the GhostParty font, that the version text reads as expected and
 * that the more-apps button opens a browser intent. The second checks that back opens an exit
 * dialog whose cancel button closes it without finishing the activity, and that back opens it
 * again.
 */
package com.dalsarix.halloweenphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeScreenShowsFeaturesVersionAndGhostFontAndOpensMoreApps() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof HalloweenApplication);
        // Each row pairs a feature's button id with its label id.
        int[][] features = {
                {R.id.ghostPhotoButton, R.id.ghostPhotoText}, {R.id.backgroundButton, R.id.backgroundText},
                {R.id.cameraBlendButton, R.id.cameraBlendText}, {R.id.neonFrameButton, R.id.neonFrameText},
                {R.id.savedPhotosButton, R.id.savedPhotosText}};
        for (int[] feature : features) {
            assertTrue(activity.findViewById(feature[0]).isShown());
            TextView label = activity.findViewById(feature[1]);
            assertTrue(label.isShown());
            assertTrue(label.getText().length() > 0);
            // fontOf reads the family name that Robolectric recorded when the typeface was loaded.
            assertEquals("GhostParty.TTF", fontOf(label));
        }
        assertEquals("V 1.3", ((TextView) activity.findViewById(R.id.versionText)).getText().toString());
        assertEquals("GhostParty.TTF", fontOf(activity.findViewById(R.id.headerText)));

        activity.findViewById(R.id.moreAppsButton).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The expected Uri is built from the same string resource the button uses, so changing the
        // URL needs no test change.
        assertEquals(Uri.parse(activity.getString(R.string.moreAppsUrl)), browser.getData());
    }

    @Test
    public void backShowsExitDialogWhoseCancelDismissesItEveryTime() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.exitConfirmButton).isShown());
        dialog.findViewById(R.id.exitCancelButton).performClick();
        // Runs pending main-looper tasks so that a dismissal posted by the click has taken effect
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second back press must show the dialog again after the earlier cancel.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Throws a ClassCastException if the view is not a TextView.
     */
    private static String fontOf(View view) {
        ShadowTypeface shadow = Shadow.extract(((TextView) view).getTypeface());
        return shadow.getFontDescription().getFamilyName();
    }
}
