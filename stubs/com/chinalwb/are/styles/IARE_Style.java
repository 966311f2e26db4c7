// Stand-in for the Android Rich Text Editor library (com.chinalwb.are): a text style of the editor.
package com.chinalwb.are.styles;

import android.text.Editable;

public interface IARE_Style {

    /** Applies the style to [start, end) when checked, removes it there otherwise. */
    void applyStyle(Editable editable, int start, int end);

    void setChecked(boolean isChecked);

    boolean getIsChecked();
}
