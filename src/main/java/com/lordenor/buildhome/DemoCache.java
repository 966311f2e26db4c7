/*
 * Static holder for the IM account, which is also passed to NimUIKit when set, and a lazily
 * created notification config shared by every caller; clear resets only the local account, not
 * NimUIKit's or the config.
 */
package com.lordenor.buildhome;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The IM account in use and the default IM notification settings.
 */
public class DemoCache {
    private static String account;
    private static StatusBarNotificationConfig notificationConfig;

    public static void setAccount(String account) {
        DemoCache.account = account;
        NimUIKit.setAccount(account);
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        if (notificationConfig == null) {
            notificationConfig = new StatusBarNotificationConfig();
        }
        return notificationConfig;
    }

    public static void clear() {
        account = null;
    }
}
