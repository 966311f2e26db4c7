/*
 * Shows a grid of square photo tiles from the caller's list of PhotoModel, at most `number` of
 * them (3 unless setMaxNumber changes it). Each tile loads its imgUrl with Glide, cropped and
 * rounded, or shows the add icon when the URL is empty. The delete badge follows isDel. Tapping
 * the badge removes the entry from the shared list and redraws before the PhotoDel set with setDel
 * is told. Tapping a loaded image reports its position to viewerClick.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.netease.nim.uikit.common.media.picker.loader.GlideRoundTransform;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.ScreenUtil;

import java.util.List;

public class PhotoAdapterV extends BaseAdapter {

    private Context mContext;
    /**
     * This is the same list object the caller passed in, so removals made here change the caller's
     * list too.
     */
    private List<PhotoModel> data;
    private PhotoDel del;
    private int width;
    /**
     * Cap on visible tiles. getCount never returns more than this.
     */
    private int number = 3;

    public PhotoAdapterV(Context mContext, List<PhotoModel> data) {
        this.mContext = mContext;
        this.data = data;
        // Side length in pixels of each square cell: screen width minus Dp2Px(20), split three
        // ways. If the screen is 1080 px and Dp2Px gives 60, each cell is (1080 - 60) / 3 = 340.
        width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.Dp2Px(mContext, 20)) / 3;
    }

    @Override
    public int getCount() {
        if (data == null) return 0;
        // Entries past the cap stay in data but get no tile. Five photos with number 3 give a
        // count of 3.
        if (data.size() > number) {
            return number;
        }
        return data.size();
    }

    class ViewHolder {
        ImageView del_icon;
        SelectableRoundedImageView de_login_logo;
        ImageView image_add;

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_photo, null);
            // The cell size is applied only when the view is inflated. A recycled view keeps the
            // size it was created with, so setDistance reaches only views made after the call.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));

            holder.de_login_logo = (SelectableRoundedImageView) convertView.findViewById(R.id.de_login_logo);
            holder.del_icon = (ImageView) convertView.findViewById(R.id.del_icon);
            holder.image_add = (ImageView) convertView.findViewById(R.id.image_add);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (data.get(position).isDel) {
            holder.del_icon.setVisibility(View.VISIBLE);
        } else {
            holder.del_icon.setVisibility(View.GONE);
        }


        // A null or empty URL marks the add placeholder, so no image is requested for it.
        if (!TextUtils.isEmpty(data.get(position).imgUrl)) {
            Glide.with(mContext)
                    .load(data.get(position).imgUrl)
                    .error(R.drawable.ic_svstatus_error)
                    .transform(new CenterCrop(), new GlideRoundTransform())
                    .into(holder.de_login_logo);
            holder.image_add.setVisibility(View.GONE);

            holder.de_login_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewerClick != null) {
                        viewerClick.Del(position);
                    }
                }
            });
        } else {
            holder.image_add.setVisibility(View.VISIBLE);
        }

        // A new listener is bound each time, so a recycled view deletes the position it currently
        // shows.
        holder.del_icon.setOnClickListener(new MyOnclick(position));

        return convertView;
    }


    public class MyOnclick implements View.OnClickListener {
        private int position;

        public MyOnclick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The entry is removed before notifying, so the del callback runs against the already
            // shortened list. The position it receives is the index the entry had before removal.
            data.remove(position);
            notifyDataSetChanged();
            if (del!=null) {
                del.Del(position);
            }
        }
    }

    public interface PhotoDel {
        void Del(int position);
    }

    public void setDel(PhotoDel del) {
        this.del = del;
    }
    private PhotoDel viewerClick;
    public void setViewerClick(PhotoDel viewerClick) {
        this.viewerClick = viewerClick;
    }

    public void setDistance(int distance) {
        width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.Dp2Px(mContext, distance)) / 3;
    }

    public void setMaxNumber(int number) {
        this.number = number;
    }
}
