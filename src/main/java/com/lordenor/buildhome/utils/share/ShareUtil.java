package com.lordenor.buildhome.utils.share;

import android.app.Activity;

import com.lordenor.buildhome.utils.ShareUtils;

/**
 * Opens the share panel for a web link (an empty image gives the app icon).
 */
public class ShareUtil {

    public static void doShare(Activity activity, String title, String desc, String url, String imageUrl) {
        ShareUtils.getInstance(activity).SendComShare(title, desc, url, imageUrl);
    }
}
