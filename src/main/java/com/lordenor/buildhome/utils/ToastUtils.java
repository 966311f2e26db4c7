/*
 * Shows custom-layout toasts through one shared static Toast, so each new toast cancels the one
 * still showing. The short and long helpers go to the bottom-placed warm layout with an offset of
 * 150. The other variants differ only in layout (warm, warm circle or plain custom) and in
 * position (centered, or at the bottom with a y offset). getToastHeight gives the distance from a
 * view's top to the screen bottom, which can serve as that offset.
 */
package com.lordenor.buildhome.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenor.buildhome.R;

public final class ToastUtils {
    /**
     * Holds the last toast shown by any method here; it is replaced on each call and used only to
     * cancel it before the next one.
     */
    private static Toast toast = null;

    private ToastUtils() {

    }

    public static void showToastLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * The fixed offset of 150 lifts the toast above the bottom edge; the int overload does the
     * same for string resource IDs.
     */
    private static void showToast(Context context, String text, int showTime) {
        showWarmBottomToast(context, text, showTime, 150);
    }

    public static void showToastLong(Context context, int resourcesID) {
        showToast(context, resourcesID, Toast.LENGTH_LONG);
    }

    public static void showToastShort(Context context, int resourcesID) {
        showToast(context, resourcesID, Toast.LENGTH_SHORT);
    }

    private static void showToast(Context context, int resourcesID, int showTime) {
        showWarmBottomToast(context, resourcesID, showTime, 150);
    }

    /**
     * Centered variant of the warm layout; length goes straight to setDuration, so it is normally
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showWarmToast(Context context, String text, int length) {
        if (null != toast) {
            toast.cancel();
        }
        // The previous toast is cancelled before this null check, so a null context still
        // dismisses whatever is showing and then shows nothing new.
        if (context == null) {
            return;
        }
        toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because a toast view has no container; the layout must
        // contain a TextView with id custom_toast, or the lookup returns null and setText throws.
        View toastView = inflater.inflate(R.layout.toast_warm_layout, null);
        TextView textView = (TextView) toastView.findViewById(R.id.custom_toast);
        textView.setText(text);
        toast.setView(toastView);
        toast.setDuration(length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Same as showWarmToast but with the circular warm layout.
     */
    public static void showWarmToastCircle(Context context, String text, int length) {
        if (null != toast) {
            toast.cancel();
        }
        if (context == null) {
            return;
        }
        toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.toast_warm_circle_layout, null);
        TextView textView = (TextView) toastView.findViewById(R.id.custom_toast);
        textView.setText(text);
        toast.setView(toastView);
        toast.setDuration(length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showWarmBottomToast(Context context, String text, int length) {
        showWarmBottomToast(context, text, length, 150);
    }

    /**
     * With bottom gravity, yOffset is the distance up from the bottom edge; passing
     * getToastHeight's result puts the toast's bottom level with that view's top.
     */
    public static void showWarmBottomToast(Context context, String text, int length, int yOffset) {
        if (null != toast) {
            toast.cancel();
        }
        if (context == null) {
            return;
        }
        toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.toast_warm_layout, null);
        TextView textView = (TextView) toastView.findViewById(R.id.custom_toast);
        textView.setText(text);
        toast.setView(toastView);
        toast.setDuration(length);
        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
        toast.show();
    }

    public static void showWarmBottomToast(Context context, int resourcesID, int length, int yOffset) {
        if (null != toast) {
            toast.cancel();
        }
        if (context == null) {
            return;
        }
        toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.toast_warm_layout, null);
        TextView textView = (TextView) toastView.findViewById(R.id.custom_toast);
        // setText with an int looks up a string resource, so resourcesID must name a string.
        textView.setText(resourcesID);
        toast.setView(toastView);
        toast.setDuration(length);
        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
        toast.show();
    }

    /**
     * Same bottom placement as showWarmBottomToast but with the plain custom_toast layout.
     */
    public static void showBottomToast(Context context, String text, int length, int yOffset) {
        if (null != toast) {
            toast.cancel();
        }
        if (context == null) {
            return;
        }
        toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.custom_toast, null);
        TextView textView = (TextView) toastView.findViewById(R.id.custom_toast);
        textView.setText(text);
        toast.setView(toastView);
        toast.setDuration(length);
        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
        toast.show();
    }

    /**
     * Returns the screen height minus the view's top on screen; a 1920 high screen and a view at y
     * 1500 give 420.
     */
    public static int getToastHeight(Context context, View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int x = loc[0];
        int y = loc[1];
        return ScreenUtil.getScreenHeight(context) - y;
    }
}
