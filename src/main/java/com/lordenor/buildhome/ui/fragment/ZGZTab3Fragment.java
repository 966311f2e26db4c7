/*
 * Shows a tab that loads one fixed image when its views are set up, and later fills each child
 * image of the content container from the third tab entry of a ServiceInfo delivered through the
 * IPicRefresh callback. The refresh callbacks only move the page counter.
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

public class ZGZTab3Fragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser, IPicRefresh {
    BaseQuickAdapter adapter;

    private List<DXBDModel.ListBean> caseModels;
    private DXBDModel totalModel;
    private JsonObject typeJson;
    private int pageSize = 10;
    private int pageIndex = 1;

    @Override
    public void InitData() {
    }

    @Override
    public void InitView() {
        // The app version from DeviceUtil is appended after "#". Glide keys its cache on the whole
        // string, so a different version gives a different key and the image is fetched again.
        Glide.with(this)
                .load("http://static.cdn.example/Standardprocess1.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_tab3_1));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zgz_tab3;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void refreshdata() {
        // A pull-to-refresh starts again from page 1.
        pageIndex = 1;
    }

    @Override
    public void loadrefreshdata() {
        // Loading more advances to the next page.
        pageIndex++;
    }

    private void initrefresh() {

    }


    private void GetCaseList() {

    }


    @Override
    public void onPicRefresh(ServiceInfo model) {
        // Every direct child of this layout must be an ImageView, or the cast in the loop throws.
        LinearLayout ll_content = view.findViewById(R.id.content);

        for (int i = 0; i < ll_content.getChildCount(); i++) {
            ImageView imageView = (ImageView) ll_content.getChildAt(i);
            // Index 2 selects the third tab entry, so tabList must hold at least three entries.
            // Children past the end of picList get an empty load, which replaces that view's
            // earlier request. For example, five children and three pictures give URLs to children
            // 0 to 2 and empty loads to children 3 and 4.
            if (i < model.getData().tabList.get(2).picList.size()) {
                Glide.with(this)
                        .load(model.getData().tabList.get(2).picList.get(i).picUrl)
                        .into(imageView);
            } else {
                Glide.with(this)
                        .load("")
                        .into(imageView);
            }

        }
    }
}
