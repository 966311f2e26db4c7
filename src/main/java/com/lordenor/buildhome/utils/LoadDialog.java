/*
 * Shows and hides one app-wide loading dialog with optional text. The static show methods keep a
 * single instance in loadDialog and skip creating another while one is visible or when the
 * activity is finishing. dismiss closes that instance and clears the reference, so the next show
 * builds a new dialog.
 */
package com.lordenor.buildhome.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordenor.buildhome.R;

public class LoadDialog extends Dialog {

    /**
     * Set from the constructor's cancelable argument; when true, the back key shows the message as
     * a toast instead of closing the dialog.
     */
    private boolean canNotCancel = false;
    private String tipMsg;
    private TextView mShowMessage;
    public LoadDialog(Context context, boolean cancelable, String message) {
        super(context);
        canNotCancel = cancelable;
        tipMsg = message;
        getContext().setTheme(android.R.style.Theme_InputMethod);
        setContentView(R.layout.layout_dialog_loading);
        // With no message, the layout's own text is kept.
        if (!TextUtils.isEmpty(tipMsg)) {
           mShowMessage = findViewById(R.id.show_message);
           mShowMessage.setText(tipMsg);
        }

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Plain assignment leaves dim-behind as the only window flag, and the 0.5 amount
        // half-darkens the screen behind the dialog.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && canNotCancel) {
            NToast.shortToast(getContext(), tipMsg);
            // Returning true consumes the key, so the dialog stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static LoadDialog loadDialog;

    public static void show(Context context) {
        // Both public overloads pass false, so the back key closes the dialog as usual.
        show(context, null, false);
    }

    public static void show(Context context, String message) {
        show(context, message, false);
    }


    /**
     * 开启一个loading框
     *
     * @param context       上下文
     * @param message       提示文字
     * @param cancelable    为true时返回键不能关闭
     */
    private static void show(Context context, String message, boolean cancelable) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing())
                return;
        }
        if (null != loadDialog && loadDialog.isShowing())
            return;
        loadDialog = new LoadDialog(context, cancelable, message);
        try {
            // Any exception from showing is swallowed, and the new instance stays in loadDialog.
            loadDialog.show();
        } catch (Exception e) {/* 去除弹窗错误 */}
    }






    public static void dismiss(Context context) {
        try {
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    // For a finishing activity, the reference is dropped without calling dismiss.
                    loadDialog = null;
                    return;
                }
            }
            // If no dialog is showing, the field is left as it is.
            if (null != loadDialog && loadDialog.isShowing()) {
                Context loadContext = loadDialog.getContext();
                if (null != loadContext && loadContext instanceof Activity) {
                    if (((Activity) loadContext).isFinishing()) {
                        if (loadDialog != null) loadDialog.dismiss();
                        loadDialog = null;
                        return;
                    }
                }
                if (loadDialog != null) loadDialog.dismiss();
                loadDialog = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // After an exception, the dialog is still closed and the reference cleared.
            if (loadDialog != null) loadDialog.dismiss();
            loadDialog = null;
        }
    }
}
