package com.lordenor.buildhome.utils;

import android.app.Dialog;

/**
 * Buttons of a dialog that hands itself to its listener.
 */
public interface MainDialogOnClickListenter {
    void sure(Dialog dialog);

    void cancle(Dialog dialog);
}
