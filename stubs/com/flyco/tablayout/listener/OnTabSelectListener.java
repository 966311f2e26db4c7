// Stand-in for FlycoTabLayout (com.flyco.tablayout): what a tab strip calls on a tab tap.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
