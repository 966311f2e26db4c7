package com.elvovex.simagepicker.widget.recycle;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Grid spacing from a map with "top_space", "bottom_space", "left_space" and "right_space" (px).
 * Columns keep equal widths; with includeEdge the outer left/right edges get the spacing too and
 * each item gets half the top and bottom spacing. Items spanning the whole row (headers, footers)
 * get no spacing.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int top;
    private final int bottom;
    private final int left;
    private final int right;
    private final boolean includeEdge;

    public SpacesItemDecoration(int spanCount, HashMap<String, Integer> space, boolean includeEdge) {
        this.spanCount = spanCount;
        this.top = value(space, "top_space");
        this.bottom = value(space, "bottom_space");
        this.left = value(space, "left_space");
        this.right = value(space, "right_space");
        this.includeEdge = includeEdge;
    }

    private static int value(HashMap<String, Integer> space, String key) {
        Integer v = space.get(key);
        return v == null ? 0 : v;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (lp.getSpanSize() >= spanCount) {
                return;
            }
            column = lp.getSpanIndex();
        }
        if (includeEdge) {
            outRect.left = left - column * left / spanCount;
            outRect.right = (column + 1) * right / spanCount;
            outRect.top = top / 2;
            outRect.bottom = bottom / 2;
        } else {
            outRect.left = column * left / spanCount;
            outRect.right = right - (column + 1) * right / spanCount;
            outRect.bottom = bottom;
        }
    }
}
