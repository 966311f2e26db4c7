// Stand-in for YCRedDotView (com.ycbjie.ycreddotviewlib): a red count badge laid over a target view.
// setTargetView puts the target in a FrameLayout (taking its place and layout params) and the badge
// on top of it; a target keeps one badge. A count of 0 hides the badge while hide-null is on (the
// default); counts over 99 show as "99+".
package com.ycbjie.ycreddotviewlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YCRedDotView extends TextView {

    private boolean mHideNull = true;
    private int mCount;

    public YCRedDotView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int pad = dp(4);
        setPadding(pad, 0, pad, 0);
        setMinWidth(dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(dp(8));
        setBackground(background);
        show();
    }

    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        FrameLayout container;
        if (parent.getTag() == YCRedDotView.class) {
            // Already wrapped by a badge: that badge is replaced.
            container = (FrameLayout) parent;
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof YCRedDotView) {
                    container.removeViewAt(i);
                }
            }
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            container = new FrameLayout(getContext());
            container.setTag(YCRedDotView.class);
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        container.addView(this);
    }

    /** Badges the custom view of the tab at tabIndex; a missing tab or custom view is skipped. */
    public void setTargetView(TabLayout tabLayout, int tabIndex) {
        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        if (tab != null && tab.getCustomView() != null) {
            setTargetView(tab.getCustomView());
        }
    }

    public void setBadgeCount(int count) {
        mCount = count;
        show();
    }

    public void setHideNull(boolean hideNull) {
        mHideNull = hideNull;
        show();
    }

    public void setRedHotViewGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** Margins in dp. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(params);
    }

    private void show() {
        setText(mCount > 99 ? "99+" : String.valueOf(mCount));
        setVisibility(mHideNull && mCount == 0 ? GONE : VISIBLE);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
