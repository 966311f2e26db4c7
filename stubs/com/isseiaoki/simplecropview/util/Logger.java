// Stand-in for SimpleCropView (com.isseiaoki.simplecropview): its log.
package com.isseiaoki.simplecropview.util;

import android.util.Log;

public class Logger {

    public static void i(String msg) {
        Log.i("SimpleCropView", msg);
    }
}
