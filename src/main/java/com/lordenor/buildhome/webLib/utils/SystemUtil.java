/*
 * Exposes the app's package name and version, read once from PackageManager during class
 * initialization and cached for the rest of the process, and reports the top activity of the most
 * recent running task.
 */
package com.lordenor.buildhome.webLib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lordenor.buildhome.webLib.core.CoreHandler;

import java.util.List;

public class SystemUtil {
    private static final String packageName = CoreHandler.app.getPackageName();
    private static final int currentVersionCode;
    private static final String currentVersionName;

    static {
        PackageManager pm = CoreHandler.app.getPackageManager();
        PackageInfo pi;
        // Fallbacks kept when the package lookup throws NameNotFoundException, so the getters then
        // report version 1 and "1.0.0".
        int ver = 1;
        String verName = "1.0.0";
        try {
            pi = pm.getPackageInfo(packageName, 0);
            ver = pi.versionCode;
            verName = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        currentVersionCode = ver;
        currentVersionName = verName;
    }

    /**
     * 获取包名
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * 获取当前程序 code版本
     */
    @SuppressWarnings("unused")
    public static int getCurrentVersionCode() {
        return currentVersionCode;
    }

    /**
     * 获取当前程序 name版本
     */
    public static String getCurrentVersionName() {
        return currentVersionName;
    }

    @SuppressWarnings("deprecation")
    public static String getTopActivity(Context ctt) {
        ActivityManager am = (ActivityManager) ctt.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task only; getRunningTasks is deprecated and on newer Android releases
        // lists just the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> run = am.getRunningTasks(1);
        if (run != null) {
            return run.get(0).topActivity.getClassName();
        }
        // An empty string signals that no task list was returned.
        return "";
    }
}
