// Stand-in for kikt's RatingBar (com.kikt.view): a row of 5 stars, the value in half-star units
// (0..10). setStars only stores the value; the private setView() redraws (the callers call it by
// reflection). While it can change, a tap or drag sets the value from the touched position.
package com.kikt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomRatingBar extends View {

    private static final int MAX_STAR = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private final float mStarSize;
    private final float mGap;
    private boolean mCanChange = true;
    private float mStars;
    /** The value drawn, in half-star units. */
    private float mShownStars;

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = 20 * density;
        mGap = 4 * density;
        // A five-pointed star in a unit square.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * (i / 5.0 - 0.5);
            float r = i % 2 == 0 ? 0.5f : 0.2f;
            float x = 0.5f + (float) (r * Math.cos(angle));
            float y = 0.55f + (float) (r * Math.sin(angle));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }

    public void setCanChange(boolean canChange) {
        mCanChange = canChange;
    }

    /** Half-star units: 7 is three and a half stars. */
    public void setStars(float stars) {
        mStars = Math.max(0, Math.min(stars, MAX_STAR * 2));
    }

    public float getStars() {
        return mStars;
    }

    private void setView() {
        mShownStars = mStars;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (MAX_STAR * mStarSize + (MAX_STAR - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) mStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < MAX_STAR; i++) {
            float left = getPaddingLeft() + i * (mStarSize + mGap);
            // 1 = full, 0.5 = half, 0 = empty
            float fill = Math.max(0, Math.min(1, (float) Math.floor(mShownStars - i * 2) / 2f));
            canvas.save();
            canvas.translate(left, getPaddingTop());
            canvas.scale(mStarSize, mStarSize);
            mPaint.setColor(Color.LTGRAY);
            canvas.drawPath(mStar, mPaint);
            if (fill > 0) {
                canvas.clipRect(0, 0, fill, 1);
                mPaint.setColor(0xFFFFB400);
                canvas.drawPath(mStar, mPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanChange || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Each half of a star is one unit; a touch on a half counts that half in.
            float halfWidth = (mStarSize + mGap) / 2;
            setStars((float) Math.ceil((event.getX() - getPaddingLeft()) / halfWidth));
            setView();
        }
        return true;
    }
}
