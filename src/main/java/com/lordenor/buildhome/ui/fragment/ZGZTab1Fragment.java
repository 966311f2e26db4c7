/*
 * Shows a picture tab. InitView loads one remote image into iv_tab1, and onPicRefresh fills the
 * ImageViews inside the content layout from the first entry of the given ServiceInfo's tab list.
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

public class ZGZTab1Fragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser,IPicRefresh {

    private List<DXBDModel.ListBean> caseModels;
    BaseQuickAdapter adapter ;

    private int pageSize = 10;
    private int pageIndex = 1;
    private DXBDModel totalModel;
    private JsonObject typeJson;


    @Override
    public void InitView() {

        ImageView view1 = view.findViewById(R.id.iv_tab1);
        // Appending the app version after '#' gives each version its own string, so Glide's cache,
        // keyed on that model, does not reuse the image across app versions.
        String s = "http://static.company.example/ZhujiaSeiko.png#"+ DeviceUtil.getVersion(getContext());
        Glide.with(this).load(s).into(view1);

    }

    @Override
    public void InitData() {
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_zgz_tab1;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The refresh callbacks only reset or advance pageIndex; no request follows.
     */
    @Override
    public void refreshdata() {
        pageIndex = 1;
    }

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
        // Every child of content must be an ImageView, or the cast fails. Child i gets picture i
        // of tabList entry 0; for example, 5 children and 3 pictures fill children 0 to 2, and
        // children 3 and 4 get an empty string instead of a URL.
        LinearLayout viewById = view.findViewById(R.id.content);
        int childCount = viewById.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView childView =(ImageView) viewById.getChildAt(i);
            if(i<serviceInfo.getData().tabList.get(0).picList.size()) {
                Glide.with(this).load(serviceInfo.getData().tabList.get(0).picList.get(i).picUrl).into(childView);
            }else {
                Glide.with(this).load("").into(childView);
            }
        }
    }
}
