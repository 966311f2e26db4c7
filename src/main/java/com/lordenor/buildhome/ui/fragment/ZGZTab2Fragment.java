/*
 * Shows a second picture tab. InitView loads three remote images into iv_tab2_1 to iv_tab2_3, and
 * onPicRefresh fills the content layout's ImageViews from the second entry of the given
 * ServiceInfo's tab list. The paging fields only move through the refresh callbacks and start no
 * request.
 */
package com.lordenor.buildhome.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.DXBDModel;
import com.lordenor.buildhome.model.v2.ServiceInfo;
import com.lordenor.buildhome.model.v2.callback.IPicRefresh;
import com.lordenor.buildhome.utils.DeviceUtil;
import com.lordenor.buildhome.utils.RefreshUtils;

import java.util.List;

public class ZGZTab2Fragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser,IPicRefresh {

    private List<DXBDModel.ListBean> caseModels;
    BaseQuickAdapter adapter ;

    private int pageSize = 10;
    private int pageIndex = 1;
    private DXBDModel totalModel;
    private JsonObject typeJson;



    @Override
    public void InitView() {
        ImageView view1 = view.findViewById(R.id.iv_tab2_1);
        // Each URL carries the app version after '#', so Glide's cache, keyed on the model string,
        // does not reuse these images across app versions.
        String s = "http://static.company.example/Top10crafts1.png#" + DeviceUtil.getVersion(getContext());
        Glide.with(this).load(s).into(view1);
        ImageView view2 = view.findViewById(R.id.iv_tab2_2);
        String s1 = "http://static.company.example/Top10crafts2.png#" + DeviceUtil.getVersion(getContext());
        Glide.with(this).load(s1).into(view2);
        ImageView view3 = view.findViewById(R.id.iv_tab2_3);
        String s2 = "http://static.company.example/Top10crafts3.png#" + DeviceUtil.getVersion(getContext());
        Glide.with(this).load(s2).into(view3);

    }

    @Override
    public void InitData() {
    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_zgz_tab2;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Only resets pageIndex to the first page; nothing is loaded.
     */
    @Override
    public void refreshdata() {
        pageIndex = 1;
    }

    /**
     * Only moves pageIndex forward by one; nothing is loaded.
     */
    @Override
    public void loadrefreshdata() {
        pageIndex += 1;
    }


    private void GetCaseList() {
    }

    private void initrefresh() {

    }

    @Override
    public void onPicRefresh(ServiceInfo serviceInfo) {
        // Fills the images the same way as the first tab, but from tabList entry 1, so the reply
        // must hold at least two tabs. Every child must be an ImageView. For example, 4 children
        // and 6 pictures show pictures 0 to 3, and the rest are ignored.
        LinearLayout viewById = view.findViewById(R.id.content);
        int childCount = viewById.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView childView =(ImageView) viewById.getChildAt(i);
            if(i<serviceInfo.getData().tabList.get(1).picList.size()) {
                Glide.with(this).load(serviceInfo.getData().tabList.get(1).picList.get(i).picUrl).into(childView);
            }else {
                Glide.with(this).load("").into(childView);
            }
        }

    }
}
