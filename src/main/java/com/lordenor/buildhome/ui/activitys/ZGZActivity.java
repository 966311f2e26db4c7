/*
 * Hosts a four-tab pager of service-standard fragments beneath a city label and two banner images
 * that open detail screens. InitView fills the city label from the static values in
 * MainNewFragmentV, seeds the static stepId, and fetches the home-page data. Each parsed reply
 * goes through onPicRefresh, which sets the titles and banners here and then hands the same object
 * to every tab fragment. A CITYUP broadcast replaces the city, checks it against the open-city
 * list, falls back to id 153 when it is absent, and fetches again.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.model.v2.OpenCity;
import com.lordenor.buildhome.model.v2.ServiceInfo;
import com.lordenor.buildhome.model.v2.callback.IPicRefresh;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.MainNewPagerAdapter;
import com.lordenor.buildhome.ui.fragment.BaseFragment;
import com.lordenor.buildhome.ui.fragment.MainNewFragmentV;
import com.lordenor.buildhome.ui.fragment.ZGZTab1Fragment;
import com.lordenor.buildhome.ui.fragment.ZGZTab2Fragment;
import com.lordenor.buildhome.ui.fragment.ZGZTab3Fragment;
import com.lordenor.buildhome.ui.fragment.ZGZTab4Fragment;
import com.lordenor.buildhome.utils.DeviceUtil;
import com.lordenor.buildhome.utils.ShareUtils;
import com.lordenor.buildhome.utils.StatusBarUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ZGZActivity extends BaseActivity implements View.OnClickListener, IPicRefresh {

    private static final String TAG = "SimpleFragmentActivity";
    /**
     * Tab fragments in page order; onPicRefresh casts each one to IPicRefresh, so every element
     * must implement it. Null until InitView runs.
     */
    private List<BaseFragment> fragmentList;
    @ViewClick(R.id.tv_title_dxbd)
    @ViewInject(R.id.tv_title_dxbd)
    TextView tv_title_dxbd;
    @ViewInject(R.id.tabs)
    TabLayout tabLayout;
    @ViewInject(R.id.city)
    TextView city;
    @ViewClick(R.id.share)
    View share;
    @ViewClick(R.id.back)
    View back;
    @ViewClick(R.id.yyzx)
    View yyzx;
    @ViewClick(R.id.title)
    View title;
    @ViewInject(R.id.spinner)
    Spinner spinner;
    TextView tv_title_xttj;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Banner image; a tap opens ZGZS1Activity, and show2 below opens ZGZS2Activity.
     */
    @ViewClick(R.id.show1)
    @ViewInject(R.id.show1)
    View show1;
    @ViewClick(R.id.show2)
    @ViewInject(R.id.show2)
    View show2;

    @Override
    public void InitView() {

        // Tints the status bar and lets the root view fit system windows so the content is laid
        // out below the status bar.
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.yellow01));
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);

        /**
         * 接受地址改变接收
         */
        registerReceiver(new String[]{"com.lordenor.buildhome.CITYUP"});

        // List order fixes the tab index, so setCurrentItem(0) in onClick selects the
        // ZGZTab1Fragment page.
        fragmentList = new ArrayList<>();
        fragmentList.add(new ZGZTab1Fragment());
        fragmentList.add(new ZGZTab2Fragment());
        fragmentList.add(new ZGZTab3Fragment());
        fragmentList.add(new ZGZTab4Fragment());
        MainNewPagerAdapter adapter = new MainNewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps all four pages attached, so none is torn down
        // while swiping.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.layout_head).setVisibility(View.GONE);
        // These images show until the server reply replaces them in onPicRefresh; the app version
        // after '#' makes the URL string differ per version, so Glide treats it as a new image
        // after an update.
        Glide.with(ZGZActivity.this).load("http://static.sample-host.example/Viewpackagecontent.png#" + DeviceUtil.getVersion(this)).into((ImageView) findViewById(R.id.show1));
        Glide.with(ZGZActivity.this).load("http://static.sample-host.example/committed.png#" + DeviceUtil.getVersion(this)).into((ImageView) findViewById(R.id.show2));
        // City name and code come from MainNewFragmentV; stepId holds the code as text, e.g. code
        // 42 becomes "42".
        this.city.setText(MainNewFragmentV.cityNow);
        this.city.setTag(MainNewFragmentV.cityNowCode);
        stepId = "" + MainNewFragmentV.cityNowCode;
        // Tapping the city waits for the open-city list and then opens CitiesActivity with TYPE 3;
        // the list is not read here, and a new city is applied when a CITYUP broadcast reaches
        // handleReceiver.
        this.city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenCity.requestCitys(new OpenCity.OnCitysFind() {
                    @Override
                    public void onCitysFind(List<OpenCity.CityListBean> list) {
                        startActivity(new Intent(mContext, CitiesActivity.class).putExtra("TYPE", 3));
                    }
                });
            }
        });

        GetHomePageList();
    }


    /**
     * Builds a dropdown under v with one text row per city in list; an empty list gives an empty
     * popup. The row whose code equals stepId is recolored, and tapping a row stores its code in
     * stepId, shows its title in the city label, dismisses the popup and fetches the data again.
     */
    public void showPopup(View v, List<OpenCity.CityListBean> list) {

        View view = View.inflate(this, R.layout.popup_case_zxgd_session_list, null);

        LinearLayout ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);

        for (final OpenCity.CityListBean module : list) {
            View textView = LayoutInflater.from(mContext).inflate(R.layout.popup_case_zxgd_session_list_online_text1, null);
            ll_parent.addView(textView);

            TextView title = (TextView) textView.findViewById(R.id.text);
            title.setText(module.getRegionCodeTitle());

            if (stepId.equals(module.getRegionCode())) {
                title.setTextColor(getResources().getColor(R.color.text_color_ae));
            }
            title.setTag(module.getRegionCode());
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stepId = module.getRegionCode();

                    city.setText(module.getRegionCodeTitle());
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    GetHomePageList();
                }
            });

        }


        // Wrap-content sizes the popup to the rows it holds.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        int[] location = new int[2];
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        v.getLocationOnScreen(location); // 获取控件指定位置在屏幕中的坐标
        popupWindow.setAnimationStyle(R.style.AnimTools);
        popupWindow.showAsDropDown(v);
    }

    /**
     * Most recent popup built by showPopup; null until one is shown.
     */
    private PopupWindow popupWindow;

    @Override
    public void InitData() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public static void start(Context context) {
        Intent starter = new Intent(context, ZGZActivity.class);
        context.startActivity(starter);
    }

    /**
     * Share and title fall through to the same share action; yyzx opens the consultation screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_dxbd:
                viewPager.setCurrentItem(0);
                break;
            case R.id.show1:
                ZGZS1Activity.start(ZGZActivity.this);
                break;
            case R.id.show2:
                ZGZS2Activity.start(ZGZActivity.this);
                break;
            case R.id.share:
            case R.id.title:
                doShare(ZGZActivity.this);
                break;
            case R.id.back:
                this.finish();
                break;

            //跳转至预约咨询页面
            case R.id.yyzx:
                ZGZ_GZLB_Activity.start(ZGZActivity.this);
                break;
            default:

                break;

        }
    }

    /**
     * Static so ZGZS1Activity and ZGZS2Activity share the same content; it passes a fixed title,
     * description, page address and icon to ShareUtils.
     */
    public static void doShare(Activity mContext) {
        ShareUtils.getInstance(mContext).SendComShare("【安和家装】施工标准说明", "严苛工序标准与验收项目标准，只为帮您筑造一个温暖的家", "http://app3.ios.sample-host.example/shareContent/zhaogongzhang.html", "https://pp.myapp.com/ma_icon/0/icon_53938095_1599205496/96");

    }

    /**
     * 通过设置tablelayout的间距，改变tabLayout的indicator的长度
     *
     * @param context
     * @param tabs
     * @param leftDip
     * @param rightDip
     */

    public static void setIndicator(Context context, TabLayout tabs, int leftDip, int rightDip) {

        // Reads the private TabLayout field named "slidingTabIndicator", the LinearLayout that
        // holds the tab views; a lookup failure is only printed.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels with the screen density and truncates, e.g. density 3.0 and
        // leftDip 10 give 30 px, and density 1.5 and 5 give 7.
        int left = (int) (CommonUtils.getDisplayMetrics(context).density * leftDip);
        int right = (int) (CommonUtils.getDisplayMetrics(context).density * rightDip);

        for (int i = 0; i < llTab.getChildCount(); i++) {

            View child = llTab.getChildAt(i);

            child.setPadding(0, 0, 0, 0);

            // Width 0 with weight 1 gives every tab an equal share of the row, and the margins
            // narrow each tab and so its indicator.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);

            child.invalidate();

        }
    }


    /**
     * Requests the home-page data and parses it with Gson into ServiceInfo for onPicRefresh;
     * request errors and malformed JSON are ignored, so the current texts and images stay.
     */
    private void GetHomePageList() {
        ServiceInfo.GetHomePageList(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    ServiceInfo serviceInfo = new Gson().fromJson(response, ServiceInfo.class);
                    onPicRefresh(serviceInfo);
                } catch (JsonSyntaxException e) {
                }
            }
        });

    }

    /**
     * Needs at least three remarkList entries: the first title goes to title1, and the second and
     * third, joined by a newline, go to title2. The two try blocks are separate, so a short
     * remarkList does not stop the banners from loading.
     */
    @Override
    public void onPicRefresh(ServiceInfo serviceInfo) {
        try {
            TextView title1 = (TextView) findViewById(R.id.title1);
            TextView title2 = (TextView) findViewById(R.id.title2);
            title1.setText(serviceInfo.getData().remarkList.get(0).title);
            title2.setText(serviceInfo.getData().remarkList.get(1).title + "\n" + serviceInfo.getData().remarkList.get(2).title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // serviceList entries 0 and 1 supply the first picture of each banner; if either is
            // missing, the exception also skips the fragment loop below.
            Glide.with(this).load(serviceInfo.getData().serviceList.get(0).picList.get(0).picUrl).into((ImageView) findViewById(R.id.show1));

            Glide.with(this).load(serviceInfo.getData().serviceList.get(1).picList.get(0).picUrl).into((ImageView) findViewById(R.id.show2));

            // Each fragment receives the same parsed object; a fragment that is not an IPicRefresh
            // throws ClassCastException, which the catch absorbs, and the fragments after it are
            // not updated.
            for (BaseFragment fragment : fragmentList) {
                ((IPicRefresh) fragment).onPicRefresh(serviceInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Static region code stored as text and shared by every instance; it is "0" until InitView
     * sets it.
     */
    public static String stepId = "0";

    /**
     * For CITYUP, the "data" extra is parsed as a CityModel; the label, tag and stepId change
     * first, then the open-city list decides the global city id. Example: city 42 absent from the
     * list gives stepId "153" and UserModel.globleCityIdNoLogin 153; either way the data is
     * fetched again.
     */
    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);

        if ("com.lordenor.buildhome.CITYUP".equals(intent.getAction())) {

            String jsonCitys = intent.getStringExtra("data");
            final CityModel cityModel = new Gson().fromJson(jsonCitys, CityModel.class);
            city.setText(cityModel.getCityName());
            city.setTag(cityModel.getCityId());
            stepId = "" + cityModel.getCityId();

            OpenCity.requestCitys(new OpenCity.OnCitysFind() {
                @Override
                public void onCitysFind(List<OpenCity.CityListBean> list) {
                    boolean finded = false;
                    for (OpenCity.CityListBean model : list) {
                        // Region ids are compared as text because stepId is a String, e.g. region
                        // id 42 matches "42".
                        if (("" + model.getRegionId()).equals(stepId)) {
                            finded = true;
                            break;
                        }

                    }
                    if (finded) {
                        UserModel.globleCityIdNoLogin = cityModel.getCityId();
                        GetHomePageList();
                        Log.i(TAG, "onCitysFind: 发现 ，直接用");
                    } else {
                        stepId = "153";
                        UserModel.globleCityIdNoLogin = 153;
                        GetHomePageList();
                        Log.i(TAG, "onCitysFind: 未发现 ，用厦门的");
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zgz;
    }
}
