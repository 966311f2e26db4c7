/*
 * Shows a paged list of design forms from the server in a pull-to-refresh RecyclerView. InitData
 * builds an adapter over the shared caseModels list, shows a loading dialog and asks for page 1.
 * Pull-down resets to page 1 and load-more advances the page, and both go through GetCaseList,
 * whose handler merges the response into caseModels. A runnable posted on the handler retries
 * every 10 seconds while the list is still empty and stops itself once items arrive. onDestroy
 * cancels it.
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

public class MainXTTJFragment extends BaseFragment implements View.OnClickListener,RefreshUtils.RefreshListenser {


    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;

    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    private RefreshUtils refreshUtils;
    private int pageSize = 10;
    /**
     * The 1-based page of the last request: refreshdata resets it and loadrefreshdata increments
     * it before calling GetCaseList, and a failed load-more steps it back.
     */
    private int pageIndex = 1;
    BaseQuickAdapter adapter;
    /**
     * The adapter's backing list: GetCaseList clears and appends to this same list instance, then
     * calls notifyDataSetChanged.
     */
    private List<DXBDModel.ListBean> caseModels;
    private DXBDModel totalModel;
    private JsonObject typeJson;
    Handler handler = new Handler();
    // 列表为空时每 10 秒重新请求一次，拿到数据后停止
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // An empty list means no page has loaded yet, so both requests are sent again and the
            // runnable reposts itself. Once items exist, it removes its own pending callbacks and
            // the loop ends.
            if(caseModels==null||caseModels.size()==0){
                GetCaseList();
                GetCaseDictionaryData();
                handler.postDelayed(this, 10000);
            }else {
                handler.removeCallbacks(this);
            }

        }
    };

    /**
     * Only reports a non-200 code or a lost network connection by toast; the response data itself
     * is not read.
     */
    private void GetCaseDictionaryData() {
        ApiService apiService = ApiService.getInstance();
        apiService.service.GetCaseListTotal(new ApiResponHandler() {

            @Override
            public void onData(JSONObject response) throws JSONException {
               int code = response.optInt("code");
                if (code!=200){
                    ToastUtils.showToastShort(getActivity(),response.optString("msg"));
                }

            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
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

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_dxbd;
    }

    @Override
    public void InitView() {

    }

    @Override
    public void InitData() {
        initrefresh();
        caseModels =new ArrayList<>();
        // The adapter is given caseModels itself, which is why GetCaseList can refresh the rows by
        // editing the list and calling notifyDataSetChanged.
        adapter = new BaseQuickAdapter<DXBDModel.ListBean, BaseViewHolder>(mRecyclerView,R.layout.fragment_main_dxbd_item1, caseModels) {
            @Override
            protected void convert(BaseViewHolder helper, DXBDModel.ListBean item,
                  int absoluteAdapterPosition, boolean isScrolling) {
                DXBDAdapterQuick.convert1(helper,item,helper.getAdapterPosition(),false,1,adapter);
            }
        };

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        pageIndex =1;
        typeJson = new JsonObject();
        // The dialog shown here is dismissed in GetCaseList's onFinish.
        LoadDialog.show(getContext());
        GetCaseList();
        // The first retry check runs 10 seconds after the initial request; if that request filled
        // the list, the runnable stops without requesting again.
        handler.postDelayed(runnable,10000);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        // Removing the pending runnable keeps the retry loop from sending requests after the
        // fragment is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
    private void initrefresh() {
       refreshUtils= new RefreshUtils();
       // build(this) registers this fragment, so pull-down calls refreshdata and load-more calls
       // loadrefreshdata.
       refreshUtils.newBuilder(getActivity())
               .setRefreshLayout(mMaterialRefreshLayout)
               .setLoadMore(true).build(this);
    }

    @Override
    public void refreshdata() {
        pageIndex = 1;
        GetCaseList();
    }

    @Override
    public void loadrefreshdata() {
        pageIndex++;
        GetCaseList();
    }
    private void GetCaseList() {
        ApiService apiService = ApiService.getInstance();
        // The page number is kept in requestPage when the request is built, and the response
        // handler uses that value.
        final int requestPage = pageIndex;
        apiService.service.GetDesignFormList(App.getInstance().getToken(), 1,requestPage,pageSize,
                App.getInstance().getLoginUser().sid,new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                int code = response.optInt("code");
                if (code==200){
                   String data = response.optString("data");
                   Type type = new TypeToken<DXBDModel>() {}.getType();
                   DXBDModel model =  new Gson().fromJson(data,type);
                   refreshUtils.setCanLoadMode(false);
                   // Page 1 replaces the list (initial load, pull-down or retry); any later page
                   // is appended after the items already shown.
                   if(requestPage==1){
                       caseModels.clear();
                   }
                   caseModels.addAll(model.list);
                   // Hands the merged list and the page that was just loaded to the base
                   // fragment's empty-view handling.
                   autoShowEmptyView(mMaterialRefreshLayout,caseModels,requestPage);
                   adapter.notifyDataSetChanged();
                }else {
                    ToastUtils.showToastShort(getActivity(),response.optString("msg"));
                }
            }

         @Override
         public void onFailure(int errorCode) {
             super.onFailure(errorCode);
             // A failed load-more undoes its increment so that the next load-more asks for the
             // same page again: pageIndex 3 fails and becomes 2, and the next loadrefreshdata
             // requests 3. The check against pageIndex skips the rollback if another request has
             // changed the page since this one was sent.
             if (requestPage > 1 && pageIndex == requestPage) {
                 pageIndex = requestPage - 1;
             }
             if (!CommonUtils.isNetworkConnected(getActivity())) {
                 ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
             }
         }

         @Override
         public void onFinish() {
             super.onFinish();
             // Closes the loading dialog and ends the refresh or load-more animation once the
             // request is over.
             LoadDialog.dismiss(getContext());
           refreshUtils.finishrefresh();
         }
     });
    }
}
