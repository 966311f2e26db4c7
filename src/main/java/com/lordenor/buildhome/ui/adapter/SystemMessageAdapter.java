/*
 * Supplies a RecyclerView with one row per string in datas, each inflated from item_system_message
 * into a Holder that makes the row fill the list's width and wrap its height.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.buildhome.R;

import java.util.List;

/**
 * 系统消息 适配器
 */
public class SystemMessageAdapter extends RecyclerView.Adapter {
    private List<String> datas;
    private Context mContext;

    public SystemMessageAdapter(Context context,List<String> datas){
        this.mContext=context;
        this.datas=datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(View.inflate(mContext, R.layout.item_system_message,null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return datas==null?0:datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
            // View.inflate is called without a parent, so the XML root's size attributes are not
            // applied; these params make each row match the width and wrap its content height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
