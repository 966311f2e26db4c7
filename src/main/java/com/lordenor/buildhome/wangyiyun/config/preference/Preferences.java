/*
 * Saves the IM account and token as strings in the application's private "Demo" preferences file,
 * and reads them back as null when absent. UserPreferences reads and writes the same file through
 * getSharedPreferences.
 */
package com.lordenor.buildhome.wangyiyun.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordenor.buildhome.App;

/**
 * The IM account and its token, kept for the automatic IM login at start.
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getSharedPreferences().getString(KEY_USER_ACCOUNT, null);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getSharedPreferences().getString(KEY_USER_TOKEN, null);
    }

    private static void saveString(String key, String value) {
        // commit writes to disk before it returns, so the value is stored when the save call ends,
        // at the cost of blocking the calling thread.
        getSharedPreferences().edit().putString(key, value).commit();
    }

    /**
     * Package-private so UserPreferences uses the same file. Each call goes through
     * App.getInstance(), which must already be set.
     */
    static SharedPreferences getSharedPreferences() {
        return App.getInstance().getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }
}
