/*
 * Shows a read-only grid of images from an array of URL strings, one square tile per element with
 * no cap on the count. Each tile's side is a third of the screen width after subtracting
 * Dp2Px(50), and the view holder pattern reuses inflated cells.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.ScreenUtil;

public class PhotoImgAdapter extends BaseAdapter {

    private Context mContext;
    private String[] data;
    private int width;

    public PhotoImgAdapter(Context mContext, String[] data) {
        this.mContext = mContext;
        this.data = data;
        // For example, a 1080 px screen with Dp2Px(50) giving 150 yields (1080 - 150) / 3 = 310 px
        // per side.
        width = (ScreenUtil.getScreenWidth(mContext) - ScreenUtil.Dp2Px(mContext, 50)) / 3;
    }

    @Override
    public int getCount() {
        if (data == null) return 0;
        // A null array shows an empty grid instead of failing on length.
        return data.length;
    }

    class ViewHolder {
        SelectableRoundedImageView de_login_logo;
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
            convertView = View.inflate(mContext, R.layout.item_photo_img, null);
            // Size is set only on first inflation. Recycled cells keep it because width never
            // changes after construction.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));

            holder.de_login_logo = (SelectableRoundedImageView) convertView.findViewById(R.id.de_login_logo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind loads data[position] into the reused image view, so Glide replaces whatever
        // the recycled cell showed before.
        Glide.with(mContext)
                .load(data[position])
                .into(holder.de_login_logo);

        return convertView;
    }

}
