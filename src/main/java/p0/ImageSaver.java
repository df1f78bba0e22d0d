package p0;

import a1.ErrorReporter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/** Writes bitmaps as PNG or JPEG files under the public Pictures folder. */
public class ImageSaver {

    /** What is saved and shared; carries its mime type. */
    public enum SaveTarget {
        IMAGE("image/*");

        private final String mimeType;

        SaveTarget(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /** Where a bitmap was saved. */
    public static class SaveResult {
        public final Uri uri;

        SaveResult(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Writes b to Pictures/folder/fileName (PNG when the name ends in .png, JPEG otherwise).
     * Returns the file:// Uri of the file, or null when saving failed.
     */
    public static SaveResult save(Context c, Bitmap b, String fileName, String folder, ErrorReporter r) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File file = new File(dir, fileName);
            write(c, b, file);
            return new SaveResult(Uri.fromFile(file));
        } catch (Exception | OutOfMemoryError e) {
            r.report(e, "ImageSaver");
            return null;
        }
    }

    /** Overwrites the file at the file:// uri with b, format by its name. Returns uri, or null on failure. */
    public static Uri save(Context c, Bitmap b, Uri uri, ErrorReporter r) {
        try {
            write(c, b, new File(uri.getPath()));
            return uri;
        } catch (Exception | OutOfMemoryError e) {
            r.report(e, "ImageSaver");
            return null;
        }
    }

    private static void write(Context c, Bitmap b, File file) throws IOException {
        if (b == null) {
            throw new IOException("No bitmap to save");
        }
        boolean png = file.getName().toLowerCase(Locale.ROOT).endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!b.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Cannot encode " + file);
            }
        }
        // Lets the system gallery pick up the new or changed file.
        MediaScannerConnection.scanFile(c, new String[] { file.getAbsolutePath() }, null, null);
    }
}
