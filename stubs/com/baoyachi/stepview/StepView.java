// Stand-in for StepView (com.baoyachi.stepview): what the horizontal and vertical step views share,
// the colours, icons and text size set through their chained setters, and how a step is drawn.
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baoyachi.stepview.bean.StepBean;

abstract class StepView<S extends StepView<S>> extends View {

    final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float mIconSize;
    private int mCompletedLineColor = Color.WHITE;
    private int mUnCompletedLineColor = Color.GRAY;
    private int mCompletedTextColor = Color.WHITE;
    private int mUnCompletedTextColor = Color.GRAY;
    private Drawable mCompleteIcon;
    private Drawable mDefaultIcon;
    private Drawable mAttentionIcon;

    StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIconSize = 20 * getResources().getDisplayMetrics().density;
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    @SuppressWarnings("unchecked")
    S changed() {
        requestLayout();
        invalidate();
        return (S) this;
    }

    /** In sp. */
    public S setTextSize(int textSize) {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics()));
        return changed();
    }

    public S setStepsViewIndicatorCompletedLineColor(int color) {
        mCompletedLineColor = color;
        return changed();
    }

    public S setStepsViewIndicatorUnCompletedLineColor(int color) {
        mUnCompletedLineColor = color;
        return changed();
    }

    public S setStepViewComplectedTextColor(int color) {
        mCompletedTextColor = color;
        return changed();
    }

    public S setStepViewUnComplectedTextColor(int color) {
        mUnCompletedTextColor = color;
        return changed();
    }

    public S setStepsViewIndicatorCompleteIcon(Drawable icon) {
        mCompleteIcon = icon;
        return changed();
    }

    public S setStepsViewIndicatorDefaultIcon(Drawable icon) {
        mDefaultIcon = icon;
        return changed();
    }

    public S setStepsViewIndicatorAttentionIcon(Drawable icon) {
        mAttentionIcon = icon;
        return changed();
    }

    /** Line from a step of the given state to the next step: completed unless the next is undone. */
    void drawLine(Canvas canvas, int nextState, float x1, float y1, float x2, float y2) {
        mLinePaint.setColor(nextState == StepBean.STEP_UNDO ? mUnCompletedLineColor : mCompletedLineColor);
        canvas.drawLine(x1, y1, x2, y2, mLinePaint);
    }

    /** The step's icon (a dot in the line colour when none is set), centred on cx, cy. */
    void drawIcon(Canvas canvas, int state, float cx, float cy) {
        Drawable icon = state == StepBean.STEP_COMPLETED ? mCompleteIcon
                : state == StepBean.STEP_CURRENT ? mAttentionIcon : mDefaultIcon;
        float half = mIconSize / 2;
        if (icon == null) {
            mLinePaint.setColor(state == StepBean.STEP_UNDO ? mUnCompletedLineColor : mCompletedLineColor);
            canvas.drawCircle(cx, cy, half / 2, mLinePaint);
        } else {
            icon.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
            icon.draw(canvas);
        }
    }

    /** Sets the text paint's colour for a step of this state. */
    TextPaint textPaint(int state) {
        mTextPaint.setColor(state == StepBean.STEP_UNDO ? mUnCompletedTextColor : mCompletedTextColor);
        return mTextPaint;
    }
}
