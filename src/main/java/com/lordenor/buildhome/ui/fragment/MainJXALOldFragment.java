/*
 * Shows a paged list of home cases with four filter headers: house type, style, area and sort
 * order. The filter options arrive from GetCaseDictionaryData into checkModel. Tapping a header
 * opens a grid or list panel over those options, and picking one writes its sid into typeJson and
 * reloads page 1 through GetCaseList. Pull-to-refresh resets pageIndex to 1 and load-more
 * increments it, and GetCaseList either replaces or appends caseModels depending on the page.
 * selType records which panel is open, with 0 meaning none.
 */
package com.lordenor.buildhome.ui.fragment;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CaseDictionaryModel;
import com.lordenor.buildhome.model.HomeCaseModel;
import com.lordenor.buildhome.model.HomeCaseTotalModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.CaseSortAdapter;
import com.lordenor.buildhome.ui.adapter.DesignerItemAdapter;
import com.lordenor.buildhome.ui.adapter.MainJXALAdapter;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.ui.widget.MyListView;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click and refresh listener, so all UI events come back into the
 * methods below.
 */
public class MainJXALOldFragment extends BaseFragment implements RefreshUtils.RefreshListenser ,View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    /**
     * caseModels is handed to the adapter once in InitData and afterwards is only cleared and
     * appended, so the adapter keeps reading the same list instance.
     */
    private MainJXALAdapter adapter;
    private List<HomeCaseModel> caseModels;

    private RefreshUtils refreshUtils;

    @ViewInject(R.id.house_layout)
    private LinearLayout house_layout;
    @ViewInject(R.id.house_title)
    private TextView house_title;
    @ViewInject(R.id.house_icon)
    private ImageView house_icon;

    @ViewInject(R.id.style_layout)
    private LinearLayout style_layout;
    @ViewInject(R.id.style_title)
    private TextView style_title;
    @ViewInject(R.id.style_icon)
    private ImageView style_icon;

    @ViewInject(R.id.area_layout)
    private LinearLayout area_layout;
    @ViewInject(R.id.area_title)
    private TextView area_title;
    @ViewInject(R.id.area_icon)
    private ImageView area_icon;

    @ViewInject(R.id.order_layout)
    private LinearLayout order_layout;
    @ViewInject(R.id.order_title)
    private TextView order_title;
    @ViewInject(R.id.order_icon)
    private ImageView order_icon;


    @ViewInject(R.id.list_layout)
    private RelativeLayout list_layout;
    @ViewInject(R.id.gridLayout)
    private LinearLayout gridLayout;
    @ViewInject(R.id.refresh_layout)
    private LinearLayout refresh_layout;
    @ViewInject(R.id.myGridView)
    private MyGridView myGridView;
    @ViewInject(R.id.myListView)
    private MyListView myListView;


    /**
     * Holds the option lists for all four filters. It is null until the dictionary request
     * succeeds, and ShowCase will not open a panel while it is null.
     */
    private CaseDictionaryModel checkModel;
    private CaseSortAdapter sortAdapter;
    private DesignerItemAdapter gridAdapter;
    /**
     * Last page response; only its list is read, to append rows and to decide whether more pages
     * exist.
     */
    private HomeCaseTotalModel totalModel;
    /**
     * Filter identifiers stored in selType; 0 is left for "no panel open" and is set by CaseColse.
     */
    public static final int HOUSE = 1;
    public static final int STYLE = 2;
    public static final int AREA = 3;
    public static final int ORDER = 4;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_jxal;
    }

    @Override
    public void InitView() {
        house_layout.setOnClickListener(this);
        style_layout.setOnClickListener(this);
        area_layout.setOnClickListener(this);
        order_layout.setOnClickListener(this);
        list_layout.setOnClickListener(this);
        refresh_layout.setOnClickListener(this);
        myListView.setOnItemClickListener(this);
        myGridView.setOnItemClickListener(this);
    }

    /**
     * Which filter panel is open (HOUSE to ORDER), or 0 when none is. ShowCase uses it to toggle,
     * and onItemClick uses it to read grid taps.
     */
    private int selType;

    @Override
    public void InitData() {
        // GetCaseList's callbacks call refreshUtils, so it must be built before the first request
        // is sent.
        initrefresh();


        caseModels = new ArrayList<>();
        adapter = new MainJXALAdapter(getActivity(), caseModels);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // typeJson starts with all four filter keys set to empty strings. onItemClick overwrites
        // one key at a time, and the reset button restores these same values.
        pageIndex = 1;
        typeJson = new JsonObject();
        typeJson.addProperty("houseClass", "");
        typeJson.addProperty("styleClass", "");
        typeJson.addProperty("areaClass", "");
        typeJson.addProperty("orderClass", "");
        // The dialog shown for the first load is dismissed in GetCaseList's onFinish.
        LoadDialog.show(getContext());
        GetCaseList();

        // The dictionary request runs alongside the case list, and the two responses may arrive in
        // either order.
        GetCaseDictionaryData();
    }

    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        // setLoadMore(true) turns on the load-more gesture, and build(this) registers this
        // fragment so refreshdata and loadrefreshdata are called.
        refreshUtils.newBuilder(getActivity())
                .setRefreshLayout(mMaterialRefreshLayout)
                .setLoadMore(true)
                .build(this);
    }

    @Override
    public void refreshdata() {
        // Pull-to-refresh starts again from page 1; onData then clears the old rows before adding
        // the new ones.
        this.pageIndex = 1;
        GetCaseList();
    }

    @Override
    public void loadrefreshdata() {
        // Advances the page before the request is sent; onData and onFailure roll it back if the
        // request does not succeed.
        pageIndex++;
        GetCaseList();
    }

    /**
     * pageSize also decides when load-more is switched off, through the short-page check in
     * onData.
     */
    private int pageSize = 10;
    private int pageIndex = 1;

    private void GetCaseList() {
        ApiService.getInstance();
        // Each request carries the token, the current typeJson filters, and the page number and
        // size.
        ApiService.service.GetCaseList(App.getInstance().getToken(), typeJson, pageIndex, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                // On a non-200 code the page counter is rolled back so the next load-more asks for
                // the same page again. For example, a failing page 3 returns pageIndex to 2, and
                // the next load-more requests 3 again. Page 1 is never decremented.
                if (data.optInt("code") != 200) {
                    if (pageIndex > 1) pageIndex--;
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
                    return;
                }
                String json = data.optString("data");
                totalModel = new Gson().fromJson(json, HomeCaseTotalModel.class);
                // A short page ends paging. With pageSize 10, a response of 7 items turns
                // load-more off, while exactly 10 keeps it on, so a last page of exactly 10 needs
                // one more request to stop.
                if (totalModel.list.size() < pageSize) {
                    refreshUtils.setCanLoadMode(false);
                } else {
                    refreshUtils.setCanLoadMode(true);
                }
                // Page 1 replaces the rows; later pages append to them.
                if (pageIndex == 1) {
                    caseModels.clear();
                }

                caseModels.addAll(totalModel.list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // Rolls back the page the same way as a bad response code; the toast appears only
                // when there is no network.
                if (pageIndex > 1) pageIndex--;
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog and stops the refresh indicator when the request ends.
                LoadDialog.dismiss(getContext());
                refreshUtils.finishrefresh();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.house_layout:
                ShowCase(HOUSE);
                break;
            case R.id.style_layout:
                ShowCase(STYLE);
                break;
            case R.id.area_layout:
                ShowCase(AREA);
                break;
            case R.id.order_layout:
                ShowCase(ORDER);
                break;
            case R.id.list_layout:
                CaseColse();
                break;
            case R.id.refresh_layout:
                // Reset button: restores the four header labels and empty filter values, closes
                // the panel and reloads page 1. It then fetches the dictionary again, which
                // rebuilds checkModel and drops the earlier selections.
                house_title.setText("户型");
                typeJson.addProperty("houseClass", "");
                style_title.setText("风格");
                typeJson.addProperty("styleClass", "");
                area_title.setText("面积");
                typeJson.addProperty("areaClass", "");
                order_title.setText("排序");
                typeJson.addProperty("orderClass", "");
                CaseColse();
                Refresh();
                GetCaseDictionaryData();
                break;
        }

    }

    /**
     * Opens the option panel for one filter, or closes it when that filter's panel is already
     * open.
     */
    private void ShowCase(int selTyp2) {
        // Without the dictionary the tap only starts a fetch, and the user has to tap again once
        // the data has arrived.
        if(checkModel==null) {
            GetCaseDictionaryData();
            return;
        }
        list_layout.setVisibility(View.VISIBLE);
        // Resets every header first so that only the filter being opened is highlighted.
        arrawInit();
        // A second tap on the open filter closes it. For example, with selType at HOUSE, another
        // HOUSE tap calls CaseColse, which sets selType back to 0.
        if (selType == selTyp2) {
            CaseColse();
            return;
        } else
            selType = selTyp2;
        switch (selType) {
            // House, style and area share the grid, while order uses the list. A new adapter is
            // built each time from the checkModel lists, so the isSel marks carry over between
            // openings.
            case HOUSE:
                gridLayout.setVisibility(View.VISIBLE);
                myListView.setVisibility(View.GONE);
                house_title.setTextColor(Color.parseColor("#FFFFB833"));
                house_icon.setImageResource(R.drawable.jxal_sxflod02_icon);
                gridAdapter = new DesignerItemAdapter(getActivity(), checkModel.houseClassList);
                myGridView.setAdapter(gridAdapter);
                break;
            case STYLE:
                gridLayout.setVisibility(View.VISIBLE);
                myListView.setVisibility(View.GONE);
                style_title.setTextColor(Color.parseColor("#FFFFB833"));
                style_icon.setImageResource(R.drawable.jxal_sxflod02_icon);
                gridAdapter = new DesignerItemAdapter(getActivity(), checkModel.styleClassList);
                myGridView.setAdapter(gridAdapter);
                break;
            case AREA:
                gridLayout.setVisibility(View.VISIBLE);
                myListView.setVisibility(View.GONE);
                area_title.setTextColor(Color.parseColor("#FFFFB833"));
                area_icon.setImageResource(R.drawable.jxal_sxflod02_icon);
                gridAdapter = new DesignerItemAdapter(getActivity(), checkModel.areaClassList);
                myGridView.setAdapter(gridAdapter);
                break;
            case ORDER:
                gridLayout.setVisibility(View.GONE);
                myListView.setVisibility(View.VISIBLE);
                order_title.setTextColor(Color.parseColor("#FFFFB833"));
                order_icon.setImageResource(R.drawable.jxal_sxflod02_icon);
                sortAdapter = new CaseSortAdapter(getActivity(), checkModel.orderClassList);
                myListView.setAdapter(sortAdapter);
                break;
        }
    }

    /**
     * Returns all four headers to the folded icon and the unselected text color.
     */
    private void arrawInit() {
        house_icon.setImageResource(R.drawable.jxal_sxunflod02_icon);
        style_icon.setImageResource(R.drawable.jxal_sxunflod02_icon);
        area_icon.setImageResource(R.drawable.jxal_sxunflod02_icon);
        order_icon.setImageResource(R.drawable.jxal_sxunflod02_icon);
        house_title.setTextColor(Color.parseColor("#FF666666"));
        style_title.setTextColor(Color.parseColor("#FF666666"));
        area_title.setTextColor(Color.parseColor("#FF666666"));
        order_title.setTextColor(Color.parseColor("#FF666666"));
    }

    /**
     * Hides the panel and clears selType, so the next header tap opens a panel instead of toggling
     * one.
     */
    private void CaseColse() {
        list_layout.setVisibility(View.GONE);
        arrawInit();
        selType = 0;
    }

    /**
     * Clears every mark before the chosen one is set, so each list holds at most one selected
     * option.
     */
    private void clearSel(List<IdsModel> list) {
        for (IdsModel model : list) {
            model.isSel = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Taps are sent by the view that was tapped. Grid taps are read through selType because
        // three filters share the grid.
        switch (adapterView.getId()) {
            case R.id.myGridView:
                switch (selType) {
                    case HOUSE:
                        // Tapping the option that is already selected returns early, so no reload
                        // happens.
                        if (checkModel.houseClassList.get(position).isSel) return;
                        clearSel(checkModel.houseClassList);
                        checkModel.houseClassList.get(position).isSel = true;
                        // Position 0 puts back the header's default label. disCheck marks that
                        // first entry as selected when the dictionary loads.
                        if (position == 0) house_title.setText("户型");
                        else
                            house_title.setText(checkModel.houseClassList.get(position).title);
                        CaseColse();
                        // The chosen option's sid becomes this filter's value, and Refresh reloads
                        // page 1 with it.
                        typeJson.addProperty("houseClass", checkModel.houseClassList.get(position).sid);
                        Refresh();
                        break;
                    case STYLE:
                        if (checkModel.styleClassList.get(position).isSel) return;
                        clearSel(checkModel.styleClassList);
                        checkModel.styleClassList.get(position).isSel = true;
                        if (position == 0) style_title.setText("风格");
                        else
                            style_title.setText(checkModel.styleClassList.get(position).title);
                        CaseColse();
                        typeJson.addProperty("styleClass", checkModel.styleClassList.get(position).sid);
                        Refresh();
                        break;
                    case AREA:
                        if (checkModel.areaClassList.get(position).isSel) return;
                        clearSel(checkModel.areaClassList);
                        checkModel.areaClassList.get(position).isSel = true;
                        if (position == 0) area_title.setText("面积");
                        else
                            area_title.setText(checkModel.areaClassList.get(position).title);
                        CaseColse();
                        typeJson.addProperty("areaClass", checkModel.areaClassList.get(position).sid);
                        Refresh();
                        break;
                }
                break;
            case R.id.myListView:
                // Unlike the grid filters, the order header always shows the chosen option's
                // title, including at position 0.
                if (checkModel.orderClassList.get(position).isSel) return;
                clearSel(checkModel.orderClassList);
                checkModel.orderClassList.get(position).isSel = true;
                order_title.setText(checkModel.orderClassList.get(position).title);
                CaseColse();
                typeJson.addProperty("orderClass", checkModel.orderClassList.get(position).sid);
                Refresh();
                break;
        }
    }

    /**
     * Used after a filter change. Unlike refreshdata it shows the loading dialog, which
     * GetCaseList's onFinish then dismisses.
     */
    private void Refresh() {
        LoadDialog.show(getContext());
        this.pageIndex = 1;
        GetCaseList();
    }

    private void GetCaseDictionaryData() {
        ApiService.getInstance();
        ApiService.service.GetCaseListTotal(new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") != 200) {
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
                    return;
                }
                // Replaces checkModel entirely; the next ShowCase builds its adapters from the new
                // lists.
                checkModel = new Gson().fromJson(data.getString("data"), CaseDictionaryModel.class);

                disCheck();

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

    /**
     * Marks the first option of the house, style and area lists as selected; the order list is
     * left unmarked.
     */
    private void disCheck() {
        selZero(checkModel.houseClassList);
        selZero(checkModel.styleClassList);
        selZero(checkModel.areaClassList);
    }

    /**
     * Does nothing for a null or empty list.
     */
    private void selZero(List<IdsModel> list) {
        if (list != null && list.size() > 0) {
            list.get(0).isSel = true;
        }
    }

    /**
     * Filter body sent with every GetCaseList call; it is created in InitData.
     */
    private JsonObject typeJson;
}
