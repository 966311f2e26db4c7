// Stand-in for StepView (com.baoyachi.stepview): steps side by side, each an icon for its state
// (done, current, undone) on a connecting line, with its name under it.
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.baoyachi.stepview.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub the view draws the steps, lines and names straight onto its own canvas, unlike the
 * library's view, which is a LinearLayout holding a separate indicator view and text views.
 */
public class HorizontalStepView extends StepView<HorizontalStepView> {

    private final List<StepBean> mSteps = new ArrayList<>();

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public HorizontalStepView setStepViewTexts(List<StepBean> steps) {
        mSteps.clear();
        mSteps.addAll(steps);
        return changed();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        int height = (int) (mIconSize * 1.5f + fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = mSteps.size();
        if (n == 0) {
            return;
        }
        float stepWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) n;
        float cy = getPaddingTop() + mIconSize / 2;
        float textY = cy + mIconSize - mTextPaint.getFontMetrics().ascent;
        for (int i = 0; i < n; i++) {
            float cx = getPaddingLeft() + stepWidth * (i + 0.5f);
            if (i + 1 < n) {
                drawLine(canvas, mSteps.get(i + 1).getState(), cx, cy, cx + stepWidth, cy);
            }
        }
        for (int i = 0; i < n; i++) {
            float cx = getPaddingLeft() + stepWidth * (i + 0.5f);
            StepBean step = mSteps.get(i);
            drawIcon(canvas, step.getState(), cx, cy);
            canvas.drawText(step.getName(), cx, textY, textPaint(step.getState()));
        }
    }
}
