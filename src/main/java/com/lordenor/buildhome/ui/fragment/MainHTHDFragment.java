/*
 * Shows a paged list of TalkSubjectModel items, fetched with GetTalkSubjectList and the fixed
 * first argument "0". InitData builds the adapter over the shared modelList and loads page 1.
 * Pull-to-refresh resets pageIndex to 1, and load-more increments it; both go through the same
 * request method. Its handler replaces the list on page 1, appends on later pages and turns
 * load-more off after a short page. On error it steps pageIndex back so the next load-more asks
 * for the same page again.
 */
package com.lordenor.buildhome.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.TalkSubjectModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.MainHTHDAdapter;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHTHDFragment extends BaseFragment implements RefreshUtils.RefreshListenser {
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * Built over modelList; the response handler changes modelList in place and then calls
     * notifyDataSetChanged.
     */
    private MainHTHDAdapter adapter;
    private RefreshUtils refreshUtils;
    private List<TalkSubjectModel> modelList;
    /**
     * Page size sent to the server, and also the threshold for deciding whether another page may
     * exist.
     */
    private int pageSize=10;
    /**
     * One-based page number for the next request; refresh sets it to 1 and load-more raises it
     * before calling the server.
     */
    private int pageIndex=1;
    @Override
    public void InitView() {

    }

    @Override
    public void InitData() {
        // Must come first, because the response callbacks call refreshUtils.setCanLoadMode and
        // finishrefresh.
        initrefresh();
        modelList=new ArrayList<>();
        adapter=new MainHTHDAdapter(getActivity(),modelList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pageIndex=1;
        GetTalkSubjectList();

    }


    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        // Registers this fragment as the listener, so layout gestures call refreshdata and
        // loadrefreshdata.
        refreshUtils.newBuilder(getActivity()).setRefreshLayout(mMaterialRefreshLayout).setLoadMore(true).build(this);

    }

    @Override
    public void refreshdata() {
        pageIndex=1;
        GetTalkSubjectList();
    }

    @Override
    public void loadrefreshdata() {
        pageIndex++;
        GetTalkSubjectList();
    }
    private void  GetTalkSubjectList(){
        ApiService.getInstance();
        ApiService.service.GetTalkSubjectList("0", pageIndex, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (object.optInt("code") == 200) {

                    String s = object.getJSONObject("data").optString("list");
                    Type type = new TypeToken<List<TalkSubjectModel>>() {}.getType();
                    List<TalkSubjectModel> lists = new Gson().fromJson(s,type);
                    // With pageSize 10, a reply of 7 items turns load-more off, while exactly 10
                    // keeps it on even if the next page turns out empty.
                    if (lists.size() < pageSize) {
                        refreshUtils.setCanLoadMode(false);
                    } else {
                        refreshUtils.setCanLoadMode(true);
                    }
                    // Page 1 is a fresh load, so earlier rows are dropped before the new ones are
                    // added.
                    if (pageIndex == 1) {
                        modelList.clear();
                    }
                    modelList.addAll((List<TalkSubjectModel>)new Gson().fromJson(s,type));
                    adapter.notifyDataSetChanged();
                } else {
                    // If load-more raised pageIndex to 3 and the server answers with a non-200
                    // code, it drops back to 2, so the next load-more requests page 3 again; page
                    // 1 is never lowered.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    ToastUtils.showToastShort(getActivity(), object.optString("msg"));
                }
            }
            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // The toast appears only when no network is available; other failures show nothing
                // here beyond what super.onFailure does.
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh spinner and closes any LoadDialog, whether the reply succeeded
                // or not.
                refreshUtils.finishrefresh();
                LoadDialog.dismiss(getContext());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_hthd;
    }
}
