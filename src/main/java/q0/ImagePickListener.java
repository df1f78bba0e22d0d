package q0;

import android.net.Uri;

/** Receives the image chosen from the camera or the gallery (null when nothing was picked). */
public interface ImagePickListener {
    void onImagePicked(Uri uri);
}
