package com.telrania.photoPop.cutdemo.manual;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion for the mask adjuster, from the context's display metrics.
 */
public class ScreenInfoUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Rounded to the nearest pixel, as SplashContainerView does inline. */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }
}
