/*
 * Shows a paged list of designers in a RecyclerView, with pull-to-refresh and load-more driven
 * through RefreshUtils, a sort dropdown, and a right-hand drawer of filters built from dictionary
 * data fetched from the server. InitData wires the refresh helper and adapters before any request
 * is made, then starts the first page request and the dictionary request. Confirming or clearing
 * the filters rewrites the shared typeJson, and choosing a sort sets orderType; both then reset
 * pageIndex to 1 and reload. GetDesignerList reads pageIndex, orderType and typeJson at call time,
 * and it tags each request with requestSeq so that only the latest response changes the list.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.DesignerCheckModel;
import com.lordenor.buildhome.model.DesignerModel;
import com.lordenor.buildhome.model.DesignerRightModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.adapter.DesignerListAdapter;
import com.lordenor.buildhome.ui.adapter.DesignerRightAdapter;
import com.lordenor.buildhome.ui.adapter.DesignerSelAdapter;
import com.lordenor.buildhome.ui.widget.MyListView;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainZSJSFragmentOld extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser, AdapterView.OnItemClickListener {

    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    private DesignerListAdapter adapter;
    /**
     * Backing list shared with the adapter; it is mutated in place and then notified, so it must
     * not be replaced after initdata.
     */
    private List<DesignerModel> datas;
    private int pageSize = 10;
    /**
     * One-based page number; refresh resets it to 1, and load-more increments it before
     * requesting.
     */
    private int pageIndex = 1;
    private RefreshUtils refreshUtils;
    private DesignerRightAdapter designerRightAdapter;
    /**
     * Filter groups shown in the drawer; disCheck and disPoseClass append to it, and Confirm and
     * Clear walk the selections stored on its items.
     */
    private List<DesignerRightModel> rightModels;
    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.screen)
    private LinearLayout screen;
    @ViewInject(R.id.right_layout)
    private LinearLayout right_layout;
    private DesignerCheckModel checkModel;
    @ViewInject(R.id.right_confirm)
    private Button right_confirm;
    @ViewInject(R.id.right_clear)
    private Button right_clear;
    /**
     * Filter body sent with each list request; Confirm fills it with four fields, while Clear and
     * initdata leave it as an empty object.
     */
    private JsonObject typeJson;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.line_layout)
    private LinearLayout line_layout;
    @ViewInject(R.id.line_del)
    private ImageView line_del;
    @ViewInject(R.id.line_text)
    private TextView line_text;
    @ViewInject(R.id.count_sort_title)
    private TextView count_sort_title;
    @ViewInject(R.id.sort_layout)
    private LinearLayout sort_layout;
    @ViewInject(R.id.list_layout)
    private LinearLayout list_layout;
    @ViewInject(R.id.sort_title)
    private TextView sort_title;
    @ViewInject(R.id.myListView)
    private MyListView myListView;
    private DesignerSelAdapter selAdapter;
    private List<String> selModels;
    /**
     * Sort mode sent to the server, equal to the tapped row index in selModels (0 to 3).
     */
    private int orderType;
    /**
     * Incremented for every list request, so a callback can tell whether a newer request has been
     * issued since.
     */
    private int requestSeq;
    @ViewInject(R.id.sort_icon)
    private ImageView sort_icon;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_zsjs;
    }

    @Override
    public void InitView() {
        screen.setOnClickListener(this);
        right_confirm.setOnClickListener(this);
        right_clear.setOnClickListener(this);
        line_del.setOnClickListener(this);
        list_layout.setOnClickListener(this);
        sort_layout.setOnClickListener(this);
        myListView.setOnItemClickListener(this);
    }

    @Override
    public void InitData() {
        // The refresh helper and the adapters must exist before the first request, because its
        // callbacks call refreshUtils and fill datas and adapter.
        initrefresh();
        initdata();
        GetDesignerList();
        GetDesignerCheckDictionaryData();
    }

    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        refreshUtils.newBuilder(getActivity())
                .setRefreshLayout(mMaterialRefreshLayout)
                .setLoadMore(true)
                .build(this);
    }

    private void initdata() {
        typeJson = new JsonObject();
        datas = new ArrayList<>();
        adapter = new DesignerListAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        rightModels = new ArrayList<>();
        designerRightAdapter = new DesignerRightAdapter(getActivity(), rightModels);
        listView.setAdapter(designerRightAdapter);

        selModels = new ArrayList<>();
        selModels.add("综合排序");
        selModels.add("价格升序");
        selModels.add("价格降序");
        selModels.add("被咨询次数");
        selAdapter = new DesignerSelAdapter(getActivity(), selModels);
        // Starts on index 0, matching the title shown as selected in the dropdown and on the sort
        // header.
        orderType = 0;
        selAdapter.setSelTitle(selModels.get(0));
        sort_title.setText(selModels.get(0));
        myListView.setAdapter(selAdapter);
    }

    @Override
    public void refreshdata() {
        pageIndex = 1;
        GetDesignerList();
    }


    @Override
    public void loadrefreshdata() {
        // The page is advanced optimistically; GetDesignerList steps it back if that page's
        // request fails.
        pageIndex++;
        GetDesignerList();
    }

    public void openRightLayout() {
        if (drawerLayout.isDrawerOpen(right_layout)) {
            drawerLayout.closeDrawer(right_layout);
        } else {
            drawerLayout.openDrawer(right_layout);
        }
    }

    @Override
    public void onClick(View v) {
        // While the sort dropdown is open, any click only closes it and resets the icon, and the
        // clicked control's own action is skipped.
        if (list_layout.isShown()) {
            list_layout.setVisibility(View.GONE);
            sort_icon.setImageResource(R.drawable.jxal_sxunflod02_icon);
            return;
        }
        switch (v.getId()) {
            case R.id.screen:
                openRightLayout();
                break;
            case R.id.right_confirm:
                // Toggles the drawer before applying the filters; since the confirm button sits
                // inside the drawer, this normally closes it.
                openRightLayout();
                Confirm();
                break;
            case R.id.right_clear:
                Clear();
                break;
            case R.id.line_del:
                Clear();
                break;
            case R.id.sort_layout:
                list_layout.setVisibility(View.VISIBLE);
                sort_icon.setImageResource(R.drawable.jxal_sxflod02_icon);
                break;
            case R.id.city_text:
                Intent citiesIntent = new Intent(getActivity(), CitiesActivity.class);
                startActivityForResult(citiesIntent, 1001);
                break;
        }
    }

    private void GetDesignerList() {
        ApiService.getInstance();
        // The page and sequence number are captured now, so the callbacks work with the values of
        // this request even if pageIndex or requestSeq change before the response arrives.
        final int requestPage = pageIndex;
        final int seq = ++requestSeq;
        ApiService.service.GetDesignerList(App.getInstance().getToken(), orderType, typeJson, pageIndex, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject jsonObject) throws JSONException {
                // A newer request has been issued since, so this response is dropped, and an older
                // page or filter result cannot overwrite the current list.
                if (seq != requestSeq) {
                    return;
                }
                if (jsonObject.optInt("code") == 200) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    String listStr = dataJson.optString("list");
                    Type type = new TypeToken<List<DesignerModel>>() {
                    }.getType();
                    List<DesignerModel> list = new Gson().fromJson(listStr, type);
                    // A short page means the last page: with pageSize 10, a response of 7 items
                    // turns load-more off, while 10 items keep it on.
                    if (list.size() < pageSize) {
                        refreshUtils.setCanLoadMode(false);
                    } else {
                        refreshUtils.setCanLoadMode(true);
                    }
                    // Only a first-page result replaces the list; later pages are appended after
                    // the existing items.
                    if (requestPage == 1) {
                        datas.clear();
                    }
                    datas.addAll( (List<DesignerModel> )new Gson().fromJson(listStr, type));
                    adapter.notifyDataSetChanged();
                } else {
                    // An error code on a later page rolls pageIndex back, so the next load-more
                    // asks for the same page again instead of skipping it.
                    if (requestPage > 1) {
                        pageIndex = requestPage - 1;
                    }
                    ToastUtils.showToastShort(getActivity(), jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                // On a transport failure, pageIndex is rolled back only for the latest request, so
                // a stale failure cannot undo the paging of a newer one.
                if (seq == requestSeq && requestPage > 1) {
                    pageIndex = requestPage - 1;
                }
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                // Runs for stale responses too, so the loading dialog and the refresh spinner are
                // always stopped.
                super.onFinish();
                LoadDialog.dismiss(getActivity());
                refreshUtils.finishrefresh();
            }
        });
    }

    private void GetDesignerCheckDictionaryData() {
        ApiService.getInstance();
        ApiService.service.GetDesignerCheckDictionaryData(new ApiResponHandler() {
            @Override
            public void onData(JSONObject jsonObject) throws JSONException {
                if (jsonObject.optInt("code") == 200) {
                    String dataStr = jsonObject.getString("data");
                    // The parsed model supplies the space, style and price lists that disCheck
                    // turns into drawer groups.
                    checkModel = new Gson().fromJson(dataStr, DesignerCheckModel.class);
                    disCheck();
                } else {
                    ToastUtils.showToastShort(getActivity(), jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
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

    /**
     * Builds the drawer groups in display order: a fixed service-scope group with two items and no
     * "全部" entry, followed by three groups from the dictionary. Each call appends to rightModels
     * rather than replacing it.
     */
    private void disCheck() {
        DesignerRightModel serviceModel = new DesignerRightModel();
        serviceModel.name = "服务范围";
        List<IdsModel> serviceIds = new ArrayList<>();
        IdsModel fq01 = new IdsModel();
        fq01.title = "全屋设计";
        serviceIds.add(fq01);
        IdsModel fq02 = new IdsModel();
        fq02.title = "软装设计";
        serviceIds.add(fq02);
        serviceModel.item_names = serviceIds;
        rightModels.add(serviceModel);

        // These group names are the same strings Confirm switches on, so renaming one here would
        // make its selections be ignored.
        disPoseClass("擅长空间", checkModel.directionClassList);
        disPoseClass("擅长风格", checkModel.styleClassList);
        disPoseClass("设计费", checkModel.priceClassList);

        designerRightAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps one dictionary list as a drawer group, with a "全部" item whose sid is "0" placed first,
     * so the group can be left unfiltered.
     */
    private void disPoseClass(String spacename, List<IdsModel> list) {
        DesignerRightModel spaceModel = new DesignerRightModel();
        List<IdsModel> spaceIds = new ArrayList<>();
        IdsModel defaultModel = new IdsModel();
        defaultModel.sid = "0";
        defaultModel.title = "全部";
        spaceIds.add(defaultModel);
        spaceIds.addAll(list);
        spaceModel.name = spacename;
        spaceModel.item_names = spaceIds;
        rightModels.add(spaceModel);
    }

    /**
     * Deselects every filter item, hides the summary bar and reloads from page 1 with an empty
     * filter object. Unlike Confirm, it sends no empty-string fields.
     */
    private void Clear() {
        for (DesignerRightModel item : rightModels) {
            for (IdsModel idsModel : item.item_names) {
                idsModel.isSel = false;
            }
        }
        designerRightAdapter.notifyDataSetChanged();
        line_layout.setVisibility(View.GONE);
        typeJson = new JsonObject();
        pageIndex = 1;
        GetDesignerList();
    }

    private void Confirm() {
        // Every request after a confirm carries all four keys, so unselected groups go out as
        // empty strings.
        typeJson = new JsonObject();
        typeJson.addProperty("serviceType", "");
        typeJson.addProperty("spaceType", "");
        typeJson.addProperty("styleType", "");
        typeJson.addProperty("priceType", "");
        StringBuffer stb = new StringBuffer();
        for (int i = 0; i < rightModels.size(); i++) {
            DesignerRightModel item = rightModels.get(i);
            for (IdsModel idsModel : item.item_names) {
                // When several items in one group are selected, each one overwrites the field, so
                // the last selected item in list order is the one sent.
                if (idsModel.isSel) {
                    // each filter group sets its own request field; the price group sends the title, not the id
                    switch (item.name) {
                        case "服务范围":
                            stb.append(idsModel.title + "、");
                            // The service group has no ids, so its type is derived from the title:
                            // "全屋设计" sends "0" and any other selected item sends "1".
                            if ("全屋设计".equals(idsModel.title)) {
                                typeJson.addProperty("serviceType", "0");
                            } else {
                                typeJson.addProperty("serviceType", "1");
                            }
                            break;
                        case "擅长空间":
                            if (!"全部".equals(idsModel.title)) {
                                stb.append(idsModel.title + "、");
                                typeJson.addProperty("spaceType", idsModel.sid);
                            }
                            break;
                        case "擅长风格":
                            if (!"全部".equals(idsModel.title)) {
                                stb.append(idsModel.title + "、");
                                typeJson.addProperty("styleType", idsModel.sid);
                            }
                            break;
                        case "设计费":
                            if (!"全部".equals(idsModel.title)) {
                                stb.append(idsModel.title + "、");
                                typeJson.addProperty("priceType", idsModel.title);
                            }
                            break;
                    }
                }
            }
        }
        // The labels are joined with "、" and the trailing separator is dropped: selecting "全屋设计"
        // and one style titled A shows "全屋设计、A". If only "全部" items are selected, nothing is
        // appended and the bar stays hidden.
        if (stb.length() > 0) {
            line_text.setText(stb.substring(0, stb.length() - 1));
            line_layout.setVisibility(View.VISIBLE);
        } else {
            line_layout.setVisibility(View.GONE);
        }
        pageIndex = 1;
        GetDesignerList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row index is used directly as the server's sort code, so the order of selModels in
        // initdata must match what the server expects.
        orderType = position;
        sort_title.setText(selModels.get(position));
        selAdapter.setSelTitle(selModels.get(position));
        selAdapter.notifyDataSetChanged();
        list_layout.setVisibility(View.GONE);
        sort_icon.setImageResource(R.drawable.jxal_sxunflod02_icon);
        // A new sort restarts paging at page 1, so the result replaces the current list instead of
        // being appended to it.
        pageIndex = 1;
        GetDesignerList();
    }
}
