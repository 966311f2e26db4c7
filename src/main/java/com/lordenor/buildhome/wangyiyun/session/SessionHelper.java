/*
 * Passes an account straight to NimUIKit to open a one-to-one chat with it.
 */
package com.lordenor.buildhome.wangyiyun.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * Opens IM chats.
 */
public class SessionHelper {

    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }
}
