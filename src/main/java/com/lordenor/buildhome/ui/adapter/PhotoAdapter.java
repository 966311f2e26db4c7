/*
 * Drives a photo grid of square cells sized to a third of the screen width less a margin, showing
 * at most number entries (3 by default). A PhotoModel with an imgUrl shows that image, and one
 * without shows an add placeholder. isDel shows a delete badge; tapping it refreshes the grid and
 * reports the cell's position to the PhotoDel callback set through setDel.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.ScreenUtil;

import java.util.List;

public class PhotoAdapter extends BaseAdapter{
    private Context mContext;
    private List<PhotoModel> data;
        private int width;
        private int number=3;
        public PhotoAdapter(Context mContext, List<PhotoModel> data){
            this.mContext=mContext;
            this.data=data;
            // Cell side = (screen width - 20 dp) / 3; e.g. a 1080 px screen at density 3 gives
            // (1080 - 60) / 3 = 340 px.
            width=(ScreenUtil.getScreenWidth(mContext)-ScreenUtil.Dp2Px(mContext,20))/3;
        }

        @Override
        public int getCount() {
            if(data==null)return 0;
            // Items past the cap are never shown; with 5 items and the default cap of 3, only
            // positions 0 to 2 appear.
            if(data.size()>number)return number;
            return data.size();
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
        public View getView(int position, View views, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if(views==null){
                holder=new ViewHolder();
                view=View.inflate(mContext, R.layout.item_photo,null);
                // The width is applied only when a cell is inflated, so setDistance changes cells
                // created afterwards, not recycled ones.
                view.setLayoutParams(new AbsListView.LayoutParams(width,width));
                holder.de_login_logo= (SelectableRoundedImageView) view.findViewById(R.id.de_login_logo);
                holder.del_icon= (ImageView) view.findViewById(R.id.del_icon);
                holder.image_add= (ImageView) view.findViewById(R.id.image_add);
                view.setTag(holder);
            }else{
                holder= (ViewHolder) views.getTag();
                view=views;
            }

            if(data.get(position).isDel){
                holder.del_icon.setVisibility(View.VISIBLE);
            }else{
                holder.del_icon.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(data.get(position).imgUrl)){
                Glide.with(mContext).load(data.get(position).imgUrl).into(holder.de_login_logo);
                holder.image_add.setVisibility(View.GONE);
            }else{
                // Loading null clears whatever image a recycled cell last showed before the add
                // placeholder appears.
                Glide.with(mContext).load((String) null).into(holder.de_login_logo);
                holder.image_add.setVisibility(View.VISIBLE);
            }

            // A new listener is set on each draw so the captured position matches the cell's
            // current index.
            holder.del_icon.setOnClickListener(new MyOnclick(position));
            return view;
        }

        public void setDistance(int distance){

            // Same formula as the constructor, with a caller-chosen gap in dp instead of 20.
            width=(ScreenUtil.getScreenWidth(mContext)-ScreenUtil.Dp2Px(mContext,distance))/3;
        }
        /**
         * Sets the cap that getCount applies; the grid shows the new count on its next refresh.
         */
        public void setMaxNumber(int number){
            this.number=number;
        }
     class ViewHolder{
            SelectableRoundedImageView de_login_logo;
            ImageView del_icon;
            ImageView image_add;

        }
        public class MyOnclick implements View.OnClickListener{
            private  int position;
            public MyOnclick(int position){
                this.position=position;
            }
            @Override
            public void onClick(View v) {
      // The grid is refreshed before the callback runs. del is optional, and with none set a tap
      // only refreshes.
      notifyDataSetChanged();
                if(del!=null){
                    del.Del(position);
                }

            }
        }
/**
 * Callback that receives the index of the cell whose delete badge was tapped.
 */
public interface PhotoDel{
        void Del(int position);
}
        private PhotoDel del;
        public void setDel(PhotoDel del){
        this.del=del;
        }

}
