// Stand-in for the Android Rich Text Editor library (com.chinalwb.are): bold. A tap on the item's
// view toggles it on the selection; applyStyle also serves the text typed while it is checked.
package com.chinalwb.are.styles.toolitems.styles;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.IARE_Style;
import com.chinalwb.are.styles.toolitems.IARE_ToolItem_Updater;

public class ARE_Style_Bold implements IARE_Style {

    private boolean mChecked;

    public ARE_Style_Bold(final AREditText editText, ImageView imageView, final IARE_ToolItem_Updater updater) {
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(!mChecked);
                    updater.onCheckStatusUpdate(mChecked);
                    applyStyle(editText.getEditableText(), editText.getSelectionStart(), editText.getSelectionEnd());
                }
            });
        }
    }

    @Override
    public void applyStyle(Editable editable, int start, int end) {
        if (start >= end) {
            return;
        }
        // Bold spans over or next to the range are merged with it (checked) or cut out of it
        // (unchecked), so a run of bold text is one span.
        int from = start;
        int to = end;
        int queryStart = Math.max(0, start - 1);
        int queryEnd = Math.min(editable.length(), end + 1);
        for (StyleSpan span : editable.getSpans(queryStart, queryEnd, StyleSpan.class)) {
            if (span.getStyle() != Typeface.BOLD) {
                continue;
            }
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            editable.removeSpan(span);
            if (mChecked) {
                from = Math.min(from, spanStart);
                to = Math.max(to, spanEnd);
            } else {
                bold(editable, spanStart, start);
                bold(editable, end, spanEnd);
            }
        }
        if (mChecked) {
            bold(editable, from, to);
        }
    }

    private static void bold(Editable editable, int start, int end) {
        if (start < end) {
            editable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void setChecked(boolean isChecked) {
        mChecked = isChecked;
    }

    @Override
    public boolean getIsChecked() {
        return mChecked;
    }
}
