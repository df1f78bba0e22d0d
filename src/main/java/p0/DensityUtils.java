package p0;

import android.content.Context;

/** Converts dp to pixels with the display density. */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
