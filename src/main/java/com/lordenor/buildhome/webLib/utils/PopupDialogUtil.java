/*
 * Each showPopup call builds a new focusable, full-width popup at the bottom of the anchor's
 * window, holding two centred text rows. Each row dismisses the popup before it calls its
 * ClickBack method: the first calls confirm, the second calls cancel. One lazily created instance
 * is shared, and it holds no state of its own, so every call starts from scratch.
 */
package com.lordenor.buildhome.webLib.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A bottom popup offering to save a picture, with a cancel entry.
 */
public class PopupDialogUtil {
    private static PopupDialogUtil instance;

    public interface ClickBack {
        void cancel();

        void confirm();
    }

    public static PopupDialogUtil getInstance() {
        if (instance == null) {
            instance = new PopupDialogUtil();
        }
        return instance;
    }

    public void showPopup(Activity activity, View anchor, final ClickBack clickBack) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // The true flag makes the popup focusable, so it takes touches and the back key. Together
        // with the transparent background set below, a touch outside the popup dismisses it.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        content.addView(item(activity, "保存图片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is gone before confirm or cancel run, so UI they open does not sit
                // under it.
                popup.dismiss();
                clickBack.confirm();
            }
        }));
        content.addView(item(activity, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                clickBack.cancel();
            }
        }));
        // A background drawable must be set for outside touches to dismiss the popup on older
        // platform versions. Transparent keeps the white rows as the only visible part.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private TextView item(Activity activity, String text, View.OnClickListener listener) {
        TextView view = new TextView(activity);
        // 16 dp converted to pixels, for example 48 px of padding at density 3.0. The cast drops
        // any fraction.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setText(text);
        view.setOnClickListener(listener);
        return view;
    }
}
