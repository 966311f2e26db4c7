/*
 * Builds the home feed as one flat list of typed MainModel rows in a two-column staggered grid,
 * and keeps the logged-in user's city in step with the device location. GetHomePageData parses the
 * home payload into mModel, disPose rebuilds the header rows from it and then calls GetCaseList,
 * whose pages disPoseCase appends as case rows. Load-more fetches only further case pages, while
 * pull-to-refresh restarts the whole chain. City changes come from a CITYUP broadcast or, after
 * location permission is granted, from GetCityInfoByJW, and each accepted change is sent to the
 * server through UpdateUserInfo.
 */
package com.lordenor.buildhome.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.cjj.MaterialRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.HomeCaseModel;
import com.lordenor.buildhome.model.HomePageDataModel;
import com.lordenor.buildhome.model.MainModel;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.MainRecycleAdapter;
import com.lordenor.buildhome.utils.BaiduLocationUtil;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements RefreshUtils.RefreshListenser {

    /**
     * Broadcast action this fragment listens for; handleReceiver parses the intent's "data" extra
     * as a JSON CityModel.
     */
    public static final String CITYUP = "com.lordenor.buildhome.CITYUP";

    /**
     * Every row the adapter shows, header rows first and case rows after; the adapter gets this
     * list in initdata, so it is cleared and appended to, never replaced.
     */
    private List<MainModel> datas;
    private MainRecycleAdapter mainRecycleAdapter;
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    private RefreshUtils refreshUtils;
    private HomePageDataModel mModel;
    /**
     * Holds only the most recently fetched page of cases; each GetCaseList response replaces it,
     * while rows already in datas keep their own references.
     */
    private List<HomeCaseModel> caseModels;

    /**
     * Login user taken in InitData; the city handlers edit it, and UpdateUserInfo sends it and
     * saves it on success.
     */
    private UserModel userModel;
    private int pageSize = 10;
    private int pageIndex = 1;

    @Override
    public void InitView() {
        registerReceiver(new String[]{CITYUP});
    }

    @Override
    public void InitData() {
        userModel = App.getInstance().getLoginUser();
        initrefresh();
        initdata();
        // The dialog stays up across the chained home and case requests: it is dismissed on a
        // home-data error or failure, otherwise when the case request finishes.
        LoadDialog.show(getActivity());
        GetHomePageData();
        // Location is looked up only after coarse location permission is granted; on denial or a
        // location error the user's city is left as it is.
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
            }

            @Override
            public void onDeniedPermission() {

            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION);

    }


    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        refreshUtils.newBuilder(getActivity())
                .setRefreshLayout(mMaterialRefreshLayout)
                .setLoadMore(true)
                .build(this);
    }

    private void initdata() {
        datas = new ArrayList<>();
        mainRecycleAdapter = new MainRecycleAdapter(getActivity(), datas);
        mRecyclerView.setAdapter(mainRecycleAdapter);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    }

    private void setTitleHead(int type) {
        setTitleHead(type, 0);
    }

    /**
     * Appends one row of the given type to datas. Types 2, 4 and 6 carry only their type, 1 and 3
     * take whole lists from mModel, and 5 and 7 take the element at postion and record it as
     * index, so mModel or caseModels must be set before those types are added.
     */
    private void setTitleHead(int type, int postion) {
        MainModel mainModel = new MainModel();
        mainModel.type = type;
        switch (type) {
            case 1: // banner
                mainModel.runPicList = mModel.runPicList;
                break;
            case 3: // talk subjects
                mainModel.talkSubjectList = mModel.talkSubjectList;
                break;
            case 5: // designer
                mainModel.designerModel = mModel.designerList.get(postion);
                mainModel.index = postion;
                break;
            case 7: // case
                mainModel.caseModel = caseModels.get(postion);
                mainModel.index = postion;
                break;
        }
        datas.add(mainModel);
    }

    @Override
    public void refreshdata() {
        // Page 1 is reset here, but the case list is requested only after the home data arrives,
        // from disPose.
        pageIndex = 1;
        GetHomePageData();
    }

    @Override
    public void loadrefreshdata() {
        // Load-more skips the home data and only appends the next page of cases.
        pageIndex++;
        GetCaseList();
    }

    private void GetHomePageData() {
        ApiService.getInstance();
        ApiService.service.GetHomePageData(App.getInstance().getToken(), new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                if (json.optInt("code") == 200) {
                    String dataString = json.getString("data");
                    mModel = new Gson().fromJson(dataString, HomePageDataModel.class);
                    // On success the dialog and refresh state stay open here; disPose chains into
                    // GetCaseList, whose onFinish closes them.
                    disPose();
                } else {
                    ToastUtils.showToastShort(getActivity(), json.optString("msg"));
                    LoadDialog.dismiss(getActivity());
                    refreshUtils.finishrefresh();
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
                LoadDialog.dismiss(getActivity());
                refreshUtils.finishrefresh();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void GetCaseList() {

        ApiService.getInstance();
        ApiService.service.GetCaseList(App.getInstance().getToken(), pageIndex, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                if (json.optInt("code") == 200) {
                    // Only data.list is read, parsed as a JSON array of HomeCaseModel.
                    String dataString = json.getJSONObject("data").optString("list");
                    Type listType = new TypeToken<List<HomeCaseModel>>() {
                    }.getType();
                    caseModels = new Gson().fromJson(dataString, listType);
                    // A short page ends paging: with pageSize 10, a page of 7 turns load-more off,
                    // while exactly 10 leaves it on, so one more request may return an empty page.
                    if (caseModels.size() < pageSize) {
                        refreshUtils.setCanLoadMode(false);
                    } else {
                        refreshUtils.setCanLoadMode(true);
                    }
                    disPoseCase();
                } else {
                    ToastUtils.showToastShort(getActivity(), json.optString("msg"));
                    // Undoes the increment from loadrefreshdata so a later load-more retries the
                    // same page; page 1 is never decremented.
                    if (pageIndex > 1) pageIndex--;
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
                if (pageIndex > 1) pageIndex--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadDialog.dismiss(getActivity());
                refreshUtils.finishrefresh();
            }
        });
    }

    private void disPose() {
        // Clearing first makes a refresh rebuild the feed. Rows 1, 4 and 6 are always added, 2 and
        // 3 only when there are talk subjects, and at most three designer rows; with two talk
        // subjects and five designers the types are 1,2,3,4,5,5,5,6, eight rows, and case rows
        // start at position 8.
        if (datas != null) datas.clear();
        setTitleHead(1);
        if (mModel.talkSubjectList != null && mModel.talkSubjectList.size() > 0) {
            setTitleHead(2);
            setTitleHead(3);
        }
        setTitleHead(4);

        for (int i = 0; i < mModel.designerList.size(); i++) {
            if (i < 3) setTitleHead(5, i);
        }
        setTitleHead(6);
        mainRecycleAdapter.setPosition();
        mainRecycleAdapter.notifyDataSetChanged();
        // Cases are fetched only now, so their rows land after the header rows just built.
        GetCaseList();
        // Copies the user type from the home payload onto the stored login user and saves it back
        // through setLoginUser.
        App.getInstance().getLoginUser().userType = mModel.userType;
        App.getInstance().setLoginUser(App.getInstance().getLoginUser());
    }

    private void disPoseCase() {
        // Taken before appending so the insert notice covers only new rows: with 8 rows and a page
        // of 10 cases, positions 8 to 17 are reported.
        int size = datas.size();
        // The index recorded on case rows starts again at 0 for every page.
        for (int i = 0; i < caseModels.size(); i++) {
            setTitleHead(7, i);
        }
        mainRecycleAdapter.notifyItemRangeInserted(size, caseModels.size());
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // Applies the broadcast city to userModel, redraws the list and sends the change to the
        // server.
        if (CITYUP.equals(intent.getAction())) {
            Gson gson = new Gson();
            CityModel cityModel = gson.fromJson(intent.getStringExtra("data"), CityModel.class);
            userModel.cityId = cityModel.getCityId();
            userModel.cityName = cityModel.getCityName();
            Log.e("TAG", cityModel.getCityName() + "................");
            mainRecycleAdapter.notifyDataSetChanged();
            UpdateUserInfo();
        }
    }

    private void UpdateUserInfo() {
        ApiService.getInstance();
        // Sends the stored head picture, banner picture, nickname, city id and sex together, so a
        // city change goes out with the other profile fields as they are.
        ApiService.service.UpdateUserInfo(App.getInstance().getToken(), userModel.headPic, userModel.bannerPic,
                userModel.nickName, userModel.cityId, userModel.sex,
                new ApiResponHandler() {

                    @Override
                    public void onData(JSONObject json) throws JSONException {
                        if (json.optInt("code") == 200) {
                            // The app's stored login user is replaced only after the server
                            // accepts the update.
                            App.getInstance().setLoginUser(userModel);
                        } else {
                            ToastUtils.showToastShort(getActivity(), json.optString("msg"));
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
                        // Also ends the dialog and refresh state, so this call finishes any
                        // refresh that is in progress.
                        LoadDialog.dismiss(getActivity());
                        refreshUtils.finishrefresh();
                    }
                });
    }


    private void GetCityInfoByJW(double longitude, double latitude) {
        ApiService.getInstance();
        ApiService.service.GetCityInfoByJW(longitude, latitude, new ApiResponHandler() {

            @Override
            public void onData(JSONObject json) throws JSONException {
                if (json.optInt("code") == 200) {
                    String dataString = json.getJSONObject("data").optString("model");
                    Gson gson = new Gson();
                    CityModel cityModel = gson.fromJson(dataString, CityModel.class);
                    // A cityId of 0 means the user has no city yet, so the located city is adopted
                    // without asking; a different non-zero city prompts the user, and a matching
                    // one needs nothing.
                    if (userModel.cityId == 0) {
                        userModel.cityId = cityModel.getCityId();
                        userModel.cityName = cityModel.getCityName();
                        if (mainRecycleAdapter != null) {
                            mainRecycleAdapter.notifyDataSetChanged();
                        }
                        UpdateUserInfo();
                    } else {
                        if (userModel.cityId != cityModel.getCityId())
                            showEditDialog(cityModel.getCityId(), cityModel.getCityName());
                    }
                } else {
                    ToastUtils.showToastShort(getActivity(), json.optString("msg"));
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


    private void showEditDialog(int CityId, String CityName) {
        // The prompt asks whether to switch the local city to CityName, with 切换 as the confirm
        // button.
        String nikeName = "本地城市是否切换至" + CityName;
        DialogUtil.showNormalDialogAddress(getActivity(), "提示", nikeName, "切换", "", new DialogOnClickListenter() {
            // Confirming applies the city the same way the automatic path does; cancelling keeps
            // the current city.
            @Override
            public void sure(String content) {
                userModel.cityId = CityId;
                userModel.cityName = CityName;
                if (mainRecycleAdapter != null) {
                    mainRecycleAdapter.notifyDataSetChanged();
                }
                UpdateUserInfo();
            }

            @Override
            public void cancle() {

            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

}
