// Stand-in for the Android Rich Text Editor library (com.chinalwb.are): base of the tool items.
package com.chinalwb.are.styles.toolitems;

import android.view.View;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.IARE_Style;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;

public abstract class ARE_ToolItem_Abstract implements IARE_ToolItem {

    protected IARE_Style mStyle;
    protected View mToolItemView;
    protected IARE_ToolItem_Updater mToolItemUpdater;
    private ARE_ToolbarDefault mToolbar;

    @Override
    public void setToolbar(ARE_ToolbarDefault toolbar) {
        mToolbar = toolbar;
    }

    /** The editor tied to this item's toolbar (null until the editor's setToolbar). */
    public AREditText getEditText() {
        return mToolbar == null ? null : mToolbar.getEditText();
    }

    public void setToolItemUpdater(IARE_ToolItem_Updater updater) {
        mToolItemUpdater = updater;
    }
}
