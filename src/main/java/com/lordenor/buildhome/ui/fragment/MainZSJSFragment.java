/*
 * Shows a paged, sortable and filterable list of designers, with a search box, two sort headers
 * and a right-hand drawer of filter groups. Each reload goes through GetDesignerList, which sends
 * the sort mode in orderType, the filter object typeJson and the page numbers. It also drops any
 * reply that is not the newest. The drawer's groups come from one dictionary request, built by
 * disCheck. Confirm turns the ticked items into typeJson and a summary line, and Clear resets
 * both, so the list always reloads from page one after a sort, filter or search change.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lordenor.buildhome.ui.activitys.SimpleFragmentActivity;
import com.lordenor.buildhome.ui.adapter.DesignerListAdapter;
import com.lordenor.buildhome.ui.adapter.DesignerRightAdapter;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainZSJSFragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser {

    @ViewInject(R.id.tv_search)
    private TextView tv_search;
    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.sort_up_icon)
    private ImageView sort_up_icon;
    @ViewInject(R.id.sort_down_icon)
    private ImageView sort_down_icon;
    @ViewInject(R.id.sort_title)
    private TextView sort_title;
    @ViewInject(R.id.count_sort_title)
    private TextView count_sort_title;
    @ViewInject(R.id.sort_layout)
    private LinearLayout sort_layout;
    @ViewInject(R.id.screen)
    private LinearLayout screen;
    @ViewInject(R.id.screenV)
    private LinearLayout screenV;

    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * Page size sent with each request; a reply shorter than this turns load-more off.
     */
    private int pageSize = 10;
    /**
     * One-based page number; refresh and every sort or filter change reset it to 1, while
     * load-more raises it before requesting.
     */
    private int pageIndex = 1;
    /**
     * Counts list requests; only the reply to the latest one is applied.
     */
    private int requestSeq;
    private DesignerListAdapter adapter;
    private List<DesignerModel> datas;
    /**
     * Current sort sent to the server; it starts at 0, which matches none of the constants below,
     * until a sort header is tapped.
     */
    private int orderType;
    @ViewInject(R.id.listView)
    private ListView listView;
    private DesignerRightAdapter designerRightAdapter;
    private List<DesignerRightModel> rightModels;
    @ViewInject(R.id.right_layout)
    private LinearLayout right_layout;
    /**
     * Filter object sent with every list request; it holds the search keyword and, after Confirm,
     * the four filter keys, and Clear or Confirm replace it with a new object.
     */
    private JsonObject typeJson;
    @ViewInject(R.id.right_confirm)
    private Button right_confirm;
    @ViewInject(R.id.right_clear)
    private Button right_clear;
    @ViewInject(R.id.line_layout)
    private LinearLayout line_layout;
    @ViewInject(R.id.line_text)
    private TextView line_text;
    @ViewInject(R.id.line_del)
    private ImageView line_del;
    @ViewInject(R.id.floatIcon)
    private ImageView floatIcon;
    @ViewInject(R.id.back_arrow)
    View back_arrow;


    /**
     * Dictionary reply used to build the drawer's groups; it stays null until
     * GetDesignerCheckDictionaryData succeeds.
     */
    private DesignerCheckModel checkModel;
    private RefreshUtils refreshUtils;
    /**
     * Empty-result view, inflated on first need by showEmptyText and then only shown or hidden.
     */
    View button;
    public static final int UPNUMBER = 1;
    public static final int DOWNNUMBER = 2;
    public static final int COUNTNUMBER = 3;
    /**
     * Remembers the last price sort direction, so coming back from the count sort restores it
     * instead of flipping it.
     */
    private int selPrice = 1;

    @Override
    public void InitView() {
        // Wires the drawer toggle, filter buttons, summary delete, both sort headers, the back
        // arrow and the floating icon to onClick.
        screenV.setOnClickListener(this);
        right_confirm.setOnClickListener(this);
        right_clear.setOnClickListener(this);
        line_del.setOnClickListener(this);
        sort_layout.setOnClickListener(this);
        count_sort_title.setOnClickListener(this);
        back_arrow.setOnClickListener(this);
        floatIcon.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        // The refresh helper and the list, adapter and typeJson must exist before the first
        // request, because its callbacks and arguments use them.
        initrefresh();
        initdata();

        GetDesignerList();
        GetDesignerCheckDictionaryData();

        // Pressing the keyboard action stores the typed text as keyWord in the current typeJson
        // and reloads page one. Clear and Confirm later replace typeJson and so drop this keyword.
        tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                typeJson.addProperty("keyWord", tv_search.getText().toString());
                refreshdata();
                return true;
            }
        });
    }

    /**
     * Builds the pull-to-refresh helper with load-more on, passing this fragment as the listener
     * for refreshdata and loadrefreshdata.
     */
    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        refreshUtils
                .newBuilder(getActivity())
                .setRefreshLayout(mMaterialRefreshLayout)
                .setLoadMore(true)
                .build(this);
    }

    /**
     * Creates the shared designer list and filter-group list and binds each to its adapter; the
     * network callbacks later mutate these same lists in place.
     */
    private void initdata() {
        //上拉刷新需要的json，不要删
        typeJson = new JsonObject();
        datas = new ArrayList<>();
        adapter = new DesignerListAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rightModels = new ArrayList<>();
        designerRightAdapter = new DesignerRightAdapter(getActivity(), rightModels);
        listView.setAdapter(designerRightAdapter);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_zsjs;
    }


    /**
     * 刷新
     */
    @Override
    public void refreshdata() {
        pageIndex = 1;
        GetDesignerList();
    }

    /**
     * 上拉加载
     */
    @Override
    public void loadrefreshdata() {
        // If this page fails, the failure callback steps pageIndex back, so a retry asks for the
        // same page.
        pageIndex++;
        GetDesignerList();
    }

    /**
     * Toggles the right drawer: it closes it when open and opens it otherwise.
     */
    public void openRightLayout() {
        if (drawerLayout.isDrawerOpen(right_layout)) {
            drawerLayout.closeDrawer(right_layout);
        } else {
            drawerLayout.openDrawer(right_layout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                getActivity().finish();
                break;
            case R.id.floatIcon:  //精准推荐
                SimpleFragmentActivity.start(getActivity(), new JZTJFragment(), "精准推荐");
                break;
            case R.id.city_text:  //选择城市
                startActivityForResult(new Intent(getActivity(), CitiesActivity.class), 1001);
                break;
            // Switches to count order only when it is not already active. It greys the price
            // header and puts back the unfolded arrow icons.
            case R.id.count_sort_title:
                if (orderType != COUNTNUMBER) {
                    orderType = COUNTNUMBER;
                    pageIndex = 1;
                    count_sort_title.setTextColor(0xFF333333);
                    sort_title.setTextColor(0xFF999999);
                    sort_up_icon.setImageResource(R.drawable.jxal_sxflod02_icon);
                    sort_down_icon.setImageResource(R.drawable.jxal_sxunflod02_icon);
                    GetDesignerList();
                }
                break;
            // From count order, a tap restores the remembered price direction without flipping it.
            // Otherwise it flips it: with selPrice starting at UPNUMBER, the first tap gives
            // DOWNNUMBER, the next UPNUMBER, and so on.
            case R.id.sort_layout: //按设计费排序
                if (orderType == COUNTNUMBER) {
                    pageIndex = 1;
                    if (selPrice == UPNUMBER) {
                        orderType = UPNUMBER;
                        setSortIcon(orderType);
                    } else {
                        orderType = DOWNNUMBER;
                        setSortIcon(orderType);
                    }
                } else {
                    pageIndex = 1;
                    if (selPrice == UPNUMBER) {
                        orderType = DOWNNUMBER;
                        selPrice = DOWNNUMBER;
                        setSortIcon(orderType);
                    } else {
                        orderType = UPNUMBER;
                        selPrice = UPNUMBER;
                        setSortIcon(orderType);
                    }
                }
                sort_title.setTextColor(0xFF333333);

                count_sort_title.setTextColor(0xFF999999);

                GetDesignerList();
                break;

            case R.id.screenV:   //筛选
                openRightLayout();

                break;


            case R.id.line_del:
                Clear();
                break;

            case R.id.right_clear:
                Clear();
                break;

            // Closes the drawer (it is open when its confirm button is tapped), then applies the
            // selection.
            case R.id.right_confirm:
                openRightLayout();
                Confirm();
                break;
        }
    }

    /**
     * Loads page pageIndex with the current sort and filters. Each call takes a new sequence
     * number; a reply whose number is no longer the latest is ignored, so a slow earlier reply
     * cannot overwrite a newer list.
     */
    private void GetDesignerList() {
        final int seq = ++requestSeq;
        ApiService.getInstance();
        ApiService.service.GetDesignerList(App.getInstance().getToken(), orderType, typeJson, pageIndex, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject jsonObject) throws JSONException {
                if (seq != requestSeq) {
                    return;
                }
                if (jsonObject.optInt("code") == 200) {
                    // The designers arrive as a JSON string under data.list and are parsed into
                    // DesignerModel objects with Gson.
                    String json = jsonObject.getJSONObject("data").optString("list");
                    Type listType = new TypeToken<List<DesignerModel>>() {
                    }.getType();
                    List<DesignerModel> list = new Gson().fromJson(json, listType);
                    // A short page means no more pages: with pageSize 10, a reply of 7 items turns
                    // load-more off, while 10 items keep it on.
                    if (list.size() < pageSize) {
                        refreshUtils.setCanLoadMode(false);
                    } else {
                        refreshUtils.setCanLoadMode(true);
                    }
                    // Page one replaces the list, and later pages append to it.
                    if (pageIndex == 1) {
                        datas.clear();
                    }
                    // Only an empty first page shows the empty view; any other reply hides it if
                    // it was ever created.
                    if (list.size() == 0 && pageIndex == 1) {
                        showEmptyText();
                        button.setVisibility(View.VISIBLE);
                    } else {
                        if (button != null) {
                            button.setVisibility(View.GONE);
                        }
                    }
                    datas.addAll(new Gson().fromJson(json, listType));
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastShort(getActivity(), jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // Undoes the load-more page increment, but only for the latest request and never
                // below page 1, so a stale failure cannot move the current page.
                if (seq == requestSeq && pageIndex > 1) {
                    pageIndex--;
                }
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
            }

            // Runs after success or failure, stale or not, so the loading dialog and the refresh
            // spinner are always stopped.
            @Override
            public void onFinish() {
                super.onFinish();
                LoadDialog.dismiss(getActivity());
                refreshUtils.finishrefresh();
            }
        });
    }

    /**
     * Inflates the empty view once and adds it to the refresh layout; later calls reuse it.
     */
    private void showEmptyText() {
        if (button == null) {
            button = LayoutInflater.from(getActivity()).inflate(R.layout.empty_show, null);
            mMaterialRefreshLayout.addView(button);
        }
    }

    /**
     * Fetches the filter dictionary once from InitData; on success, disCheck builds the drawer
     * groups from it.
     */
    private void GetDesignerCheckDictionaryData() {
        ApiService.getInstance();
        ApiService.service.GetDesignerCheckDictionaryData(new ApiResponHandler() {
            @Override
            public void onData(JSONObject jsonObject) throws JSONException {
                if (jsonObject.optInt("code") == 200) {
                    String json = jsonObject.getString("data");
                    Gson gson = new Gson();
                    checkModel = gson.fromJson(json, DesignerCheckModel.class);
                    disCheck();
                } else {
                    ToastUtils.showToastShort(getActivity(), jsonObject.optString("msg"));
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

    /**
     * Builds the drawer groups in a fixed order: first a service group with two fixed entries that
     * have no sid, then space, style and price groups from the dictionary. Each call appends to
     * rightModels and does not replace it.
     */
    private void disCheck() {
        DesignerRightModel right1 = new DesignerRightModel();

        right1.name = "服务范围";
        List<IdsModel> item_names1 = new ArrayList<>();
        IdsModel idsModel1 = new IdsModel();
        idsModel1.title = "全屋设计";
        item_names1.add(idsModel1);
        IdsModel idsModel2 = new IdsModel();
        idsModel2.title = "软装设计";
        item_names1.add(idsModel2);


        right1.item_names = item_names1;
        rightModels.add(right1);

        disPoseClass("擅长空间", checkModel.directionClassList);
        disPoseClass("擅长风格", checkModel.styleClassList);
        disPoseClass("设计费", checkModel.priceClassList);

        designerRightAdapter.notifyDataSetChanged();
    }


    /**
     * Adds one drawer group whose first entry is an "全部" item with sid "0", followed by the server
     * entries. Confirm skips that item, so choosing it leaves the key empty.
     */
    private void disPoseClass(String name, List<IdsModel> lists) {
        DesignerRightModel right2_11 = new DesignerRightModel();
        List<IdsModel> item_names2_1 = new ArrayList<>();
        IdsModel idsModel_1 = new IdsModel();
        idsModel_1.sid = "0";
        idsModel_1.title = "全部";
        item_names2_1.add(idsModel_1);
        item_names2_1.addAll(lists);

        right2_11.name = name;
        right2_11.item_names = item_names2_1;
        rightModels.add(right2_11);
    }

    /**
     * Unticks every item in every group and hides the summary line. It then reloads page one with
     * an empty filter object, which also drops any search keyword.
     */
    private void Clear() {
        for (DesignerRightModel model : rightModels) {
            for (IdsModel itemModel : model.item_names) {
                itemModel.isSel = false;
            }
        }
        designerRightAdapter.notifyDataSetChanged();
        line_layout.setVisibility(View.GONE);
        typeJson = new JsonObject();
        pageIndex = 1;
        GetDesignerList();
    }

    /**
     * Rebuilds typeJson from the ticked items. All four keys start empty, so an untouched group
     * sends an empty value.
     */
    private void Confirm() {

        typeJson = new JsonObject();
        typeJson.addProperty("serviceType", "");
        typeJson.addProperty("spaceType", "");
        typeJson.addProperty("styleType", "");
        typeJson.addProperty("priceType", "");

        // Collects the ticked titles, each followed by the "、" separator, for the summary line.
        StringBuffer buffer = new StringBuffer();
        for (int x = 0; x < rightModels.size(); x++) {
            DesignerRightModel model = rightModels.get(x);
            for (IdsModel itemModel : model.item_names) {
                if (itemModel.isSel) {
                    // Dispatches on the group name, which must match the names given in disCheck.
                    // A second ticked item in the same group overwrites the earlier key value,
                    // because addProperty replaces it.
                    switch (model.name) {
                        case "服务范围":
                            buffer.append(itemModel.title + "、");
                            // The service filter is coded: the first fixed entry sends "0" and any
                            // other sends "1".
                            if ("全屋设计".equals(itemModel.title))
                                typeJson.addProperty("serviceType", "0");
                            else
                                typeJson.addProperty("serviceType", "1");
                            break;
                        case "擅长空间":
                            if (!"全部".equals(itemModel.title)) {
                                buffer.append(itemModel.title + "、");
                                typeJson.addProperty("spaceType", itemModel.sid);
                            }
                            break;
                        case "擅长风格":
                            if (!"全部".equals(itemModel.title)) {
                                buffer.append(itemModel.title + "、");
                                typeJson.addProperty("styleType", itemModel.sid);
                            }
                            break;
                        case "设计费":
                            if (!"全部".equals(itemModel.title)) {
                                buffer.append(itemModel.title + "、");
                                // The price filter sends the item's title, while space and style
                                // send its sid.
                                typeJson.addProperty("priceType", itemModel.title);
                            }
                            break;
                    }
                }
            }
        }

        // Drops the trailing separator: ticked titles A and B give "A、B、", which is shown as
        // "A、B"; with nothing ticked, the line is hidden.
        if (buffer.length() > 0) {
            line_text.setText(buffer.substring(0, buffer.length() - 1));
            line_layout.setVisibility(View.VISIBLE);
        } else {
            line_layout.setVisibility(View.GONE);
        }

        pageIndex = 1;
        GetDesignerList();
    }

    /**
     * Shows only one arrow: the up icon for UPNUMBER and the down icon for any other value.
     */
    private void setSortIcon(int upNumber) {
        if (upNumber == UPNUMBER) {
            sort_up_icon.setImageResource(R.drawable.main_arrow_up);
            sort_down_icon.setVisibility(View.GONE);
            sort_up_icon.setVisibility(View.VISIBLE);
        } else {
            sort_down_icon.setImageResource(R.drawable.main_arrow_down);
            sort_up_icon.setVisibility(View.GONE);
            sort_down_icon.setVisibility(View.VISIBLE);
        }
    }
}
