// Stand-in for the Android Rich Text Editor library (com.chinalwb.are): the editor. It tells the
// toolbar's items about caret moves and turns its text into HTML and back through android.text.Html.
package com.chinalwb.are;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;
import com.chinalwb.are.styles.toolitems.IARE_ToolItem;

public class AREditText extends EditText {

    private ARE_ToolbarDefault mToolbar;

    public AREditText(Context context) {
        super(context);
    }

    public AREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setToolbar(ARE_ToolbarDefault toolbar) {
        mToolbar = toolbar;
        toolbar.setEditText(this);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Called from the super constructor too, before the toolbar is set.
        if (mToolbar != null) {
            for (IARE_ToolItem item : mToolbar.getToolItems()) {
                item.onSelectionChanged(selStart, selEnd);
            }
        }
    }

    /** The text as HTML paragraphs, bold as {@code <b>}: "<p>a<b>b</b></p>". */
    public String getHtml() {
        return Html.toHtml(getEditableText()).replaceAll("<p dir=\"\\w+\">", "<p>").trim();
    }

    /** Replaces the text with the given HTML, without the paragraph breaks it ends with. */
    public void fromHtml(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        text.delete(end, text.length());
        setText(text);
        // A watcher that styles typed text may have restyled this text; the HTML's styles win.
        Editable editable = getEditableText();
        for (StyleSpan span : editable.getSpans(0, editable.length(), StyleSpan.class)) {
            editable.removeSpan(span);
        }
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            editable.setSpan(new StyleSpan(span.getStyle()), text.getSpanStart(span), text.getSpanEnd(span),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
