/*
 * Keeps the notification toggle and the status bar notification config in the same file as
 * Preferences. The config is stored as Gson JSON and parsed again on every read.
 */
package com.lordenor.buildhome.wangyiyun.config.preference;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The user's IM notification settings.
 */
public class UserPreferences {
    private static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String KEY_STATUS_BAR_CONFIG = "status_bar_config";

    public static boolean getNotificationToggle() {
        // With nothing stored, the toggle reads as on.
        return Preferences.getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    /** null when none has been saved. */
    public static StatusBarNotificationConfig getStatusConfig() {
        String json = Preferences.getSharedPreferences().getString(KEY_STATUS_BAR_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, StatusBarNotificationConfig.class);
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        // The whole config is written by Gson reflection, so each later read builds a new object
        // from that JSON.
        Preferences.getSharedPreferences().edit()
                .putString(KEY_STATUS_BAR_CONFIG, new Gson().toJson(config)).commit();
    }
}
