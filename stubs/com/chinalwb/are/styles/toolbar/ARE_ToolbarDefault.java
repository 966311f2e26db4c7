// Stand-in for the Android Rich Text Editor library (com.chinalwb.are): the toolbar, a row of the
// tool items' views, tied to one editor.
package com.chinalwb.are.styles.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.toolitems.IARE_ToolItem;

import java.util.ArrayList;
import java.util.List;

public class ARE_ToolbarDefault extends LinearLayout {

    private final List<IARE_ToolItem> mToolItems = new ArrayList<>();
    private AREditText mEditText;

    public ARE_ToolbarDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addToolbarItem(IARE_ToolItem toolItem) {
        mToolItems.add(toolItem);
        toolItem.setToolbar(this);
        // Items read their updater on caret moves, so it exists from the start.
        toolItem.getToolItemUpdater();
        View view = toolItem.getView(getContext());
        if (view != null) {
            addView(view);
        }
    }

    public List<IARE_ToolItem> getToolItems() {
        return mToolItems;
    }

    public void setEditText(AREditText editText) {
        mEditText = editText;
    }

    public AREditText getEditText() {
        return mEditText;
    }
}
