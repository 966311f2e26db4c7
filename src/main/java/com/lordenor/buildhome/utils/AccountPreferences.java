/*
 * Stores and reads the signed-in account name and token as strings in the app's private
 * "BuildHome" shared preferences. getInstance must run first, because it opens the preference file
 * and the shared editor that every getter and setter then uses through static fields.
 */
package com.lordenor.buildhome.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordenor.buildhome.App;

public class AccountPreferences {

    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;
    private static AccountPreferences accountPreferences;
    public static String ACCOUNT = "ACCOUNT";
    public static String TOKEN = "TOKEN";

    public static AccountPreferences getInstance() {
        if (accountPreferences == null) {
            synchronized (ActivityManager.class) {
                // The file is opened from the application object, so the instance is not tied to
                // any single screen.
                sp = App.getInstance().getSharedPreferences("BuildHome", Context.MODE_PRIVATE);
                editor = sp.edit();
                accountPreferences = new AccountPreferences();
            }
        }
        return accountPreferences;
    }

    public String getUserToken() {
        // Returns an empty string when no token has been saved yet.
        return sp.getString(TOKEN, "");
    }

    public String getUserAccount() {
        return sp.getString(ACCOUNT, "");
    }

    public void setUserAccount(String account) {
        editor.putString(ACCOUNT, account);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public void setToken(String token) {
        editor.putString(TOKEN, token);
        editor.apply();
    }

}
