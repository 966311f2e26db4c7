package com.lordenor.buildhome.ui.widget.pickerview.listener;

import android.view.View;

/**
 * Receives a picker's own inflated layout so the caller can wire it.
 */
public interface CustomListener {
    void customLayout(View v);
}
