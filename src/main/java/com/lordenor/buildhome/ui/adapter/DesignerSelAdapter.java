/*
 * Shows a list of plain strings in the same item layout as the case sort list. The colour of each
 * row comes from comparing its text with the stored selected title.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import com.lordenor.buildhome.R;

/**
 * Sort options of the designer list; the row equal to the selected title is highlighted.
 */
public class DesignerSelAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    private List<String> datas;
    /**
     * Null until setSelTitle is called. With null, equals is false for every row, so nothing is
     * highlighted.
     */
    private String selTitle;

    public DesignerSelAdapter(Context mContext, List<String> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    /**
     * Only stores the value; rows take the new colour the next time they are bound, for example
     * after notifyDataSetChanged.
     */
    public void setSelTitle(String selTitle) {
        this.selTitle = selTitle;
    }

    @Override
    public int getCount() {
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
            convertView = View.inflate(mContext, R.layout.item_case_sort, null);
        }
        TextView title = convertView.findViewById(R.id.title);
        String text = datas.get(position);
        title.setText(text);
        // An exact, case-sensitive match. If the list holds the same string twice, both rows are
        // highlighted.
        title.setTextColor(Color.parseColor(text.equals(selTitle) ? "#FFFFB833" : "#FF333333"));
        return convertView;
    }
}
