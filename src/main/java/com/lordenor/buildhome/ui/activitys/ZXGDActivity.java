/*
 * Shows a two-column, paged grid of building projects loaded from the server, with a step filter
 * and a reload when a city-change broadcast arrives. GetHomePageList posts a JSON body built from
 * pageIndex, stepId and the logged-in user's city id. Its response then passes through 重新编排数据,
 * setList, setitems and setAllCount to fill the grid, the step list and the total. pageIndex is
 * shared by refreshdata (reset to 1), loadrefreshdata (increment) and the request callbacks, which
 * use it to drop stale responses and roll back failed pages. InitData must run before any load,
 * because it creates the adapter that the callbacks write into.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.model.v2.BuildingProject;
import com.lordenor.buildhome.model.v2.OpenCity;
import com.lordenor.buildhome.ui.adapter.ZXGDAdapter;
import com.lordenor.buildhome.ui.fragment.MainNewFragmentV;
import com.lordenor.buildhome.utils.StatusBarUtil;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.share.ShareUtil;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;
import com.elvovex.simagepicker.widget.recycle.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Serves as click listener for the city label, the share button and the step-filter triggers. It
 * is also the swipe-refresh listener, so both a pull and a filter change reload from page one.
 */
public class ZXGDActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    private static final String TAG = "SimpleFragmentActivity";

    @ViewInject(R.id.mSwipeRefreshLayout)
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * One-based page number of the latest request. GetHomePageList sends it, the callbacks compare
     * against it, and setList clears the grid only when it is 1.
     */
    private int pageIndex = 1;
    private BaseQuickAdapter<BuildingProject.BuildingProjectInner.HouseProjectBean, BaseViewHolder> baseQuickAdapter;
    private int pageSize = 10;
    /**
     * The adapter is given this list at construction; later loads go through the adapter's
     * clearData and addData.
     */
    private List<BuildingProject.BuildingProjectInner.HouseProjectBean> models;
    private ZXGDAdapter adapter;

    @Override
    public void InitView() {

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.yellow01));
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        // The base layout's header is hidden; this screen wires its own back, share and city
        // controls below.
        findViewById(R.id.layout_head).setVisibility(View.GONE);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The label starts from the static MainNewFragmentV.cityNow and is rewritten by
        // handleReceiver when a city-change broadcast arrives.
        city.setText(MainNewFragmentV.cityNow);
        city.setOnClickListener(this);
        city.setVisibility(View.VISIBLE);
        findViewById(R.id.yyzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap. Its city view is routed to this activity's
                // onClick, whose R.id.city case opens the city picker.
                预约咨询dialog = ZGZ_GZLB_Activity.预约咨询(ZXGDActivity.this, false, "", "");
                预约咨询dialog.show();
                预约咨询dialog.findViewById(R.id.city).setOnClickListener(ZXGDActivity.this);
            }
        });

        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZXGDActivity.this.finish();
            }
        });

    }

    @Override
    public void InitData() {

        // Subscribes to the city-change action so that handleReceiver runs when a city is picked.
        registerReceiver(new String[]{"com.lordenor.buildhome.CITYUP"});

        initrefresh();

        models = new ArrayList<>();
        // Each cell is bound by doConvert; the anonymous adapter only forwards to it.
        baseQuickAdapter = new BaseQuickAdapter<BuildingProject.BuildingProjectInner.HouseProjectBean, BaseViewHolder>(mRecyclerView, R.layout.item_zxgz, models) {
            @Override
            protected void convert(BaseViewHolder helper, BuildingProject.BuildingProjectInner.HouseProjectBean item, int position, boolean isScrolling) {
                doConvert(mContext, helper, item, position, isScrolling);
            }
        };
        mRecyclerView.setAdapter(baseQuickAdapter);
        HashMap<String, Integer> spaceValue = new HashMap<>();
        spaceValue.put("top_space", 30);
        spaceValue.put("bottom_space", 30);
        spaceValue.put("left_space", 30);
        spaceValue.put("right_space", 30);
        // Spacing of 30 on every side for a two-column grid, matching the span count of the layout
        // manager below.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(2, spaceValue, true));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The width is decided by view type: ordinary project cells take one of the two
                // spans, so two projects sit side by side.
                int itemViewType = baseQuickAdapter.getItemViewType(position);
                Log.i(TAG, "getSpanSize: " + itemViewType);
                Log.i(TAG, "getSpanSize: " + (itemViewType == 4099));
                // these special view types span both columns
                return (itemViewType == 4098 || itemViewType == 4100) ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Starting at page one makes the first load replace the grid's contents rather than append
        // to them.
        pageIndex = 1;

        // Load-more advances pageIndex through loadrefreshdata; if that page fails, onError steps
        // it back so the same page is requested again.
        baseQuickAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ToastUtils.showToastLong(mContext, "load more");
                loadrefreshdata();
            }
        });


        // Shown by the adapter whenever no projects are loaded, for example when the chosen step
        // matches nothing.
        baseQuickAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_show, null));


        // First load: page one with stepId empty, the same id that setitems gives its leading
        // entry.
        GetHomePageList();

    }

    /**
     * field1 joins region, title and house style, so "A", "B" and "C" give "A | B | C". field3 for
     * area 120 and step "D" gives "120㎡ | D". Tapping the cell opens WdxjActivity with the project
     * id.
     */
    private void doConvert(final Context mContext, BaseViewHolder helper, final BuildingProject.BuildingProjectInner.HouseProjectBean item, int position, boolean isScrolling) {

        String field1 = item.getRegionCodeTitle()+" | " + item.getTitle() +" | " + item.getHouseStyleTitle() ;
        String field3 = String.format("%s㎡ | %s", item.getArea() ,item.getNowStepName());

        helper.setText(R.id.field1, field1);
        helper.setText(R.id.field2, "筑家精工");
        helper.setText(R.id.field3, field3);
        Glide.with(mContext).load(item.getPicture()).into((ImageView) helper.getView(R.id.imageView4));

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WdxjActivity.start(mContext, item.getId());
            }
        });

    }

    /**
     * Step choices from the latest response, with setitems' leading entry added. It stays null
     * until a response carries step info, and in that case showPopup only shows a toast.
     */
    private List<BuildingProject.BuildingProjectInner.StepIdInfoBean> stepIdInfo;

    /**
     * Always asks for 20 rows per page, the count setList uses to decide whether more pages exist.
     * The region comes from the logged-in user, not from the city label.
     */
    private void GetHomePageList() {

        mSwipeRefreshLayout.setRefreshing(true);


        String url = DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetAllBuildingProjectPageList";
        String rawJson = "{\n" +
                "\t\"pageIndex\": \""+pageIndex+"\",\n" +
                "\t\"pageSize\": \"20\",\n" +
                "\t\"time\": \"1604\",\n" +
                "\t\"sign\": \"3333\",\n" +
                "\t\"regionId\": \""+ App.getInstance().getLoginUser().getCityId() +"\",\n" +
                "\t\"stepId\": \""+stepId+"\"\n" +
                "}";

        // Records which page this request is for, because a refresh or load-more may change
        // pageIndex before the callback runs.
        final int requestPage = pageIndex;
        OkHttpUtils
                .postString()
                .url(url)
                .content(rawJson)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("SimpleFragmentActivity", "onError: ");

                        mSwipeRefreshLayout.setRefreshing(false);
                        // Rolls back a failed load-more so the next scroll retries it. If page 3
                        // fails while pageIndex is still 3, pageIndex returns to 2 and the next
                        // loadrefreshdata asks for 3 again. A failed first page is left as is.
                        if (requestPage == pageIndex && pageIndex > 1) {
                            pageIndex--;
                            baseQuickAdapter.loadMoreComplete();
                        }

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("SimpleFragmentActivity", "onResponse: " + response);
                        // Drops a response for a page that is no longer current. For example, page
                        // 2 arriving after a pull-to-refresh has reset pageIndex to 1 would
                        // otherwise append old rows to the new list.
                        if (requestPage != pageIndex) {
                            return;
                        }
                        Gson gson = new Gson();
                        BuildingProject buildingProject = gson.fromJson(response, BuildingProject.class);
                        Log.i("SimpleFragmentActivity", "onResponse: 序列化后 "  + buildingProject.toString());

                        // Matching runs on the step list as received, before setitems inserts its
                        // extra entry into that same list.
                        重新编排数据(buildingProject.getData().getHouseProject() ,
                                buildingProject.getData().getStepIdInfo() );

                        setList(buildingProject.getData().getHouseProject());
                        setitems(buildingProject.getData().getStepIdInfo());
                        setAllCount(buildingProject.getData().getAllcount());

                        mSwipeRefreshLayout.setRefreshing(false);

                    }
                });
    }

    /**
     * Shows the server's total text exactly as received.
     */
    private void setAllCount(String allcount) {
        ((TextView)findViewById(R.id.total)).setText(allcount);
    }

    /*
        Sets the step name on every project whose id matches a step id.
     */
    private void 重新编排数据(List<BuildingProject.BuildingProjectInner.HouseProjectBean> houseProject,
                     List<BuildingProject.BuildingProjectInner.StepIdInfoBean> stepIdInfo) {

        if (stepIdInfo == null) {
            return;
        }
        // Compares every project with every step entry, so the cost grows with both list sizes.
        // When several entries share an id, the last match sets the name.
        for (BuildingProject.BuildingProjectInner.HouseProjectBean houseProjectBean : houseProject) {
            for (BuildingProject.BuildingProjectInner.StepIdInfoBean infoBean : stepIdInfo) {
                if (houseProjectBean.getId().equals(infoBean.getStepId())){
                    houseProjectBean.setStepName(infoBean.getStepIdName());
                }
            }
        }


    }


    private void setitems(List<BuildingProject.BuildingProjectInner.StepIdInfoBean> stepIdInfo) {

        // Prepends an entry whose step id is empty, the value stepId starts with, so choosing it
        // repeats the request the first load sent. Gson builds a new list for each response, so
        // the entry is not added twice.
        if (stepIdInfo !=null){
            BuildingProject.BuildingProjectInner.StepIdInfoBean infoBean = new BuildingProject.BuildingProjectInner.StepIdInfoBean();
            infoBean.setStepId("");
            infoBean.setStepIdName("全部工程");

            stepIdInfo.add(0, infoBean);
        }


        this.stepIdInfo = stepIdInfo;
    }


    /**
     * Page one replaces the grid and later pages append to it. A page shorter than 20 rows,
     * including an empty one, ends load-more, while exactly 20 leaves it open. A total that is a
     * multiple of 20 therefore needs one extra, empty request to end.
     */
    private void setList(List<BuildingProject.BuildingProjectInner.HouseProjectBean> houseProject) {

        if (pageIndex == 1){
            //刷新
            baseQuickAdapter.clearData();
        }
        baseQuickAdapter.addData(houseProject);
        if (houseProject.isEmpty() || houseProject.size() < 20) {
            baseQuickAdapter.loadMoreEnd();
        }else{
            baseQuickAdapter.loadMoreComplete();
        }

    }


    /**
     * Opens this screen from any context; no extras are passed.
     */
    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, ZXGDActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zxgd;
    }

    @Override
    public void onClick(View v) {

        // The city label and the consultation dialog's city view open CitiesActivity with TYPE 3.
        // Any other view handled here besides share opens the step popup below it.
        switch (v.getId()) {
            case R.id.city:
                Intent cityintent = new Intent(mContext, CitiesActivity.class)
                        .putExtra("TYPE", 3);
                startActivity(cityintent);
                break;
            case R.id.share:
                doShare(this);
                break;
            default:
                showPopup(v);
                break;
        }


    }


    private void initrefresh() {
    }

    @ViewClick(R.id.showPopup)
    View showPopup;

    @ViewClick(R.id.yyzx)
    View yyzx;

    private PopupWindow popupWindow;

    /**
     * Rebuilds one text row per step on every call and shows the current step in opaque yellow.
     * Tapping a row stores its step id, closes the popup and reloads page one through onRefresh.
     */
    public void showPopup(View v) {


        View inflate = View.inflate(this, R.layout.popup_case_zxgd_session_list, null);
        LinearLayout ll_parent = (LinearLayout) inflate.findViewById(R.id.ll_parent);

        // The popup layout is inflated before this check but is discarded while no step list has
        // arrived.
        if (stepIdInfo == null) {
            ToastUtils.showToastLong(mContext, "暂无分类信息");
            return;
        }

        for (final BuildingProject.BuildingProjectInner.StepIdInfoBean stepIdInfoBean : stepIdInfo) {
            View inflate1 = LayoutInflater.from(mContext).inflate(R.layout.popup_case_zxgd_session_list_online_text, null);
            ll_parent.addView(inflate1);
            TextView itemText = (TextView) inflate1.findViewById(R.id.text);
            itemText.setText(stepIdInfoBean.getStepIdName());
            if (stepId.equals(stepIdInfoBean.getStepId())) {
                itemText.setTextColor(0xffffff00);
            }
            itemText.setTag(stepIdInfoBean.getStepId());
            itemText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    stepId = stepIdInfoBean.getStepId();
                    if (popupWindow != null) popupWindow.dismiss();

                    onRefresh();

                }
            });

        }

        int mPopupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int mPopupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(inflate, mPopupWidth, mPopupHeight);
        int[] location = new int[2];
        // A background drawable together with outside-touchable lets a tap outside dismiss the
        // popup on older Android versions; focusable lets it take the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        v.getLocationOnScreen(location);

        popupWindow.setAnimationStyle(R.style.AnimTools);
        // Anchors the popup just below the view that was tapped.
        popupWindow.showAsDropDown(v);
    }


    @ViewInject(R.id.city)
    TextView city;

    /**
     * Step filter sent with every request; it stays empty until a popup row is chosen.
     */
    private String stepId = "";
    /**
     * Reloads from page one. The swipe layout calls it on a pull, and the popup calls it after a
     * step is picked.
     */
    @Override
    public void onRefresh() {
        refreshdata();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Dialog from the most recent tap on the consultation button; each tap replaces it.
     */
    private Dialog 预约咨询dialog;

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // Parses the city JSON from the "data" extra and puts its name and id on the label. The id
        // is then checked against the open-city list. A match becomes globleCityIdNoLogin;
        // otherwise 153 is used for both stored ids. Either branch reloads the list.
        if ("com.lordenor.buildhome.CITYUP".equals(intent.getAction())) {
            final CityModel cityModel = new Gson().fromJson(intent.getStringExtra("data"), CityModel.class);

            TextView city = ((TextView) findViewById(R.id.city));
            city.setText(cityModel.getCityName());
            city.setTag(cityModel.getCityId());

            // Writes the static ZGZActivity.stepId, which the callback below reads back to compare
            // with each open city's region id.
            ZGZActivity.stepId = cityModel.getCityId() + "";


            OpenCity.requestCitys(new OpenCity.OnCitysFind() {
                @Override
                public void onCitysFind(List<OpenCity.CityListBean> cityListBeanList) {
                    boolean hasCity = false;
                    for (OpenCity.CityListBean cityListBean : cityListBeanList) {
                        // Region ids are compared as strings, so a numeric region 153 matches the
                        // stored text "153".
                        if ((cityListBean.getRegionId()+"").equals(ZGZActivity.stepId)){
                            hasCity = true;
                            break;
                        }
                    }
                    if (hasCity){
                        UserModel.globleCityIdNoLogin = cityModel.getCityId();
                        GetHomePageList();
                        Log.i("SimpleFragmentActivity", "onCitysFind: 发现 ，直接用" );
                    }else{
                        ZGZActivity.stepId = "153";
                        UserModel.globleCityIdNoLogin = 153;
                        GetHomePageList();
                        Log.i("SimpleFragmentActivity", "onCitysFind: 未发现 ，用厦门的" );
                    }
                }
            });

            // Starts a page-one reload at once, without waiting for the city-list callback, which
            // issues its own.
            refreshdata();


        }
    }
    //分享
    public static void doShare(Activity activity)  {

        // Static and needing only an Activity, so it can be called without an instance of this
        // screen.
        String shareTitle = "筑家在线工地";
        String shareText = "工地就在眼前";
        String shareUrl = DemoServers.getApiServer() + "/shareH5/construction_site.html";
        String shareImage =  "";

        ShareUtil.doShare(activity,
                shareTitle,
                shareText,
                shareUrl,
                shareImage);

    }



    /**
     * Resetting to page one makes setList clear the grid before adding the response.
     */
    public void refreshdata() {

        pageIndex = 1;
        GetHomePageList();
    }

    /**
     * Advances the page before requesting; onError undoes the step if this page fails.
     */
    public void loadrefreshdata() {
        pageIndex++;
        GetHomePageList();
    }

}
