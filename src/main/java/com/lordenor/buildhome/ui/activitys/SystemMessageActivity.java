/*
 * Shows system messages in a RecyclerView inside a MaterialRefreshLayout with load-more enabled.
 * The list is built locally from three identical strings. The refresh and load-more callbacks from
 * RefreshUtils have empty bodies, so pulling changes no data.
 */
package com.lordenor.buildhome.ui.activitys;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cjj.MaterialRefreshLayout;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.ui.adapter.SystemMessageAdapter;
import com.lordenor.buildhome.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends BaseActivity implements RefreshUtils.RefreshListenser{
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    private List<String> datas;
    private SystemMessageAdapter adapter;
    private RefreshUtils refreshUtils;

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_message;
    }

    @Override
    public void InitView() {

    }

    @Override
    public void InitData() {
        setTitle("系统消息");
        // Refresh setup runs before the adapter is attached; both run from InitData.
        initrefresh();
        initdata();

    }


    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        // Passes this activity as the RefreshListenser, so refreshdata and loadrefreshdata below
        // receive the pull gestures.
        refreshUtils.newBuilder(this)
                .setRefreshLayout(mMaterialRefreshLayout)
                .setLoadMore(true)
                .build(this);
    }

    private void initdata() {
        datas = new ArrayList<>();
        datas.add("1");
        datas.add("1");
        datas.add("1");
        adapter=new SystemMessageAdapter(this,datas);
        mRecyclerView.setAdapter(adapter);
        // RecyclerView lays out items only once both an adapter and a layout manager are set.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void refreshdata() {

    }

    @Override
    public void loadrefreshdata() {

    }
}
