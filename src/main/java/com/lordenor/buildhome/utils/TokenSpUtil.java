/*
 * Persists the logged-in user as Gson JSON under one key, in a private preferences file with the
 * same name. saveUser writes it, getUserToken reads it back and clearUserToken blanks it.
 */
package com.lordenor.buildhome.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lordenor.buildhome.model.UserModel;

public class TokenSpUtil {
    public static final String LOGIN_TOKEN_KEY = "LOGIN_TOKEN_KEY";

    public static void saveToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences(LOGIN_TOKEN_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOGIN_TOKEN_KEY, token);
        // commit writes to disk before returning, so the caller blocks until the value is stored.
        editor.commit();
    }

    public static UserModel getUserToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(LOGIN_TOKEN_KEY, Context.MODE_PRIVATE);
        String token = preferences.getString(LOGIN_TOKEN_KEY, "");
        // A missing value and a cleared one are both the empty string, so either yields null
        // instead of a parse.
        if ("".equals(token)) {
            return null;
        } else {
            UserModel mode = new Gson().fromJson(token, UserModel.class);
            return mode;
        }
    }

    public static void clearUserToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(LOGIN_TOKEN_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores an empty string rather than removing the key, which getUserToken treats as no
        // user.
        editor.putString(LOGIN_TOKEN_KEY, "");
        editor.commit();
    }

    public static void saveUser(Context mContext, UserModel model) {
        String result = new Gson().toJson(model);
        TokenSpUtil.saveToken(mContext, result);
    }
}
