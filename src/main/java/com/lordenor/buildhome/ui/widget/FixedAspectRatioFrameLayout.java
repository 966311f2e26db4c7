/*
 * Reads a width:height ratio from XML. onMeasure then drops the parent's height, measuring an
 * exact box of the given width and the derived height, which the children are laid out in.
 */
package com.lordenor.buildhome.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lordenor.buildhome.R;

/**
 * FrameLayout whose height follows its width: height = width * aspectRatioHeight / aspectRatioWidth
 * (16:9 unless the XML says otherwise).
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {
    private int ratioWidth;
    private int ratioHeight;

    public FixedAspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
        // Missing attributes default to 16 and 9.
        ratioWidth = a.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioWidth, 16);
        ratioHeight = a.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioHeight, 9);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1080 at 16:9 gives 1080 * 9 / 16 = 607, since integer division drops
        // the .5. A ratioWidth of 0 or below avoids the division and uses the parent's height
        // size.
        int height = ratioWidth > 0 ? width * ratioHeight / ratioWidth : MeasureSpec.getSize(heightMeasureSpec);
        // Both specs are EXACTLY, so FrameLayout takes this size as final.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
