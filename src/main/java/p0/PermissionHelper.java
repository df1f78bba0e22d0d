package p0;

import a1.StringIds;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Checks, requests and explains the camera and image permissions. */
public class PermissionHelper {

    /** CAMERA, or IMAGE: READ_MEDIA_IMAGES from SDK 33, read+write external storage before. */
    public enum PermissionType { CAMERA, IMAGE }

    private static String[] permissions(PermissionType type) {
        if (type == PermissionType.CAMERA) {
            return new String[] { Manifest.permission.CAMERA };
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[] { Manifest.permission.READ_MEDIA_IMAGES };
        }
        return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE };
    }

    /** True when every permission of the type is granted. */
    public static boolean isGranted(Context c, PermissionType t) {
        for (String permission : permissions(t)) {
            if (ContextCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the system asks for a rationale for any permission of the type. */
    public static boolean shouldShowRationale(Activity a, PermissionType t) {
        for (String permission : permissions(t)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(a, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void request(ActivityResultLauncher<String[]> launcher, PermissionType t) {
        launcher.launch(permissions(t));
    }

    /**
     * Shows text in a dialog. Its positive button opens this app's settings page when the
     * permission was already asked for, otherwise it requests the permission again.
     */
    public static void showPermissionDialog(final Activity a, String text, final boolean alreadyAsked,
            final PermissionType t, final ActivityResultLauncher<String[]> launcher) {
        new AlertDialog.Builder(a)
                .setMessage(text)
                .setPositiveButton(alreadyAsked ? StringIds.permission_open_settings : android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (alreadyAsked) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", a.getPackageName(), null));
                                    a.startActivity(intent);
                                } else {
                                    request(launcher, t);
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
