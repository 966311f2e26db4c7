/*
 * Creates collect-and-like list rows from a type code on each model: type 1 rows use
 * item_collect_and_zan, and any other type uses item_list_bottom as a bottom row. Both holders are
 * inflated with no parent, so they set full-width, wrap-content RecyclerView params themselves.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CollectAndZanModel;

import java.util.List;

public class CollectAndZanAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<CollectAndZanModel> datas;
    private LayoutInflater inflater;

    public CollectAndZanAdapter(Context mContext, List<CollectAndZanModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any type other than 1, not just one chosen value, falls through to the bottom layout.
        if(viewType==1){
            view = View.inflate(mContext, R.layout.item_collect_and_zan, null);
            return new Holder(view);
        }else{
            view = View.inflate(mContext, R.layout.item_list_bottom, null);
            return new BottomHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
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

    static class BottomHolder extends RecyclerView.ViewHolder {

        public BottomHolder(View view){
            super(view);
            // Inflating with a null parent drops the root's layout params, so width is set to
            // match the parent here.
            ViewGroup.LayoutParams para = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(para);
        }
    }
    static class Holder extends RecyclerView.ViewHolder {

        public Holder(View view){
            super(view);
            ViewGroup.LayoutParams para = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(para);
        }
    }
}
