/*
 * Shows a filterable, sortable and paged list of HomeCaseModel items. typeJson collects the filter
 * fields houseClass, styleClass, areaClass, keyWord and orderClass and is sent with every
 * GetCaseList call. The three tab rows get their titles from the dictionary that
 * GetCaseDictionaryData loads. Choosing a tab updates typeJson and nameMap, rebuilds the summary
 * title and reloads page 1. A runnable posted every 10 seconds repeats both loads while the list
 * is empty, and onDestroyView removes it.
 */
package com.lordenor.buildhome.ui.fragment;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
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
import com.lordenor.buildhome.ui.adapter.MainJXALAdapter;
import com.lordenor.buildhome.ui.widget.SlidingTabLayout;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainJXALFragment extends BaseFragment implements RefreshUtils.RefreshListenser, View.OnClickListener {
    @ViewInject(R.id.back_arrow)
    private View back_arrow;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @ViewInject(R.id.tv_default)
    private TextView tvDefault;
    @ViewInject(R.id.tv_hot)
    private TextView tvHot;
    @ViewInject(R.id.tv_search)
    private EditText tv_search;
    /**
     * Filter panel holding the three tab rows; screen_layout toggles it, and tapping it closes it.
     */
    @ViewInject(R.id.list_layout)
    private RelativeLayout list_layout;

    @ViewInject(R.id.screen_layout)
    private LinearLayout screen_layout;
    @ViewInject(R.id.screen_icon)
    private ImageView screen_icon;
    @ViewInject(R.id.screen_title)
    private TextView screen_title;
    private RefreshUtils refreshUtils;
    private List<HomeCaseModel> caseModels;
    private BaseQuickAdapter adapter;
    private int pageSize = 10;
    private int pageIndex = 1;
    /**
     * Counts list requests; only the reply to the latest one is applied.
     */
    private int requestSeq;
    /**
     * Wrapper parsed from the most recent accepted page; only its list field is read here.
     */
    private HomeCaseTotalModel totalModel;
    /**
     * Filter object sent with every list request. It is created in InitData, and the tab and
     * search listeners write into it.
     */
    private JsonObject typeJson;
    @ViewInject(R.id.tl_1)
    private SlidingTabLayout tl_1;
    @ViewInject(R.id.tl_2)
    private SlidingTabLayout tl_2;
    @ViewInject(R.id.tl_3)
    private SlidingTabLayout tl_3;
    /**
     * Null until the dictionary reply arrives. The tab listeners index its lists by tab position,
     * and those positions line up because the same lists supply the tab titles in selZero.
     */
    private CaseDictionaryModel checkModel;
    /**
     * 0 means default order and 1 means hot; only 1 is sent, as orderClass "1", and default
     * removes the key.
     */
    private int orderType;
    /**
     * TreeMap keyed 1 to 3, so setScreenTitle reads the house, style and area choices in that
     * order.
     */
    Map<Integer, String> nameMap = new TreeMap<>();

    @Override
    public void InitView() {
        list_layout.setOnClickListener(this);
        tvDefault.setOnClickListener(this);
        back_arrow.setOnClickListener(this);
        tvHot.setOnClickListener(this);
        screen_layout.setOnClickListener(this);
        tl_1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // An entry with an empty sid removes houseClass from the filter instead of sending
                // an empty value; the other two rows follow the same rule.
                nameMap.put(1, checkModel.houseClassList.get(position).title);
                if (TextUtils.isEmpty(checkModel.houseClassList.get(position).sid))
                    typeJson.remove("houseClass");
                else
                    typeJson.addProperty("houseClass", checkModel.houseClassList.get(position).sid);
                setScreenTitle();
                Refresh();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        tl_2.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                nameMap.put(2, checkModel.styleClassList.get(position).title);
                if (TextUtils.isEmpty(checkModel.styleClassList.get(position).sid))
                    typeJson.remove("styleClass");
                else
                    typeJson.addProperty("styleClass", checkModel.styleClassList.get(position).sid);
                setScreenTitle();
                Refresh();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        tl_3.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                nameMap.put(3, checkModel.areaClassList.get(position).title);
                if (TextUtils.isEmpty(checkModel.areaClassList.get(position).sid))
                    typeJson.remove("areaClass");
                else
                    typeJson.addProperty("areaClass", checkModel.areaClassList.get(position).sid);
                setScreenTitle();
                  Refresh();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action stores the current text as keyWord, even an empty string, and
                // reloads from page 1. Returning true consumes the action.
                typeJson.addProperty("keyWord", tv_search.getText().toString());
                Refresh();
                return true;
            }
        });
    }

    @Override
    public void InitData() {
        initrefresh();
        caseModels = new ArrayList<>();
        adapter = new BaseQuickAdapter<HomeCaseModel, BaseViewHolder>(mRecyclerView, R.layout.item_main_jxal, caseModels) {
            @Override
            protected void convert(BaseViewHolder holder, HomeCaseModel item, int pos, boolean isScrolling) {
                // Binding is handed to MainJXALAdapter.convert1, using the holder's current
                // adapter position rather than the pos argument.
                MainJXALAdapter.convert1(holder, item, holder.getAdapterPosition(), false, 0, adapter);
            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        pageIndex = 1;
        typeJson = new JsonObject();
        // Fills all three slots with empty names; setScreenTitle skips these until a tab is
        // chosen.
        nameMap.put(1, "");
        nameMap.put(2, "");
        nameMap.put(3, "");
        // Closed by the list request's onFinish; the dictionary request's onFinish does not close
        // it.
        LoadDialog.show(getContext());
        GetCaseList();
        GetCaseDictionaryData();
        // Starts the 10-second retry loop in case the first loads produce no rows.
        handler.postDelayed(runnable, 10000);
    }

    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        refreshUtils.newBuilder(getActivity()).setRefreshLayout(mMaterialRefreshLayout).setLoadMore(true).build(this);

    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Any empty list counts, including an empty result for the chosen filters, so polling
            // continues then too. Once rows exist, the runnable stops reposting itself.
            if (caseModels == null || caseModels.size() == 0) {
                GetCaseList();
                GetCaseDictionaryData();
                handler.postDelayed(this, 10000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    public void refreshdata() {
        pageIndex = 1;
        GetCaseList();
    }

    @Override
    public void loadrefreshdata() {
        // Raised before the request; the response handlers lower it again if the request fails.
        pageIndex++;
        GetCaseList();
    }

    /**
     * Empty-state view, inflated on first need by showEmptyText; it stays null until a first page
     * comes back empty.
     */
    View button;

    private void GetCaseList() {
        // Example: two quick tab taps send requests 1 and 2. If the reply to 1 arrives after that,
        // seq is no longer requestSeq and the reply is ignored, so older results never replace
        // newer ones.
        final int seq = ++requestSeq;
        ApiService.getInstance();
        ApiService.service.GetCaseList(App.getInstance().getToken(), typeJson, pageIndex, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (seq != requestSeq) {
                    return;
                }
                if (object.optInt("code") == 200) {
                    String s = object.optString("data");
                    totalModel = new Gson().fromJson(s, HomeCaseTotalModel.class);
                    // With pageSize 10, a page of fewer than 10 items turns load-more off; a full
                    // page leaves it on.
                    if (totalModel.list.size() < pageSize) {
                        refreshUtils.setCanLoadMode(false);
                    } else {
                        refreshUtils.setCanLoadMode(true);
                    }
                    if (pageIndex == 1) {
                        caseModels.clear();
                    }
                    // An empty first page shows the empty view; showEmptyText runs first, so
                    // button is set before it is used. Any other result hides the view if it was
                    // ever created.
                    if (totalModel.list.size() == 0 && pageIndex == 1) {
                        showEmptyText();
                        button.setVisibility(View.VISIBLE);
                    } else if (button != null) {
                        button.setVisibility(View.GONE);
                    }
                    caseModels.addAll(totalModel.list);
                    adapter.notifyDataSetChanged();

                } else {
                    ToastUtils.showToastShort(getActivity(), object.optString("msg"));
                    // Steps back after a rejected load-more so the same page is asked for again;
                    // page 1 stays at 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
                // Only the latest request may step the page back, so a stale failure cannot shift
                // the page of a newer request.
                if (seq == requestSeq && pageIndex > 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadDialog.dismiss(getContext());
                refreshUtils.finishrefresh();
            }
        });
    }

    private void showEmptyText() {
        if (button == null) {
            button = LayoutInflater.from(getActivity()).inflate(R.layout.empty_show, null);
            // Added to the refresh layout only once; later empty pages reuse the same view.
            mMaterialRefreshLayout.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                getActivity().finish();
                break;
            case R.id.list_layout:
                CaseColse();
                break;
            case R.id.screen_layout:
                ShowCase();
                break;
            case R.id.tv_default:
                // Does nothing if the order is already default, which avoids a needless reload.
                if (orderType != 0) {
                    orderType = 0;

                    typeJson.remove("orderClass");
                    // The selected option is drawn in dark gray and bold, and the other in light
                    // gray and normal weight.
                    tvDefault.setTextColor(0xFF333333);
                    tvHot.setTextColor(0xFF999999);
                    tvDefault.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tvHot.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    // refreshdata resets pageIndex to 1, so the new order starts from the first
                    // page.
                    refreshdata();
                }
                break;
            case R.id.tv_hot:
                if (orderType != 1) {
                    orderType = 1;
                    typeJson.addProperty("orderClass", orderType + "");
                    tvHot.setTextColor(0xFF333333);
                    tvDefault.setTextColor(0xFF999999);
                    tvDefault.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tvHot.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    refreshdata();
                }
                break;
        }
    }

    private void ShowCase() {
        // Acts as a toggle: a second tap on the filter header closes the open panel.
        if (list_layout.getVisibility() == View.VISIBLE) {
            CaseColse();
            return;
        }
        // Without a dictionary the tabs have no titles, so it starts a fetch instead of opening an
        // empty panel; the user has to tap again once the fetch has finished.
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
        GetCaseList();
    }

    private void GetCaseDictionaryData() {
        ApiService.getInstance();
        ApiService.service.GetCaseListTotal(new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (object.optInt("code") == 200) {
                    // After the dictionary is parsed, disCheck puts its three lists into the three
                    // tab rows.
                    checkModel = new Gson().fromJson(object.getString("data"), CaseDictionaryModel.class);
                    disCheck();
                } else {
                    ToastUtils.showToastShort(getActivity(), object.optString("msg"));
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

    private void disCheck() {
        selZero(checkModel.houseClassList, tl_1);
        selZero(checkModel.styleClassList, tl_2);
        selZero(checkModel.areaClassList, tl_3);

    }

    /**
     * Only sets the titles of the given tab row from the list; it does not change the selection.
     */
    private void selZero(List<IdsModel> list, SlidingTabLayout ll) {
        ll.setTitles(list);
    }

    /**
     * Joins the non-empty choices with commas, skipping the literal 全部 option. For example, house
     * "A", style 全部 and area "B" give "A,B". With no real choice it falls back to 筛选.
     */
    private void setScreenTitle() {
        StringBuffer s = new StringBuffer();
        for (String i : nameMap.values()) {
            if (!TextUtils.isEmpty(i) && !"全部".equals(i)) {
                s.append(i + ",");
            }
        }
        if (s.length() > 0) {
            // Drops the trailing comma that the loop adds after the last name.
            screen_title.setText(s.subSequence(0, s.length() - 1));
        } else {
            screen_title.setText("筛选");
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the pending retry before the views are torn down, so it cannot run against a
        // destroyed view.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_jxal;
    }


}
