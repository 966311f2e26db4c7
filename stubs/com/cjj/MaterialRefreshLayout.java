// Stand-in for MaterialRefreshLayout (com.cjj): a FrameLayout around a scrolling view. Pulling down
// while the view is at its top refreshes, pulling up at its bottom loads more (when enabled); a
// spinner shows until finishRefresh() / finishRefreshLoadMore().
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    private final ProgressBar mProgress;
    private final float mPullDistance;
    private MaterialRefreshListener mListener;
    private boolean mLoadMore;
    private boolean mBusy;
    private boolean mPulled;
    private float mDownY;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = 48 * getResources().getDisplayMetrics().density;
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        mListener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
    }

    public void finishRefresh() {
        finish();
    }

    public void finishRefreshLoadMore() {
        finish();
    }

    private void finish() {
        mBusy = false;
        mProgress.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulled = false;
        }
        if (mPulled) {
            // The rest of a gesture that started a refresh or load-more.
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && pull(ev.getY() - mDownY)) {
            mPulled = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        // Taking every gesture lets a pull be seen over content that ignores touches.
        return super.dispatchTouchEvent(ev) || action == MotionEvent.ACTION_DOWN;
    }

    /** Starts a refresh or a load-more for a pull of dy pixels at that end of the content. */
    private boolean pull(float dy) {
        if (mBusy || mListener == null) {
            return false;
        }
        View target = getTarget();
        if (dy > mPullDistance && (target == null || !target.canScrollVertically(-1))) {
            start(Gravity.TOP);
            mListener.onRefresh(this);
            return true;
        }
        if (mLoadMore && -dy > mPullDistance && (target == null || !target.canScrollVertically(1))) {
            start(Gravity.BOTTOM);
            mListener.onRefreshLoadMore(this);
            return true;
        }
        return false;
    }

    private void start(int edge) {
        mBusy = true;
        ((LayoutParams) mProgress.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | edge;
        mProgress.setVisibility(VISIBLE);
        mProgress.bringToFront();
        mProgress.requestLayout();
    }

    /** The scrolling content: the first child that is not the spinner. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mProgress) {
                return getChildAt(i);
            }
        }
        return null;
    }
}
