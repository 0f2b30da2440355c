package app.indicator.utils;

import android.content.res.Resources;

public final class DimenUtils {
    private DimenUtils() {
    }

    /** Density-independent pixels to pixels on this device. */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
