/*
 * Lets the user pick a city from a list made of one hot-cities block followed by one row per city,
 * with the city found from the device location shown above it. InitData asks for location
 * permission and starts the location service. The location result goes to GetCityInfoByJW, and
 * every outcome from there (success, error code, failure, denied permission, location error) ends
 * in GetTopCityList. Its disTopCity either loads the open cities in select mode or chains to
 * GetCityList, which appends the full list to the shared datas list backing the adapter. A chosen
 * city is returned by broadcast or by activity result depending on the TYPE extra, after a confirm
 * dialog when it differs from the user's city.
 */
package com.lordenor.buildhome.ui.activitys;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CitiesModel;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.model.v2.OpenCity;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.CitiesAdapter;
import com.lordenor.buildhome.ui.widget.SideBar;
import com.lordenor.buildhome.utils.BaiduLocationUtil;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CitiesActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.sidebar)
    private SideBar sideBar;
    @ViewInject(R.id.location_layout)
    private LinearLayout location_layout;
    @ViewInject(R.id.location_city)
    private TextView location_city;


    private CitiesAdapter adapter;
    /**
     * Rows backing the adapter: index 0 is the hot-cities entry (type 1), followed by one type 2
     * entry per city from GetCityList.
     */
    private List<CitiesModel> datas;

    /**
     * Hot cities from GetTopCityList, set to an empty list on error; in ADDRESS_TYPE_SELECT it is
     * cleared and refilled with the open cities.
     */
    private List<CityModel> topCitys;
    private List<CityModel> cityModels;

    UserModel userModel;
    /**
     * City resolved from the device location; it stays null until GetCityInfoByJW gets a 200
     * response, which the location row click checks.
     */
    private CityModel LModel;

    /**
     * Mode taken from the TYPE extra; it decides whether a pick is confirmed first and whether it
     * is broadcast or returned as a result.
     */
    private int type;

    /**
     * Result code passed to setResult when the pick is returned to the caller rather than
     * broadcast.
     */
    public static final int RESULT = 100;

    public static final String TYPE = "TYPE";

    public static final int MAIN_TYPE = 1;
    public static final int ADDRESS_TYPE = 2;
    public static final int ADDRESS_TYPE_SELECT = 3;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cities;
    }

    @Override
    public void InitView() {
        location_layout.setOnClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                // Only the first character of the touched letter is looked up; -1 means no section
                // starts with it, so nothing scrolls, and a match scrolls one row past the
                // adapter's position.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mRecyclerView.smoothScrollToPosition(position + 1);
                }
                // These symbols have no letter section and jump to row 0, the hot-cities block.
                if (s.equals("☆") || s.equals("↑") || s.equals("热")) {
                    mRecyclerView.smoothScrollToPosition(0);
                }

            }
        });

    }

    @Override
    public void InitData() {
        userModel = App.getInstance().getLoginUser();
        // A missing extra gives 2 (ADDRESS_TYPE), so taps go through the confirm dialog and the
        // pick comes back through setResult.
        type = getIntent().getIntExtra(TYPE, 2);
        setTitle("选择城市");
        datas = new ArrayList<>();
        adapter = new CitiesAdapter(this, datas);
        adapter.setOnclickBack(new CitiesAdapter.OnclickBack() {
            @Override
            public void back(CityModel cityModel) {

                // In select mode a tap returns the city at once; other modes first compare it with
                // the logged-in user's city.
                if (type == ADDRESS_TYPE_SELECT) {

                    disSel(cityModel);

                } else {
                    showEditDialog(userModel.cityId, cityModel);
                }

            }
        });

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Both a denied permission and a location error fall back to loading top cities without a
        // located city.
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
                        GetTopCityList();
                    }
                });


            }

            @Override
            public void onDeniedPermission() {
                GetTopCityList();
            }
        },Manifest.permission.ACCESS_FINE_LOCATION);


        // The dialog stays up through the chained requests and is dismissed in GetCityList's
        // onFinish, or in the open-city callback in select mode.
        LoadDialog.show(mContext);
        BaiduLocationUtil.getInstance().start();
    }

    /**
     * 根据经纬度获取
     *
     * @param j 经度
     * @param w 纬度
     */
    private void GetCityInfoByJW(double j, double w) {
        ApiService.getInstance().service.GetCityInfoByJW(j, w, new ApiResponHandler() {
            @Override
            public void onData(JSONObject jsonObject) throws JSONException {
                // Any code other than 200 shows the server message, and the chain still goes on
                // to top cities.
                if (jsonObject.optInt("code") == 200) {
                    String str = jsonObject.getJSONObject("data").optString("model");
                    // LModel becomes non-null here, which enables the location row click.
                    LModel = new Gson().fromJson(str, CityModel.class);
                    disJWCity();
                } else {
                    ToastUtils.showToastShort(mContext, jsonObject.optString("msg"));
                    GetTopCityList();
                }

            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
                // Offline gets a network toast, but any failure still continues the chain so the
                // lists load.
                GetTopCityList();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 常用城市
     */
    private void GetTopCityList() {
        ApiService.getInstance().service.GetTopCityList(new ApiResponHandler() {
            @Override
            public void onData(JSONObject jsonObject) throws JSONException {
                if (jsonObject.optInt("code") == 200) {
                    String str = jsonObject.getJSONObject("data").optString("list");
                    Type listType = new TypeToken<List<CityModel>>() {
                    }.getType();
                    topCitys = new Gson().fromJson(str, listType);
                    disTopCity();
                } else {
                    ToastUtils.showToastShort(mContext, jsonObject.optString("msg"));
                    topCitys = new ArrayList<>();
                    disTopCity();
                }

            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
                // A failed request still calls disTopCity with an empty list, so the full city
                // list is fetched afterwards.
                topCitys = new ArrayList<>();
                disTopCity();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * 获取城市列表
     */
    private void GetCityList() {
        ApiService.getInstance().service.GetCityList(new ApiResponHandler() {
            @Override
            public void onData(JSONObject jsonObject) throws JSONException {
                if (jsonObject.optInt("code") == 200) {
                    String str = jsonObject.getJSONObject("data").optString("list");
                    Type listType = new TypeToken<List<CityModel>>() {
                    }.getType();
                    cityModels = new Gson().fromJson(str, listType);
                    disCity();
                } else {
                    ToastUtils.showToastShort(mContext, jsonObject.optString("msg"));
                }

            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismisses the dialog shown in InitData whether the request succeeded or failed.
                LoadDialog.dismiss(mContext);

            }
        });
    }

    private void disJWCity() {

        // Shows the located name, then continues with top cities, so the located city is resolved
        // before either list loads.
        location_city.setText(LModel.getCityName());

        GetTopCityList();
    }
    /*
    * 处理常用城市
    * */

    private void disTopCity() {

        // Select mode replaces the server hot list with the open cities and shows only that block;
        // GetCityList is never called.
        if (type == ADDRESS_TYPE_SELECT) {
            OpenCity.requestCitys(new OpenCity.OnCitysFind() {
                @Override
                public void onCitysFind(List<OpenCity.CityListBean> cities) {

                    datas.clear();
                    topCitys.clear();
                    CitiesModel hotCities = new CitiesModel();
                    hotCities.type = 1;
                    for (OpenCity.CityListBean cityListBean : cities) {
                        CityModel model = new CityModel();
                        model.setCityId(cityListBean.getRegionId());
                        model.setCityName(cityListBean.getRegionCodeTitle());
                        // Every open city gets the "#" sort letter.
                        model.setSortLetters("#");
                        topCitys.add(model);
                    }
                    hotCities.hotCitis = topCitys;
                    datas.add(hotCities);
                    // This branch never reaches GetCityList, so the load dialog is dismissed here
                    // instead.
                    LoadDialog.dismiss(mContext);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {

            // Clearing first keeps the hot block at index 0 before GetCityList appends the city
            // rows.
            datas.clear();
            CitiesModel hotCities = new CitiesModel();
            hotCities.type = 1;
            hotCities.hotCitis = topCitys;
            datas.add(hotCities);
            GetCityList();
        }


    }

    /**
     * 处理城市列表
     */
    private void disCity() {

        // Appends in server order after the hot block, so city rows start at position 1.
        for (CityModel cityModel : cityModels) {
            CitiesModel citiesModel = new CitiesModel();
            citiesModel.cityModel = cityModel;
            citiesModel.type = 2;
            datas.add(citiesModel);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_layout:
                // 定位尚未成功时没有可切换的城市
                if (LModel != null) {
                    showEditDialog(userModel.cityId, LModel);
                }
                break;
        }
    }

    /**
     * 处理选择的返回
     *
     * @param cityModel 选中的城市
     */
    private void disSel(final CityModel cityModel) {
        // A null pick does nothing and the activity stays open.
        if (cityModel != null) {

            Intent intent1 = new Intent();
            intent1.putExtra("data", new Gson().toJson(cityModel));

            // MAIN_TYPE and ADDRESS_TYPE_SELECT send the JSON under "data" as a broadcast;
            // ADDRESS_TYPE returns it with RESULT to the caller. Either way the activity then
            // finishes.
            if (type == MAIN_TYPE || type == ADDRESS_TYPE_SELECT) {
                intent1.setAction("com.lordenor.buildhome.CITYUP");
                sendBroadcast(intent1);
            } else {
                setResult(RESULT, intent1);
            }

            finish();
        }
    }

    /**
     * 是否改变城市
     *
     * @param cityid 当前用户所在城市id
     * @param cityModel 要切换到的城市
     */
    private void showEditDialog(int cityid, final CityModel cityModel) {

        // Same id skips the dialog: with the user in city 12, picking city 12 returns at once;
        // picking 7 asks first, and cancel leaves the activity open.
        if (cityid == cityModel.getCityId()) {
            disSel(cityModel);
        } else {
            DialogUtil.showNormalDialogAddress(this, "提示",
                    "本地城市是否切换至" + cityModel.getCityName(), "切换", "", new DialogOnClickListenter() {
                        @Override
                        public void sure(String text) {
                            disSel(cityModel);
                        }

                        @Override
                        public void cancle() {
                        }
                    });
        }

    }


}
