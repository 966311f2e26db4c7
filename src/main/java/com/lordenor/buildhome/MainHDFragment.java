package com.lordenor.buildhome;

import com.lordenor.buildhome.ui.fragment.BaseFragment;

/**
 * The "活动" page of MainNewFragment's pager; that title is not offered, so it stays empty.
 */
public class MainHDFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.empty_show;
    }

    @Override
    public void InitView() {
    }

    @Override
    public void InitData() {
    }
}
