/*
 * Keeps the tab row and a ViewPager in step: a tap selects the tab and turns the pager, and a page
 * change selects the tab. setViewPager has to run before any tab is tapped, because onTabClick
 * uses pager.
 */
package com.lordenor.buildhome.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * SlidingTabLayout bound to a ViewPager: tapping a tab turns the pager, turning the pager moves the
 * selection.
 */
public class SlidingTabLayout2 extends SlidingTabLayout {
    private ViewPager pager;

    public SlidingTabLayout2(Context context) {
        super(context);
    }

    public SlidingTabLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        pager = viewPager;
        setTabs(titles);
        // Page changes, including swipes, call setCurrentTab directly, so the tab listener hears
        // nothing.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }
        });
        // Starts from the pager's current page rather than the tab 0 that setTabs chose.
        setCurrentTab(pager.getCurrentItem());
    }

    @Override
    protected void onTabClick(int position) {
        super.onTabClick(position);
        // When the page changes, the page listener calls setCurrentTab again with the same index,
        // which only repeats the colouring.
        pager.setCurrentItem(position);
    }
}
