/*
 * Logging contract with verbose, debug, info, warning and error levels. Each level takes a tag and
 * a message, optionally a Throwable, and returns an int, matching the shape of android.util.Log's
 * methods.
 */
package com.lordenor.buildhome.ui.widget.photoview.log;

public interface Logger {

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

}
