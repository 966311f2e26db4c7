package com.lordenor.buildhome.utils;

import android.text.TextUtils;

/**
 * Checks of account fields.
 */
public class AMUtils {

    /**
     * True for a mainland mobile number: 11 digits starting with 1 and a second digit 3-9.
     */
    public static boolean isMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }
}
