/*
 * Stand-in for the NetEase NIM UIKit DividerItemDecoration: a line between rows (the theme's list divider),
 * as the support library draws it.
 */
package com.netease.nim.uikit.common.ui.recyclerview.decoration;

import android.content.Context;

public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
