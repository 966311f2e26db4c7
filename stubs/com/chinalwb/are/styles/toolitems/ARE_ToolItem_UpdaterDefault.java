// Stand-in for the Android Rich Text Editor library (com.chinalwb.are): keeps the item's style in
// the given state and colours the item's view for it.
package com.chinalwb.are.styles.toolitems;

import android.view.View;

public class ARE_ToolItem_UpdaterDefault implements IARE_ToolItem_Updater {

    private final IARE_ToolItem mToolItem;
    private final int mCheckedColor;
    private final int mUncheckedColor;

    public ARE_ToolItem_UpdaterDefault(IARE_ToolItem toolItem, int checkedColor, int uncheckedColor) {
        mToolItem = toolItem;
        mCheckedColor = checkedColor;
        mUncheckedColor = uncheckedColor;
    }

    @Override
    public void onCheckStatusUpdate(boolean checked) {
        mToolItem.getStyle().setChecked(checked);
        View view = mToolItem.getView(null);
        if (view != null) {
            view.setBackgroundColor(checked ? mCheckedColor : mUncheckedColor);
        }
    }
}
