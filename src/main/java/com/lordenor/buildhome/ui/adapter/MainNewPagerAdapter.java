/*
 * Supplies a fixed list of BaseFragment pages to a ViewPager, with hard-coded tab titles for the
 * first four positions.
 */
package com.lordenor.buildhome.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lordenor.buildhome.ui.fragment.BaseFragment;

import java.util.List;

public class MainNewPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> list;
    private String[] titles;

    public MainNewPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are tied to position, not to the fragments, so reordering the list leaves the
        // titles where they are. From position 4 on, the base class returns null.
        if (position == 0) {
            return "全国一线辅材";
        } else if (position == 1) {
            return "10大品质工艺";
        } else if (position == 2) {
            return "42道标准工序";
        } else if (position == 3) {
            return "104项标准验收项目";
        }else{
            return super.getPageTitle(position);
        }
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // pages are kept alive, nothing is destroyed
    }

    /**
     * POSITION_NONE tells the ViewPager, on every notifyDataSetChanged, that each page may have
     * moved, so it asks for the pages again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
