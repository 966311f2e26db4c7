// Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout): a FrameLayout around one
// scrolling view (here a web view). Pulling down while it is at its top calls the listener and shows
// a spinner until finishRefresh(). There is no load-more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final ProgressBar mProgress;
    private final float mPullDistance;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mPulled;
    private float mDownY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = 48 * getResources().getDisplayMetrics().density;
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        // There is no load-more here; the callers only ever turn it off.
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        mProgress.setVisibility(GONE);
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulled = false;
        }
        if (mPulled) {
            // The rest of a gesture that started a refresh.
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

    /** Starts a refresh for a pull of dy pixels while no child can scroll up. */
    private boolean pull(float dy) {
        if (mRefreshing || mListener == null || dy <= mPullDistance) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgress && child.canScrollVertically(-1)) {
                return false;
            }
        }
        mRefreshing = true;
        mProgress.setVisibility(VISIBLE);
        mProgress.bringToFront();
        mListener.onRefresh(this);
        return true;
    }
}
