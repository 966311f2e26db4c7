/*
 * Shows a paged list of requirement records fetched with GetRequirementList, with pull-to-refresh
 * and load-more driven by RefreshUtils. InitData builds the adapter over the shared caseModels
 * list, shows a loading dialog, requests page 1 and arms a 10-second retry. refreshdata,
 * loadrefreshdata and the retry runnable all reach GetCaseList after setting pageIndex, and its
 * callback fills caseModels. The retry also calls GetCaseDictionaryData, and onDestroyView cancels
 * any pending retry.
 */
package com.lordenor.buildhome.ui.fragment;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.DXBDModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.DXBDAdapterQuick;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDXBDFragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser {

    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;

    private RefreshUtils refreshUtils;

    private DXBDModel totalModel;
    /**
     * Backing list for the adapter: created once in InitData and afterwards only cleared or
     * appended to, so the adapter's reference stays valid; the retry runnable reads it.
     */
    private List<DXBDModel.ListBean> caseModels;

    BaseQuickAdapter adapter;

    /**
     * pageIndex is 1-based and GetCaseList sends its current value, so callers set it before
     * calling.
     */
    private int pageSize = 10;
    private int pageIndex = 1;

    @Override
    public void InitView() {

    }

    // Retries loading every 10 seconds until the list has data
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // One row is enough to count as loaded: if page 1 returns 3 items within the first 10
            // seconds, the first run takes the else branch and makes no further request.
            if (caseModels == null || caseModels.size() == 0) {
                GetCaseList();
                GetCaseDictionaryData();
                // Reposting itself keeps the cycle going, one attempt every 10 seconds, for as
                // long as the list stays empty and the view exists.
                handler.postDelayed(this, 10000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    private void GetCaseDictionaryData() {
        // Called for its effect only; the request itself goes through the static
        // ApiService.service field.
        ApiService.getInstance();
        // The response body is not kept: a non-200 code shows the server's msg, and a failure
        // shows a toast only when the device is offline.
        ApiService.service.GetCaseListTotal(new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                if (json.optInt("code") != 200) {
                    ToastUtils.showToastShort(getActivity(), json.optString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    JsonObject typeJson;

    @Override
    public void InitData() {
        initrefresh();
        caseModels = new ArrayList<>();
        // The adapter holds caseModels by reference, so GetCaseList mutates that list and calls
        // notifyDataSetChanged rather than assigning a new one. convert hands
        // DXBDAdapterQuick.convert1 the holder's current adapter position instead of the positio
        // argument.
        adapter = new BaseQuickAdapter<DXBDModel.ListBean, BaseViewHolder>(mRecyclerView, R.layout.fragment_main_dxbd_item1, caseModels) {

            @Override
            protected void convert(BaseViewHolder helper, DXBDModel.ListBean item, int positio, boolean isScrolling) {
                DXBDAdapterQuick.convert1(helper, item, helper.getAdapterPosition(), false, 0, adapter);

            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        pageIndex = 1;
        typeJson = new JsonObject();
        LoadDialog.show(getContext());
        GetCaseList();
        // The first retry check comes 10 seconds after this initial request, not at once, giving
        // that request time to land.
        handler.postDelayed(runnable, 10000);
    }


    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        refreshUtils.newBuilder(getActivity())
                .setRefreshLayout(mMaterialRefreshLayout)
                .setLoadMore(true)
                .build(this);
    }

    @Override
    public void refreshdata() {
        // Back to page 1 so the success branch in GetCaseList clears the list before adding rows.
        pageIndex = 1;
        GetCaseList();
    }

    @Override
    public void loadrefreshdata() {
        // Advances first; if the request fails, onFailure steps back, e.g. from page 3 to 2, so
        // the next load-more asks for page 3 again.
        pageIndex++;
        GetCaseList();
    }

    private void GetCaseList() {
        ApiService.getInstance();
        ApiService.service.GetRequirementList(App.getInstance().getToken(), 0, pageIndex, pageSize, App.getInstance().getLoginUser().sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                if (json.optInt("code") == 200) {
                    String dataString = json.optString("data");
                    Type listType = new TypeToken<DXBDModel>() {
                    }.getType();
                    DXBDModel caseModel = new Gson().fromJson(dataString, listType);
                    refreshUtils.setCanLoadMode(false);

                    // Page 1 replaces the contents and later pages append, while the list object
                    // stays the one the adapter holds.
                    if (pageIndex == 1) caseModels.clear();
                    caseModels.addAll(caseModel.list);
                    autoShowEmptyView(mMaterialRefreshLayout, caseModels, pageIndex);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastShort(getActivity(), json.optString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                // Page 1 is never rolled back, since a refresh always requests it.
                if (pageIndex > 1) pageIndex--;
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog shown in InitData and ends the refresh or load-more
                // indicator.
                LoadDialog.dismiss(getContext());
                refreshUtils.finishrefresh();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Dropping the pending retry before the view is torn down stops the runnable from starting
        // requests whose callbacks update the adapter and refresh layout.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_dxbd;
    }
}
