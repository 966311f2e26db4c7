/*
 * Pages through a fixed list of ImageView objects supplied by the caller. The view for a position
 * is added to the container when the pager requests it and removed when that page is destroyed.
 * The page key is the view itself, which is why isViewFromObject compares by identity. A view can
 * have only one parent at a time, so the same ImageView must not appear twice in the list.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImagePager extends PagerAdapter {
    private List<ImageView> strDrawables;
    private Context context;

    public ImagePager(Context context, List<ImageView> strDrawables) {
        this.context = context;
        this.strDrawables = strDrawables;
    }


    @Override
    public int getCount() {
        return strDrawables.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        ImageView imageView = strDrawables.get(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
