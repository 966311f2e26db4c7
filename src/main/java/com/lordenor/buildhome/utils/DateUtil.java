/*
 * Gives the current wall-clock time through a shared instance.
 */
package com.lordenor.buildhome.utils;

/**
 * Time helpers.
 */
public class DateUtil {
    private static final DateUtil instance = new DateUtil();

    public static DateUtil getInstance() {
        return instance;
    }

    /**
     * Returns milliseconds since the Unix epoch.
     */
    public long getCurrenTimeStamp() {
        return System.currentTimeMillis();
    }
}
