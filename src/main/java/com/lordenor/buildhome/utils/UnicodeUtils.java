package com.lordenor.buildhome.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns escaped characters back into text.
 */
public class UnicodeUtils {
    private static final Pattern ESCAPE = Pattern.compile("&#(\\d+);|\\\\u([0-9a-fA-F]{4})");

    /**
     * Decodes decimal entities such as "&#31569;" and escapes such as "\u7b51"; null and "" are
     * returned as they are.
     */
    public static String decode(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        Matcher m = ESCAPE.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int code = m.group(1) != null ? Integer.parseInt(m.group(1)) : Integer.parseInt(m.group(2), 16);
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
