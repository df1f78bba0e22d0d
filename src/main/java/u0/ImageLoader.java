package u0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Opens and decodes image Uris: bundled assets, files and content Uris alike. */
public class ImageLoader {

    private static final String ASSET_PREFIX = "/android_asset/";

    /** Full-size decode of the image at uri, or null when it cannot be read or decoded. */
    public static Bitmap load(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = open(uri, context)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * file:///android_asset/... Uris are opened through the AssetManager, everything else
     * (file://, content://) through the ContentResolver.
     */
    public static InputStream open(Uri uri, Context context) throws IOException {
        String path = uri.getPath();
        if ("file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PREFIX)) {
            return context.getAssets().open(path.substring(ASSET_PREFIX.length()));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }
}
