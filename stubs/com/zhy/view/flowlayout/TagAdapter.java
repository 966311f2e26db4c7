// Stand-in for hongyang's FlowLayout (com.zhy.view.flowlayout): makes one tag view per item of the
// list it holds, and carries a preset selection.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private final List<T> mDatas;
    final Set<Integer> mPreset = new HashSet<>();
    TagFlowLayout mHost;

    public TagAdapter(List<T> datas) {
        mDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    T getItem(int position) {
        return mDatas.get(position);
    }

    /** Redraws the layout showing this adapter from the list's current content. */
    public void notifyDataChanged() {
        if (mHost != null) {
            mHost.changeAdapter();
        }
    }

    /** Selects these positions (and no others) in the layout showing this adapter. */
    public void setSelectedList(Set<Integer> positions) {
        mPreset.clear();
        if (positions != null) {
            mPreset.addAll(positions);
        }
        notifyDataChanged();
    }
}
