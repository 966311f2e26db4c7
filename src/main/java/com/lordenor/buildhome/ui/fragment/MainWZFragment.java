/*
 * Shows a paged vertical list of articles, filtered by one tab row of categories, a search box and
 * a default/hot ordering toggle. typeJson carries every filter and is sent with each list request.
 * The tab listener, the search action and the two order buttons each change one property of it and
 * restart at page 1 through refreshdata. The categories come from a separate dictionary request
 * and get an extra leading entry before reaching the tab row. requestSeq drops replies to
 * superseded list requests, and each request captures its own page number so its reply and failure
 * handling act on that page.
 */
package com.lordenor.buildhome.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.HomeArticleModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.MainArticleAdapter;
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

public class MainWZFragment extends BaseFragment implements RefreshUtils.RefreshListenser, View.OnClickListener {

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
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @ViewInject(R.id.tv_default)
    private TextView tvDefault;
    @ViewInject(R.id.tv_hot)
    private TextView tvHot;
    @ViewInject(R.id.back_arrow)
    private View back_arrow;
    @ViewInject(R.id.tv_search)
    private TextView tv_search;

    private MainArticleAdapter adapter;

    private List<HomeArticleModel> modelList;
    private int pageSize = 10;
    private int pageIndex = 1;
    /**
     * Incremented for each list request; a reply whose captured number differs from it belongs to
     * a superseded request.
     */
    private int requestSeq;
    /**
     * Holds type, typeClassSid and, after the first search, keyWord. Properties are overwritten
     * but never removed, so a keyword stays in effect until another search replaces it.
     */
    private JsonObject typeJson;
    private RefreshUtils refreshUtils;
    private View button;

    /**
     * Null until GetArticleDic succeeds; it then backs the tab row, with the inserted entry at
     * index 0.
     */
    private List<IdsModel> idsModels;

