/*
 * Keeps the toolbar passed to setToolbar so that its text watcher can reach the tool items.
 * onTextChanged records the range just inserted, and afterTextChanged hands that range to the
 * style of each tool item.
 */
package com.lordenor.buildhome.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;
import com.chinalwb.are.styles.toolitems.IARE_ToolItem;

/**
 * Rich editor whose single watcher (getmTextWatcher) gives typed text the styles checked on its
 * toolbar. The watcher is not attached by the view itself: the owner adds and removes it.
 */
public class ARENEditText extends AREditText {
    private ARE_ToolbarDefault toolbar;
    /**
     * One shared instance. The owner must add and remove this same object for removal to take
     * effect.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        private int start;
        private int end;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            // For example, pasting "ab" at offset 3 gives start 3 and end 5. A pure deletion has
            // count 0, so end equals start.
            this.end = start + count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips the change when no toolbar is set yet, when it was a deletion (empty range),
            // or when the range runs past the current text.
            if (toolbar == null || end <= start || end > s.length()) {
                return;
            }
            for (IARE_ToolItem item : toolbar.getToolItems()) {
                // Every tool item receives the range; this loop does not filter the items itself.
                item.getStyle().applyStyle(s, start, end);
            }
        }
    };

    public ARENEditText(Context context) {
        super(context);
    }

    public ARENEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ARENEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setToolbar(ARE_ToolbarDefault toolbar) {
        super.setToolbar(toolbar);
        // The reference is stored after super so the watcher sees the same toolbar the base editor
        // uses.
        this.toolbar = toolbar;
    }

    public TextWatcher getmTextWatcher() {
        return mTextWatcher;
    }
}
