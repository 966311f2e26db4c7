package com.lordenor.buildhome.utils.key;

/**
 * Told when the soft keyboard shows (up) or hides.
 */
public interface OnKeyboardChangedListener {
    void onChange(boolean up, int keyboardHeight, int oldBottom, int screenHeight);
}
