/*
 * Shows the recommended-item feed in a two-column staggered list with pull-to-refresh and
 * load-more. InitData creates the refresh helper and adapter, loads page 1 under a loading dialog
 * and starts a 10-second poll that keeps re-requesting while the list is empty; onDestroyView
 * cancels it. Refresh resets pageIndex to 1 and load-more increments it before calling
 * GetHomePageList, whose reply replaces or extends the list and decides whether more pages may be
 * loaded.
 */
package com.lordenor.buildhome.ui.fragment;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.RecommendItemModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.MainTJAdapter;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTJFragment extends BaseFragment implements RefreshUtils.RefreshListenser {
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    private MainTJAdapter adapter;
    private List<RecommendItemModel> models;
    private int pageSize = 10;
    /**
     * 1-based page sent with each request; rolled back on a failed load-more.
     */
    private int pageIndex = 1;
    private RefreshUtils refreshUtils;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_tj;
    }

    @Override
    public void InitView() {

    }

    Handler handler = new Handler();
    /**
     * Re-requests the current page every 10 seconds until any item has arrived, then stops by not
     * posting again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (models != null && models.size() != 0) {//如果不为空了，这停止甬道
                handler.removeCallbacks(runnable);
            } else {
                GetHomePageList();
                handler.postDelayed(this, 10 * 1000);
            }
        }
    };

    @Override
    public void InitData() {
        // Must run before the first request, whose callbacks use refreshUtils.
        initrefresh();
        models = new ArrayList<>();
        adapter = new MainTJAdapter(getActivity(), models);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        pageIndex = 1;
        LoadDialog.show(getContext());
        GetHomePageList();
        handler.postDelayed(runnable, 10 * 1000);//没有数据的时候就重新请求
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(runnable);
    }

    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        refreshUtils.newBuilder(getActivity()).
                setRefreshLayout(mMaterialRefreshLayout)
                .setLoadMore(true)
                .build(this);
    }


    @Override
    public void refreshdata() {
        pageIndex = 1;
        GetHomePageList();
    }

    @Override
    public void loadrefreshdata() {
        pageIndex++;
        GetHomePageList();
    }

    private void GetHomePageList() {
        ApiService.getInstance().service.GetHomePageList(App.getInstance().getToken(), pageIndex, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") == 200) {
                    JSONObject dataObj = data.getJSONObject("data");
                    String lists = dataObj.optString("list");
                    Type listTuper = new TypeToken<List<RecommendItemModel>>() {
                    }.getType();
                    // Page 1 replaces the list; later pages append to it.
                    if (pageIndex == 1) {
                        models.clear();
                    }
                    models.addAll(new Gson().fromJson(lists, listTuper));
                    // A total that is not a multiple of pageSize means the last page was short: 10
                    // then 7 items gives 17 % 10 = 7, so load-more turns off, while an empty first
                    // page leaves the setting unchanged.
                    if (models.size() % pageSize != 0) {
                        refreshUtils.setCanLoadMode(false);
                    } else if (models.size() != 0) {
                        refreshUtils.setCanLoadMode(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // Undoes the load-more increment so the same page is requested again next time.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the loading dialog and the refresh animation whether the request succeeded
                // or failed.
                LoadDialog.dismiss(getContext());
                refreshUtils.finishrefresh();
            }
        });
    }

}
