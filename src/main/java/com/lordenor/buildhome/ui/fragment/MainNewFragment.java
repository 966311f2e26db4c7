/*
 * Hosts the home screen: a ViewPager of child fragments, one per entry in mTitles, with a sliding
 * tab strip and a city label. On start it asks for location permission and turns the device
 * position into a city, first through Baidu location and then through the server. It then adopts
 * that city, asks the user to switch to it, or just shows it. A CITYUP broadcast carrying a chosen
 * city updates the label and the user. City changes for a user with a token are sent through
 * UpdateUserInfo, and the OLDADDRESS preference remembers a declined city so the switch prompt is
 * not repeated for it.
 */
package com.lordenor.buildhome.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.MainHDFragment;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.adapter.MainNewPagerAdapter;
import com.lordenor.buildhome.ui.widget.SlidingTabLayout2;
import com.lordenor.buildhome.utils.BaiduLocationUtil;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainNewFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.tab_layout)
    private SlidingTabLayout2 tabLayout;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_search)
    private TextView tv_search;
    @ViewInject(R.id.viewPger)
    private ViewPager viewPger;
    private MainNewPagerAdapter mainNewPagerAdapter;
    /**
     * Tab labels. Their order sets both the tab order and the page order, because InitData builds
     * fragmentList by passing each title to addFragment.
     */
    private final String[] mTitles = {"推荐", "案例", "找设计师", "图片", "文章",};
    private UserModel userModel;
    private MainTJFragment tjFragment;
    private MainHDFragment hdFragment;
    private MainWZFragment wzFragment;
    private MainHTHDFragment hthdFragment;
    private MainZSJSFragment zsjsFragment;
    private MainTPFragment tpFragment;
    private MainJXALFragment jxalFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_new;
    }



    @Override
    public void InitView() {
        // Listens for the CITYUP action, which handleReceiver processes.
        registerReceiver(new String[]{CITYUP});
        tv_address.setOnClickListener(this);
        tv_search.setOnClickListener(this);
    }

    private List<BaseFragment> fragmentList;

    @Override
    public void InitData() {
        // The user model is read once. Later city changes modify this instance, which is stored
        // again with setLoginUser after a successful update.
        userModel = App.getInstance().getLoginUser();
        fragmentList = new ArrayList<>();
        for (String title : mTitles) {
            addFragment(title);
        }

        mainNewPagerAdapter = new MainNewPagerAdapter(getFragmentManager(), fragmentList);
        viewPger.setAdapter(mainNewPagerAdapter);

        // The tab strip is bound after the pager has its adapter, using the same titles.
        tabLayout.setViewPager(viewPger, mTitles);

        // A cityId of 0 counts as no city chosen. The label is then left as it is until a location
        // lookup or a CITYUP broadcast fills it.
        if (userModel.cityId != 0) {
            tv_address.setText(userModel.getCityName());
        }
        // Only after permission is granted does a location listener get registered and location
        // start; a denial does nothing.
        checkPermisson(new PermissionHelper.OnPermissionListener() {
            @Override
            public void onAgreePermission() {
                BaiduLocationUtil.getInstance().setLocation(new BaiduLocationUtil.LocationBack() {
                    @Override
                    public void BackBd(BDLocation bd) {
                        // Sends the located coordinates to the server lookup, longitude first.
                        GetCityInfoByJW(bd.getLongitude(), bd.getLatitude());
                    }

                    @Override
                    public void error() {

                    }
                });
                // Starts location only after the callback is in place, so the first fix is not
                // missed.
                BaiduLocationUtil.getInstance().start();
            }

            @Override
            public void onDeniedPermission() {

            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);

    }

    /**
     * Broadcast action used to deliver a city chosen elsewhere; its intent holds the city as JSON
     * in the "data" extra.
     */
    public static final String CITYUP = "com.lordenor.buildhome.CITYUP";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_address:
                // Opens the city picker with the TYPE extra set to 1.
                startActivity(new Intent(getContext(), CitiesActivity.class).putExtra("TYPE", 1));
                break;
            case R.id.tv_search:
                // Opens the search page at a path built on WebConstants.BuildHome().
                AppletHandler.navigateTo(getContext(), WebConstants.BuildHome() + "/pages/search/search",
                        1, false, false, "");
            break;
        }
    }

    private int selPositon = -1;

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if (CITYUP.equals(intent.getAction())) {
            String data = intent.getStringExtra("data");
            CityModel model = new Gson().fromJson(data, CityModel.class);
            tv_address.setText(model.getCityName());
            // Only a user model with a token gets the city saved and sent to the server. The
            // global no-login city id is set in both cases.
            if (!TextUtils.isEmpty(userModel.token)) {
                //update用户信息

                userModel.cityId = model.getCityId();
                userModel.cityName = model.getCityName();
                tv_address.setText(userModel.getCityName());
                UpdateUserInfo();
            }
            UserModel.globleCityIdNoLogin = model.getCityId();
        }
    }

    private void GetCityInfoByJW(double longitude, double latitude) {

        ApiService.getInstance();
        ApiService.service.GetCityInfoByJW(longitude, latitude, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (200 != data.optInt("code")) {
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
                    return;
                }
                data = data.getJSONObject("data");
                String json = data.optString("model");
                CityModel cityModel = new Gson().fromJson(json, CityModel.class);

                // City id the user last declined in the switch dialog, or 0 when none has been
                // declined.
                int oldAddress = sp.getInt("OLDADDRESS", 0);

                // Without a token the located city is only displayed and nothing is stored.
                if (TextUtils.isEmpty(userModel.token)) {
                    tv_address.setText(cityModel.getCityName());
                    return;
                }
                // Three cases follow. With no stored city, the located one is adopted silently. A
                // different city the user has not declined prompts a dialog. Otherwise nothing
                // changes. For example, stored 5, located 7 and OLDADDRESS 0 prompts; after
                // cancel, OLDADDRESS is 7, so a later lookup of 7 stays silent while 9 prompts
                // again.
                if (userModel.cityId == 0) {
                    //update用户信息
                    userModel.cityId = cityModel.getCityId();
                    userModel.cityName = cityModel.getCityName();
                    tv_address.setText(userModel.getCityName());
                    UpdateUserInfo();

                } else if (userModel.cityId != cityModel.getCityId() && oldAddress != cityModel.getCityId()) {
                    showEditDialog(cityModel.getCityId(), cityModel.getCityName());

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
        ApiService.getInstance();
        // Sends the whole profile again, carrying the new cityId with the unchanged fields.
        ApiService.service.UpdateUserInfo(App.getInstance().getToken(), userModel.headPic, userModel.bannerPic, userModel.nickName, userModel.cityId, userModel.sex, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (200 != data.optInt("code")) {
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
                    return;
                }
                // On success, clears OLDADDRESS so a later different city can prompt again, then
                // stores the changed userModel.
                editor.putInt("OLDADDRESS", 0);
                editor.apply();
                App.getInstance().setLoginUser(userModel);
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
     * Asks whether to switch to the located city. Cancel remembers the refusal, and confirm adopts
     * the city and sends it to the server.
     */
    private void showEditDialog(int CityId, String CityName) {

        String msg = "本地城市是否切换至" + CityName;
        DialogUtil.showNormalDialogAddress(getActivity(), "提示", msg, "切换", "", new DialogOnClickListenter() {
            @Override
            public void cancle() {
                // Remembers the declined city so GetCityInfoByJW does not prompt for it again.
                editor.putInt("OLDADDRESS", CityId);
                editor.apply();
            }

            @Override
            public void sure(String msg) {
                userModel.cityId = CityId;
                userModel.cityName = CityName;
                tv_address.setText(userModel.getCityName());
                UpdateUserInfo();
            }
        });


    }


    /**
     * Maps a tab title to a new child fragment and keeps a typed reference in its field. A title
     * with no matching case adds no page.
     */
    private void addFragment(String type) {
        switch (type) {
            case "推荐":
                tjFragment = new MainTJFragment();
                fragmentList.add(tjFragment);
                break;
            case "案例":
                jxalFragment = new MainJXALFragment();
                fragmentList.add(jxalFragment);
                break;
            case "找设计师":
                zsjsFragment = new MainZSJSFragment();
                fragmentList.add(zsjsFragment);
                break;
            case "话题":
                hthdFragment = new MainHTHDFragment();
                fragmentList.add(hthdFragment);
                break;
            case "图片":
                tpFragment = new MainTPFragment();
                fragmentList.add(tpFragment);
                break;
            case "文章":
                wzFragment = new MainWZFragment();
                fragmentList.add(wzFragment);
                break;
            case "活动":
                hdFragment = new MainHDFragment();
                fragmentList.add(hdFragment);
                break;

        }


    }
}
