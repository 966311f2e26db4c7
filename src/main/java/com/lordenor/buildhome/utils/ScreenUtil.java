/*
 * Reads the screen size and converts dp to pixels, using the given context's display metrics.
 */
package com.lordenor.buildhome.utils;

import android.content.Context;

/**
 * Screen size in pixels and dp conversion.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int Dp2Px(Context context, float dp) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
