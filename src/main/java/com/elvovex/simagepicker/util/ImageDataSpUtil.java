/*
 * Saves and reads back one string in a private SharedPreferences file, where TOKEN_KEY names both
 * the file and the entry.
 */
package com.elvovex.simagepicker.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ImageDataSpUtil {
    public static final String TOKEN_KEY = "zhujia_image";

    public static void saveData(Context context, String tokenData) {
        SharedPreferences spf = context.getSharedPreferences(TOKEN_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor sp = spf.edit();
        sp.putString(TOKEN_KEY, tokenData);
        // commit writes synchronously and blocks the caller until the write finishes.
        sp.commit();
    }

    public static String getData(Context context) {
        SharedPreferences spf = context.getSharedPreferences(TOKEN_KEY, Context.MODE_PRIVATE);
        // A missing entry returns the empty default instead of null.
        return spf.getString(TOKEN_KEY, "");
    }
}
