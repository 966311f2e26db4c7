/*
 * Lists CaseHouseModel entries, each showing a title, an image count with a 张 suffix, and either a
 * thumbnail or an add placeholder. Data arrives only through the notifyDataSetChanged(List)
 * overload, which swaps the list and refreshes, so the adapter shows nothing until it is first
 * called. Holders are inflated with getInflater from the parent BaseAdapter, and binding is
 * delegated to ViewHolder.setData.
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
import com.lordenor.buildhome.model.CaseHouseModel;

import java.util.List;

public class CaseHouseAdapter extends BaseAdapter<CaseHouseAdapter.ViewHolder> {
    private List<CaseHouseModel> mDataList;
    private Context mContext;

    public CaseHouseAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Replaces the list reference instead of copying it, then refreshes every row; passing null
     * empties the view.
     */
    public void notifyDataSetChanged(List<CaseHouseModel> list) {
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
        return new ViewHolder(getInflater().inflate(R.layout.item_case_house, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int number) {
        // Passes the adapter's context, which Glide needs for loading inside the static holder.
        viewHolder.setData(mDataList.get(number), mContext);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle,tvNumber;
        ImageView image;
        LinearLayout image_add_layout;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_title);
            tvNumber = view.findViewById(R.id.tv_number);
            image = view.findViewById(R.id.image);
            image_add_layout = view.findViewById(R.id.image_add_layout);
        }

        public void setData(CaseHouseModel data, Context context) {
            tvTitle.setText(data.title);
            tvNumber.setText(data.getImageNumber() + "张");
            // With a positive count, the add layout is hidden and the first image of the first
            // entry in lists is loaded center-cropped. Otherwise the add layout is shown.
            if(data.getImageNumber()>0){
                image_add_layout.setVisibility(View.GONE);
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop();
                Glide.with(context).load(data.lists.get(0).images.get(0)).apply(options).into(image);
            }else{
                image_add_layout.setVisibility(View.VISIBLE);
            }
        }
    }
}
