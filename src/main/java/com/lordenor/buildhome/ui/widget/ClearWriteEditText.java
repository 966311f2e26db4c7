/*
 * Registers itself as its own TextWatcher in init. updateClearIcon recomputes the right-hand
 * drawable from focus and length, on every focus change and every text change. onTouchEvent treats
 * a lift over the right edge, while the icon shows, as a clear. setShakeAnimation is a separate
 * visual cue.
 */
package com.lordenor.buildhome.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.lordenor.buildhome.R;

/**
 * EditText with a clear icon on the right, shown while it has focus and text; tapping the icon
 * empties the field.
 */
public class ClearWriteEditText extends AppCompatEditText implements TextWatcher {
    /**
     * updateClearIcon does nothing while this is still null, that is, before init assigns it.
     */
    private Drawable clearDrawable;

    /**
     * Delegates to the two-argument constructor, so init runs exactly once.
     */
    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        clearDrawable = AppCompatResources.getDrawable(context, R.drawable.widget_clear);
        // Bounds must be set because setCompoundDrawables draws with the drawable's own bounds.
        // onTouchEvent also reads their width.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (clearDrawable == null) {
            return;
        }
        // The array holds left, top, right and bottom. Only the right slot is swapped, so any
        // other drawables are kept.
        Drawable[] d = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is the icon's width inside the right padding. For example, with width 300,
        // padding 20 and icon 40, any lift at x >= 240 clears. Returning true consumes the event,
        // so the tap does not also move the cursor.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Emptying the text fires onTextChanged, which hides the icon because the length is
            // now 0.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shakes the field sideways, e.g. to point at invalid input.
     */
    public void setShakeAnimation() {
        // Shifts 10 pixels, not dp. CycleInterpolator(5) swings back and forth five times within
        // the 500 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        startAnimation(shake);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
