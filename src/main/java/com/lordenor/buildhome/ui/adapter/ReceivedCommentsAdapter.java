/*
 * Feeds a received-comments list into a RecyclerView, taking each row's view type from the type
 * field of its model. Type 1 rows use the comment item layout and every other type gets the
 * list-bottom layout. The holders created come from CollectAndZanAdapter, not from the nested
 * classes declared here.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.ReceivedCommentsModel;

import java.util.List;

/**
 * 消息：收评论
 */

public class ReceivedCommentsAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<ReceivedCommentsModel> datas;
    private LayoutInflater inflater;
    public ReceivedCommentsAdapter(Context context, List<ReceivedCommentsModel> datas) {
        this.mContext = context;
        this.datas = datas;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Only type 1 inflates a comment row. Any other value, including 0, falls through to the
        // bottom row.
        if(type == 1){
            // Inflating with a null parent leaves the root without layout params, so the holder
            // must provide its own.
            return new CollectAndZanAdapter.Holder(View.inflate(mContext, R.layout.item_received_comment,null));
        }
        return new CollectAndZanAdapter.BottomHolder(View.inflate(mContext,R.layout.item_list_bottom,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }


    @Override
    public int getItemCount() {
        if(datas == null){
            return 0;
        }
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type straight from the model, so datas must not be null once getItemCount
        // reports rows.
        return datas.get(position).type;
    }

    static class Holder extends RecyclerView.ViewHolder{

        public Holder(View view) {
            super(view);
            // Sets full-width, wrap-height params, because the view is inflated without a parent.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    static class BottomHolder extends RecyclerView.ViewHolder{


        public BottomHolder(View view) {
            super(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
