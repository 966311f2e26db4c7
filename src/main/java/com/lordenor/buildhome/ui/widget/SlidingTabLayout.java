/*
 * Builds a row of TextView tabs inside a horizontal scroller, colours the selected one and draws a
 * bar under it. setTitles and setTabs rebuild the row and select tab 0. A tap goes through
 * onTabClick, which either reports a reselect or moves the selection with setCurrentTab. current
 * is shared by setCurrentTab, its posted scroll and onDraw, so the indicator follows whatever
 * setCurrentTab last stored. Subclasses override onTabClick and call setTabs and setCurrentTab.
 */
package com.lordenor.buildhome.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.IdsModel;

import java.util.List;

/**
 * Scrollable row of text tabs with an indicator under the selected one; no ViewPager needed.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The scroller's sole child; it holds one TextView per tab, in title order.
     */
    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    /**
     * 0 means the indicator spans the tab's text area instead of having a fixed width.
     */
    private final int indicatorWidth;
    private final int selectColor;
    private final int unselectColor;
    private final float textSize;
    private final int tabPadding;
    /**
     * When true, each tab gets an equal share of the width (weight 1, width 0); otherwise tabs
     * wrap their text and the row may scroll.
     */
    private final boolean spaceEqual;
    private int current;
    private OnTabSelectListener listener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Each getter below falls back to the given default when the layout does not set the
        // attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
        indicatorPaint.setColor(a.getColor(R.styleable.SlidingTabLayout_tl_indicator_color, 0xFFFC9501));
        indicatorHeight = a.getDimensionPixelSize(R.styleable.SlidingTabLayout_tl_indicator_height, (int) (2 * density));
        indicatorWidth = a.getDimensionPixelSize(R.styleable.SlidingTabLayout_tl_indicator_width, 0);
        selectColor = a.getColor(R.styleable.SlidingTabLayout_tl_textSelectColor, 0xFF333333);
        unselectColor = a.getColor(R.styleable.SlidingTabLayout_tl_textUnselectColor, 0xFF999999);
        // Held in raw pixels and later applied with COMPLEX_UNIT_PX, so it is not scaled twice.
        textSize = a.getDimension(R.styleable.SlidingTabLayout_tl_textsize, 14 * getResources().getDisplayMetrics().scaledDensity);
        tabPadding = a.getDimensionPixelSize(R.styleable.SlidingTabLayout_tl_tab_padding, (int) (12 * density));
        spaceEqual = a.getBoolean(R.styleable.SlidingTabLayout_tl_tab_space_equal, false);
        // Recycling frees the TypedArray, so it must come after the last read.
        a.recycle();
        // Stretches the row to the viewport, so equal-spaced tabs fill the width even when their
        // text is short.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView skips onDraw by default; without this, the indicator would never be
        // drawn.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * One tab per item, showing its title; tab 0 becomes selected (without calling the listener).
     */
    public void setTitles(List<IdsModel> items) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).title;
        }
        setTabs(titles);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    protected void setTabs(String[] titles) {
        // Old tabs are dropped, so each call replaces the row rather than appending to it.
        tabs.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            tabs.addView(tab, spaceEqual ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Selects tab 0 directly instead of through onTabClick, so no listener is called.
        setCurrentTab(0);
    }

    protected void onTabClick(int position) {
        // Tapping the selected tab again only reports a reselect; the selection and colours stay
        // as they are.
        if (position == current) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
        } else {
            setCurrentTab(position);
            if (listener != null) {
                listener.onTabSelect(position);
            }
        }
    }

    protected void setCurrentTab(int position) {
        current = position;
        // Recolours every tab; an index past the end leaves all tabs unselected, and onDraw then
        // finds no tab and draws no bar.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == position ? selectColor : unselectColor);
        }
        // Posted so the scroll runs after layout, when tab positions and widths are known. It
        // reads current when it runs, so only the latest selection is scrolled to.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabs.getChildAt(current);
                if (tab != null) {
                    // Centres the tab: a tab at left 400 and 100 wide, in a 300 px view, scrolls
                    // to 400 - (300 - 100) / 2 = 300. The scroller clamps targets outside its
                    // range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
        // Redraws so that onDraw moves the indicator to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(current);
        if (tab == null) {
            return;
        }
        // The tab's left is relative to the row, so the row's left is added. The scroll view's
        // canvas is already shifted by the scroll offset, so no scroll correction is needed.
        float left = tabs.getLeft() + tab.getLeft();
        float right = left + tab.getWidth();
        if (indicatorWidth > 0) {
            // A fixed width is centred: a 100 px tab with a 40 px indicator puts the bar 30 px in
            // from each side.
            left += (tab.getWidth() - indicatorWidth) / 2f;
            right = left + indicatorWidth;
        } else {
            // Otherwise the bar is inset by the tab padding, which matches the text area.
            left += tabPadding;
            right -= tabPadding;
        }
        // Drawn as a strip along the bottom edge, indicatorHeight tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
