package com.lordenor.buildhome.webLib.utils;

/**
 * The web layer's debug switch (AppConfig reads and writes it).
 */
public class LogUtils {
    public static boolean DEBUG_FLAG = false;
}
