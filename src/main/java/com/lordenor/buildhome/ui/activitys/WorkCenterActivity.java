/*
 * Hosts a two-page ViewPager holding MainDXBDFragment and MainXTTJFragment, with the base
 * activity's header hidden and no tab strip. InitView sets the status bar colour and fills the
 * pager, and InitData attaches a page listener whose callbacks are all empty. The only handled
 * click, on tv_title_dxbd, returns the pager to its first page. start() opens the screen without
 * extras.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.ui.adapter.MainNewPagerAdapter;
import com.lordenor.buildhome.ui.fragment.BaseFragment;
import com.lordenor.buildhome.ui.fragment.MainDXBDFragment;
import com.lordenor.buildhome.ui.fragment.MainXTTJFragment;
import com.lordenor.buildhome.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkCenterActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "SimpleFragmentActivity";
    @ViewClick(R.id.tv_title_dxbd)
    @ViewInject(R.id.tv_title_dxbd)
    TextView tv_title_dxbd;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    @Override
    public void InitView() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.yellow01));
        // Passes false, unlike WdxjActivity, so the root view is not told to fit the system
        // windows.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);

        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new MainDXBDFragment());
        fragmentList.add(new MainXTTJFragment());
        MainNewPagerAdapter viewPagerAdapter = new MainNewPagerAdapter(
                getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(viewPagerAdapter);
        // The layout's own layout_head is hidden.
        findViewById(R.id.layout_head).setVisibility(View.GONE);
    }

    @Override
    public void InitData() {
        // The callbacks are empty; switching pages here has no side effects.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_work_center;
    }


    public static void start(Context context) {
        Intent starter = new Intent(context, WorkCenterActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        // Position 0 is MainDXBDFragment, the first one added in InitView.
        if (v.getId() == R.id.tv_title_dxbd) {
            viewPager.setCurrentItem(0);
        }
    }
}
