/*
 * Dialog fixed to the my_dialog_styles1 theme.
 */
package com.lordenor.buildhome.webLib.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lordenor.buildhome.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context, R.style.my_dialog_styles1);
    }
}
