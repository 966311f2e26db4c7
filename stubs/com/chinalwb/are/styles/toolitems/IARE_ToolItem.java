// Stand-in for the Android Rich Text Editor library (com.chinalwb.are): an item of the toolbar.
package com.chinalwb.are.styles.toolitems;

import android.content.Context;
import android.view.View;

import com.chinalwb.are.styles.IARE_Style;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;

public interface IARE_ToolItem {

    IARE_Style getStyle();

    /** The item's view, built with the context; a null context returns the view built before. */
    View getView(Context context);

    void onSelectionChanged(int selStart, int selEnd);

    IARE_ToolItem_Updater getToolItemUpdater();

    void setToolbar(ARE_ToolbarDefault toolbar);
}
