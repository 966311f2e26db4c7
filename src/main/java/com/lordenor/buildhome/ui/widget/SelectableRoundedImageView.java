/*
 * The constructor turns the XML corner radii, oval flag and border into a radii array and a stroke
 * paint. Each onDraw rebuilds a path for the current size and draws the image clipped to it. It
 * then strokes the border along the same shape, inset by half the stroke width.
 */
package com.lordenor.buildhome.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lordenor.buildhome.R;

/**
 * ImageView clipped to rounded corners (each corner its own radius) or to an oval, with an optional
 * border.
 */
public class SelectableRoundedImageView extends AppCompatImageView {
    /**
     * Eight floats, an x and y radius per corner, in the top-left, top-right, bottom-right,
     * bottom-left order that Path.addRoundRect reads.
     */
    private final float[] radii = new float[8];
    private boolean oval;
    private float borderWidth;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF rect = new RectF();

    public SelectableRoundedImageView(Context context) {
        this(context, null);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableRoundedImageView, defStyleAttr, 0);
        float lt = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_left_top_corner_radius, 0);
        float rt = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_right_top_corner_radius, 0);
        float rb = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_right_bottom_corner_radius, 0);
        float lb = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_left_bottom_corner_radius, 0);
        borderWidth = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_border_width, 0);
        // The border is white unless the XML sets a colour.
        borderPaint.setColor(a.getColor(R.styleable.SelectableRoundedImageView_sriv_border_color, 0xFFFFFFFF));
        oval = a.getBoolean(R.styleable.SelectableRoundedImageView_sriv_oval, false);
        a.recycle();
        // The order must match addRoundRect's clockwise order. Each corner gets equal x and y
        // radii, so the corners are circular arcs.
        float[] corners = {lt, rt, rb, lb};
        for (int i = 0; i < 4; i++) {
            radii[i * 2] = corners[i];
            radii[i * 2 + 1] = corners[i];
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect and path are fields reused on each draw and rebuilt from the current size, so
        // resizes need no extra handling.
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        if (oval) {
            clip.addOval(rect, Path.Direction.CW);
        } else {
            clip.addRoundRect(rect, radii, Path.Direction.CW);
        }
        // Saving and restoring limits the clip to the image, so the border below is drawn
        // unclipped.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        // A width of 0, the default, draws no border.
        if (borderWidth > 0) {
            float half = borderWidth / 2;
            // A stroke is centred on its path, so insetting by half keeps it inside the view. For
            // example, a width of 4 insets 2 and paints the outer 4 pixels.
            rect.inset(half, half);
            clip.reset();
            if (oval) {
                clip.addOval(rect, Path.Direction.CW);
            } else {
                clip.addRoundRect(rect, radii, Path.Direction.CW);
            }
            canvas.drawPath(clip, borderPaint);
        }
    }
}
