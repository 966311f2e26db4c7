/*
 * Shows twenty fixed, numbered images when the views are set up, each URL tagged with the app
 * version. Later it overwrites the child images of the content container with the fourth tab
 * entry's pictures from a ServiceInfo delivered through IPicRefresh. The refresh callbacks reset
 * or advance a page counter. The layout must contain every iv_show4_* id and a content container
 * whose children are all ImageViews.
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

/**
 * 验收标准
 */
public class ZGZTab4Fragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser, IPicRefresh {
    BaseQuickAdapter adapter;

    private List<DXBDModel.ListBean> caseModels;
    private DXBDModel totalModel;
    private JsonObject typeJson;
    private int pageSize = 10;
    /**
     * The page counter starts at 1. refreshdata sets it back to 1 and loadrefreshdata increments
     * it by one.
     */
    private int pageIndex = 1;

    @Override
    public void InitData() {
    }

    @Override
    public void InitView() {
        // Each of the twenty loads pairs image N with view iv_show4_N, for N from 1 to 20. The "#"
        // suffix holds the app version from DeviceUtil. Glide keys its cache on the full string,
        // so installing a new version makes the same image path a new cache entry and the image is
        // downloaded again. Every view id must exist in fragment_zgz_tab4, or the cast target is
        // null and Glide's into() fails.
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems1.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_1));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems2.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_2));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems3.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_3));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems4.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_4));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems5.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_5));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems6.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_6));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems7.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_7));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems8.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_8));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems9.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_9));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems10.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_10));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems11.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_11));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems12.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_12));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems13.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_13));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems14.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_14));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems15.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_15));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems16.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_16));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems17.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_17));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems18.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_18));
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems19.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_19));
        // This is the last fixed image. Adding a twenty-first image needs both a matching view id
        // in the layout and another load here.
        Glide.with(this)
                .load("http://static.cdn.example/Standardacceptanceitems20.png#" + DeviceUtil.getVersion(getContext()))
                .into((ImageView) view.findViewById(R.id.iv_show4_20));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void refreshdata() {
        // A refresh goes back to the first page.
        pageIndex = 1;
    }

    @Override
    public void loadrefreshdata() {
        // Loading more moves one page forward.
        pageIndex++;
    }

    private void initrefresh() {

    }

    @Override
    public int getLayoutId() {
        // The layout must provide the twenty iv_show4_* views and the content container that
        // onPicRefresh reads.
        return R.layout.fragment_zgz_tab4;
    }

    private void GetCaseList() {

    }


    @Override
    public void onPicRefresh(ServiceInfo model) {
        // Each direct child of this container is cast to ImageView, so any other kind of child
        // view makes the callback throw.
        LinearLayout ll_content = view.findViewById(R.id.content);

        for (int i = 0; i < ll_content.getChildCount(); i++) {
            ImageView imageView = (ImageView) ll_content.getChildAt(i);
            // Index 3 picks the fourth tab entry, so tabList needs at least four entries or get(3)
            // throws. Children are matched to pictures by position. With six children and four
            // pictures, children 0 to 3 load their URLs.
            if (i < model.getData().tabList.get(3).picList.size()) {
                Glide.with(this)
                        .load(model.getData().tabList.get(3).picList.get(i).picUrl)
                        .into(imageView);
            } else {
                // Children with no matching picture get an empty load. This replaces whatever
                // request that view had before. In the six-children example, children 4 and 5 take
                // this branch.
                Glide.with(this)
                        .load("")
                        .into(imageView);
            }

        }

    }
}
