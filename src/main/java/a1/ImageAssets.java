package a1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Lists the bundled image assets and merges the watermark onto saved pictures. */
public class ImageAssets {

    /**
     * The png/jpg/jpeg/webp files in assets/folder as file:///android_asset/folder/name Uris,
     * sorted by name. An unreadable folder gives an empty list.
     */
    public static List<Uri> listAssets(Context context, String folder) {
        List<Uri> uris = new ArrayList<>();
        String[] names;
        try {
            names = context.getAssets().list(folder);
        } catch (IOException e) {
            return uris;
        }
        if (names == null) {
            return uris;
        }
        Arrays.sort(names);
        for (String name : names) {
            String lower = name.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".webp")) {
                uris.add(Uri.fromFile(new File("/android_asset/" + folder + "/" + name)));
            }
        }
        return uris;
    }

    /**
     * A new ARGB_8888 bitmap of base's size: base, then watermark at the bottom-right corner.
     * base itself is not changed.
     */
    public static Bitmap mergeBitmaps(Bitmap base, Bitmap watermark) {
        Bitmap merged = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(base, 0, 0, null);
        if (watermark != null) {
            canvas.drawBitmap(watermark, base.getWidth() - watermark.getWidth(),
                    base.getHeight() - watermark.getHeight(), null);
        }
        return merged;
    }
}
