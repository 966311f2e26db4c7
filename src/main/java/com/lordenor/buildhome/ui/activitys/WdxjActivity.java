/*
 * Shows one house project: a tabbed ViewPager of two or three fragments, a header filled from a
 * project-info request, and a red-dot badge on the third tab filled from a step-state count
 * request. The project id travels through the static houseProjdecID set by start(). Each instance
 * copies it into mHouseProjdecID when constructed and writes it back in onResume, so isSelf(), the
 * share link and the project-info request all read the static. isSelf() decides whether the third
 * tab and the "我的房屋" title appear. A city broadcast fills the city field of the consult dialog
 * once the yyzx click has created it.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ycbjie.ycreddotviewlib.YCRedDotView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.v2.ForemanInfo;
import com.lordenor.buildhome.model.v2.MasterMessage;
import com.lordenor.buildhome.model.v2.base.BaseResponse;
import com.lordenor.buildhome.ui.adapter.WdxjPagerAdapter;
import com.lordenor.buildhome.ui.fragment.BaseFragment;
import com.lordenor.buildhome.ui.fragment.MineFragment;
import com.lordenor.buildhome.ui.fragment.WDXJTab0Fragment;
import com.lordenor.buildhome.ui.fragment.WDXJTab1Fragment;
import com.lordenor.buildhome.ui.fragment.WDXJTab2Fragment;
import com.lordenor.buildhome.utils.StatusBarUtil;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.gson.FromJsonUtils;
import com.lordenor.buildhome.utils.share.ShareUtil;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class WdxjActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "SimpleFragmentActivity";
    /**
     * Bound and click-registered; a click moves the pager back to its first page.
     */
    @ViewClick(R.id.tv_title_dxbd)
    @ViewInject(R.id.tv_title_dxbd)
    TextView tv_title_dxbd;
    TextView tv_title_xttj;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Holds -1 until a caller sets it through setTotalCount; this class only stores and returns
     * it.
     */
    private int totalCount = -1;
    /**
     * Index i titles the fragment at pager position i from InitView; the third title is shown only
     * when isSelf() adds the third fragment.
     */
    String[] titles = new String[]{"项目详情", "项目播报", "验收审核"};
    @ViewClick(R.id.title)
    View title;
    @ViewInject(R.id.tabs)
    TabLayout tabLayout;
    @ViewClick(R.id.show1)
    @ViewInject(R.id.show1)
    View show1;
    @ViewClick(R.id.show2)
    @ViewInject(R.id.show2)
    View show2;
    @ViewClick(R.id.share)
    View share;
    @ViewClick(R.id.back)
    View back;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @ViewClick(R.id.yyzx)
    View yyzx;
    /**
     * Null until the yyzx view is clicked; handleReceiver checks for null so a city broadcast
     * before that is ignored.
     */
    private Dialog 预约咨询;
    /**
     * Filled by setHeadData from the project-info response, so a yyzx click before that response
     * passes null uid and userName to the dialog factory.
     */
    private String uid;
    private String userName;

    @Override
    public void InitView() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.yellow01));
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);

        // Order must match titles: position 0 and 1 always, position 2 only for the user's own
        // project.
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new WDXJTab0Fragment());
        fragmentList.add(new WDXJTab1Fragment());
        TextView titleTab = (TextView) findViewById(R.id.toolbar).findViewById(R.id.title);
        if (isSelf()) {
            fragmentList.add(new WDXJTab2Fragment());
            titleTab.setText("我的房屋");
        } else {
            titleTab.setText("筑家在线工地");
        }
        WdxjPagerAdapter viewPagerAdapter = new WdxjPagerAdapter(
                getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(viewPagerAdapter);
        // setupWithViewPager builds tabs from the adapter; setupTablaout runs afterwards because
        // it removes those tabs and rebuilds them with centred custom TextViews.
        tabLayout.setupWithViewPager(viewPager);
        setupTablaout();
        findViewById(R.id.layout_head).setVisibility(View.GONE);
        // Sent once per InitView; the header fields stay as laid out until the response arrives.
        GetHomePageList();
    }

    /**
     * Tab count follows isSelf(): 3 titles for the user's own project, otherwise only the first 2,
     * so the tabs match the 2 or 3 fragments in the adapter.
     */
    private void setupTablaout() {
        tabLayout.removeAllTabs();
        int length = titles.length;
        if (!isSelf()) {
            length = 2;
        }
        for (int i = 0; i < length; i++) {
            final TabLayout.Tab tab = tabLayout.newTab();
            TextView cv = new TextView(mContext);
            cv.setText(titles[i]);
            cv.setGravity(Gravity.CENTER);
            tab.setCustomView(cv);
            tabLayout.addTab(tab);
        }
        // The dot targets tab index 2; its starting count of 10 is replaced when the onResume
        // count request answers.
        ycRedDotView6 = new YCRedDotView(this);
        ycRedDotView6.setTargetView(tabLayout, 2);
        ycRedDotView6.setBadgeCount(10);
        ycRedDotView6.setHideNull(true);
        ycRedDotView6.setBadgeMargin(0, 0, 0, 0);
    }

    @Override
    public void InitData() {
        // Subscribes to the city broadcast that handleReceiver turns into the dialog's city text.
        registerReceiver(new String[]{"com.lordenor.buildhome.CITYUP"});

        // All three callbacks are empty, so page changes trigger nothing beyond the TabLayout
        // binding.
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

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("com.lordenor.buildhome.CITYUP".equals(intent.getAction())) {
            // The "data" extra is parsed as CityModel JSON; the city id is kept as the view's tag
            // so the dialog can read it back alongside the name.
            CityModel model = new Gson().fromJson(intent.getStringExtra("data"), CityModel.class);
            if (预约咨询 != null) {
                TextView tv_city = 预约咨询.findViewById(R.id.city);
                tv_city.setText(model.getCityName());
                tv_city.setTag(model.getCityId());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wdxj;
    }

    /**
     * Static, so every instance reads the id most recently passed to start(), until an open
     * instance resumes and puts back the id it was created with. It stays "1" until start() is
     * called.
     */
    private static String houseProjdecID = "1";
    /**
     * Captured at construction, so if start() later opens another project, this instance puts its
     * own id back into the static when it resumes.
     */
    private String mHouseProjdecID = houseProjdecID;

    public static String getHouseProjdecID() {
        return houseProjdecID;
    }

    /**
     * The id is written to the static before startActivity, so the new instance's field
     * initializer picks it up; the Intent carries no extras.
     */
    public static void start(Context context, String houseProjdecID) {
        Intent starter = new Intent(context, WdxjActivity.class);
        WdxjActivity.houseProjdecID = houseProjdecID;
        context.startActivity(starter);
    }

    /**
     * Compares against MineFragment.hProjectId; equals is called on the static, so a null passed
     * to start() would throw here.
     */
    public boolean isSelf() {
        if (houseProjdecID.equals(MineFragment.hProjectId)) {
            return true;
        }
        return false;
    }

    /**
     * Checks are independent ifs on the view id; title and share both lead to doShare.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_dxbd) {
            viewPager.setCurrentItem(0);
        }
        if (v.getId() == R.id.show1) {
            ZGZS1Activity.start(this);
        }
        if (v.getId() == R.id.show2) {
            ZGZS2Activity.start(this);
        }
        if (v.getId() == R.id.share) {
            doShare(this);
        }
        if (v.getId() == R.id.back) {
            finish();
        }
        if (v.getId() == R.id.title) {
            doShare(this);
        }
        if (v.getId() == R.id.yyzx) {
            // A fresh dialog is built on each click and replaces the reference handleReceiver
            // updates.
            预约咨询 = ZGZ_GZLB_Activity.预约咨询(this, true, uid, userName);
            预约咨询.show();
        }
    }

    /**
     * Static, so the link uses whichever id the static holds at call time, e.g.
     * "…/shareH5/construction_details.html?hProjectId=1" before any start().
     */
    public static void doShare(Activity activity) {
        ShareUtil.doShare(activity, "在线工地", "desc", DemoServers.getApiServer() + "/shareH5/construction_details.html?hProjectId=" + getHouseProjdecID(), "");
    }

    /**
     * Posts the project id with fixed time and sign fields. A malformed or incomplete response is
     * caught, and its raw body is shown as a toast.
     */
    private void GetHomePageList() {
        // The body is built by string concatenation, with the static id inserted as a quoted JSON
        // string.
        String postString = "{\n" +
                "  \n" +
                "    \"time\": \"1604\",\n" +
                "    \"sign\": \"3333\",\n" +
                "    \"hProjectId\":\"" + houseProjdecID + "\"\n" +
                "}";

        OkHttpUtils
                .postString()
                .url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetProjectInfo")
                .content(postString)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures are only logged; the header keeps its current text.
                        Log.i(TAG, "onError: ");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.i(TAG, "onResponse: " + response);
                            // Parse failures and null parts of the nested data chain in
                            // setHeadData both land in the catch below.
                            ForemanInfo HomePage = new Gson().fromJson(response, ForemanInfo.class);
                            Log.i(TAG, "onResponse: " + HomePage);
                            setHeadData(HomePage);
                        } catch (Exception e) {
                            ToastUtils.showToastLong(mContext, response);
                        }
                    }
                });
    }

    /**
     * Every value comes through data.getData(), so a response without data or its nested infos
     * throws into the caller's catch. Area "120", style "三室" and region "A" give "120㎡ | 三室 | A".
     */
    private void setHeadData(ForemanInfo data) {
        TextView title = (TextView) findViewById(R.id.title);
        TextView area = (TextView) findViewById(R.id.area);
        uid = data.getData().getForemanInfo().getUserId();
        userName = data.getData().getForemanInfo().getRealName();
        stepState = data.getData().getHouseProjectInfo().getStepState();
        pingState = data.getData().getHouseProjectInfo().getPingState();
        title.setText(data.getData().getHouseProjectInfo().getTitle());

        String txt = String.format("%s㎡ | %s | %s", data.getData().getHouseProjectInfo().getArea(), data.getData().getHouseProjectInfo().getHouseStyleTitle(), data.getData().getHouseProjectInfo().getRegionCodeTitle());
        area.setText(txt);
    }

    /**
     * Both stay "0" until setHeadData copies the project's states from the response.
     */
    public String stepState = "0";
    public String pingState = "0";
    int cou = 3;
    private YCRedDotView ycRedDotView6;

    @Override
    protected void onResume() {
        super.onResume();
        // Restores this instance's id before anything else reads the static.
        houseProjdecID = mHouseProjdecID;
        // Asks for counts across all projects of the logged-in user's phone (hProjectId "-1",
        // state "99"); the total sets the third tab's badge.
        String postString = "{\n" +
                "\t\"hProjectId\": \"-1\",\n" +
                "\t\"masterMobile\": \"" + App.getInstance().getLoginUser().phone + "\",\n" +
                "\t\"state\": \"99\",\n" +
                "\t\"time\": 1607522793072,\n" +
                "\t\"sign\": \"YOUR_SIGN\"\n" +
                "}";

        OkHttpUtils
                .postString()
                .url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetMasterProjectStepStateCount")
                .content(postString)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, "onError: ");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.i(TAG, "onResponse: " + response);
                            BaseResponse<MasterMessage.MasterMessageInner> masterMessageInnerBaseResponse = FromJsonUtils.fromJson(response, MasterMessage.MasterMessageInner.class);
                            Log.i(TAG, "onResponse: " + masterMessageInnerBaseResponse);
                            try {
                                // A missing or non-numeric allcount resets the badge to 0 instead
                                // of keeping the earlier count.
                                ycRedDotView6.setBadgeCount(Integer.parseInt(masterMessageInnerBaseResponse.getData().getAllcount()));
                            } catch (Exception e) {
                                ycRedDotView6.setBadgeCount(0);
                            }

                        } catch (Exception e) {
                            // Reached when the response itself cannot be parsed; the raw body is
                            // shown as a long toast.
                            ToastUtils.showToastLong(mContext, response);
                        }
                    }
                });
    }
}
