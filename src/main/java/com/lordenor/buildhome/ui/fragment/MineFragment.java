/*
 * Shows the signed-in user's profile page: an avatar, a nickname, a grid of shortcuts and several
 * fixed rows. Each tap opens either a native screen or a web page under WebConstants.BuildHome()
 * through AppletHandler. InitData draws the page from the cached login user and builds the grid
 * with showItems, then requests fresh user-centre data and share data. disPose merges the fresh
 * user fields, rebuilds the grid and stores the user back in App. Each time the fragment is shown
 * again after being hidden, it refreshes the static hProjectId and the red-dot count with raw JSON
 * posts, and the house entries open different screens depending on hProjectId.
 */
package com.lordenor.buildhome.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.MineModel;
import com.lordenor.buildhome.model.ShareModel;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.model.v2.ForemanInfo;
import com.lordenor.buildhome.model.v2.MasterMessage;
import com.lordenor.buildhome.model.v2.base.BaseResponse;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.activitys.AddPhoneActivity;
import com.lordenor.buildhome.ui.activitys.AskForActivity;
import com.lordenor.buildhome.ui.activitys.CaseDraftsAvtivity;
import com.lordenor.buildhome.ui.activitys.WdxjActivity;
import com.lordenor.buildhome.ui.activitys.WorkCenterActivity;
import com.lordenor.buildhome.ui.activitys.ZGZActivity;
import com.lordenor.buildhome.ui.adapter.MineAdapter;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.ShareUtils;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.gson.FromJsonUtils;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both the grid (onItemClick) and every view registered in InitView
 * (onClick).
 */
