// Stand-in for the dailystudio helper library com.dailystudio, which no registry serves: bitmap clipping and scaling.
package com.dailystudio.app.utils;

import android.graphics.Bitmap;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The part of {@code bitmap} at (x, y) of size width x height, kept inside the bitmap. */
    public static Bitmap createClippedBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        int left = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
        int top = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
        return Bitmap.createBitmap(bitmap, left, top,
                Math.max(1, Math.min(width, bitmap.getWidth() - left)),
                Math.max(1, Math.min(height, bitmap.getHeight() - top)));
    }

    /** {@code bitmap} scaled (filtered) to width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
