// Stand-in for hongyang's FlowLayout (com.zhy.view.flowlayout): a FlowLayout of the adapter's tags.
// A tap selects or unselects a tag (a selected tag view is selected, and checked when Checkable);
// with a max count reached a tap on another tag is ignored, except that with a max of 1 the tapped
// tag replaces the selected one. Each change is reported to the listener.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter mAdapter;
    private OnSelectListener mListener;
    private int mMaxSelectCount = -1;
    private final Set<Integer> mSelected = new HashSet<>();

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mAdapter = adapter;
        adapter.mHost = this;
        changeAdapter();
    }

    public void setMaxSelectCount(int count) {
        mMaxSelectCount = count;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public Set<Integer> getSelectedList() {
        return new HashSet<>(mSelected);
    }

    @SuppressWarnings("unchecked")
    void changeAdapter() {
        removeAllViews();
        mSelected.clear();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View tag = mAdapter.getView(this, i, mAdapter.getItem(i));
            final int position = i;
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(position);
                }
            });
            addView(tag);
            if (mAdapter.mPreset.contains(i)) {
                mSelected.add(i);
            }
            show(tag, mSelected.contains(i));
        }
    }

    private void toggle(int position) {
        if (mSelected.contains(position)) {
            mSelected.remove(position);
        } else if (mMaxSelectCount == 1 && mSelected.size() == 1) {
            int old = mSelected.iterator().next();
            mSelected.clear();
            show(getChildAt(old), false);
            mSelected.add(position);
        } else if (mMaxSelectCount < 0 || mSelected.size() < mMaxSelectCount) {
            mSelected.add(position);
        } else {
            return;
        }
        show(getChildAt(position), mSelected.contains(position));
        if (mListener != null) {
            mListener.onSelected(getSelectedList());
        }
    }

    private static void show(View tag, boolean selected) {
        tag.setSelected(selected);
        if (tag instanceof Checkable) {
            ((Checkable) tag).setChecked(selected);
        }
    }
}
