// Stand-in for the Android Rich Text Editor library (com.chinalwb.are): shows a tool item's state.
package com.chinalwb.are.styles.toolitems;

public interface IARE_ToolItem_Updater {

    void onCheckStatusUpdate(boolean checked);
}
