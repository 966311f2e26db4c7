/*
 * Reads the screen width and converts dp to pixels.
 */
package com.lordenor.buildhome.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen width and dp conversion.
 */
public class DensityUtil {

    public static int getWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(float dp) {
        // Uses the system display density, not a context's. Adding 0.5 rounds to the nearest
        // pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
