// Stand-in for StepView (com.baoyachi.stepview): steps one under another, an icon on a line at the
// left and the (wrapped) text at its right. Steps before the completing position are done, the one
// at it is current, later ones undone; reverseDraw(true) lists them last first. The line padding
// proportion is the space between steps as a share of the icon size.
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.baoyachi.stepview.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

public class VerticalStepView extends StepView<VerticalStepView> {

    private final List<String> mTexts = new ArrayList<>();
    private final List<StaticLayout> mLayouts = new ArrayList<>();
    private int mComplectingPosition;
    private boolean mReverse;
    private float mLinePaddingProportion = 0.5f;

    public VerticalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalStepView setStepsViewIndicatorComplectingPosition(int position) {
        mComplectingPosition = position;
        return changed();
    }

    public VerticalStepView reverseDraw(boolean reverse) {
        mReverse = reverse;
        return changed();
    }

    public VerticalStepView setStepViewTexts(List<String> texts) {
        mTexts.clear();
        mTexts.addAll(texts);
        return changed();
    }

    public VerticalStepView setLinePaddingProportion(float proportion) {
        mLinePaddingProportion = proportion;
        return changed();
    }

    private int state(int index) {
        return index < mComplectingPosition ? StepBean.STEP_COMPLETED
                : index == mComplectingPosition ? StepBean.STEP_CURRENT : StepBean.STEP_UNDO;
    }

    /** The step index shown in row i. */
    private int step(int row) {
        return mReverse ? mTexts.size() - 1 - row : row;
    }

    private float rowHeight(int row) {
        return Math.max(mIconSize, mLayouts.get(row).getHeight()) + mIconSize * mLinePaddingProportion;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int textWidth = Math.max(1, (int) (width - getPaddingLeft() - getPaddingRight() - mIconSize * 2));
        mLayouts.clear();
        float height = getPaddingTop() + getPaddingBottom();
        for (int row = 0; row < mTexts.size(); row++) {
            int step = step(row);
            mLayouts.add(new StaticLayout(mTexts.get(step), new TextPaint(textPaint(state(step))), textWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false));
            height += rowHeight(row);
        }
        setMeasuredDimension(width, resolveSize((int) height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getPaddingLeft() + mIconSize / 2;
        float top = getPaddingTop();
        for (int row = 0; row < mLayouts.size(); row++) {
            float cy = top + mIconSize / 2;
            float next = top + rowHeight(row);
            if (row + 1 < mLayouts.size()) {
                drawLine(canvas, state(step(row + 1)), cx, cy, cx, next + mIconSize / 2);
            }
            drawIcon(canvas, state(step(row)), cx, cy);
            canvas.save();
            canvas.translate(getPaddingLeft() + mIconSize * 2, top);
            mLayouts.get(row).draw(canvas);
            canvas.restore();
            top = next;
        }
    }
}