    /**
     * Only key 1 is used here, for the chosen category label.
     */
    Map<Integer, String> nameMap = new TreeMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_wz;
    }

    /**
     * Mirrors the "type" property: 0 for default order, 1 for hot. It starts at 0, matching what
     * InitData puts in typeJson.
     */
    private int orderType;

    @Override
    public void InitView() {
        list_layout.setOnClickListener(this);
        screen_layout.setOnClickListener(this);
        back_arrow.setOnClickListener(this);
        tvDefault.setOnClickListener(this);
        tvHot.setOnClickListener(this);

        tl_1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Position indexes idsModels as given to setTitles, so position 0 is the inserted
                // entry, and its sid "0" is sent as the category.
                nameMap.put(1, idsModels.get(position).title);
                typeJson.addProperty("typeClassSid", idsModels.get(position).sid);
                setScreenTitle();
                refreshdata();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, submits the current text, including an
                // empty one.
                typeJson.addProperty("keyWord", tv_search.getText().toString());
                refreshdata();
                return true;
            }
        });
    }

    @Override
    public void InitData() {
        // Must come before the first request, since that request's onFinish calls finishrefresh.
        initrefresh();
        modelList = new ArrayList<>();
        adapter = new MainArticleAdapter(getActivity(), modelList);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pageIndex = 1;
        typeJson = new JsonObject();
        // Default order and an empty category are sent until the user changes them.
        typeJson.addProperty("type", "0");
        typeJson.addProperty("typeClassSid", "");
        // Closed only by the list request's onFinish.
        LoadDialog.show(getContext());
        GetArticleList();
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
        GetArticleList();
    }

    @Override
    public void loadrefreshdata() {
        // GetArticleList captures this value; the failure paths step it back.
        pageIndex++;
        GetArticleList();
    }


    private void showEmptyText() {
        if (button == null) {
            button = LayoutInflater.from(getActivity()).inflate(R.layout.empty_show, null);
            mMaterialRefreshLayout.addView(button);
        }
    }

    private void GetArticleList() {
        final int seq = ++requestSeq;
        // Captured so a late reply is judged by the page it asked for, not by whatever pageIndex
        // has become since.
        final int page = pageIndex;
        ApiService.getInstance();
        ApiService.service.GetArticleList(App.getInstance().getToken(), "homepage", typeJson, page, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                // Discards superseded replies, for example page 2 answering after a search has
                // restarted at page 1.
                if (seq != requestSeq) return;
                if (data.optInt("code") == 200) {
                    String json = data.getJSONObject("data").optString("list");
                    Type type = new TypeToken<List<HomeArticleModel>>() {
                    }.getType();
                    if (page == 1) {
                        modelList.clear();
                    }
                    modelList.addAll(new Gson().<List<HomeArticleModel>>fromJson(json, type));
                    // 10 items keep load-more on; a short page of 4 brings the total to 14 and
                    // turns it off. An empty total leaves the setting unchanged.
                    if (modelList.size() % pageSize != 0) {
                        refreshUtils.setCanLoadMode(false);
                    } else if (modelList.size() != 0)
                        refreshUtils.setCanLoadMode(true);

                    // The placeholder appears only for an empty first page; showEmptyText
                    // guarantees button exists before it is shown.
                    if (modelList.size() == 0 && page == 1) {
                        showEmptyText();
                        button.setVisibility(View.VISIBLE);
                    } else {
                        if (button != null)
                            button.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Undoes the load-more step so the same page is requested again.
                    if (page > 1) pageIndex--;
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
                }
            }

            @Override
            public void onFailure(int error_code) {
                super.onFailure(error_code);
                // Only the newest request may undo pageIndex.
                if (seq == requestSeq && page > 1) pageIndex--;
                if (!CommonUtils.isNetworkConnected(getActivity()))
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs even for discarded replies, stopping the dialog and the refresh spinner.
                LoadDialog.dismiss(getContext());
                refreshUtils.finishrefresh();
            }
        });
    }


    //获取分类列表
    private void GetCaseDictionaryData() {
        ApiService.getInstance();
        ApiService.service.GetArticleDic(new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") == 200) {
                    // Categories are read from data.list and replace idsModels.
                    String json = data.getJSONObject("data").optString("list");
                    Type type = new TypeToken<List<IdsModel>>() {
                    }.getType();
                    idsModels = new Gson().<List<IdsModel>>fromJson(json, type);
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
        selZero(idsModels, tl_1);
    }

    /**
     * Inserts "全部" with sid "0" at index 0 of the passed list itself, so tab positions line up
     * with idsModels, then sets the tab titles.
     */
    private void selZero(List<IdsModel> styleClassList, SlidingTabLayout tabLayout) {
        IdsModel model = new IdsModel();
        model.title = "全部";
        model.sid = "0";
        styleClassList.add(0, model);
        tabLayout.setTitles(styleClassList);
    }

    /**
     * Same header logic with a single key: the chosen label, or "筛选" when nothing or "全部" is
     * chosen.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_layout:
                CaseColse();
                break;
            case R.id.screen_layout:
                ShowCase();
                break;
            case R.id.tv_default:
                // Acts only on a change, so tapping the active order again sends no request.
                if (orderType != 0) {
                    orderType = 0;
                    typeJson.addProperty("type", orderType + "");
                    // The darker grey marks the active order and the lighter one the other.
                    tvDefault.setTextColor(0xFF333333);
                    tvHot.setTextColor(0xFF999999);
                    refreshdata();
                }
                break;
            case R.id.tv_hot:
                if (orderType != 1) {
                    orderType = 1;
                    typeJson.addProperty("type", orderType + "");
                    tvHot.setTextColor(0xFF333333);
                    tvDefault.setTextColor(0xFF999999);
                    refreshdata();
                }
                break;
            case R.id.back_arrow:
                // Closes the hosting activity.
                getActivity().finish();
                break;
        }
    }

    /**
     * Opens the panel only once the categories are loaded; otherwise it refetches them and stays
     * closed.
     */
    private void ShowCase() {
        if (list_layout.getVisibility() == View.VISIBLE) {
            CaseColse();
            return;
        }
        if (idsModels == null) {
            GetCaseDictionaryData();
            return;
        }
        list_layout.setVisibility(View.VISIBLE);
        screen_icon.setImageResource(R.drawable.jxal_sxflod02_icon);
    }

    private void CaseColse() {
        list_layout.setVisibility(View.GONE);
        screen_icon.setImageResource(R.drawable.jxal_sxunflod02_icon);
    }

}
