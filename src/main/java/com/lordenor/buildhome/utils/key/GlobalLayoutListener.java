package com.lordenor.buildhome.utils.key;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible window frame of root: the keyboard counts as up when it covers more than a
 * quarter of the screen. The listener hears each change of the frame's bottom.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View root;
    private final OnKeyboardChangedListener listener;
    private int oldBottom = -1;

    public GlobalLayoutListener(View root, OnKeyboardChangedListener listener) {
        this.root = root;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        if (r.bottom == oldBottom) {
            return;
        }
        int screenHeight = root.getRootView().getHeight();
        int keyboardHeight = screenHeight - r.bottom;
        int previous = oldBottom;
        oldBottom = r.bottom;
        listener.onChange(keyboardHeight > screenHeight / 4, keyboardHeight, previous, screenHeight);
    }
}
