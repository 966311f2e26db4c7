/*
 * Works like the three-tile photo grid but allows six tiles by default. It also exposes real items
 * and ids. Placeholder tiles with an empty imgUrl show the add icon, and tapping that icon reports
 * the position through the PhotoDel set with setAdd. Tapping the delete badge removes the entry
 * from the caller's list, redraws, and then calls the del callback. Cell width is fixed when a
 * view is inflated.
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

public class PhotoAdapterV1 extends BaseAdapter {

    private Context mContext;
    private List<PhotoModel> data;
    /**
     * Both callbacks share the PhotoDel type. `del` hears about removals and `add` hears about
     * taps on placeholders.
     */
    private PhotoDel del, add;
    private int width;
    /**
     * Upper bound on tiles shown. getCount returns the smaller of this and the list size.
     */
    private int number = 6;

    public PhotoAdapterV1(Context mContext, List<PhotoModel> data) {
        this.mContext = mContext;
        this.data = data;
        // Cell side in pixels: (screen width - Dp2Px(20)) / 3. For example, (1080 - 60) / 3 = 340.
        width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.Dp2Px(mContext, 20)) / 3;
    }

    @Override
    public int getCount() {
        if (data == null) return 0;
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
        // Returns the stored model, and getItemId uses the position itself as the id.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_photo, null);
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

        // Loaded images get no error drawable and no click handler. Only placeholders react to
        // taps, through the add callback.
        if (!TextUtils.isEmpty(data.get(position).imgUrl)) {
            Glide.with(mContext)
                    .load(data.get(position).imgUrl)
                    .transform(new CenterCrop(), new GlideRoundTransform())
                    .into(holder.de_login_logo);
            holder.image_add.setVisibility(View.GONE);
        } else {
            holder.image_add.setVisibility(View.VISIBLE);

            // The listener captures this bind's position, so a tapped placeholder reports the
            // index it shows now.
            holder.image_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (add != null) {
                        add.Del(position);
                    }
                }
            });
        }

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
            // Removal happens before notifyDataSetChanged and before del.Del. Listeners therefore
            // see the list without the entry, while the index passed is the one it had before
            // removal.
            data.remove(position);
            notifyDataSetChanged();
            if (del != null) {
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

    public void setAdd(PhotoDel add) {
        this.add = add;
    }

    public void setDistance(int distance) {
        // Changes only the width used for views inflated later. Existing cells keep their size.
        width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.Dp2Px(mContext, distance)) / 3;
    }

    public void setMaxNumber(int number) {
        this.number = number;
    }
}
