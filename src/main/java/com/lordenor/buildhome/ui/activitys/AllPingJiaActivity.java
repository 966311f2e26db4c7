/*
 * Shows a paged list of comments on a foreman's house projects, below a header that summarises the
 * overall star score and three sub-scores. start() stores the user id and foreman data in static
 * fields, which InitView later reads to fill the header and to build each request. InitView sets
 * up the adapter and header and loads page 1. GetHomePageList posts a JSON body for the page held
 * in index and appends the parsed rows. Pull-to-refresh sets index back to 1 so the next response
 * replaces the list, and each load-more adds one to index before it fetches.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kikt.view.CustomRatingBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.model.v2.ForemanInfo;
import com.lordenor.buildhome.model.v2.HouseProjectComment;
import com.lordenor.buildhome.ui.adapter.PhotoAdapterV;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.utils.ShareUtils;
import com.lordenor.buildhome.utils.StatusBarUtil;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.viewer.PreviewImagesUtil;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class AllPingJiaActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "PingJiaActivity";
    private View head;
    @ViewClick(R.id.yyzx)
    View yyzx;
    /**
     * Row adapter for HouseProjectComment beans; it also holds the header view and the load-more
     * state that GetHomePageList's callbacks update.
     */
    private BaseQuickAdapter adapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * This is the 1-based page number sent as pageIndex. onRefresh resets it to 1, and each
     * load-more adds one before requesting; a failed request takes it back.
     */
    private int index = 1;
    /**
     * Static, so it is shared by every instance and outlives the activity; start() overwrites it,
     * and it stays "105" only if start() was never called in this process.
     */
    private static String userId = "105";
    /**
     * Read only by setjead; when it is null the header keeps its layout defaults.
     */
    private static ForemanInfo.ForemanInfoInner.ForemanInfoBean foremanInfoBean;

    @Override
    public void InitView() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.yellow01));
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        findViewById(R.id.layout_head).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_head).setBackgroundColor(getResources().getColor(R.color.yellow01));
        setTitle("全部评价", true);
        ImageView view = (ImageView) findViewById(R.id.btn_left);
        TextView viewById = (TextView) findViewById(R.id.tv_title);
        if (Build.VERSION.SDK_INT >= 21) {
            view.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white)));
            viewById.setTextColor(Color.WHITE);
        }
        mSwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row binds one comment: the project image, a read-only star bar, the text fields,
        // the author avatar and a grid of the comment's pictures.
        adapter = new BaseQuickAdapter<HouseProjectComment.HouseProjectCommentInner.HouseProjectCommentBean, BaseViewHolder>
                (R.layout.item_pingjia_detail, new ArrayList<>()) {

            @Override
            protected void convert(BaseViewHolder helper, HouseProjectComment.HouseProjectCommentInner.HouseProjectCommentBean item) {
                Glide.with(mContext).load(item.hProjectInfo.picPath).into((ImageView) helper.getView(R.id.al_image));
                CustomRatingBar rb = helper.getView(R.id.rb);
                rb.setCanChange(false);
                // commentStar is turned into a String and parsed, so any numeric type works; the
                // value is doubled before it reaches the bar, e.g. 4.5 becomes 9.
                rb.setStars(Float.parseFloat(item.commentStar + "") * 2);
                // refresh the star drawing through the library's private method
                try {
                    // getDeclaredMethod searches only CustomRatingBar itself; any failure to find
                    // or call the method is printed and ignored, leaving the bar as setStars left
                    // it.
                    Method setView = CustomRatingBar.class.getDeclaredMethod("setView");
                    setView.setAccessible(true);
                    setView.invoke(rb);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                helper.setText(R.id.name, item.hProjectInfo.masterName)
                        .setText(R.id.date, item.commentDate)
                        .setText(R.id.content, item.title)
                        .setText(R.id.al_title, item.hProjectInfo.title)
                        .setText(R.id.al_content, item.hProjectInfo.title);

                Glide.with(mContext).load(item.hProjectInfo.masterPicPath).into((ImageView) helper.getView(R.id.head));
                MyGridView myGridView = helper.getView(R.id.myGridView);
                List<PhotoModel> objArrayList = new ArrayList<>();
                // commentPicList must be non-null; an empty list gives an empty grid.
                for (int i = 0; i < item.commentPicList.size(); i++) {
                    PhotoModel m = new PhotoModel();
                    m.imgUrl = item.commentPicList.get(i).picture;
                    objArrayList.add(m);
                }

                PhotoAdapterV adapterV = new PhotoAdapterV(mContext, objArrayList);
                // Despite the callback's name, a tap opens the image preview. The URL list is
                // rebuilt from commentPicList in the grid's order, so pos picks the same picture
                // that was tapped.
                adapterV.setViewerClick(new PhotoAdapterV.PhotoDel() {
                    @Override
                    public void Del(int pos) {
                        List<HouseProjectComment.HouseProjectCommentInner.HouseProjectCommentBean.Pic> list = item.commentPicList;
                        ArrayList<String> objArrayList =
                                new ArrayList<>();
                        for (HouseProjectComment.HouseProjectCommentInner.HouseProjectCommentBean.Pic pic : list) {
                            objArrayList.add(pic.picture);
                        }
                        PreviewImagesUtil.display(AllPingJiaActivity.this, objArrayList, pos, myGridView);
                    }
                });

                myGridView.setAdapter(adapterV);
            }
        };
        // setHeaderAndEmpty(true) keeps the header visible even when the list has no rows, so the
        // score summary still shows.
        adapter.setEnableLoadMore(true);
        head = LayoutInflater.from(this).inflate(R.layout.include_ping_jia_head, null);
        setjead(head);
        adapter.setHeaderAndEmpty(true);
        adapter.addHeaderView(head);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Page number moves forward before the request; onError and the null-data branch
                // move it back if the page fails.
                index++;
                GetHomePageList();
            }
        });

        GetHomePageList();

    }

    /**
     * Fills the header from the static foremanInfoBean. Every star string must parse as a float.
     */
    private void setjead(View head) {
        if (foremanInfoBean != null) {
            ProgressBar pb1 = head.findViewById(R.id.progressBar);
            ProgressBar pb2 = head.findViewById(R.id.progressBar1);
            ProgressBar pb3 = head.findViewById(R.id.progressBar12);
            TextView countPoint = head.findViewById(R.id.count_point);
            CustomRatingBar rb = head.findViewById(R.id.rb);
            rb.setCanChange(false);
            // The overall score is doubled for the bar, as in the rows, and shown unchanged as
            // text.
            rb.setStars(Float.parseFloat(foremanInfoBean.getAllStar()) * 2);
            countPoint.setText(foremanInfoBean.getAllStar());
            try {
                Method setView = CustomRatingBar.class.getDeclaredMethod("setView");
                setView.setAccessible(true);
                setView.invoke(rb);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each sub-score times 20, truncated by the int cast, sets the bar progress: 4.5 gives
            // 90, and 4.26 gives 85.2, stored as 85.
            pb1.setProgress((int) (Float.parseFloat(foremanInfoBean.getHouseMasterStar1()) * 20));
            pb2.setProgress((int) (Float.parseFloat(foremanInfoBean.getHouseMasterStar2()) * 20));
            pb3.setProgress((int) (Float.parseFloat(foremanInfoBean.getHouseMasterStar3()) * 20));

            ((TextView) (head.findViewById(R.id.textView12))).setText(foremanInfoBean.getHouseMasterStar1()+"");
            ((TextView) (head.findViewById(R.id.textView13))).setText(foremanInfoBean.getHouseMasterStar2()+"");
            ((TextView) (head.findViewById(R.id.textView14))).setText(foremanInfoBean.getHouseMasterStar3()+"");
        }
    }

    @Override
    public void InitData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_ping_jia;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The statics are set after startActivity returns, and the new instance reads them when it is
     * created.
     */
    public static void start(Context context, String userId, ForemanInfo.ForemanInfoInner.ForemanInfoBean foremanInfoBean) {
        context.startActivity(new Intent(context, AllPingJiaActivity.class));
        AllPingJiaActivity.userId = userId;
        AllPingJiaActivity.foremanInfoBean = foremanInfoBean;
    }

    /**
     * Returns the static userId shared by all instances; GetHomePageList puts it in the request
     * body.
     */
    public static String getUserId_2() {
        return userId;
    }

    /**
     * Builds a share with a fixed title, description, link and icon through ShareUtils; it uses no
     * state of this class.
     */
    public static void doShare(Activity activity) {
        ShareUtils shareUtils = ShareUtils.getInstance(activity);
        shareUtils.SendComShare("【筑家精工】施工标准说明",
                "严苛工序标准与验收项目标准，只为帮您筑造一个温暖的家", "http://app3.share.example/shareContent/zhaogongzhang.html",
                "https://pp.myapp.com/ma_icon/0/icon_53938095_1599205496/96");
    }

    private void GetHomePageList() {
        // Every value is written as a JSON string. pageSize 20 must match the `< 20` check in
        // onResponse, which decides whether another page exists.
        String params = "{\n" +
                "    \"pageIndex\": \"" + index + "\",\n" +
                "    \"pageSize\": \"20\",\n" +
                "    \"time\": \"1604\",\n" +
                "    \"userId\": \"" + getUserId_2() + "\",\n" +
                "    \"sign\": \"3333\"\n" +
                "}";

        OkHttpUtils
                .postString()
                .url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetForemanHouseProjectCommentPageList")
                .content(params)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, "onError: ");
                        // Rolls back the page that just failed, so the next load-more asks for it
                        // again: a failed page 3 sets index to 2, and the retry asks for 3. Page 1
                        // stays 1.
                        if (index > 1) {
                            index--;
                        }
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "onResponse: " + response);
                        // Header text that shows the total count from allcount; it is left
                        // unchanged when allcount is missing.
                        TextView titleView11 = head.findViewById(R.id.textView11);
                        try {
                            HouseProjectComment houseProjectComment = new Gson().fromJson(response, HouseProjectComment.class);
                            // Missing data is treated like a network failure: the page is rolled
                            // back and load-more is marked failed.
                            if (houseProjectComment == null || houseProjectComment.getData() == null) {
                                if (index > 1) {
                                    index--;
                                }
                                adapter.loadMoreFail();
                                ToastUtils.showToastLong(mContext, "数据解析失败");
                                return;
                            }
                            if (houseProjectComment.getData().allcount != null) {
                                titleView11.setText(String.format("-- %s条评价 --", houseProjectComment.getData().allcount));
                            }
                            Log.i(TAG, "onResponse: " + houseProjectComment);
                            // On the first page the list is cleared before adding, so a refresh
                            // replaces the old rows rather than appending to them.
                            if (index == 1) {
                                adapter.setNewData(new ArrayList<>());
                            }
                            // A short page ends paging: 7 rows call loadMoreEnd, while 20 rows
                            // call loadMoreComplete. If the last page holds exactly 20 rows, one
                            // more request returns fewer rows and then ends paging.
                            if (houseProjectComment.getData().houseProjectComment.size() < 20) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreComplete();
                            }
                            adapter.addData(houseProjectComment.getData().houseProjectComment);
                        } catch (JsonSyntaxException e) {
                            ToastUtils.showToastLong(mContext, "数据解析失败");
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden at once rather than when the response arrives; the reset index
        // makes that response clear the list.
        mSwipeRefreshLayout.setRefreshing(false);
        index = 1;
        GetHomePageList();
    }

    private void setHeadData(ForemanInfo user) {

    }
}
