/*
 * Shows a received-comments list in a vertical RecyclerView inside a MaterialRefreshLayout.
 * InitData sets a white background and the title, wires RefreshUtils to this activity as its
 * listener, then fills the list from models built on the device rather than from a request.
 */
package com.lordenor.buildhome.ui.activitys;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.cjj.MaterialRefreshLayout;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.ReceivedCommentsModel;
import com.lordenor.buildhome.ui.adapter.ReceivedCommentsAdapter;
import com.lordenor.buildhome.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

public class ReceivedCommentsActivity extends BaseActivity implements RefreshUtils.RefreshListenser {
    @ViewInject(R.id.layout)
    private LinearLayout layout;
    private ReceivedCommentsAdapter adapter;
    private List<ReceivedCommentsModel> datas;
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    private RefreshUtils refreshUtils;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_message;
    }

    @Override
    public void InitView() {

    }

    @Override
    public void InitData() {
        layout.setBackgroundResource(R.color.white);
        setTitle("收到的评论");
        initrefresh();
        initdata();

    }

    /**
     * Builds the refresh helper with load more switched on, with this activity as its listener;
     * initdata switches load more off again once the list is set up.
     */
    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        refreshUtils.newBuilder(this)
                .setRefreshLayout(mMaterialRefreshLayout)
                .setLoadMore(true)
                .build(this
                );
    }

    /**
     * Builds four models: entries 0 to 2 get type 1 and the last one (i == 3) gets type 2, which
     * the adapter receives unchanged. No data is fetched.
     */
    private void initdata() {
        datas = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ReceivedCommentsModel appraiseModel = new ReceivedCommentsModel();
            if (i == 3) {
                appraiseModel.type = 2;
            } else {
                appraiseModel.type = 1;
            }
            datas.add(appraiseModel);

        }
        refreshUtils.setCanLoadMode(false);
        adapter = new ReceivedCommentsAdapter(this, datas);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


    }

    /**
     * Empty, as is loadrefreshdata below, so refresh callbacks leave the four entries unchanged.
     */
    @Override
    public void refreshdata() {

    }

    @Override
    public void loadrefreshdata() {

    }
}
