package p0;

import a1.ErrorReporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;

import q0.ImagePickListener;
import u0.ImageLoader;

/** Picks images from the camera or gallery, decodes, scales, crops and shares them. */
public class ImageProcessor {

    public static final int CAMERA_REQUEST = 7001;
    public static final int PICK_REQUEST = 7002;
    public static final String AUTHORITY = "com.dalsarix.halloweenphotoeditor.fileprovider";

    /** Output Uri of the last camera capture, handed on in handleCameraResult. */
    private static Uri cameraOutputUri;

    /** Starts the camera app writing into a new file in the cache dir; result CAMERA_REQUEST. */
    public static void captureFromCamera(Activity a, ErrorReporter r) {
        try {
            File dir = new File(a.getCacheDir(), "camera");
            dir.mkdirs();
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(a, AUTHORITY, file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraOutputUri = uri;
            a.startActivityForResult(intent, CAMERA_REQUEST);
        } catch (Exception e) {
            r.report(e, "ImageProcessor");
        }
    }

    /** Opens a chooser for any image content; result PICK_REQUEST. */
    public static void pickFromGallery(Activity a, String title, ErrorReporter r) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            a.startActivityForResult(Intent.createChooser(intent, title), PICK_REQUEST);
        } catch (Exception e) {
            r.report(e, "ImageProcessor");
        }
    }

    /** For CAMERA_REQUEST with RESULT_OK, hands the camera's output Uri to l. */
    public static void handleCameraResult(Activity a, int requestCode, int resultCode,
            ImagePickListener l, ErrorReporter r) {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            l.onImagePicked(cameraOutputUri);
        }
    }

    /** For PICK_REQUEST, hands the picked Uri to l, or null when cancelled or empty. */
    public static void handleGalleryResult(Activity a, int requestCode, int resultCode, Intent data,
            ImagePickListener l, ErrorReporter r) {
        if (requestCode != PICK_REQUEST) {
            return;
        }
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            uri = data.getData();
        }
        l.onImagePicked(uri);
    }

    /**
     * Decodes uri with its longer side at most maxSide: a power-of-two inSampleSize first, then
     * an exact scale-down. Null when the image cannot be read.
     */
    public static Bitmap decodeUri(Context c, Uri uri, int maxSide, ErrorReporter r) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = ImageLoader.open(uri, c)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (maxSide > 0) {
                while (longer / (options.inSampleSize * 2) >= maxSide) {
                    options.inSampleSize *= 2;
                }
            }
            Bitmap bitmap;
            try (InputStream in = ImageLoader.open(uri, c)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null || maxSide <= 0) {
                return bitmap;
            }
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side <= maxSide) {
                return bitmap;
            }
            float scale = (float) maxSide / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (Exception | OutOfMemoryError e) {
            r.report(e, "ImageProcessor");
            return null;
        }
    }

    /** Scales b up or down to fit inside w x h, keeping its aspect ratio. b itself is kept. */
    public static Bitmap scaleBitmap(Bitmap b, int w, int h, ErrorReporter r) {
        if (b == null || w <= 0 || h <= 0) {
            return b;
        }
        try {
            float scale = Math.min((float) w / b.getWidth(), (float) h / b.getHeight());
            return Bitmap.createScaledBitmap(b,
                    Math.max(1, Math.round(b.getWidth() * scale)),
                    Math.max(1, Math.round(b.getHeight() * scale)), true);
        } catch (Exception | OutOfMemoryError e) {
            r.report(e, "ImageProcessor");
            return b;
        }
    }

    /**
     * Opens a share chooser for the image at uri with caption as text. file:// Uris are shared
     * as FileProvider content Uris.
     */
    public static void shareImage(Activity a, Uri uri, String title, String caption,
            boolean premium, ImageSaver.SaveTarget target, ErrorReporter r) {
        try {
            Uri stream = uri;
            if (uri != null && "file".equals(uri.getScheme())) {
                stream = FileProvider.getUriForFile(a, AUTHORITY, new File(uri.getPath()));
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(target.getMimeType());
            send.putExtra(Intent.EXTRA_STREAM, stream);
            send.putExtra(Intent.EXTRA_TEXT, caption);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            a.startActivity(Intent.createChooser(send, title));
        } catch (Exception e) {
            r.report(e, "ImageProcessor");
        }
    }

    /** Crops b to the bounds of its non-transparent pixels; a fully transparent b is returned as is. */
    public static Bitmap processBitmap(Bitmap b, ErrorReporter r) {
        if (b == null) {
            return null;
        }
        try {
            int width = b.getWidth();
            int height = b.getHeight();
            int left = width;
            int top = height;
            int right = -1;
            int bottom = -1;
            int[] row = new int[width];
            for (int y = 0; y < height; y++) {
                b.getPixels(row, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    if ((row[x] >>> 24) != 0) {
                        if (x < left) left = x;
                        if (x > right) right = x;
                        if (y < top) top = y;
                        bottom = y;
                    }
                }
            }
            if (right < 0 || (left == 0 && top == 0 && right == width - 1 && bottom == height - 1)) {
                return b;
            }
            return Bitmap.createBitmap(b, left, top, right - left + 1, bottom - top + 1);
        } catch (Exception | OutOfMemoryError e) {
            r.report(e, "ImageProcessor");
            return b;
        }
    }
}
