/*
 * Runs the five-page designer application wizard in a pager. Each page sends a
 * "BuildHome.Ask.Next" or "BuildHome.Ask.Prev" broadcast with its position, and handleReceiver
 * moves the pager in response. Before it moves past position 3, handleReceiver checks the draft
 * JSON stored under "ask_data"; at position 4 it submits that draft. In edit mode the server's
 * saved application is first written into "ask_data" and only then are the pages built. On a
 * successful submit the login user is marked as under review.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.DesignerCheckAddModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.MainNewPagerAdapter;
import com.lordenor.buildhome.ui.fragment.AskForFiveFragment;
import com.lordenor.buildhome.ui.fragment.AskForFourFragment;
import com.lordenor.buildhome.ui.fragment.AskForOneFragment;
import com.lordenor.buildhome.ui.fragment.AskForThreeFragment;
import com.lordenor.buildhome.ui.fragment.AskForTwoFragment;
import com.lordenor.buildhome.ui.fragment.BaseFragment;
import com.lordenor.buildhome.ui.widget.MyViewPager;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AskForNewActivity extends BaseActivity {

    /**
     * Intent extra keys: TYPE picks what happens after a successful submit, and EDIT chooses
     * between loading an existing application and starting empty.
     */
    public static final String TYPE = "TYPE";
    public static final String EDIT = "EDIT";

    //登录用户
    public static final int LOGIN = 1;
    //普通用户
    public static final int USER = 2;

    @ViewInject(R.id.viewPger)
    private MyViewPager viewPger;
    private AskForOneFragment oneFragment;
    private AskForTwoFragment twoFragment;
    private AskForThreeFragment threeFragment;
    private AskForFourFragment fourFragment;
    private AskForFiveFragment fiveFragment;
    /**
     * List order is page order, so indices 0 to 4 are the positions that handleReceiver checks.
     */
    private List<BaseFragment> fragmentList;
    private MainNewPagerAdapter mainNewPagerAdapter;
    private int type;
    private boolean isEdit;

    @Override
    public void InitView() {

    }

    @Override
    public void InitData() {
        // With no TYPE extra the activity acts as USER, so a successful submit only finishes.
        type = getIntent().getIntExtra(AskForNewActivity.TYPE, USER);
        isEdit = getIntent().getBooleanExtra(AskForNewActivity.EDIT, false);
        setHeadVisibility(View.GONE);
        // Only these two actions reach handleReceiver; page moves, validation and submission are
        // all driven by them.
        registerReceiver(new String[]{"BuildHome.Ask.Prev", "BuildHome.Ask.Next"});
        // In edit mode the pages are built only after GetDesignerCheck succeeds, so if that call
        // fails the pager never gets an adapter.
        if (isEdit) {
            GetDesignerCheck();
        } else {
            init();
        }
    }

    private void init() {
        fragmentList = new ArrayList<>();
        oneFragment = new AskForOneFragment();
        twoFragment = new AskForTwoFragment();
        threeFragment = new AskForThreeFragment();
        fourFragment = new AskForFourFragment();
        fiveFragment = new AskForFiveFragment();
        fragmentList.add(oneFragment);
        fragmentList.add(twoFragment);
        fragmentList.add(threeFragment);
        fragmentList.add(fourFragment);
        fragmentList.add(fiveFragment);
        mainNewPagerAdapter = new MainNewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPger.setAdapter(mainNewPagerAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask_for_new;
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if ("BuildHome.Ask.Next".equals(intent.getAction())) {
            int position = intent.getIntExtra("position", 0);
            // Position 4 is the last page, so its Next submits the application instead of moving
            // on.
            if (position == 4) {
                //设计师申请
                addModel = new Gson().fromJson(sp.getString("ask_data", ""), DesignerCheckAddModel.class);
                // The token is always replaced with the current login token before submitting,
                // whatever the draft holds.
                addModel.token = App.getInstance().getToken();
                AddDesignerCheck();
            } else if (position == 3) {
                Log.e("TAG", "" + sp.getString("ask_data", ""));
                addModel = new Gson().fromJson(sp.getString("ask_data", ""), DesignerCheckAddModel.class);
                // At least one of the two JSON fields must be non-empty; if both are empty a toast
                // shows and the pager stays on position 3.
                if (TextUtils.isEmpty(addModel.tongchengjson) && TextUtils.isEmpty(addModel.yuanchengjson)) {
                    NToast.shortToast(this, "全屋与软装至少填写一项");
                } else {
                    viewPger.setCurrentItem(position + 1);
                }
            } else {
                //下一步
                viewPger.setCurrentItem(position + 1);
            }
        } else if ("BuildHome.Ask.Prev".equals(intent.getAction())) {
            //上一步
            int position = intent.getIntExtra("position", 0);
            viewPger.setCurrentItem(position - 1);
        }
    }

    /**
     * The most recently parsed draft, filled in handleReceiver or GetDesignerCheck and read by
     * AddDesignerCheck.
     */
    private DesignerCheckAddModel addModel;

    private void AddDesignerCheck() {
        LoadDialog.show(mContext);
        // Fields are passed by position, so their order must match ApiService's AddDesignerCheck
        // signature.
        ApiService.getInstance().service.AddDesignerCheck(addModel.token,
                addModel.isCompany, addModel.companyImages, addModel.realName,
                addModel.cityId, addModel.phone, addModel.wxNo, addModel.hasTeam,
                addModel.tongchengjson, addModel.yuanchengjson,
                addModel.directionstring, addModel.stylestring, addModel.scopestring,
                addModel.privatescopestring, addModel.images, new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject jo) throws JSONException {
                        if (jo.optInt("code") == 200) {
                            NToast.shortToast(mContext, "上传成功");
                            // Sets isChecking to 1 on the cached login user and saves it back
                            // through setLoginUser.
                            App.getInstance().getLoginUser().isChecking = 1;
                            App.getInstance().setLoginUser(App.getInstance().getLoginUser());
                            // LOGIN opens MainActivity before finishing; any other type just
                            // closes the wizard and returns to the previous screen.
                            if (type == LOGIN) {
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            } else {
                                finish();
                            }
                        } else {
                            ToastUtils.showToastShort(mContext, jo.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        super.onFailure(code);
                        if (!CommonUtils.isNetworkConnected(mContext)) {
                            ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadDialog.dismiss(mContext);
                    }
                });
    }

    private void GetDesignerCheck() {
        ApiService.getInstance().service.GetDesignerCheck(App.getInstance().getToken(), new ApiResponHandler() {
            @Override
            public void onData(JSONObject jo) throws JSONException {
                if (jo.optInt("code") == 200) {
                    JSONObject data = jo.getJSONObject("data");
                    // The server model is written back into "ask_data" as JSON, so the validation
                    // in handleReceiver works on the saved application; init runs only after this
                    // write.
                    addModel = new Gson().fromJson(data.getString("model"), DesignerCheckAddModel.class);
                    editor.putString("ask_data", new Gson().toJson(addModel));
                    editor.apply();
                    init();
                } else {
                    ToastUtils.showToastShort(mContext, jo.optString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadDialog.dismiss(mContext);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the second page receives results, and only once init has created it.
        if (twoFragment != null) {
            twoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回
            // Back steps the pager back one page; only on the first page does the normal back
            // action run.
            if (viewPger.getCurrentItem() == 0) {
                return super.onKeyDown(keyCode, event);
            } else {
                viewPger.setCurrentItem(viewPger.getCurrentItem() - 1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
