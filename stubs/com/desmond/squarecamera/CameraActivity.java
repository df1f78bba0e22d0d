// Stand-in for the device's square camera screen (com.desmond.squarecamera). There is no camera
// here: it finishes at once with RESULT_CANCELED.
package com.desmond.squarecamera;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain stand-in for the square camera that MainActivity starts for camera blend.
 */
public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
