/*
 * Shows one foreman's profile page: a header filled from the GetForemanInfo request, a two-column
 * grid of house projects filtered by state, and a footer with recent comments and their total. The
 * foreman id lives in the static userId field. start() sets it before launching, each instance
 * copies it into mUserId when constructed and puts it back in onResume, and every request reads it
 * through getUserId_2(). InitData builds the adapter and footer, then fires the list requests and
 * the header request, which run independently. The tab clicks change stepId through switchCheck
 * and re-send both list requests. The header response also supplies uid, userName and
 * foremanInfoBean for the booking dialog and the all-comments screen.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kikt.view.CustomRatingBar;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.v2.ForemanInfo;
import com.lordenor.buildhome.model.v2.HouseProject;
import com.lordenor.buildhome.model.v2.HouseProjectComment;
import com.lordenor.buildhome.ui.widget.RatingBarView;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ShareUtils;
import com.lordenor.buildhome.utils.StatusBarUtil;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.share.ShareUtil;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class RZGZActivity extends BaseActivity implements View.OnClickListener, RefreshUtils.RefreshListenser {
    private static final String TAG = "SimpleFragmentActivity";
    @ViewInject(R.id.mMaterialRefreshLayout)
    private SwipeRefreshLayout mMaterialRefreshLayout;

    /**
     * Grid adapter over models, created in InitData with the comment footer attached; only the
     * project response changes its data.
     */
    private BaseQuickAdapter adapter;
    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    private int pageSize = 10;
    /**
     * Page number sent in the project request: reset to 1 by InitData and refreshdata, incremented
     * by loadrefreshdata before reloading, and left unchanged by tab switches.
     */
    private int pageIndex = 1;
    /**
     * Backing list handed to the adapter; responses change its contents through the adapter's
     * clearData and addData rather than by reassigning this field.
     */
    private List<HouseProject.HouseProjectInner.HouseProjectBean> models = new ArrayList<>();
    /**
     * Static, so start() can set it before the activity exists. Every request reads it through
     * getUserId_2(). A later start() with another id replaces it until an open instance resumes
     * and puts back the id it was created with.
     */
    private static String userId = "105";
    /**
     * Copied from the static userId when this instance is constructed, so it keeps the id of the
     * start() call that launched this screen even if a later start() overwrites the static.
     */
    private String mUserId = userId;
    @ViewInject(R.id.more_project)
    TextView more_project;
    private LinearLayout pingjia_content;
    private TextView more_pingjia;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rzgz;
    }

    @Override
    public void initStatusbars() {

    }

    @Override
    public void InitView() {
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        findViewById(R.id.layout_head).setVisibility(View.GONE);
        findViewById(R.id.more_project).setOnClickListener(this);
        findViewById(R.id.zxxm).setOnClickListener(this);
        findViewById(R.id.jgxm).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
    }

    /**
     * Sent as hProjectState in the project request; it starts as "0" and switchCheck sets it to
     * "0" or "1".
     */
    private String stepId = "0";

    @Override
    public void InitData() {

        // Registers for the city-update broadcast; handleReceiver uses it to fill the city field
        // of the booking dialog.
        registerReceiver(new String[]{"com.lordenor.buildhome.CITYUP"});
        initrefresh();
        // Each cell shows the project picture, "region | style", the current step name and
        // "area㎡|step". Tapping a cell opens WdxjActivity with that project's id.
        adapter = new BaseQuickAdapter<HouseProject.HouseProjectInner.HouseProjectBean, BaseViewHolder>
                (mRecyclerView, R.layout.item_zxgz, models) {
            @Override
            protected void convert(BaseViewHolder helper, final HouseProject.HouseProjectInner.HouseProjectBean item, int position, boolean isScrolling) {
                ImageView images = helper.getView(R.id.imageView4);
                Glide.with(mContext).load(item.picture).into(images);
                helper.setText(R.id.field1, item.regionCodeTitle + " | " + item.houseStyleTitle)
                        .setText(R.id.field2, item.nowStepName)
                        .setText(R.id.field3, String.format("%s㎡|%s", item.area, item.nowStepName));
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WdxjActivity.start(mContext, item.id);
                    }
                });
            }
        };
        adapter.setEnableLoadMore(true);
        adapter.setAutoLoadMoreSize(8);
        mRecyclerView.setAdapter(adapter);
        // Two columns, so each project cell takes one span and the footer takes both.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Log.i(TAG, position + " getSpanSize:  " + adapter.getItemViewType(position));
                // the footer (view type 4099) spans both columns
                return adapter.getItemViewType(position) == 4099 ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        // The loading dialog is shown before the requests; only the project request's callbacks
        // dismiss it, on success, on a JSON syntax error or on a network error.
        pageIndex = 1;
        LoadDialog.show(this);
        GetHomePageList();

        // The footer is inflated with no parent and holds the comment rows plus a "more comments"
        // text. That text opens AllPingJiaActivity and also shows the total count. The fields are
        // set here, after the requests are sent; the response handler reads them.
        View view = LayoutInflater.from(this).inflate(R.layout.item_rzgz_footer, null);
        view.findViewById(R.id.more_pingjia).setOnClickListener(this);
        pingjia_content = view.findViewById(R.id.pingjia_content);
        more_pingjia = view.findViewById(R.id.more_pingjia);
        adapter.addFooterView(view);

        // Loads the header separately from the list requests.
        头部数据();
    }

    /**
     * Sends two independent POSTs whose responses can arrive in either order. The first fetches
     * comments, always page 1 with 6 entries whatever pageIndex is, into the footer. The second
     * fetches the projects for pageIndex and stepId into the grid. Every field, numbers included,
     * is sent as a JSON string.
     */
    private void GetHomePageList() {
        String json = "{\n" +
                "    \"pageIndex\": \"" + 1 + "\",\n" +
                "    \"userId\": \"" + getUserId_2() + "\",\n" +
                "    \"pageSize\": \"" + 6 + "\",\n" +
                "    \"time\": \"1604\",\n" +
                "    \"sign\": \"3333\"\n" +
                "}";
        OkHttpUtils.postString()
                .url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetForemanHouseProjectCommentPageList")
                .content(json)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, "onError: ");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "onResponse: " + response);
                        try {
                            HouseProjectComment bean = new Gson().fromJson(response, HouseProjectComment.class);
                            Log.i(TAG, "onResponse: " + bean);

                            // Clearing first means repeated calls, such as tab switches, replace
                            // the comment rows instead of adding to them.
                            pingjia_content.removeAllViews();
                            for (HouseProjectComment.HouseProjectCommentInner.HouseProjectCommentBean houseProjectComment
                                    : bean.getData().houseProjectComment) {
                                View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_pingjia_detail_v0, null);
                                ImageView head = view1.findViewById(R.id.head);
                                TextView name = view1.findViewById(R.id.name);
                                TextView mXin = view1.findViewById(R.id.xin);
                                TextView content = view1.findViewById(R.id.content);
                                mXin.setText("" + houseProjectComment.commentStar);
                                RatingBarView rab = view1.findViewById(R.id.rabar);
                                // commentStar is a string parsed as a float and cut to an int for
                                // the star bar. For example, "4.5" shows 4 stars while the text
                                // next to it shows 4.5.
                                rab.setStar(((int) Float.parseFloat(houseProjectComment.commentStar)), true);
                                rab.setClickable(false);
                                name.setText(houseProjectComment.hProjectInfo.masterName);
                                content.setText(houseProjectComment.title);
                                Glide.with(mContext).load(houseProjectComment.hProjectInfo.masterPicPath).into(head);
                                pingjia_content.addView(view1);
                            }
                            // allcount is the server's total number of comments, not the number of
                            // rows shown above.
                            more_pingjia.setText(bean.getData().allcount + "条评价");
                        } catch (JsonSyntaxException e) {
                            ToastUtils.showToastLong(mContext, "数据解析失败");
                        }
                    }
                });
        // Project request: 20 per page, for the current pageIndex and the state filter in stepId.
        String json2 = "{\n" +
                "\t\"pageIndex\": \"" + pageIndex + "\",\n" +
                "\t\"pageSize\": \"20\",\n" +
                "\t\"time\": \"1604\",\n" +
                "\t\"sign\": \"3333\",\n" +
                "\t\"userId\": \"" + getUserId_2() + "\",\n" +
                "\t\"hProjectState\": \"" + stepId + "\"\n" +
                "}";
        OkHttpUtils.postString()
                .url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=IndexHouseProjectPageList")
                .content(json2)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, "onError: ");
                        LoadDialog.dismiss(mContext);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.i(TAG, "onResponse: " + response);
                            HouseProject housename = new Gson().fromJson(response, HouseProject.class);
                            Log.i(TAG, "onResponse: " + housename);
                            // clearData before addData means each response replaces the grid with
                            // just the projects of the page it returned.
                            adapter.clearData();
                            adapter.addData(housename.getData().houseProject);
                            LoadDialog.dismiss(mContext);
                            TextView listcount = findViewById(R.id.more_project);
                            // The count comes from allcount, the server's total for this foreman,
                            // not from the page size.
                            listcount.setText(housename.getData().allcount + "个项目");
                        } catch (JsonSyntaxException e) {
                            LoadDialog.dismiss(mContext);
                            ToastUtils.showToastLong(mContext, "数据解析失败");
                        }
                    }
                });
    }

    /**
     * Fetches the foreman profile and passes it to setHeadData. The catch takes any Exception, so
     * a failure while filling the header, such as a non-numeric star value, is caught here and its
     * stack trace is shown in the toast.
     */
    private void 头部数据() {
        String json = "{\n" +
                "  \n" +
                "    \"time\": \"1604\",\n" +
                "    \"sign\": \"3333\",\n" +
                "    \"userId\":\"" + getUserId_2() + "\"\n" +
                "}";
        OkHttpUtils
                .postString()
                .url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetForemanInfo")
                .content(json)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, "onError: ");
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        try {
                            Log.i(TAG, "onResponse: " + response);
                            final ForemanInfo bean = new Gson().fromJson(response, ForemanInfo.class);
                            Log.i(TAG, "onResponse: " + bean);
                            setHeadData(bean);
                        } catch (Exception e) {
                            ToastUtils.showToastLong(mContext, "数据解析失败：" + Log.getStackTraceString(e));
                        }
                    }
                });
    }

    /**
     * Static, so it can be read without an instance; it returns whatever id the most recent
     * start() or onResume stored.
     */
    public static String getUserId_2() {
        return userId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores this page's id. If this screen started another RZGZActivity for a different
        // foreman, the requests and clicks made here after returning use this foreman again.
        userId = mUserId;
    }

    /**
     * The id travels through the static field, not the intent; the new instance picks it up when
     * its mUserId is initialized.
     */
    public static void start(Context context, String userId) {
        Intent starter = new Intent(context, RZGZActivity.class);
        RZGZActivity.userId = userId;
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Tab switches re-send both list requests with the new stepId; pageIndex is not reset.
            case R.id.jgxm:
                switchCheck(1);
                GetHomePageList();
                break;
            case R.id.more_pingjia:
                // foremanInfoBean stays null until the header response has arrived.
                AllPingJiaActivity.start(mContext, getUserId_2(), foremanInfoBean);
                break;
            case R.id.more_project:
                ProjectsActivity.start(mContext, getUserId_2());
                break;
            case R.id.share:
                ShareUtil.doShare(this, "认证工长", "认证工长精心为您服务", DemoServers.getApiServer() + "/shareH5/foreman_personalpage.html?userId=" + getUserId_2(), "");
                break;
            case R.id.yyzx:
                // The dialog is built from uid and userName, which are set by setHeadData; before
                // the header response they are null.
                预约咨询 = ZGZ_GZLB_Activity.预约咨询(this, true, uid, userName);
                预约咨询.show();
                break;
            case R.id.zxxm:
                switchCheck(0);
                GetHomePageList();
                break;
            default:
                break;
        }
    }

    /**
     * type 0 checks only zxxm and sets stepId to "0", and type 1 checks only jgxm and sets it to
     * "1". Any other value, for example 2, checks both tabs and sets stepId to "1".
     */
    public void switchCheck(int type) {
        CheckedTextView zxxm = findViewById(R.id.zxxm);
        CheckedTextView jgxm = findViewById(R.id.jgxm);
        zxxm.setChecked(!(type == 1));
        jgxm.setChecked(!(type == 0));
        if (type == 0)
            stepId = "0";
        else stepId = "1";
    }

    /**
     * Shares a fixed title, text, link and icon; nothing in it depends on the current foreman id.
     */
    public static void doShare(Activity activity) {
        ShareUtils.getInstance(activity).SendComShare("【安居工坊】施工标准说明", "严苛工序标准与验收项目标准，只为帮您筑造一个温暖的家", "http://share.example/shareContent/zhaogongzhang.html", "https://pp.myapp.com/ma_icon/0/icon_53938095_1599205496/96");
    }

    @Override
    public void refreshdata() {
        // Back to the first page before reloading both lists.
        pageIndex = 1;
        GetHomePageList();
    }

    @Override
    public void loadrefreshdata() {
        // Advances the page before reloading; the project response then replaces the grid with
        // that page.
        pageIndex++;
        GetHomePageList();
    }

    private void initrefresh() {

    }

    @ViewClick(R.id.yyzx)
    View yyzx;
    /**
     * Created by the yyzx click; handleReceiver only updates its city while it exists.
     */
    private Dialog 预约咨询;
    private String uid;
    private String userName;
    /**
     * Set by setHeadData and used by the more-comments click; null until the header loads.
     */
    private ForemanInfo.ForemanInfoInner.ForemanInfoBean foremanInfoBean;

    /**
     * 设置头部数据
     */
    private void setHeadData(ForemanInfo bean) {
        // Caches the foreman bean, id and name first; the booking dialog and the all-comments
        // screen read them after the header has loaded.
        foremanInfoBean = bean.getData().getForemanInfo();
        uid = foremanInfoBean.getUserId();
        userName = foremanInfoBean.getRealName();
        Glide.with(this).load(bean.getData().getForemanInfo().getUserPic()).into(((ImageView) findViewById(R.id.headImageView)));
        TextView nameTV = findViewById(R.id.name);
        TextView areaTV = findViewById(R.id.area);
        TextView yearTV = findViewById(R.id.year);
        TextView startTex = findViewById(R.id.startTex);
        CustomRatingBar rb = findViewById(R.id.rb);
        rb.setCanChange(false);
        // The star string is parsed and doubled before it reaches the rating bar, so "4.5" is
        // passed as 9.0 while the text shows "4.5".
        rb.setStars(Float.parseFloat(bean.getData().getForemanInfo().getHouseMasterStar()) * 2);
        startTex.setText("综合评价: " + bean.getData().getForemanInfo().getHouseMasterStar() + "星");
        // the rating bar only redraws through its private setView method
        try {
            // If the reflective call fails, the error is only printed and the remaining header
            // fields are still filled.
            Method method = CustomRatingBar.class.getDeclaredMethod("setView");
            method.setAccessible(true);
            method.invoke(rb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        yearTV.setText("施工经验:" + bean.getData().getForemanInfo().getWorkingYear() + "年");
        nameTV.setText(bean.getData().getForemanInfo().getRealName());
        areaTV.setText(String.format("服务地区:%s", bean.getData().getForemanInfo().getParentRegionCodeTitle()));
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("com.lordenor.buildhome.CITYUP".equals(intent.getAction())) {
            // The data extra is CityModel JSON. The dialog's city view gets the city name as text
            // and the city id as an Integer tag, and the broadcast is ignored while no dialog
            // exists.
            if (预约咨询 != null) {
                String data = intent.getStringExtra("data");
                CityModel cityModel = new Gson().fromJson(data, CityModel.class);
                TextView city = 预约咨询.findViewById(R.id.city);
                city.setText(cityModel.getCityName());
                city.setTag(Integer.valueOf(cityModel.getCityId()));
            }
        }
    }
}
