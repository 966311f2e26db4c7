/*
 * Fills the city grid in the head row of CitiesAdapter, showing each CityModel's name in an
 * item_cities_head_item cell. A new cell is inflated only when the grid passes no convertView;
 * otherwise the cell's Honlder is taken from its tag and only the text is reset.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CityModel;

import java.util.List;

public class CitiesItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<CityModel> datas;

    public CitiesItemAdapter(Context mContext, List<CityModel> datas) {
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
        Honlder honlder;
        if (convertView == null) {
            honlder = new Honlder();
            convertView = View.inflate(mContext, R.layout.item_cities_head_item, null);
            honlder.name = convertView.findViewById(R.id.name);
            // The holder is stored in the tag so a reused cell skips findViewById.
            convertView.setTag(honlder);
        } else {
            honlder = (Honlder) convertView.getTag();
        }
        honlder.name.setText(datas.get(position).getCityName());
        return convertView;
    }

    class Honlder {
        TextView name;
    }
}
