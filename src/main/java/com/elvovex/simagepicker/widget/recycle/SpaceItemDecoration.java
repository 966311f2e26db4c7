/*
 * Computes per-item offsets for a grid RecyclerView with a fixed span count of 2. It splits the
 * column spacing between neighbouring items so every column shrinks by the same width, and it adds
 * top spacing to each row after the first.
 */
package com.elvovex.simagepicker.widget.recycle;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
    private final static String TAG = "SpaceItemDecoration";
    private int mSpanCount = 2;
    private int mColumnSpacing;
    private int space;


    public SpaceItemDecoration(int columnSpace){
        this.mColumnSpacing = columnSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // split the column spacing so every column ends up with the same width
        int columnIndex = position % mSpanCount;
        // Example with spacing 30 and 2 columns: column 0 gets left 0 and right 30-15=15, and
        // column 1 gets left 15 and right 30-30=0, so each item gives up 15 in total.
        outRect.left = mColumnSpacing * columnIndex / mSpanCount;
        outRect.right = mColumnSpacing - (columnIndex + 1) * mColumnSpacing / mSpanCount;
        Log.e(TAG, "position:" + position + "    columnIndex: " + columnIndex + "    left,right ->" + outRect.left + "," + outRect.right);
        // Positions below the span count form the first row, so they get no top gap.
        if (position >= mSpanCount){
            outRect.top = mColumnSpacing;
        }

    }

}
