/*
 * Base JSON response callback for API requests. While a request runs, it drives a one-second
 * ticker that shows a timeout toast after 45 ticks, and on completion it routes the result. A
 * successful response whose code field is 555, or a failure with HTTP status 555, wipes the stored
 * login from every preference store, logs out, closes all activities and opens LoginActivity. Any
 * other success goes to the abstract onData, and other failures go to onFailure(int). Every
 * response callback sets isFinish, which the ticker reads to stop itself.
 */
package com.lordenor.buildhome.service.api;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.ui.activitys.LoginActivity;
import com.lordenor.buildhome.utils.ActivityManager;
import com.lordenor.buildhome.utils.NLog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.TokenSpUtil;
import com.lordenor.buildhome.wangyiyun.config.preference.Preferences;
import com.lordenor.buildhome.wangyiyun.util.LogoutHelper;
import com.lordenor.buildhome.webLib.utils.PreferenceManager;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponHandler extends JsonHttpResponseHandler {
    public static final String Tag = "ApiResponHandler";
    /**
     * Ticks counted since onStart; compared against 45 to decide whether to show the timeout
     * toast.
     */
    int time = 0;
    /**
     * Static, so each onStart replaces the handler and runnable for every instance; a running
     * runnable reposts through whichever handler is stored here at that moment.
     */
    static Handler handler;
    static Runnable runnable;
    /**
     * The ticker resets this to false when it stops, so the flag is ready for the next request.
     */
    boolean isFinish = false;

    /**
     * Failure hook for subclasses; the default only runs onFinish, so overrides need to call it
     * themselves to keep completion work.
     */
    public void onFailure(int statusCode) {
        onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
        time = 0;
        // new Handler() binds to the calling thread's Looper, so onStart must run on a thread that
        // has one.
        handler = new Handler();
        // Ticks once a second; after 45 seconds without a response a timeout toast is shown
        runnable = new Runnable() {
            @Override
            public void run() {
                time++;
                // post runs the first tick at once, so time reaches 45 on the tick about 44
                // seconds after start; a set isFinish ends the loop at the next tick instead.
                if (time != 45 && !isFinish) {
                    handler.postDelayed(this, 1000);
                } else {
                    if (time == 45) {
                        ToastUtils.showToastShort(App.getInstance().getApplicationContext(), "系统开小差了，请稍候重试");
                    }
                    isFinish = false;
                    handler.removeCallbacks(this);
                }
            }
        };
        handler.post(runnable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        NLog.i(Tag, "Api Response Success");
        NLog.e(Tag, response.toString());
        isFinish = true;
        try {
            // optInt yields 0 when code is absent, so such responses go to onData.
            if (response.optInt("code") == 555) {
                if (App.getInstance() != null) {
                    NToast.shortToast(App.getInstance(), response.optString("msg"));
                    App.getInstance().setLoginUser(new UserModel());
                    TokenSpUtil.saveToken(App.getInstance(), "");
                    PreferenceManager.setUser("");
                    PreferenceManager.setToken("");
                    Preferences.saveUserToken("");
                    Preferences.saveUserAccount("");
                    LogoutHelper.logout();
                    ActivityManager.getInstance().finishAllActivity();
                    Intent intent = new Intent(App.getInstance(), LoginActivity.class).putExtra(LoginActivity.JUMP, true);
                    // Needed because the activity is started from the application context rather
                    // than from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(intent);
                }
            } else {
                onData(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onFinish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
            throwable) {
        Log.i(Tag, "Api Response Failure");
        Log.i(Tag, "code=" + statusCode + ",resp=" + responseString);
        isFinish = true;
        if (statusCode == 555) {
            if (App.getInstance() != null) {
                NToast.shortToast(App.getInstance(), responseString);
                App.getInstance().setLoginUser(new UserModel());
                TokenSpUtil.saveToken(App.getInstance(), "");
                PreferenceManager.setUser("");
                PreferenceManager.setToken("");
                Preferences.saveUserToken("");
                Preferences.saveUserAccount("");
                LogoutHelper.logout();
                ActivityManager.getInstance().finishAllActivity();
                Intent intent = new Intent(App.getInstance(), LoginActivity.class).putExtra(LoginActivity.JUMP, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(intent);
            }
        } else {
            onFailure(statusCode);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        isFinish = true;
        onFailure(statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        isFinish = true;
        onFailure(statusCode);
    }

    @Override
    public void onFinish() {

    }

    /**
     * Receives every successful response whose code is not 555; a thrown JSONException is caught
     * and printed by onSuccess.
     */
    public abstract void onData(JSONObject object) throws JSONException;

}
