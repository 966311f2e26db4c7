/*
 * Lists house projects in a two-column grid, fetched page by page through a JSON POST carrying the
 * page number, a user id held in a static field, and a state chosen by two toggle tabs.
 * GetHomePageList is the only fetch path: the first load, tab switches and pull-to-refresh reset
 * pageIndex to 1 so the adapter is cleared, while load-more raises it and appends. Each request
 * remembers the page it asked for, so a response for a page no longer current is dropped, and a
 * failed later page moves pageIndex back. Tapping a project opens WdxjActivity with its id.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.v2.HouseProject;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.ShareUtils;
import com.lordenor.buildhome.utils.StatusBarUtil;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class ProjectsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "SimpleFragmentActivity";
    @ViewClick(R.id.yyzx)
    View yyzx;

    @ViewInject(R.id.more_project)
    TextView more_project;


    @ViewInject(R.id.mSwipeRefreshLayout)
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @Override
    public void InitView() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.yellow01));
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        // The shared title bar is hidden; the layout's own back view finishes the page through
        // onClick.
        findViewById(R.id.layout_head).setVisibility(View.GONE);
        findViewById(R.id.zxxm).setOnClickListener(this);
        findViewById(R.id.jgxm).setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void InitData() {
        initrefresh();

        // The adapter is built over models, which it fills through clearData and addData.
        adapter = new BaseQuickAdapter<HouseProject.HouseProjectInner.HouseProjectBean, BaseViewHolder>(mRecyclerView, R.layout.item_zxgz, models) {

            @Override
            protected void convert(BaseViewHolder helper, final HouseProject.HouseProjectInner.HouseProjectBean item, int position, boolean isScrolling) {

                Glide.with(mContext).load(item.picture).into((ImageView) helper.getView(R.id.imageView4));

                // field3 joins area and step, e.g. area 120 and step X give "120㎡|X".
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
        BaseQuickAdapter.RequestLoadMoreListener requestLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ToastUtils.showToastLong(mContext, "load more");
                // Load-more raises pageIndex before fetching, so each trigger asks for the next
                // page.
                loadrefreshdata();
            }
        };

        adapter.setOnLoadMoreListener(requestLoadMoreListener);

        adapter.setEnableLoadMore(true);
        adapter.setAutoLoadMoreSize(20);
        View inflate = LayoutInflater.from(this).inflate(R.layout.empty_show, null);
        adapter.setEmptyView(inflate);
        mRecyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Every other view type takes one of the two columns, so projects show two per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Log.i(TAG, position + " getSpanSize:  " + adapter.getItemViewType(position));

                // 视图类型 4098 与 4100 占满整行
                return (adapter.getItemViewType(position) == 4098 || adapter.getItemViewType(position) == 4100) ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // The first load always asks for page 1 behind a loading dialog, which the request
        // callbacks dismiss.
        pageIndex = 1;
        LoadDialog.show(this);
        GetHomePageList();
    }


    /**
     * id 0 checks zxxm and sends "0", id 1 checks jgxm and sends "1"; any other id checks both and
     * sends "1". Callers reset pageIndex and fetch afterwards.
     */
    public void switchCheck(int id) {

        CheckedTextView zxxm = (CheckedTextView) findViewById(R.id.zxxm);
        CheckedTextView jgxm = (CheckedTextView) findViewById(R.id.jgxm);

        zxxm.setChecked(id != 1);
        jgxm.setChecked(id != 0);
        if (id == 0) {
            stepId = "0";
        } else {
            stepId = "1";
        }

    }


    private BaseQuickAdapter adapter;

    /**
     * The request body and the end-of-list check in GetHomePageList both use the literal 20, not
     * this field.
     */
    private int pageSize = 20;
    private int pageIndex = 1;

    private List<HouseProject.HouseProjectInner.HouseProjectBean> models = new ArrayList<>();
    private String stepId = "0";//zxxm 选中时为 "0"，jgxm 选中时为 "1"

    /**
     * The default userId is used until start() replaces it. Because the field is static, the last
     * value passed stays for later instances, until an open instance resumes and puts back the id
     * it was created with.
     */
    private static String userId = "105";
    /**
     * Captured when the instance is built, so it holds the id set by the start() that launched
     * this page.
     */
    private String mUserId = userId;

    @Override
    protected void onResume() {
        super.onResume();
        // Puts back this instance's id, so GetHomePageList sends it even after another start()
        // changed the static field.
        userId = mUserId;
    }

    public static String getUserId_2() {
        return userId;
    }

    private void GetHomePageList() {
        mSwipeRefreshLayout.setRefreshing(true);
        // Captured so the callbacks can tell whether pageIndex has moved on since this request was
        // sent.
        final int requestPage = pageIndex;
        // The body is built by string concatenation; pageIndex, userId and stepId are inserted
        // unescaped as JSON strings.
        String json = "{\n" +
                "\t\"pageIndex\": \"" + pageIndex + "\",\n" +
                "\t\"pageSize\": \"20\",\n" +
                "\t\"time\": \"1604\",\n" +
                "\t\"sign\": \"3333\",\n" +
                "\t\"userId\": \"" + getUserId_2() + "\",\n" +
                "\t\"hProjectState\": \"" + stepId + "\"\n" +
                "}";
        OkHttpUtils
                .postString()
                .url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=IndexHouseProjectPageList")
                .content(json)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, "onError: ");
                        LoadDialog.dismiss(mContext);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Example: a page 3 request that fails while pageIndex is still 3 sets it
                        // back to 2, so the next load-more asks for page 3 again. A failed page 1
                        // changes nothing.
                        if (requestPage > 1 && requestPage == pageIndex) {
                            pageIndex--;
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public String parseNetworkResponse(Response response, int id) throws IOException {

                        // Stops the refresh spinner as soon as a response arrives, before it is
                        // parsed.
                        mSwipeRefreshLayout.setRefreshing(false);
                        return super.parseNetworkResponse(response, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.i(TAG, "onResponse: " + response);
                            // A response for a page other than the current one is dropped, e.g.
                            // page 2 arriving after a refresh has reset pageIndex to 1.
                            if (requestPage != pageIndex) {
                                return;
                            }
                            HouseProject houseProject = new Gson().fromJson(response, HouseProject.class);
                            Log.i(TAG, "onResponse: " + houseProject);
                            // Page 1 replaces the list; later pages append to it.
                            if (requestPage == 1) {
                                adapter.clearData();
                            }
                            adapter.addData(houseProject.getData().houseProject);
                            LoadDialog.dismiss(mContext);
                            // Fewer than 20 items ends load-more; exactly 20 keeps it on, and an
                            // empty next page then ends it.
                            if (houseProject.getData().houseProject.size() < 20) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreComplete();
                            }

                        } catch (JsonSyntaxException e) {
                            ToastUtils.showToastLong(mContext, "数据解析失败");
                            LoadDialog.dismiss(mContext);
                            adapter.loadMoreFail();
                        }

                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_projects;
    }


    /**
     * The static id is set before the activity starts, because the new instance copies it into
     * mUserId when it is built.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, ProjectsActivity.class);
        ProjectsActivity.userId = userId;
        context.startActivity(intent);
    }

    public static void doShare(Activity activity) {
        ShareUtils.getInstance(activity).SendComShare("【示例工坊】施工标准说明",
                "严苛工序标准与验收项目标准，只为帮您筑造一个温暖的家",
                "http://share.example/shareContent/zhaogongzhang.html",
                "https://pp.myapp.com/ma_icon/0/icon_53938095_1599205496/96");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.jgxm:
                switchCheck(1);
                // Switching tabs restarts from page 1 so the list is cleared and refilled for the
                // new state.
                pageIndex = 1;
                GetHomePageList();
                break;
            case R.id.zxxm:
                switchCheck(0);
                pageIndex = 1;
                GetHomePageList();
                break;
        }
    }


    public void refreshdata() {
        pageIndex = 1;
        GetHomePageList();
    }

    public void loadrefreshdata() {
        pageIndex++;
        GetHomePageList();
    }

    @Override
    public void onRefresh() {
        refreshdata();
        // The spinner is forced off after 800 ms even if the response has not come yet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 800);
    }

    private void initrefresh() {

    }
}
