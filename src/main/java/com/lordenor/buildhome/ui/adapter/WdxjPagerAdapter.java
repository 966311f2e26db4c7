/*
 * Backs a ViewPager with a caller-supplied list of BaseFragment pages, gives the first three pages
 * fixed titles and keeps pages attached when they leave the visible range.
 */
package com.lordenor.buildhome.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lordenor.buildhome.ui.fragment.BaseFragment;

import java.util.List;

public class WdxjPagerAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> list;
	private String[] titles;
	public WdxjPagerAdapter(FragmentManager fm,List<BaseFragment> fragments){
		super(fm);
		this.list=fragments;
	}

	/**
	 * Left empty and without calling super, so a page moving out of range is not detached and
	 * keeps its view.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returning POSITION_NONE for every object makes the ViewPager treat each page as changed and
	 * re-instantiate it whenever notifyDataSetChanged runs.
	 */
	public int getItemPosition(Object object){
		return POSITION_NONE;
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		if (position==0){
			return "项目详情";
		}else if (position==1){
			return "项目播报";
		}else if (position==2){
			return "验收审核";
		}
		// Positions past 2 fall back to the superclass title.
		return super.getPageTitle(position);
	}

}