public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Static, so all instances share it; "-1" marks "no house project". GetHomePageList sets it to
     * a non-empty id or back to "-1", and both house entries compare it against "-1".
     */
    public static String hProjectId = "-1";
    @ViewInject(R.id.myGridView)
    private MyGridView myGridView;
    @ViewInject(R.id.user_set)
    private TextView user_set;
    @ViewInject(R.id.user_fs)
    private TextView user_fs;
    @ViewInject(R.id.user_jf)
    private TextView user_jf;
    @ViewInject(R.id.user_layout_bottom)
    private LinearLayout user_layout_bottom;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.head_icon)
    private SelectableRoundedImageView head_icon;

    @ViewInject(R.id.mine_layout_gzdht)
    private LinearLayout mine_layout_gzdht;
    @ViewInject(R.id.mine_layout_gzdsjs)
    private LinearLayout mine_layout_gzdsjs;
    @ViewInject(R.id.mine_layout_share)
    private LinearLayout mine_layout_share;
    @ViewInject(R.id.mine_layout_sz)
    private LinearLayout mine_layout_sz;
    @ViewInject(R.id.sz_icon)
    private ImageView sz_icon;
    @ViewInject(R.id.bannerPic)
    private ImageView bannerPic;

    @ViewInject(R.id.mine_layout_cwsjs)
    private LinearLayout mine_layout_cwsjs;

    @ViewInject(R.id.mine_layout_wdzy)
    private LinearLayout mine_layout_wdzy;

    @ViewInject(R.id.mine_layout_yjfk)
    private LinearLayout mine_layout_yjfk;

    @ViewInject(R.id.mine_layout_wdxj)
    private LinearLayout mine_layout_wdxj;

    /**
     * Also holds ycRedDotView6, which gets a badge count from 红点数量 when it is not null.
     */
    private MineAdapter adapter;
    /**
     * Backing list given to the adapter; showItems only appends, so callers must supply a fresh
     * list (InitData) or clear it (disPose) first.
     */
    private List<MineModel> datas;
    /**
     * The login user taken from App; disPose overwrites six of its fields in place and saves it
     * back, so phone and isChecking keep their cached values.
     */
    private UserModel userModel;
    /**
     * Null until GetShareInfo succeeds; the share row will not share while it is null.
     */
    private ShareModel shareModel;

    /**
     * Grid for userType 0. Names and icons are paired by index, so pName and pIcon must keep the
     * same length and order.
     */
    private String[] pName = new String[]{"我的房屋", "关注", "收藏"};
    private int[] pIcon = new int[]{R.drawable.wdxj_icon, R.drawable.grzx_gz_icon, R.drawable.grzx_sc_icon};

    /**
     * Grid for every other userType: seven entries, paired by index with sIcon.
     */
    private String[] sName = new String[]{"案例", "图片", "文章", "草稿箱", "关注",
            "收藏", "工作台"};
    private int[] sIcon = new int[]{R.drawable.grzx_anlie_icon,
            R.drawable.grzx_tp_icon, R.drawable.grzx_wz_icon,
            R.drawable.grzx_caogao_icon, R.drawable.grzx_gz_icon,
            R.drawable.grzx_sc_icon, R.drawable.grzx_gzt};

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void InitView() {
        // Every view wired here needs a case in onClick; a view without one ignores the tap.
        myGridView.setOnItemClickListener(this);
        mine_layout_gzdht.setOnClickListener(this);
        mine_layout_gzdsjs.setOnClickListener(this);
        mine_layout_share.setOnClickListener(this);
        mine_layout_sz.setOnClickListener(this);
        user_set.setOnClickListener(this);
        head_icon.setOnClickListener(this);
        sz_icon.setOnClickListener(this);
        user_jf.setOnClickListener(this);
        mine_layout_wdzy.setOnClickListener(this);
        mine_layout_cwsjs.setOnClickListener(this);
        mine_layout_yjfk.setOnClickListener(this);
        mine_layout_wdxj.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        // Makes a new list, so a second call (from onActivityResult) does not stack items on the
        // old ones.
        datas = new ArrayList<>();
        // Must not be null, because headPic, nickName and userType are read from it straight away.
        userModel = App.getInstance().getLoginUser();

        RequestOptions options = new RequestOptions()
                .error(R.drawable.message_icon_header);
        // Draws the cached avatar at once, with message_icon_header if the load fails; disPose
        // later uses the launcher icon as its error image instead.
        Glide.with(this).load(userModel.headPic).apply(options).into(head_icon);

        name.setText(userModel.nickName);

        // Fills datas before the adapter exists, so the grid first shows the items for the cached
        // user's type.
        showItems();

        adapter = new MineAdapter(getActivity(), datas);
        myGridView.setAdapter(adapter);
        // Both requests are asynchronous, and the page is already drawn from the cache when their
        // answers arrive.
        GetUserCenterData();
        GetShareInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Chooses the action by the tapped item's icon resource, not its position, so one icon
        // keeps one action in both grids. For example, grzx_gz_icon is index 1 for owners and
        // index 4 for designers, and both open followDesigner. An icon with no case here does
        // nothing.
        switch (datas.get(position).icon) {
            case R.drawable.grzx_anlie_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/myCase", 1, false, false,"");
                break;
            case R.drawable.grzx_caogao_icon:
                startActivity(new Intent(getActivity(), CaseDraftsAvtivity.class));
                break;
            case R.drawable.grzx_gz_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/followDesigner", 1, false, false,"");
                break;
            case R.drawable.grzx_gzt:
                WorkCenterActivity.start(getActivity());
                break;
            case R.drawable.grzx_sc_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/myCollect", 1, false, false,"");
                break;
            case R.drawable.grzx_grzy_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/designer/designerDetail", 2, true, true,"");
                break;
            case R.drawable.grzx_llls_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/designer/designerDetail", 2, false, false,"");
                break;
            case R.drawable.grzx_sqrz_icon:
                // Only an isChecking of 0 opens AskForActivity; any other value shows the toast
                // saying the certification is still under review.
                if (userModel.isChecking == 0)
                    getActivity().startActivity(new Intent(getActivity(), AskForActivity.class));
                else
                    NToast.shortToast(getActivity(), "您的认证信息正在审核，请耐心等待");
                break;
            case R.drawable.grzx_cyht_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/concernTopic", 1, false, false,"");
                break;
            case R.drawable.grzx_jifen_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/myScore", 1, false, false,"");
                break;
            case R.drawable.grzx_tp_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/photo/photoList", 1, false, false,"");
                break;
            case R.drawable.grzx_wz_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/article/articleList", 1, false, false,"");
                break;
            case R.drawable.wdxj_icon:
                // 在此处理点击事件 判断 hProjectId

                if (!hProjectId.equals("-1")) {
                    WdxjActivity.start(getActivity(), hProjectId);
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setTitle("提示")
                            .setMessage("您目前还未创建房屋信息。")
                            .setPositiveButton("找工长", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ZGZActivity.start(mActivity);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Chooses the action by view id. The setting row and sz_icon open the same setup page, and
        // the user_jf text opens the same score page as the grzx_jifen_icon item.
        switch (v.getId()) {
            case R.id.head_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/changeMessage", 2, false, false,"");
                break;
            case R.id.user_jf:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/myScore", 1, false, false,"");
                break;
            case R.id.mine_layout_gzdht:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/followTopic", 1, false, false,"");
                break;
            case R.id.mine_layout_gzdsjs:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/followDesigner", 1, false, false,"");
                break;
            case R.id.mine_layout_share:
                // With no share data yet, the tap starts another fetch and returns without
                // sharing, so the user must tap again after the data arrives.
                if (shareModel == null) {
                    GetShareInfo();
                    return;
                }
                ShareUtils.getInstance(getActivity()).SendComShare(shareModel.title,
                        shareModel.content, shareModel.url, shareModel.image);
                break;
            case R.id.mine_layout_sz:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/setup", 2, false, false,"");
                break;
            case R.id.sz_icon:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/setup", 2, false, false,"");
                break;

            case R.id.mine_layout_wdzy:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/designer/designerDetail", 2, true, true,"");
                break;

            case R.id.mine_layout_cwsjs:
                // Uses the same review rule as the grzx_sqrz_icon item, plus a phone check. A user
                // with no phone goes to AddPhoneActivity with isJump false and isHidden true, and
                // AskForActivity is not opened on that tap.
                if (userModel.isChecking == 0) {

                    if (TextUtils.isEmpty(userModel.phone)) {
                        Intent phone = new Intent(getActivity(), AddPhoneActivity.class);
                        phone.putExtra("isJump", false);
                        phone.putExtra("isHidden", true);
                        startActivity(phone);
                        return;
                    }
                    getActivity().startActivity(new Intent(getActivity(), AskForActivity.class));
                } else {
                    NToast.shortToast(getActivity(), "您的认证信息正在审核，请耐心等待");
                }
                break;
            case R.id.mine_layout_yjfk:
                AppletHandler.navigateTo(getActivity(), WebConstants.BuildHome() + "/pages/person/feedback", 1, false, false,"");
                break;

            // 在此处理点击事件 判断 hProjectId
            case R.id.mine_layout_wdxj:

                // Same branch as the wdxj_icon grid item; if the hProjectId rule changes, change
                // both together.
                if (!hProjectId.equals("-1")) {
                    WdxjActivity.start(getActivity(), hProjectId);
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(mActivity)
                            .setTitle("提示")
                            .setMessage("您目前还未创建房屋信息。")
                            .setPositiveButton("找工长", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ZGZActivity.start(mActivity);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Fragment.hide() Fragment.show()这种情况下调用的。也就是说第一次初始化的时候，肯定不会执行。
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reacts only to becoming visible. Each re-show fetches hProjectId and the badge count
        // again; InitData starts neither request.
        if (!hidden) {
            GetHomePageList();
            红点数量();
        }
    }

    private void 红点数量() {
        // The body is built by string concatenation. Only masterMobile comes from the login user;
        // hProjectId, state, time and sign are fixed literals sent as written.
        String jsonString = "{\n" +
                "\t\"hProjectId\": \"-1\",\n" +
                "\t\"masterMobile\": \"" + App.getInstance().getLoginUser().phone + "\",\n" +
                "\t\"state\": \"99\",\n" +
                "\t\"time\": 1607522793072,\n" +
                "\t\"sign\": \"D278E28363385E3FF104A45F43F4E5BC\"\n" +
                "}";
        // Posts the body as application/json. onError does nothing, so after a failed request the
        // badge keeps its current count.
        OkHttpUtils.postString().url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetMasterProjectStepStateCount").content(jsonString)
                .mediaType(MediaType.parse("application/json"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Parses the reply into a BaseResponse wrapping MasterMessageInner. Malformed
                    // JSON throws JsonSyntaxException, which is caught and ignored, so the badge
                    // is left unchanged.
                    BaseResponse<MasterMessage.MasterMessageInner> markerResp =
                            FromJsonUtils.fromJson(response, MasterMessage.MasterMessageInner.class);
                    // The badge view belongs to the adapter and may be null; in that case the
                    // count is dropped.
                    if (adapter.ycRedDotView6 != null) {
                        try {
                            // Any exception while reading or parsing allcount lands in the catch,
                            // which sets the badge to 0. For example, "12" shows 12, while a null
                            // data or "12a" shows 0.
                            adapter.ycRedDotView6.setBadgeCount(Integer.parseInt(markerResp.getData().getAllcount()));
                        } catch (Exception e) {
                            adapter.ycRedDotView6.setBadgeCount(0);
                        }

                    }
                } catch (JsonSyntaxException e) {
                }
            }
        });
    }


    /**
     * 获取工长的房屋项目信息，hProjectId 为 "-1" 则表示不存在。
     */
    public static void GetHomePageList() {
        // Sends the login user's phone with fixed time and sign values. The reply only updates the
        // static hProjectId, so this method needs no fragment instance.
        String jsonString = "{\n  \n" + "    \"time\": \"1604\",\n" + "    \"sign\": \"3333\",\n" + "    \"masterMobile\":\"" + App.getInstance().getLoginUser().phone + "\"\n" + "}";
        OkHttpUtils.postString().url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetMasterProjectInfo").content(jsonString)
                .mediaType(MediaType.parse("application/json"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    BaseResponse<ForemanInfo.ForemanInfoInner> markerResp =
                            FromJsonUtils.fromJson(response, ForemanInfo.ForemanInfoInner.class);
                    System.out.println("luocaca" + markerResp);
                    // An unsuccessful reply resets the id to "-1", so the house entries fall back
                    // to the dialog.
                    if (!markerResp.isSucceed()) {
                        hProjectId = "-1";
                    } else {
                        hProjectId = markerResp.getData().getHouseProjectInfo().getHProjectId();
                        // A null or empty id is also turned into "-1", so the click handlers only
                        // need to compare against that one marker.
                        if (TextUtils.isEmpty(hProjectId)) {
                            hProjectId = "-1";
                        }
                    }

                } catch (JsonSyntaxException e) {
                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result delivered here reloads everything: a new list and adapter, the cached user,
        // and both network requests.
        InitData();
    }

    /**
     * 获取用户中心数据
     */
    public void GetUserCenterData() {
        ApiService.getInstance();
        // Sends the App token. On code 200 the "model" object inside "data" is parsed into a
        // UserModel and merged by disPose; any other code shows the server's msg as a toast.
        ApiService.service.GetUserCenterData(
                App.getInstance().getToken(), new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject object) throws JSONException {
                        if (object.optInt("code") == 200) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            UserModel newModel = new Gson().fromJson(jsonObject.getString("model"), UserModel.class);
                            disPose(newModel);
                        } else {
                            ToastUtils.showToastShort(getActivity(), object.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        super.onFailure(code);
                        // The network toast appears only while the fragment is still attached and
                        // the device reports no connection; other failures are silent.
                        if (isAdded() && !CommonUtils.isNetworkConnected(getActivity())) {
                            ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    private void disPose(UserModel newModel) {
        Activity ac = getActivity();
        // Returns early when the reply arrives after the activity has gone or is finishing, so no
        // views are touched on a dead screen.
        if (ac == null || ac.isDestroyed() || ac.isFinishing()) return;

        // Cleared first because showItems appends; without this the grid would list every item
        // twice after a refresh.
        datas.clear();

        // Only userType, headPic, nickName, concernNum, score and fansNum are copied. All other
        // fields, including the phone and isChecking read by the click handlers, keep their cached
        // values.
        userModel.userType = newModel.userType;
        userModel.headPic = newModel.headPic;
        userModel.nickName = newModel.nickName;
        userModel.concernNum = newModel.concernNum;
        userModel.score = newModel.score;
        userModel.fansNum = newModel.fansNum;

        RequestOptions options = new RequestOptions()
                .error(R.mipmap.ic_launcher);
        Glide.with(this).load(userModel.headPic).apply(options).into(head_icon);
        name.setText(userModel.nickName);

        showItems();

        adapter.notifyDataSetChanged();
        // Saves the merged user back, so later getLoginUser calls see the fresh name, avatar and
        // counts.
        App.getInstance().setLoginUser(userModel);
    }

    /**
     * The sections and the grid items for userModel's type: an owner's or a designer's. Serves the
     * first showing and each refresh.
     */
    private void showItems() {
        // Both optional rows are hidden first and then one is shown by userType, so a change of
        // type never leaves both visible.
        mine_layout_cwsjs.setVisibility(View.GONE);
        mine_layout_wdzy.setVisibility(View.GONE);
        // userType 0 gets the three-item grid, no fans/score bar and the cwsjs row. Any other
        // value gets the seven-item grid, the bar with fans and score text, and the wdzy row.
        if (userModel.userType == 0) {
            user_set.setVisibility(View.INVISIBLE);
            user_layout_bottom.setVisibility(View.GONE);
            mine_layout_cwsjs.setVisibility(View.VISIBLE);
            for (int i = 0; i < pName.length; i++) {
                MineModel mModel = new MineModel();
                mModel.icon = pIcon[i];
                mModel.name = pName[i];
                // Only the first owner item, the house entry, gets showDot.
                if (i == 0) {
                    mModel.showDot = true;
                }
                datas.add(mModel);
            }

        } else {
            // user_set is made INVISIBLE in both branches, so it keeps its space in the layout but
            // is never shown.
            user_set.setVisibility(View.INVISIBLE);
            // For example, fansNum 5 and score 120 give the texts "粉丝 5" and "积分 120".
            user_fs.setText("粉丝 " + String.valueOf(userModel.fansNum));
            user_jf.setText("积分 " + String.valueOf(userModel.score));
            user_layout_bottom.setVisibility(View.VISIBLE);
            mine_layout_wdzy.setVisibility(View.VISIBLE);
            for (int i = 0; i < sName.length; i++) {
                MineModel mModel = new MineModel();
                mModel.icon = sIcon[i];
                mModel.name = sName[i];
                datas.add(mModel);
            }
        }
    }

    /**
     * 获取分享数据
     */
    public void GetShareInfo() {
        ApiService.getInstance();
        // Sends no token. On code 200 the "model" object inside "data" becomes shareModel; any
        // other code shows the server's msg.
        ApiService.service.GetShareInfo(new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (object.optInt("code") == 200) {
                    JSONObject jsonObject = object.getJSONObject("data");
                    shareModel = new Gson().fromJson(jsonObject.getString("model"), ShareModel.class);
                } else {
                    ToastUtils.showToastShort(getActivity(), object.optString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                // Same failure rule as GetUserCenterData: a toast only while attached and offline.
                if (isAdded() && !CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


}
