/*
 * Logs the user out through NimUIKit, then clears the state held in DemoCache.
 */
package com.lordenor.buildhome.wangyiyun.util;

import com.netease.nim.uikit.api.NimUIKit;
import com.lordenor.buildhome.DemoCache;

public class LogoutHelper {

    public static void logout() {
        NimUIKit.logout();
        DemoCache.clear();
    }
}
