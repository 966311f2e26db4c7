/*
 * Lists NewAttentionModel rows, and each model's own type picks the layout: type 1 inflates an
 * attention item, and any other value inflates a bottom row. Both holders give their views
 * full-width, wrap-content params because View.inflate with no parent drops the XML root params.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.NewAttentionModel;

import java.util.List;

public class NewAttentionAdapter extends RecyclerView.Adapter{
    final int type_item=1;
    private Context mContext;
    private LayoutInflater inflater;
    private List<NewAttentionModel> datas;
    public NewAttentionAdapter(Context context,List<NewAttentionModel> datas){
        this.mContext=context;
        this.datas=datas;
        this.inflater= LayoutInflater.from(mContext);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 1 gets the item layout; every other value falls through to the bottom layout.
        if(viewType==type_item){
            View view=View.inflate(mContext, R.layout.item_new_attention,null);
            Holder holder=new Holder(view);
            return holder;
        }else{
            View view=View.inflate(mContext, R.layout.item_list_bottom,null);
            BottomHolder holder=new BottomHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so getItemViewType is never called for a position.
        return datas==null?0:datas.size();
    }
    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the data; e.g. items with type 1 followed by one with
        // type 0 render as item rows with a bottom row last.
        return datas.get(position).type;
    }

    static class Holder extends RecyclerView.ViewHolder {

        public Holder(@NonNull View itemView) {
            super(itemView);
            // Gives the row full width and its content's height, replacing params lost by
            // inflating without a parent.
            ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
        }

    }
    static class BottomHolder extends RecyclerView.ViewHolder{

        public BottomHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
        }

    }

}
