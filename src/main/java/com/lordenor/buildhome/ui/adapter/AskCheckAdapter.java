/*
 * Fills a classic list view with IdsModel rows, each showing its title and one of two icons chosen
 * by isSel. Row views are reused through a Holder kept in the view's tag. getItem returns null and
 * getItemId returns 0, so callers look rows up in datas by position.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.IdsModel;

import java.util.List;

public class AskCheckAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    private List<IdsModel> datas;

    public AskCheckAdapter(Context mContext, List<IdsModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated only when there is no view to reuse; otherwise the Holder saved in
        // its tag avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.item_ask_check, null);
            holder.title = convertView.findViewById(R.id.title);
            holder.icon = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.title.setText(datas.get(position).title);
        // The icon is set on every bind in both branches, so a reused row never keeps the previous
        // row's selection icon.
        if (datas.get(position).isSel) {
            holder.icon.setImageResource(R.drawable.sqrz_xkdx02_icon);
        } else {
            holder.icon.setImageResource(R.drawable.sqrz_xkdx01_icon);
        }
        return convertView;
    }

    class Holder {
        TextView title;
        ImageView icon;
    }
}
