/*
 * Singleton whose token check reads the saved "tmsp" timestamp from the "config" preferences, logs
 * it and the time elapsed since, then reports success to the callback.
 */
package com.lordenor.buildhome.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenUtil {
    public static final String TAG = "TokenUtil";
    private long time;

    private static TokenUtil token;

    private TokenUtil() {

    }

    public static TokenUtil getInstance() {
        if (token == null) {
            token = new TokenUtil();
        }
        return token;
    }

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public interface TokenCallBack {
        void success();
    }

    public void CheckToken(Context mContext, TokenCallBack callBack) {
        // A null callback returns before the preferences are touched, so nothing is read or
        // logged.
        if (null == callBack) {
            return;
        }
        sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        time = sp.getLong("tmsp", 0);
        NLog.e(TAG,"Time="+time);
        // A missing timestamp defaults to 0, which makes the difference the full current
        // timestamp.
        long tmsp = DateUtil.getInstance().getCurrenTimeStamp() - time;
        NLog.e(TAG,"TimCCCe="+tmsp);
        callBack.success();
    }

    private void Login(Context mContext, TokenCallBack callBack) {

    }
}
