/*
 * Completes a login on the client side: it records the account in DemoCache, saves the account and
 * token through Preferences, and applies the user's notification settings to NIMClient. It then
 * optionally opens the given main screen and closes the calling Activity. Login is the only public
 * entry point, and it runs the private helpers in that fixed order.
 */
package com.lordenor.buildhome.wangyiyun.util;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.lordenor.buildhome.DemoCache;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.wangyiyun.config.preference.Preferences;
import com.lordenor.buildhome.wangyiyun.config.preference.UserPreferences;

public class LoginUtil {

    /**
     * mainClass is used only when isJumpMain is true; the calling Activity is finished in either
     * case.
     */
    public static void Login(Activity mActivity,String account,String token,Class mainClass,boolean isJumpMain) {
        // 登录成功后就相当于调用了DemoCache.setAccount(account);
        DemoCache.setAccount(account);
        // 保存登入状态
        saveLoginInfo(account, token);
        // 初始化消息提醒
        initNotificationConfig();
        if (isJumpMain){
            goToMain(mActivity,mainClass);
        }
        mActivity.finish();
    }

    /**
     * 保存登录信息
     */
    private static void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * 初始化消息提醒配置
     */
    private static void initNotificationConfig() {
        // 初始化消息提醒
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // When no status-bar config is stored yet, DemoCache's config is used and written back to
        // UserPreferences, so the next login reads it from preferences instead.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = DemoCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
    }

    private static void goToMain(Activity mActivity,Class mainClass) {
        ToastUtils.showToastShort(mActivity,R.string.login_success);
        Intent intent = new Intent(mActivity, mainClass);
        mActivity.startActivity(intent);
        mActivity.finish();
    }
}
