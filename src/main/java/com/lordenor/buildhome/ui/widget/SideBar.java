/*
 * Draws a column of equal-height letter cells and turns touch positions into cell indexes.
 * onTouchEvent maps the touch's y to an index, stores it in choose and calls the listener only
 * when that index changes. onDraw reads choose to colour that cell. Lifting or cancelling the
 * touch resets choose to -1, so the next press reports its letter again, even the same one.
 */
package com.lordenor.buildhome.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index ("热", A-Z, "#"). Touching or dragging over it reports each letter reached.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"热", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the highlighted cell; -1 means none.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses 12 scaled pixels, so the letters follow the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the height; with 28 letters and a 560 px view, a cell
        // is 20 px.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFFFC9501 : 0xFF666666);
            // The baseline is the cell centre moved down by half of ascent plus descent, which
            // centres the glyph vertically in its cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y in proportion to the height: y 50 in a 560 px view with 28 letters gives (int)(50
        // / 560 * 28) = 2, "B". Drags past the bottom give 28 or more and are filtered out below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                setBackgroundColor(0);
                break;
            default:
                setBackgroundColor(0x22000000);
                // Skipping index == choose keeps a drag inside one cell from firing again and
                // again.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                }
                break;
        }
        invalidate();
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving.
        return true;
    }
}
