/*
 * Shows received likes and favorites in a pull-to-refresh RecyclerView, reusing the system-message
 * layout with a white background. InitData sets the title, builds the refresh control with
 * load-more enabled, then fills the list with four local entries and turns load-more off before
 * attaching the adapter.
 */
package com.lordenor.buildhome.ui.activitys;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.cjj.MaterialRefreshLayout;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CollectAndZanModel;
import com.lordenor.buildhome.ui.adapter.CollectAndZanAdapter;
import com.lordenor.buildhome.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectAndZanActivity extends BaseActivity implements RefreshUtils.RefreshListenser {
    @Override
    public int getLayoutId() {
        return R.layout.activity_system_message;
    }

    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;

    @ViewInject(R.id.layout)
    private LinearLayout layout;
    /**
     * Entries shown by the adapter, built locally in initdata and not fetched from a server.
     */
    private List<CollectAndZanModel> datas;
    private CollectAndZanAdapter adapter;
    private RefreshUtils refreshUtils;

    @Override
    public void InitView() {

    }

    @Override
    public void InitData() {
        layout.setBackgroundResource(R.color.white);
        setTitle("收到的赞和收藏");
        initrefresh();
        initdata();
    }

    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        refreshUtils.newBuilder(this)
                //设置刷新控件
                .setRefreshLayout(mMaterialRefreshLayout)
                //设置是否可以上拉加载
                .setLoadMore(true)
                .build(this);

    }

    private void initdata() {
        datas = new ArrayList<>();
        // Builds four entries: indices 0 to 2 get type 1 and index 3 gets type 2.
        for (int i = 0; i < 4; i++) {
            CollectAndZanModel collectAndZanModel = new CollectAndZanModel();
            if (i == 3) {
                collectAndZanModel.type = 2;
            } else {
                collectAndZanModel.type = 1;
            }
            datas.add(collectAndZanModel);
        }
        // This runs after build, so the load-more enabled in initrefresh is switched off for this
        // fixed list.
        refreshUtils.setCanLoadMode(false);
        adapter = new CollectAndZanAdapter(this, datas);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * RefreshUtils calls this on pull-to-refresh; it leaves datas unchanged.
     */
    @Override
    public void refreshdata() {

    }

    @Override
    public void loadrefreshdata() {

    }
}
