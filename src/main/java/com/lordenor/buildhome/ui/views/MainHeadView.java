/*
 * Home page header with a city label, a search entry, three shortcut areas and a rotating banner.
 * Taps are routed by view id either to native activities or to in-app web pages through
 * AppletHandler. setRunData refreshes the city name and rebuilds the banner from the supplied
 * picture models.
 */
package com.lordenor.buildhome.ui.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.HomeRunPicModel;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.activitys.DesignerListActivity;
import com.lordenor.buildhome.ui.widget.FixedAspectRatioFrameLayout;
import com.lordenor.buildhome.ui.widget.ImageCycleView;
import com.lordenor.buildhome.utils.AdcolumnUtil;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.ArrayList;
import java.util.List;

public class MainHeadView extends LinearLayout implements View.OnClickListener {
    private LinearLayout selected_cases_layout, topic_activities_layout, find_designer_layout;
    private LinearLayout loading;
    private TextView tv_address;
    private TextView tv_search;
    /**
     * Holds the banner URLs, rebuilt on each initBannerAds call.
     */
    private ArrayList<String> mImageUrl = null;
    private FixedAspectRatioFrameLayout adcolumnRoot;
    private List<HomeRunPicModel> imgModels;

    public MainHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MainHeadView(Context context) {
        this(context, null);
    }

    public MainHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_main_head, this);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_search = (TextView) findViewById(R.id.tv_search);
        adcolumnRoot = (FixedAspectRatioFrameLayout) findViewById(R.id.adcolumn_root);
        loading = (LinearLayout) findViewById(R.id.loading);
        selected_cases_layout = (LinearLayout) findViewById(R.id.selected_cases_layout);
        topic_activities_layout = (LinearLayout) findViewById(R.id.topic_activities_layout);
        find_designer_layout = (LinearLayout) findViewById(R.id.find_designer_layout);
        tv_address.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        selected_cases_layout.setOnClickListener(this);
        topic_activities_layout.setOnClickListener(this);
        find_designer_layout.setOnClickListener(this);
        // The city comes from the logged-in user when the view is inflated. setRunData reads it
        // again.
        tv_address.setText(App.getInstance().getLoginUser().cityName);
    }

    private void initBannerAds() {
        // The list is replaced before the null check, so a null model list leaves it empty and no
        // pager is set up.
        mImageUrl = new ArrayList<>();
        if (imgModels == null) {
            return;
        }
        // URLs keep the order of imgModels, so banner position N matches model N.
        for (HomeRunPicModel model : imgModels
                ) {
            mImageUrl.add(model.image);
        }

        AdcolumnUtil.autoPager(getContext(), adcolumnRoot, mImageUrl, new ImageCycleView.ImageCycleViewListener() {
            @Override
            public void onImageClick(int position, View imageView) {

            }

            @Override
            public void displayImage(String imageURL, ImageView v) {

                // Empty URLs are skipped, so that page's ImageView gets no request.
                if (!TextUtils.isEmpty(imageURL)) {
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    Glide.with(getContext()).load(imageURL).apply(options).into(v);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A single listener serves all five clickable views, told apart by id.
        switch (v.getId()) {
            case R.id.tv_address:
                // The city picker opens with TYPE set to 1.
                getContext().startActivity(new Intent(getContext(), CitiesActivity.class).putExtra("TYPE", 1));
                break;
            case R.id.tv_search:
                // Search is the only route here that passes true for both boolean flags.
                AppletHandler.navigateTo(getContext(), WebConstants.BuildHome() + "/pages/search/search", 1,true,true,"");
                break;
            case R.id.selected_cases_layout:
                AppletHandler.navigateTo(getContext(), WebConstants.BuildHome() + "/pages/case/caseList", 1,false,false,"");
                break;
            case R.id.topic_activities_layout:
                AppletHandler.navigateTo(getContext(), WebConstants.BuildHome() + "/pages/activity/activityList", 1,false,false,"");
                break;
            case R.id.find_designer_layout:
                // The designer list is a native activity, not a web page.
                getContext().startActivity(new Intent(getContext(), DesignerListActivity.class));
                break;
        }

    }


    /**
     * The city label is refreshed first, then the models are stored. The banner is built last
     * because initBannerAds reads imgModels. Each call hands a new URL list to AdcolumnUtil.
     */
    public void setRunData(List<HomeRunPicModel> imgModels) {
        tv_address.setText(App.getInstance().getLoginUser().cityName);
        this.imgModels = imgModels;
        initBannerAds();
    }
}
