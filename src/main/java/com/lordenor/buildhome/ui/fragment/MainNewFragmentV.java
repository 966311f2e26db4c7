/*
 * Builds the home feed screen: a two-column staggered list of recommended items with a banner, a
 * city label and a search entry. InitData sets up the refresh helper and adapter, loads page 1,
 * starts a 10-second retry poll that runs until the list has items, restores the logged-in user's
 * saved city, asks for fine location and fetches the banners. The city comes from three sources
 * that all write the same label and the static cityNow/cityNowCode pair: the saved login city, a
 * location lookup that may prompt the user to switch, and a CITYUP broadcast. City changes for a
 * logged-in user are sent to the server with UpdateUserInfo, which on success stores the user and
 * clears the declined-city marker.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cjj.MaterialRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.listener.OnBannerListener;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.HomeRunPicModel;
import com.lordenor.buildhome.model.RecommendItemModel;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.activitys.ZGZActivity;
import com.lordenor.buildhome.ui.activitys.ZXGDActivity;
import com.lordenor.buildhome.ui.adapter.MainVAdapter;
import com.lordenor.buildhome.utils.BaiduLocationUtil;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks and the refresh and load-more callbacks from RefreshUtils, which drive
 * pageIndex.
 */
public class MainNewFragmentV extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser {

    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_search)
    private TextView tv_search;
    private MainVAdapter adapter;
    private List<RecommendItemModel> models;
    /**
     * Also the divisor that decides whether another page may exist; see the size check in
     * GetHomePageList.
     */
    private int pageSize = 10;
    /**
     * 1-based page sent with each list request: refresh resets it to 1, load-more increments it
     * before the request, and a failed load-more rolls it back so the next attempt asks for the
     * same page.
     */
    private int pageIndex = 1;
    /**
     * Counts list requests; only the reply to the latest one is applied.
     */
    private int requestSeq;
    private RefreshUtils refreshUtils;
    private UserModel userModel;
    /**
     * Action registered in InitView and handled in handleReceiver; its "data" extra carries a
     * CityModel as JSON.
     */
    public final static String CITYUP = "com.lordenor.buildhome.CITYUP";
    /**
     * Current city name and id, rewritten on every city change in this class; they keep the
     * placeholder text and 0 until a city is known.
     */
    public static String cityNow = "未获取位置";
    public static int cityNowCode;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_new_v;
    }

    @Override
    public void InitView() {
        registerReceiver(new String[]{CITYUP});
        tv_address.setOnClickListener(this);
        tv_search.setOnClickListener(this);
    }


    Handler handler = new Handler();
    /**
     * While the list is still empty it re-requests the current page and reschedules itself 10
     * seconds later; once any item has arrived it stops by not posting again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (models != null && models.size() != 0) {//如果不为空了，这停止甬道
                handler.removeCallbacks(runnable);
            } else {
                GetHomePageList();
                handler.postDelayed(this, 10 * 1000);
            }
        }
    };

    @Override
    public void InitData() {
        // Must run before the first GetHomePageList, because that request's callbacks call
        // refreshUtils.
        initrefresh();
        models = new ArrayList<>();
        adapter = new MainVAdapter(getActivity(), models);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        pageIndex = 1;
        // Closed in GetHomePageList's onFinish.
        LoadDialog.show(getContext());
        GetHomePageList();
        handler.postDelayed(runnable, 10 * 1000);//没有数据的时候就重新请求

        userModel = App.getInstance().getLoginUser();
        // A cityId of 0 means no saved city, so the label keeps its layout text until location or
        // the broadcast supplies one.
        if (userModel.cityId != 0) {
            tv_address.setText(userModel.getCityName());//如果已经登录了，这显示最后设置的城市了
            cityNow = userModel.getCityName();
            cityNowCode = userModel.cityId;
        }

        // Location is only started once permission is granted; a denial or a location error leaves
        // the city as it is.
        checkPermisson(new PermissionHelper.OnPermissionListener() {
            @Override
            public void onAgreePermission() {
                BaiduLocationUtil.getInstance().setLocation(new BaiduLocationUtil.LocationBack() {
                    @Override
                    public void BackBd(BDLocation bdLocation) {
                        GetCityInfoByJW(bdLocation.getLongitude(), bdLocation.getLatitude());
                    }

                    @Override
                    public void error() {
                    }
                });
                BaiduLocationUtil.getInstance().start();
            }

            @Override
            public void onDeniedPermission() {

            }
        }, "android.permission.ACCESS_FINE_LOCATION");
        GetRunPicListBanner();
    }

    /**
     * Fetches the banner entries, passes their image URLs to the adapter in list order, and maps a
     * clicked position back to the entry at the same index.
     */
    private void GetRunPicListBanner() {
        ApiService.getInstance().service.GetRunPicList("0", new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") == 200) {
                    JSONObject dataObj = data.getJSONObject("data");
                    String lists = dataObj.optString("list");
                    Type listTuper = new TypeToken<List<HomeRunPicModel>>() {
                    }.getType();
                    // This local list hides the field of the same name and belongs to the banner
                    // only; click positions index into it.
                    final List<HomeRunPicModel> models = new Gson().fromJson(lists, listTuper);
                    final ArrayList<String> images = new ArrayList<>();
                    for (int i = 0; i < models.size(); i++) {
                        images.add(models.get(i).image);
                    }

                    adapter.setBannerList(images, new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            String runCmd = models.get(position).runCmd;
                            String url = "";
                            // The entry's runCmd picks the target by prefix, checked in this
                            // order: CASE_ and ARTICLE_ open web pages with runCmd appended as
                            // sid, GONGZHANG opens a native screen and returns before any
                            // navigation, and anything else opens the photo page; for example
                            // "ARTICLE_12" gives the article URL ending in "sid=ARTICLE_12".
                            if (runCmd.startsWith("CASE_")) {
                                url = WebConstants.getUrl("/pages/case/caseDetail?sid=") + runCmd;
                            } else if (runCmd.startsWith("ARTICLE_")) {
                                url = WebConstants.getUrl("/pages/article/article?sid=") + runCmd;
                            } else if (runCmd.startsWith("GONGZHANG")) {
                                ZGZActivity.start(getActivity());
                                return;
                            } else {
                                url = WebConstants.getUrl("/pages/photo/photo?sid=") + runCmd;
                            }

                            AppletHandler.navigateTo(getContext(), url, 1, true, false, "");
                        }
                    }, new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            ZXGDActivity.start(getActivity());

                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Load-more starts enabled; GetHomePageList turns it off once a short page arrives.
     */
    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        refreshUtils.newBuilder(getActivity()).
                setRefreshLayout(mMaterialRefreshLayout)
                .setLoadMore(true)
                .build(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address://定位
                // The chosen city comes back to this screen as a CITYUP broadcast, handled in
                // handleReceiver.
                startActivity(new Intent(getContext(), CitiesActivity.class).putExtra("TYPE", 1));
                break;
            case R.id.tv_search://搜索
                AppletHandler.navigateTo(getContext(), WebConstants.BuildHome() + "/pages/search/search", 1, true, true, "");
                break;
        }
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {//城市定位广播
        super.handleReceiver(context, intent);
        if (CITYUP.equals(intent.getAction())) {
            CityModel cityModel = new Gson().fromJson(intent.getStringExtra("data"), CityModel.class);
            tv_address.setText(cityModel.getCityName());
            cityNow = cityModel.getCityName();
            cityNowCode = cityModel.getCityId();
            UserModel.globleCityIdNoLogin = cityModel.getCityId();
            if (!TextUtils.isEmpty(userModel.token)) {
                userModel.cityId = cityModel.getCityId();
                userModel.cityName = cityModel.getCityName();
                tv_address.setText(userModel.getCityName());
                UpdateUserInfo();
            }
        }
    }

    /**
     * Turns coordinates into a city and applies it one of three ways: when not logged in it is
     * only shown, when logged in with no saved city it is adopted and uploaded, and when logged in
     * with a different saved city the user is asked first.
     */
    private void GetCityInfoByJW(double longitude, double latitude) {
        ApiService.getInstance().service.GetCityInfoByJW(longitude, latitude, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") == 200) {
                    JSONObject jsonObject = data.getJSONObject("data");
                    String res = jsonObject.optString("model");
                    CityModel cityModel = new Gson().fromJson(res, CityModel.class);
                    // Id of the last city the user declined in the switch dialog; 0 means none.
                    int oldAddress = sp.getInt("OLDADDRESS", 0);
                    if (TextUtils.isEmpty(userModel.token)) {
                        tv_address.setText(cityModel.getCityName());//未登录时显示定位到的城市
                        cityNow = cityModel.getCityName();
                        cityNowCode=cityModel.getCityId();
                        UserModel.globleCityIdNoLogin=cityModel.getCityId();
                    } else if (userModel.cityId == 0) {
                        userModel.cityId = cityModel.getCityId();
                        userModel.cityName = cityModel.getCityName();
                        cityNow = cityModel.getCityName();
                        cityNowCode = cityModel.getCityId();
                        tv_address.setText(userModel.getCityName());
                        UpdateUserInfo();
                    } else if (userModel.cityId != cityModel.getCityId() && oldAddress != cityModel.getCityId()) {//弹窗
                        showEditDialog(cityModel.getCityId(), cityModel.getCityName());
                    }
                } else {
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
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

    private void UpdateUserInfo() {
        // Sends the whole profile from the current userModel fields, so callers set the new city
        // on userModel before calling.
        ApiService.getInstance().service.UpdateUserInfo(App.getInstance().getToken(), userModel.headPic, userModel.bannerPic, userModel.nickName, userModel.cityId, userModel.sex, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") == 200) {
                    // Clearing the declined city after a successful save lets a later, different
                    // located city prompt again.
                    editor.putInt("OLDADDRESS", 0);
                    editor.apply();
                    App.getInstance().setLoginUser(userModel);
                } else {
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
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

    private void showEditDialog(final int CityId, final String CityName) {
        final String title = "本地城市是否切换至" + CityName;
        // The dialog is skipped when the activity is gone or finishing, so nothing is shown on a
        // dead window.
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogUtil.showNormalDialogAddress(getActivity(), "提示", title, "切换", "", new DialogOnClickListenter() {
                @Override
                public void cancle() {//记住已拒绝的城市，不再为它弹窗
                    editor.putInt("OLDADDRESS", CityId);
                    editor.apply();
                }

                @Override
                public void sure(String password) {
                    userModel.cityId = CityId;
                    userModel.cityName = CityName;
                    cityNowCode = CityId;
                    cityNow = CityName;
                    tv_address.setText(userModel.getCityName());
                    UpdateUserInfo();
                }
            });
        }
    }

    private void GetHomePageList() {
        // Each call takes a new sequence number; an older reply is ignored in onData and does not
        // roll back pageIndex, so a load-more (seq 3) overtaken by a pull-to-refresh (seq 4)
        // cannot append page 2 onto the refreshed page 1.
        final int seq = ++requestSeq;
        ApiService.getInstance().service.GetHomePageList(App.getInstance().getToken(), pageIndex, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (seq != requestSeq) {
                    return;
                }
                if (data.optInt("code") == 200) {
                    JSONObject dataObj = data.getJSONObject("data");
                    String lists = dataObj.optString("list");
                    Type listTuper = new TypeToken<List<RecommendItemModel>>() {
                    }.getType();
                    // Page 1 replaces the list; later pages append to it.
                    if (pageIndex == 1) {
                        models.clear();
                    }
                    models.addAll(new Gson().fromJson(lists, listTuper));
                    // A total that is not a multiple of pageSize means the last page came back
                    // short, so load-more turns off; for example 10 then 7 items gives 17 % 10 =
                    // 7, off, while exactly 20 leaves it on; an empty first page gives 0 and
                    // leaves the setting unchanged.
                    if (models.size() % pageSize != 0) {
                        refreshUtils.setCanLoadMode(false);
                    } else if (models.size() != 0) {
                        refreshUtils.setCanLoadMode(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A rejected load-more undoes its increment so the same page is asked for next
                    // time.
                    if (pageIndex > 1) pageIndex--;
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                if (seq == requestSeq && pageIndex > 1) pageIndex--;
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                // Runs for every reply, stale ones included, so the loading dialog and the refresh
                // animation always end.
                super.onFinish();
                LoadDialog.dismiss(getContext());
                refreshUtils.finishrefresh();
            }
        });
    }

    @Override
    public void refreshdata() {
        pageIndex = 1;
        GetHomePageList();
    }

    @Override
    public void loadrefreshdata() {
        pageIndex++;
        GetHomePageList();
    }

    @Override
    public void onDestroyView() {
        // Stops the retry poll so it cannot fire after the views are gone.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }
}
