// Stand-in for the Android Rich Text Editor library (com.chinalwb.are): unit helper.
package com.chinalwb.are;

import android.content.Context;

public class Util {

    public static int getPixelByDp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
