/*
 * Stand-in for Umeng's UMShareAPI (WeChat sign-in): no WeChat app or Umeng server here, so the sign-in
 * answers with the identity in the settings setting_wechat_open_id / _name / _icon.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lordenor.buildhome.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** onStart at once, then onComplete on the main thread with the keys uid, screen_name and iconurl. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> data = new HashMap<>();
        data.put("uid", activity.getString(R.string.setting_wechat_open_id));
        data.put("screen_name", activity.getString(R.string.setting_wechat_name));
        data.put("iconurl", activity.getString(R.string.setting_wechat_icon));
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(platform, 0, data));
    }

    /** Nothing to hand back: the stand-in opens no other app. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
