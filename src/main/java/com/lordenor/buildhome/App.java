package com.lordenor.buildhome;

import android.app.Application;
import android.text.TextUtils;

import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.utils.TokenSpUtil;
import com.lordenor.buildhome.webLib.core.CoreHandler;
import com.lordenor.buildhome.wangyiyun.config.preference.Preferences;
import com.lordenor.buildhome.webLib.utils.PreferenceManager;
import com.netease.nim.uikit.api.NimUIKit;

/**
 * Starts the app's services and keeps the logged-in user: one instance, loaded from storage on first
 * use, empty (no token) when nobody is logged in.
 */
public class App extends Application {
    private static App instance;
    private UserModel loginUser;

    public static App getInstance() {
        return instance;
    }

    /** The backend's address (R.string.setting_host), with no trailing slash. */
    public static String getHost() {
        return instance.getString(R.string.setting_host);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CoreHandler.init(this);
        ApiService.getInstance().init(this, getHost());
        com.qiniu.android.storage.Configuration.uploadHost = getString(R.string.setting_upload_host);
        // The IM account saved by the last login (automatic IM login).
        NimUIKit.setAccount(Preferences.getUserAccount());
    }

    public UserModel getLoginUser() {
        if (loginUser == null) {
            loginUser = TokenSpUtil.getUserToken(this);
            if (loginUser == null) {
                loginUser = new UserModel();
            }
        }
        return loginUser;
    }

    public void setLoginUser(UserModel user) {
        loginUser = user;
        TokenSpUtil.saveUser(this, user);
        PreferenceManager.setUser(user);
        PreferenceManager.setToken(user.token);
    }

    public String getToken() {
        return getLoginUser().token;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }
}
