/*
 * Forwards to CommonUtils.isNetworkConnected, giving the web layer its connectivity check.
 */
package com.lordenor.buildhome.webLib.utils;

import android.content.Context;

import com.lordenor.buildhome.service.utils.CommonUtils;

public class NetUtils {

    public static boolean isNetwork(Context context) {
        return CommonUtils.isNetworkConnected(context);
    }
}
