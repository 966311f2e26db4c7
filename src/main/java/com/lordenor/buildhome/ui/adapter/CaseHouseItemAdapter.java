/*
 * Lists CaseHouseItemModel entries, each showing its title and either the first of its images or
 * an add placeholder. Data arrives only through the notifyDataSetChanged(List) overload, which
 * swaps the list and refreshes, so the adapter shows nothing until it is first called. Holders are
 * inflated with getInflater from the parent BaseAdapter, and binding is delegated to
 * ViewHolder.setData.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CaseHouseItemModel;

import java.util.List;

public class CaseHouseItemAdapter extends BaseAdapter<CaseHouseItemAdapter.ViewHolder> {
    private List<CaseHouseItemModel> mDataList;
    private Context mContext;

    public CaseHouseItemAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Replaces the list reference instead of copying it, then refreshes every row; passing null
     * empties the view.
     */
    public void notifyDataSetChanged(List<CaseHouseItemModel> list) {
        this.mDataList = list;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null before the first data call, giving zero rows.
        if (mDataList == null) {
            return 0;
        } else {
            return mDataList.size();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_case_house_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int number) {
        viewHolder.setData(mDataList.get(number), mContext);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;
        ImageView image;
        LinearLayout image_add_layout;

        public ViewHolder(View view) {
            super(view);
            tvContent = view.findViewById(R.id.tv_content);
            image = view.findViewById(R.id.image);
            image_add_layout = view.findViewById(R.id.image_add_layout);
        }

        public void setData(CaseHouseItemModel data, Context context) {
            tvContent.setText(data.title);
            // A null images list and an empty one are both treated as having no picture and show
            // the add layout. Otherwise the first image is loaded center-cropped with the decoded
            // image cached on disk.
            if(data.images!=null && data.images.size()>0){
                image_add_layout.setVisibility(View.GONE);
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop();
                Glide.with(context).load(data.images.get(0)).apply(options).into(image);
            }else{
                image_add_layout.setVisibility(View.VISIBLE);
            }
        }
    }

}
