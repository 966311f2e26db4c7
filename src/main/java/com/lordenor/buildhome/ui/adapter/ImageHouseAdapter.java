/*
 * Shows a grid of house photos, three per row, where each cell is a square sized from the screen
 * width. Callers pass in the list through notifyDataSetChanged(List), and getItemCount caps the
 * shown cells at number, which is nine by default. An entry without imgUrl shows the add icon
 * instead of a picture. An entry flagged isDel shows a delete icon, and clicking it removes a
 * matching entry from the caller's list.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.ScreenUtil;

import java.util.List;

public class ImageHouseAdapter extends BaseAdapter<ImageHouseAdapter.ViewHolder> {
    private List<PhotoModel> mDataList;
    private Context mContext;
    private int width;
    //显示数量
    private int number = 9;

    public ImageHouseAdapter(Context context) {
        super(context);
        mContext = context;
        // Computes the square side for three columns as the screen width minus 20dp of total
        // spacing, divided by 3. For a 1080px screen at 3x density this gives (1080 - 60) / 3 =
        // 340px.
        width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.Dp2Px(mContext, 20)) / 3;
    }

    /**
     * Stores the list by reference, so removals in MyOnclick change the caller's list too.
     */
    public void notifyDataSetChanged(List<PhotoModel> dataList) {
        this.mDataList = dataList;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mDataList == null) {
            return 0;
        }
        // Entries beyond number stay in the list but are never bound. With 12 photos and the
        // default, only the first 9 appear.
        if (mDataList.size() > number) {
            return number;
        }
        return mDataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_image_house, parent, false), width);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PhotoModel photoModel = mDataList.get(position);
        if (photoModel.isDel) {
            holder.del_icon.setVisibility(View.VISIBLE);
        } else {
            holder.del_icon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(photoModel.imgUrl)) {
            Glide.with(mContext).load(photoModel.imgUrl).into(holder.de_login_logo);
            holder.image_add.setVisibility(View.GONE);
        } else {
            // Loading a null URL through Glide clears any image a recycled cell still shows before
            // the add icon is revealed.
            Glide.with(mContext).load((String) null).into(holder.de_login_logo);
            holder.image_add.setVisibility(View.VISIBLE);
        }

        holder.del_icon.setOnClickListener(new MyOnclick(photoModel.imgUrl));
    }

    public void setMaxNumber(int num) {
        number = num;
    }

    /**
     * Affects only holders created after the call, because width is applied in the ViewHolder
     * constructor. It should therefore be called before the grid is laid out.
     */
    public void setDistance(int distance) {
        width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.Dp2Px(mContext, distance)) / 3;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView de_login_logo;
        ImageView del_icon;
        ImageView image_add;
        RelativeLayout image_layout;

        public ViewHolder(View itemView, int width) {
            super(itemView);
            de_login_logo = (SelectableRoundedImageView) itemView.findViewById(R.id.de_login_logo);
            del_icon = (ImageView) itemView.findViewById(R.id.del_icon);
            image_add = (ImageView) itemView.findViewById(R.id.image_add);
            image_layout = (RelativeLayout) itemView.findViewById(R.id.image_layout);
            // Replaces image_layout's params with a width-by-width square, so any margins or rules
            // set on it in XML no longer apply.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width ,width);
            image_layout.setLayoutParams(params);
        }
    }

   public class MyOnclick implements View.OnClickListener {
        private String imageUrl;

        public MyOnclick(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * Searches the list by URL for the entry to drop, removes it from the caller's list and
         * redraws the whole grid.
         */
        @Override
        public void onClick(View v) {
            int vote = 0;
            for (int i = 0; i < mDataList.size() - 1; i++) {
                if (imageUrl.equals(mDataList.get(i).imgUrl)) {
                    vote = i;
                }
            }
            mDataList.remove(vote);
            notifyDataSetChanged();
        }
    }

}
