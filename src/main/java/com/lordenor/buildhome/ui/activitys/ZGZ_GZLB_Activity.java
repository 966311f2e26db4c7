/*
 * Shows a list of foremen loaded from the server twenty at a time. Each row has a photo, a name, a
 * star rating, a button that opens the consultation form for that foreman, and a tap target that
 * opens RZGZActivity. InitView builds the adapter over caseModels, InitData asks for page 1, and
 * each load-more request asks for the next page; every reply is appended to that same list. The
 * static 预约咨询 method builds the form, and 提交数据 posts it. A CITYUP broadcast updates the form that
 * was built most recently.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.kikt.view.CustomRatingBar;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.decoration.DividerItemDecoration;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.v2.Foreman;
import com.lordenor.buildhome.model.v2.OpenCity;
import com.lordenor.buildhome.model.v2.ProjectStepInfo;
import com.lordenor.buildhome.model.v2.base.BaseResponse;
import com.lordenor.buildhome.ui.fragment.MainNewFragmentV;
import com.lordenor.buildhome.utils.StatusBarUtil;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.gson.FromJsonUtils;
import com.lordenor.buildhome.utils.share.ShareUtil;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;

public class ZGZ_GZLB_Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Also used as the log tag by the static network callbacks in 提交数据, not only by instance code.
     */
    private static final String TAG = "SimpleFragmentActivity";
    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    /**
     * Raw-typed so the callbacks can call loadMoreFail, loadMoreEnd and loadMoreComplete on it;
     * the instance is created in InitView, which must run before any page request returns.
     */
    private BaseQuickAdapter adapter;
    /**
     * The adapter's backing list: responses append to it in place, followed by
     * notifyDataSetChanged, so it must not be replaced with a new list.
     */
    private List<Foreman.ForemanInner.ForemanInfoBean> caseModels;
    /**
     * 1-based index of the last page requested without error.
     */
    int page = 1;
    /**
     * Holds the last dialog built by either the header button or a row button, so handleReceiver
     * can reach it; each new click replaces the reference.
     */
    private Dialog 预约咨询;
    @Override
    public void InitView() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.yellow01));
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);

        findViewById(R.id.layout_head).setVisibility(View.GONE);
        TextView yy = findViewById(R.id.yy);
        findViewById(R.id.yyzx).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        yy.setText("系统推荐");
        caseModels = new ArrayList<>();
        // Rows are bound through doConvert, which captures the activity so the row button can
        // build a dialog tied to it.
        adapter = new BaseQuickAdapter<Foreman.ForemanInner.ForemanInfoBean, BaseViewHolder>(mRecyclerView,R.layout.fragment_gzlb_item,caseModels) {
            @Override
            protected void convert(BaseViewHolder helper, final Foreman.ForemanInner.ForemanInfoBean item, int pos, boolean isScrolling) {
                doConvert(ZGZ_GZLB_Activity.this,helper,item,pos);
            }
        };
        adapter.setEnableLoadMore(true);
        // Each request increments page before sending, so after a first load of page 1 the next
        // scroll asks for page 2; GetHomePageList rolls the counter back if the request fails.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                GetHomePageList(++page);
            }
        });

        mRecyclerView.setAdapter(adapter);
        List<Integer> list = new ArrayList<>(1);
        list.add(0);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The city list fetched here is only printed; the dialog fetches its own copy when it is
        // built.
        requestCitys();
    }




    private void requestCitys() {
        OpenCity.requestCitys(new OpenCity.OnCitysFind() {
            @Override
            public void onCitysFind(List<OpenCity.CityListBean> cityList) {
                System.out.println(cityList);
            }
        });
    }

    /**
     * Fills one row from a foreman record and attaches two click targets: the textView4 button
     * opens the consultation form for this foreman, and the row itself opens the foreman's detail
     * screen.
     */
    private void doConvert(final ZGZ_GZLB_Activity activity, BaseViewHolder helper, final Foreman.ForemanInner.ForemanInfoBean item, int pos) {
        Glide.with(this).load(item.getUserPic()).into((ImageView) helper.getView(R.id.head));
        helper.setText(R.id.name,item.getRealName());
        CustomRatingBar rb= helper.getView(R.id.rb);
        rb.setCanChange(false);
        // The star string is doubled before it is passed to the bar: for example, "4.5" becomes
        // 9.0.
        rb.setStars(Float.parseFloat(item.getHouseMasterStar())*2);
        // Force the rating bar to redraw with the new star count
        try {
            Method me = CustomRatingBar.class.getDeclaredMethod("setView");
            me.setAccessible(true);
            me.invoke(rb);
        } catch (Exception e) {
            e.printStackTrace();
        }

        helper.setText(R.id.textView3,"综合评价:"+item.getHouseMasterStar()+"星");
        helper.setOnClickListener(R.id.textView4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true with this foreman's userId and name makes the form show the bwtj
                // line and send that id as userId.
                预约咨询 = 预约咨询(activity, true, item.getUserId(), item.getRealName());
                预约咨询.show();
            }
        });
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RZGZActivity.start(mContext, item.getUserId());
            }
        });
    }

    @Override
    public void InitData() {
        // Subscribes to the city-change action that handleReceiver handles.
        registerReceiver(new String[]{"com.lordenor.buildhome.CITYUP"});
        GetHomePageList(page);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ZGZ_GZLB_Activity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zgz_gzlb;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share:
                ShareUtil.doShare(this, "宏居认证工长", "精选工长,一键预约", DemoServers.getApiServer()+"/shareH5/foreman_list.html", "");
                break;
            case R.id.yyzx:
                // The header button opens the form without the bwtj line and with an empty userId.
                预约咨询 = 预约咨询(this, false, "", "");
                预约咨询.show();
                break;
            case R.id.city:
                // Opens the city picker with TYPE 3.
                startActivity(new Intent(mContext, CitiesActivity.class).putExtra("TYPE", 3));
                break;
        }
    }

    /**
     * Builds the consultation form but does not show it; the caller calls show(). The city spinner
     * is filled asynchronously, so the form can be visible before its choices arrive.
     */
    public static Dialog 预约咨询(final Activity activity, boolean isYuYue, final String uid, String name1) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_rzgz1, null));
        final TextView name = dialog.findViewById(R.id.name);
        final TextView bwtj = dialog.findViewById(R.id.bwtj);
        final TextView phone = dialog.findViewById(R.id.phone);
        // The phone field starts with the logged-in user's number, so submitting right away still
        // passes the check in isPhoneNumber only if that stored number matches the pattern.
        phone.setText(App.getInstance().getLoginUser().phone);
        final Spinner city = dialog.findViewById(R.id.city_);
        OpenCity.requestCitys(new OpenCity.OnCitysFind() {
            @Override
            public void onCitysFind(List<OpenCity.CityListBean> cityList) {
                // Turns city records into spinner labels and remembers the index whose title
                // equals MainNewFragmentV.cityNow. If several titles match, the last one wins; if
                // none match, the spinner keeps its default first item.
                String[] mItems = new String[cityList.size()];
                int index0 = -1;
                for (int i = 0; i < cityList.size(); i++) {
                    mItems[i] = cityList.get(i).getRegionCodeTitle();
                    if (mItems[i].equals(MainNewFragmentV.cityNow)) {
                        index0 = i;
                    }
                }
                // 建立Adapter并且绑定数据源
                ArrayAdapter<String> _Adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, mItems);
                //绑定 Adapter到控件
                _Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                city.setAdapter(_Adapter);
                // Keeps the full city records on the name view's tag so that the submit handler
                // can map the selected title back to a region id.
                name.setTag(cityList);
                if (index0 != -1) {
                    city.setSelection(index0);
                }
            }
        });
        // The spinner tag is either "" or the user's cityId as an Integer. The submit handler
        // reads it only for the first toast; the region that is sent comes from the spinner
        // selection.
        if (MainNewFragmentV.cityNow.equals("未获取位置")) {
            city.setTag("");
        } else {
            city.setTag(Integer.valueOf(App.getInstance().getLoginUser().cityId));
        }
        if (isYuYue) {
            bwtj.setVisibility(View.VISIBLE);
            // An empty name1 falls back to a fixed label.
            bwtj.setText(name1.equals("") ? "宏居工长" : name1);
        } else {
            bwtj.setVisibility(View.GONE);
        }
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.showToastLong(activity, "提交提交" + name.getText() + "\n" + phone.getText() + "\n" + bwtj.getText() + "\n" +
                        "uid=" + uid + "\n" + city.getTag() + "\n");
                // The checks run in this order: name, then phone, then whether the city list has
                // arrived. The first one that fails ends the submit; only the first two show a
                // message.
                if (TextUtils.isEmpty((name.getText().toString()))) {
                    ToastUtils.showToastLong(activity, "请填写姓名");
                    return;
                }
                if (!isPhoneNumber(phone.getText().toString())) {
                    ToastUtils.showToastLong(activity, "请输入正确的手机号");
                    return;
                }
                List<OpenCity.CityListBean> list = (List<OpenCity.CityListBean>) name.getTag();
                // A null tag means onCitysFind has not run yet, so the submit is dropped without a
                // message.
                if (list == null) {
                    return;
                }
                // The id stays 0 if no record's title equals the selected label; among several
                // matches, the last one in the list wins.
                int cityid = 0;
                String sel = city.getSelectedItem() + "";
                for (OpenCity.CityListBean cityListBean : list) {
                    if (cityListBean.getRegionCodeTitle().equals(sel)) {
                        cityid = cityListBean.getRegionId();
                    }
                }
                Map<String, String> map = new HashMap<>();
                map.put("masterName", name.getText().toString());
                map.put("masterMobile", phone.getText() + "");
                map.put("regionId", cityid + "");
                map.put("userId", uid);
                map.put("time", "1");
                map.put("sign", "1");
                // The map is sent as a JSON object whose values are all strings.
                提交数据(map, dialog);
            }
        });

        dialog.findViewById(R.id.imageView8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Accepts only exactly 11 characters, each an ISO digit, that also match the prefix pattern.
     * For example, "13812345678" passes: "138" matches 13 followed by a digit other than 4, and
     * eight digits follow. "12012345678" fails because no alternative starts with 12.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        if (phoneNumber.length() != 11) {
            return false;
        } else {
            for (int i = 0; i < 11; i++) {
                char c = phoneNumber.charAt(i);
                if (!PhoneNumberUtils.isISODigit(c)) {
                    return false;
                }
            }

            // Each alternative is a two- or three-digit prefix, and \d{8} then requires exactly
            // eight more digits to the end.
            Pattern p = Pattern.compile("^((13[^4,\\D])|(134[^9,\\D])|(14[5,7])|(15[^4,\\D])|(17[3,6-8])|(18[0-9]))\\d{8}$");
            Matcher m = p.matcher(phoneNumber);
            return m.matches();
        }
    }

    /**
     * Posts the map as JSON to MasterAppointment. On a network error the result is only logged,
     * and the form stays open with no message.
     */
    private static void 提交数据(Map<String, String> map, final Dialog dialog) {
        String url = DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=MasterAppointment";
        OkHttpUtils.postString().
                url(url)
                .content(new Gson().toJson(map))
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
                        // The server's message is always shown. Only a reply with status 1 closes
                        // the form and brings the success alert; a refusal leaves the form open.
                        BaseResponse<ProjectStepInfo.ProjectStepInfoInner> homeMaterialPlanBeen = FromJsonUtils.fromJson(response, ProjectStepInfo.ProjectStepInfoInner.class);
                        ToastUtils.showToastLong(dialog.getContext(), homeMaterialPlanBeen.getMsg());
                        if (!homeMaterialPlanBeen.isSucceed()) {
                            return;
                        }
                        dialog.dismiss();
                        // The confirmation alert has an empty OK handler, so pressing OK only
                        // closes the alert.
                        new AlertDialog.Builder(dialog.getContext()).setTitle("提示").setMessage("提交成功，工长会在2小时内，联系您!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
                    }
                });

    }

    /**
     * Requests page cp with a page size of 20 for the logged-in user's city. The JSON is built by
     * string concatenation, so the values are inserted as they are, without escaping.
     */
    private void GetHomePageList(final int cp) {
        String json = "{\n" +
                "    \"hProjectId\": \"1\",\n" +
                "    \"pageIndex\": \"" + cp + "\",\n" +
                "    \"pageSize\": \"20\",\n" +
                "    \"regionId\": \"" + App.getInstance().getLoginUser().getCityId() + "\",\n" +
                "    \"sign\": \"3333\"\n" +
                "}";
        String url = DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetForemanPageList";
        OkHttpUtils.postString().
                url(url)
                .content(json)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, "onError: ");
                        // Rolls page back to the previous index, so the next load-more retries the
                        // same cp instead of skipping it.
                        page = cp - 1;
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "onResponse: " + response);
                        Foreman foreman = new Gson().fromJson(response, Foreman.class);
                        Log.i(TAG, "onResponse: " + foreman);
                        // Every returned foreman is appended after the existing rows, so pages
                        // accumulate in request order.
                        List<Foreman.ForemanInner.ForemanInfoBean> info = foreman.getData().getForemanInfo();
                        for (Foreman.ForemanInner.ForemanInfoBean b:info){
                            caseModels.add(b);
                        }
                        adapter.notifyDataSetChanged();
                        // Fewer than 20 rows means the last page: loadMoreEnd stops further
                        // requests. Exactly 20 means more may follow: for example, a full page 1
                        // lets the next scroll request page 2, while 7 rows end paging.
                        if (foreman.getData().getForemanInfo().size() < 20) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }
                });
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // Only the CITYUP action is handled here; other actions go only to the base class.
        if ("com.lordenor.buildhome.CITYUP".equals(intent.getAction())) {
            String data = intent.getStringExtra("data");
            // The broadcast carries the chosen city as JSON in the "data" extra.
            CityModel cityModel = new Gson().fromJson(data, CityModel.class);

            // This updates the most recently built consultation dialog, if any, storing the new city
            // id as an Integer tag.
            if (预约咨询 == null) {
                return;
            }
            // Looks up the R.id.city view in that dialog and writes the city's name as its text
            // and the cityId as an Integer in its tag.
            TextView city = 预约咨询.findViewById(R.id.city);
            city.setText(cityModel.getCityName());
            city.setTag(Integer.valueOf(cityModel.getCityId()));
        }
    }
}
