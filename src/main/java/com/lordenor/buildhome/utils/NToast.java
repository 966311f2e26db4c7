/*
 * Shows short toasts and ignores null input.
 */
package com.lordenor.buildhome.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain short toasts.
 */
public class NToast {

    public static void shortToast(Context context, String msg) {
        // A null context or message shows nothing instead of throwing.
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
