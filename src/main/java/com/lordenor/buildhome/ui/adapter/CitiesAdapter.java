/*
 * Builds a city picker from a mixed list: rows of type 1 show a grid of cities through
 * CitiesItemAdapter, and all other rows show one city under a letter heading. The heading letter
 * is shown only on the first row of each letter group, which is found by comparing the first
 * character of each row's sort letters. Taps on either a grid cell or a single row pass the chosen
 * CityModel to the OnclickBack set through setOnclickBack.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CitiesModel;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.ui.widget.MyGridView;

import java.util.List;

public class CitiesAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<CitiesModel> datas;
    private CitiesItemAdapter adapter;
    private OnclickBack onclickBack;

    public CitiesAdapter(Context mContext, List<CitiesModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are inflated with no parent, so both holders replace the layout params with
        // full-width RecyclerView params.
        View view;
        if (viewType == 1) {
            view = View.inflate(mContext, R.layout.item_cities_head, null);
            return new HeadHolder(view);
        }
        view = View.inflate(mContext, R.layout.item_cities, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        if (h instanceof HeadHolder) {
            HeadHolder holder = (HeadHolder) h;
            initHead(holder, datas.get(position).hotCitis);
        } else {
            Holder holder = (Holder) h;
            int section = getSectionForPosition(position);
            // A row shows its letter only if it is the first row in that group; with rows 1 and 2
            // under "A" and row 3 under "B", rows 1 and 3 show the letter.
            if (position == getPositionForSection(section)) {
                holder.name_top.setVisibility(View.VISIBLE);
            } else {
                holder.name_top.setVisibility(View.GONE);
            }
            holder.name_top.setText(datas.get(position).cityModel.getSortLetters());
            holder.name.setText(datas.get(position).cityModel.getCityName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onclickBack != null) onclickBack.back(datas.get(position).cityModel);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (datas == null) return 0;
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).type;
    }


    /**
     * The datas parameter shadows the field and holds only this head row's cities, so grid
     * positions index into that list.
     */
    private void initHead(HeadHolder holder, final List<CityModel> datas) {
        adapter = new CitiesItemAdapter(mContext, datas);
        holder.myGridView.setAdapter(adapter);
        // The header text is replaced only when the first city's sort letters are "#"; otherwise
        // the layout's own text stays.
        if (datas.get(0).getSortLetters().equals("#")) {
            holder.headName.setText("开通城市");
        }
        holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onclickBack != null) onclickBack.back(datas.get(position));
            }
        });
    }

    static class HeadHolder extends RecyclerView.ViewHolder {
        MyGridView myGridView;
        TextView headName;

        public HeadHolder(View view) {
            super(view);
            ViewGroup.LayoutParams para = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(para);
            myGridView = (MyGridView) view.findViewById(R.id.myGridView);
            headName = view.findViewById(R.id.head_name);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name_top, name;

        public Holder(View view) {
            super(view);
            ViewGroup.LayoutParams para = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(para);
            name_top = view.findViewById(R.id.name_top);
            name = view.findViewById(R.id.name);
        }
    }

    /**
     * Returns the character code of the first sort letter, for example 66 for "B", with no change
     * of case.
     */
    public int getSectionForPosition(int position) {
        return datas.get(position).cityModel.getSortLetters().charAt(0);
    }

    /**
     * Scans from index 1, so index 0 is never compared, uppercases each row's first letter and
     * returns the first match, or -1 when no row matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 1; i < getItemCount(); i++) {
            if (datas.get(i).cityModel.getSortLetters().toUpperCase().charAt(0) == section) return i;
        }
        return -1;
    }

    public void setOnclickBack(OnclickBack onclickBack) {
        this.onclickBack = onclickBack;
    }

    public interface OnclickBack {
        void back(CityModel city);
    }
}
