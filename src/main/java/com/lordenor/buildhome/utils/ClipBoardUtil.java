/*
 * Reads and empties the system clipboard. paste returns text only when the first clip item
 * contains the marker "筑家$", and an empty string in every other case; clear replaces the clip with
 * empty plain text.
 */
package com.lordenor.buildhome.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.lordenor.buildhome.App;

public class ClipBoardUtil {

    public static String paste() {
        String content = "";
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            // A null item text becomes the string "null" here, which then fails the marker check
            // and yields "".
            content = String.valueOf(item.getText());
            if (!TextUtils.isEmpty(content)) {
                if (content.contains("筑家$")) {
                    // The cut always drops the first three characters and the last one, wherever
                    // the marker appears; for example "筑家$abc#" gives "abc".
                    return content.substring(3, content.length() - 1);
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public static void clear() {
        ClipboardManager proVclipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (proVclipboard != null) {
            try {
                ClipData oldClip = proVclipboard.getPrimaryClip();
                proVclipboard.setPrimaryClip(oldClip);
                // The final clip is plain text with an empty label and an empty body; an exception
                // from either call is only logged.
                proVclipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
