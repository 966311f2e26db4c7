/*
 * Feeds a list of IdsModel to an AdapterView. Each row is one reused item layout showing the
 * model's title, coloured by its isSel flag.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.IdsModel;

import java.util.List;

/**
 * Sort options of the case list; the isSel one is shown highlighted.
 */
public class CaseSortAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    private List<IdsModel> datas;

    public CaseSortAdapter(Context mContext, List<IdsModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView index the list directly, so they expect
        // positions below this count.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in. Its text and colour are
            // reset below on every call.
            convertView = View.inflate(mContext, R.layout.item_case_sort, null);
        }
        TextView title = convertView.findViewById(R.id.title);
        IdsModel model = datas.get(position);
        title.setText(model.title);
        // The colour is set in both cases, so a recycled row never keeps the highlight of the
        // model it showed before.
        title.setTextColor(Color.parseColor(model.isSel ? "#FFFFB833" : "#FF333333"));
        return convertView;
    }
}
