/*
 * Shows a paged, two-column staggered grid of image cards and lets the user filter it through a
 * pull-down panel holding two tab rows. InitData builds the grid, then fires the first page
 * request and the dictionary request. The dictionary reply fills both tab rows, each with an extra
 * leading entry. Choosing a tab writes its filter into typeJson, records the label in nameMap for
 * the header text, and restarts from page 1. Pull-to-refresh and load-more come back through
 * refreshdata and loadrefreshdata, which set pageIndex before GetPicInfoList reads it; requestSeq
 * lets only the newest list reply touch the list.
 */
package com.lordenor.buildhome.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CaseDictionaryModel;
import com.lordenor.buildhome.model.HomeImageModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.CaseSortAdapter;
import com.lordenor.buildhome.ui.adapter.DesignerItemAdapter;
import com.lordenor.buildhome.ui.adapter.MainTPAdapter;
import com.lordenor.buildhome.ui.widget.SlidingTabLayout;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTPFragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser {
    @ViewInject(R.id.list_layout)
    private RelativeLayout list_layout;
    @ViewInject(R.id.screen_icon)
    private ImageView screen_icon;
    @ViewInject(R.id.screen_layout)
    private LinearLayout screen_layout;
    @ViewInject(R.id.screen_title)
    private TextView screen_title;
    @ViewInject(R.id.tl_1)
    private SlidingTabLayout tl_1;
    @ViewInject(R.id.tl_2)
    private SlidingTabLayout tl_2;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;

    private BaseQuickAdapter adapter;

    /**
     * Filled in place by list replies, which then notify the adapter it was handed to.
     */
    private List<HomeImageModel> imageModels;
    /**
     * Also the load-more threshold: a total that is not a multiple of it means the last page came
     * back short.
     */
    private int pageSize = 10;
    /**
     * 1-based page sent with the next list request. Refresh paths reset it to 1, load-more
     * increments it, and a failed later page steps it back.
     */
    private int pageIndex = 1;
    /**
     * Counts list requests; only the reply to the latest one is applied.
     */
    private int requestSeq;
    /**
     * Stays null until GetPicInfoDic succeeds; ShowCase uses that to refuse opening the panel.
     */
    private CaseDictionaryModel checkModel;
    /**
     * Filter body sent with every list request; an absent styleName or areaName key means no
     * filter on that field.
     */
    private JsonObject typeJson;
    private RefreshUtils refreshUtils;
    /**
     * Empty-state view, inflated on the first empty first page and afterwards only shown or
     * hidden.
     */
    private View button;
    /**
     * Key 1 holds the style tab label and key 2 the area tab label; the TreeMap keeps that order
     * when setScreenTitle joins them.
     */
    Map<Integer, String> nameMap = new TreeMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_tp;
    }

    private DesignerItemAdapter gridAdapter;
    private CaseSortAdapter sortAdapter;

    @Override
    public void InitView() {
        list_layout.setOnClickListener(this);
        screen_layout.setOnClickListener(this);

        tl_1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Positions index the same list given to setTitles in selZero, so position 0 is
                // the inserted "全部" entry.
                nameMap.put(1, checkModel.styleClassList.get(position).title);
                // The "全部" entry drops the key rather than sending it, so the request carries no
                // style filter.
                if ("全部".equals(checkModel.styleClassList.get(position).title))
                    typeJson.remove("styleName");
                else
                    typeJson.addProperty("styleName", checkModel.styleClassList.get(position).title);
                setScreenTitle();
                // Restarts at page 1 so the reply replaces the list instead of appending to it.
                Refresh();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        tl_2.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                nameMap.put(2, checkModel.areaClassList.get(position).title);
                // Same as the style row, but for areaName, stored under key 2.
                if ("全部".equals(checkModel.areaClassList.get(position).title))
                    typeJson.remove("areaName");
                else
                    typeJson.addProperty("areaName", checkModel.areaClassList.get(position).title);
                setScreenTitle();
                Refresh();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }

    @Override
    public void InitData() {
        // refreshUtils must exist before any request, because every list reply's onFinish calls
        // finishrefresh on it.
        initrefresh();
        imageModels = new ArrayList<>();
        adapter = new BaseQuickAdapter<HomeImageModel, BaseViewHolder>(mRecyclerView, R.layout.view_main_card, imageModels) {
            @Override
            protected void convert(BaseViewHolder helper, HomeImageModel mainCardadapter, int position, boolean isScrolling) {
                // Passes the holder's current adapter position rather than the position argument.
                MainTPAdapter.convert1(helper, mainCardadapter, helper.getAdapterPosition(), false, 0, MainTPFragment.this.adapter);
            }
        };

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        pageIndex = 1;
        typeJson = new JsonObject();
        // Seeds both keys so the default header title shows until a tab is picked.
        nameMap.put(1, "");
        nameMap.put(2, "");
        // Dismissed by the list request's onFinish; the dictionary request does not touch it.
        LoadDialog.show(getContext());
        // The list and dictionary requests run independently; the list needs no dictionary, since
        // typeJson starts empty.
        GetPicInfoList();
        GetCaseDictionaryData();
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
        pageIndex = 1;
        GetPicInfoList();
    }

    @Override
    public void loadrefreshdata() {
        // Advances before requesting because GetPicInfoList reads pageIndex; the failure paths
        // undo this step.
        pageIndex++;
        GetPicInfoList();
    }

    private void GetPicInfoList() {
        // A new number makes every earlier, still pending request stale. For example, a refresh
        // fired while page 3 loads causes page 3's reply to be discarded.
        final int seq = ++requestSeq;
        ApiService.getInstance();
        ApiService.service.GetPicInfoList(App.getInstance().getToken(), "homepage", typeJson, pageIndex, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (seq != requestSeq) {
                    return;
                }
                if (data.optInt("code") == 200) {
                    String json = data.getJSONObject("data").optString("list");
                    Type type = new TypeToken<List<HomeImageModel>>() {
                    }.getType();
                    // The first page replaces the list. The static MainTPAdapter.mHeightsS is
                    // cleared along with it, so its entries restart together with the cards.
                    if (pageIndex == 1) {
                        imageModels.clear();
                        MainTPAdapter.mHeightsS.clear();
                    }
                    imageModels.addAll(new Gson().<List<HomeImageModel>>fromJson(json, type));
                    // Load-more stays on only while the total is a whole number of pages: 10 items
                    // keep it on, and a second page of 7, making 17, turns it off. An empty total
                    // matches neither branch and leaves the setting unchanged.
                    if (imageModels.size() % pageSize != 0) {
                        refreshUtils.setCanLoadMode(false);
                    } else if (imageModels.size() != 0)
                        refreshUtils.setCanLoadMode(true);

                    // An empty first page shows the placeholder; showEmptyText creates button just
                    // before it is used here.
                    if (imageModels.size() == 0 && pageIndex == 1) {
                        showEmptyText();
                        button.setVisibility(View.VISIBLE);
                    } else {
                        if (button != null)
                            button.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Steps back so the next load-more asks for the same page again; page 1 is
                    // never lowered.
                    if (pageIndex > 1)
                        pageIndex--;
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
                }
            }

            @Override
            public void onFailure(int error_code) {
                super.onFailure(error_code);
                // A stale reply must not undo a page step that belongs to a newer request.
                if (seq == requestSeq && pageIndex > 1)
                    pageIndex--;
                if (!CommonUtils.isNetworkConnected(getActivity()))
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs for stale replies too, so the dialog and the refresh spinner stop even when
                // the data was discarded.
                LoadDialog.dismiss(getContext());
                refreshUtils.finishrefresh();
            }
        });
    }

    private void showEmptyText() {
        if (button == null) {
            button = LayoutInflater.from(getActivity()).inflate(R.layout.empty_show, null);
            // Added directly to the refresh layout and kept for reuse.
            mMaterialRefreshLayout.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_layout:
                CaseColse();
                break;
            case R.id.screen_layout:
                ShowCase();
                break;
        }
    }

    /**
     * Toggles the filter panel. While the dictionary is still missing, it only retries the fetch
     * and leaves the panel closed, so the user must tap again once the dictionary arrives.
     */
    private void ShowCase() {
        if (list_layout.getVisibility() == View.VISIBLE) {
            CaseColse();
            return;
        }
        if (checkModel == null) {
            GetCaseDictionaryData();
            return;
        }
        list_layout.setVisibility(View.VISIBLE);
        screen_icon.setImageResource(R.drawable.main_arrow_up);
    }

    private void CaseColse() {
        list_layout.setVisibility(View.GONE);
        screen_icon.setImageResource(R.drawable.main_arrow_down);
    }

    private void Refresh() {
        pageIndex = 1;
        GetPicInfoList();
    }


    //获取分类列表
    private void GetCaseDictionaryData() {
        ApiService.getInstance();
        ApiService.service.GetPicInfoDic(new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") == 200) {
                    // Replaces checkModel wholesale; disCheck then fills both tab rows from it.
                    checkModel = new Gson().fromJson(data.getString("data"), CaseDictionaryModel.class);
                    disCheck();
                } else {
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
                }
            }

            @Override
            public void onFailure(int error_code) {
                super.onFailure(error_code);
                if (!CommonUtils.isNetworkConnected(getActivity()))
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void disCheck() {
        selZero(checkModel.styleClassList, tl_1);
        selZero(checkModel.areaClassList, tl_2);
    }

    /**
     * Inserts a "全部" item with sid "0" at index 0 of the passed list itself, shifting each
     * dictionary entry by one, then shows that list as tab titles. Calling it twice on one list
     * would insert two such items.
     */
    private void selZero(List<IdsModel> styleClassList, SlidingTabLayout tabLayout) {
        IdsModel model = new IdsModel();
        model.title = "全部";
        model.sid = "0";
        styleClassList.add(0, model);
        tabLayout.setTitles(styleClassList);
    }

    /**
     * Joins the chosen labels in key order, skipping empty and "全部" ones. For example, style "A"
     * with area "全部" builds "A,", and the trailing comma is then cut to give "A". With nothing
     * chosen, the header shows "筛选".
     */
    private void setScreenTitle() {
        StringBuffer buffer = new StringBuffer();
        for (String name : nameMap.values()) {
            if (!TextUtils.isEmpty(name) && !"全部".equals(name)) {
                buffer.append(name + ",");
            }
        }
        if (buffer.length() > 0)
            screen_title.setText(buffer.subSequence(0, buffer.length() - 1));
        else
            screen_title.setText("筛选");
    }

}
