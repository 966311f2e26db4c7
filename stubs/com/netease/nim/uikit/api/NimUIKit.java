/*
 * Stand-in for the NetEase NIM UIKit entry point: keeps the IM account in memory; there is no chat server
 * to sign out of.
 */
package com.netease.nim.uikit.api;

import android.content.Context;

public class NimUIKit {

    private static String account;

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static String getAccount() {
        return account;
    }

    /** The chat screens are not part of this app's build, so no chat opens. */
    public static void startP2PSession(Context context, String account) {
    }

    public static void logout() {
        account = null;
    }
}
