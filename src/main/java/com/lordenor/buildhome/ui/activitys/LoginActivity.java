/*
 * Login screen that swaps an account-password fragment and a phone fragment inside one container,
 * with tabs whose text color and underline mark the visible one. It also links to the privacy and
 * user-agreement pages, shows a one-time agreement dialog, and offers WeChat login. In that flow
 * the share SDK's profile goes to the server's third-party login, and the returned user is stored
 * app-wide before LoginUtil.Login runs. When launched through start with the kick-out flag, it
 * clears stored credentials and shows a notice naming the client type reported by the NIM SDK.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.fragment.APLoginFragment;
import com.lordenor.buildhome.ui.fragment.PFLoginFragment;
import com.lordenor.buildhome.utils.ActivityManager;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.MainDialogOnClickListenter;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.wangyiyun.config.preference.Preferences;
import com.lordenor.buildhome.wangyiyun.util.LoginUtil;
import com.lordenor.buildhome.wangyiyun.util.LogoutHelper;
import com.lordenor.buildhome.webLib.core.AppletHandler;
import com.lordenor.buildhome.webLib.utils.PreferenceManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.left_icon)
    private ImageView left_icon;
    @ViewInject(R.id.phone_fast_layout)
    private LinearLayout phone_fast_layout;
    @ViewInject(R.id.phone_fast_text)
    private TextView phone_fast_text;
    @ViewInject(R.id.phone_line)
    private View phone_line;
    @ViewInject(R.id.account_pass_layout)
    private LinearLayout account_pass_layout;
    @ViewInject(R.id.account_pass_text)
    private TextView account_pass_text;
    @ViewInject(R.id.account_line)
    private View account_line;
    @ViewInject(R.id.go_register)
    private TextView go_register;
    @ViewInject(R.id.tv_yszc)
    private TextView tvYszc;
    @ViewInject(R.id.tv_fwxy)
    private TextView tvFwxy;
    @ViewInject(R.id.weixin_layout)
    private LinearLayout weixin_layout;

    private PFLoginFragment pfLoginFragment;
    private APLoginFragment apLoginFragment;
    /**
     * Fragment tags; selAP looks fragments up by these, so instances restored by the
     * FragmentManager are reused rather than added a second time.
     */
    public static final String PHONE_FAST = "PHONE_FAST";
    public static final String ACCOUNT_PASS = "ACCOUNT_PASS";
    /**
     * Boolean intent extra read into isJump and passed on to LoginUtil.Login after a successful
     * third-party login.
     */
    public static final String JUMP = "JUMP";
    private boolean isJump;

    private static final String KICK_OUT = "KICK_OUT";

    /**
     * CLEAR_TOP with SINGLE_TOP removes any activities above an existing login screen instead of
     * stacking a new one; isKickOut drives onParseIntent.
     */
    public static void start(Context context, boolean isKickOut) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(KICK_OUT, isKickOut);
        context.startActivity(intent);
    }

    /**
     * Runs only when started with KICK_OUT set to true. It maps the kicked client type to a label
     * for the message, wipes the saved user and token in both preference stores, logs out, and
     * replaces the app's login user with an empty UserModel before showing the one-button notice.
     */
    private void onParseIntent() {
        if (!getIntent().getBooleanExtra(KICK_OUT, false)) {
            return;
        }
        int type = NIMClient.getService(AuthService.class).getKickedClientType();
        String client;
        // Types 1 and 2 and any unlisted value share the default label, while 4 and 64 share
        // another.
        switch (type) {
            case 1:
            case 2:
                client = "移动端";
                break;
            case 4:
                client = "电脑端";
                break;
            case 16:
                client = "网页端";
                break;
            case 32:
                client = "服务端";
                break;
            case 64:
                client = "电脑端";
                break;
            default:
                client = "移动端";
                break;
        }
        PreferenceManager.setUser("");
        PreferenceManager.setToken("");
        Preferences.saveUserAccount("");
        Preferences.saveUserToken("");
        LogoutHelper.logout();
        App.getInstance().setLoginUser(new UserModel());

        EasyAlertDialogHelper.showOneButtonDiolag(LoginActivity.this, getString(R.string.kickout_notify),
                String.format(getString(R.string.kickout_content), client), getString(R.string.ok), true, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void InitView() {
        left_icon.setOnClickListener(this);
        phone_fast_layout.setOnClickListener(this);
        account_pass_layout.setOnClickListener(this);
        go_register.setOnClickListener(this);
        tvYszc.setOnClickListener(this);
        tvFwxy.setOnClickListener(this);
        weixin_layout.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        isJump = getIntent().getBooleanExtra(JUMP, false);
        setHeadVisibility(View.GONE);
        // selAP runs first, so the account-password fragment is shown by default and any restored
        // phone fragment is picked up by tag; the agreement check comes after the kick-out notice
        // is set up.
        selAP();
        onParseIntent();
        showAgreeDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                // Hides the keyboard before closing so it does not stay up over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
                break;
            case R.id.phone_fast_layout:
                selPF();
                break;
            case R.id.account_pass_layout:
                selAP();
                break;
            case R.id.go_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_yszc:
                AppletHandler.navigateTo(this, WebConstants.getUrl("/pages/index/privacy"), 1,
                        false, false, "");
                break;
            case R.id.tv_fwxy:
                AppletHandler.navigateTo(this, WebConstants.getUrl("/pages/index/userAgrren"), 1,
                        false, false, "");
                break;
            case R.id.weixin_layout:
                // Asks the share SDK for the WeChat profile; the result arrives in authListener.
                UMShareAPI.get(mContext).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                break;
        }
    }
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            Log.e("TAG", "platform=" + platform + "iconurluidiconurl");
            // The SDK map's screen_name, uid and iconurl become the nickname, openId and icon sent
            // to the server's third-party login.
            String name = data.get("screen_name");
            String id = data.get("uid");
            String iconurl = data.get("iconurl");
            ThirdLogin(id, name, iconurl);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Failures and cancels only inform the user; nothing is retried.
            Toast.makeText(mContext, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

            Log.e("TAG", "取消了");
            Toast.makeText(mContext, "取消了", Toast.LENGTH_LONG).show();

        }
    };

    /**
     * The phone fragment is created lazily on first selection. init then hides both fragments and
     * resets both tabs, after which the chosen fragment is shown and its tab highlighted; each
     * step is its own transaction, committed in order.
     */
    private void selPF() {
        if (pfLoginFragment == null) {
            pfLoginFragment = new PFLoginFragment();
            addFragment(pfLoginFragment, PHONE_FAST);
        }
        init();
        changeFragment(pfLoginFragment);
        phone_fast_text.setTextColor(getResources().getColor(R.color.text_color));
        phone_line.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up both fragments by tag first, which after recreation finds the ones the
     * FragmentManager restored, so only a missing account fragment gets added.
     */
    private void selAP() {
        if (pfLoginFragment == null) {
            pfLoginFragment = (PFLoginFragment) getSupportFragmentManager().findFragmentByTag(PHONE_FAST);
        }
        if (apLoginFragment == null) {
            apLoginFragment = (APLoginFragment) getSupportFragmentManager().findFragmentByTag(ACCOUNT_PASS);
        }
        if (apLoginFragment == null) {
            apLoginFragment = new APLoginFragment();
            addFragment(apLoginFragment, ACCOUNT_PASS);
        }
        init();
        changeFragment(apLoginFragment);
        account_pass_text.setTextColor(getResources().getColor(R.color.text_color));
        account_line.setVisibility(View.VISIBLE);
    }

    private void init() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (pfLoginFragment != null) {
            transaction.hide(pfLoginFragment);
        }
        if (apLoginFragment != null) {
            transaction.hide(apLoginFragment);
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved, at
        // the cost of losing it if the activity is later restored.
        transaction.commitAllowingStateLoss();
        // Both tabs drop to the hint color with their underline invisible; each caller then
        // highlights the selected one.
        phone_fast_text.setTextColor(getResources().getColor(R.color.text_color_hint));
        account_pass_text.setTextColor(getResources().getColor(R.color.text_color_hint));
        phone_line.setVisibility(View.INVISIBLE);
        account_line.setVisibility(View.INVISIBLE);
    }

    /**
     * Adding does not hide the other fragment; the caller's init and changeFragment decide which
     * one stays visible.
     */
    public void addFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.login_frame, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    public void changeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    private void showAgreeDialog() {

        // An AGREENUMBER of 0 means the agreement was never accepted, so the dialog shows.
        // Accepting stores 100, which stops it from showing again, and declining finishes every
        // activity through ActivityManager.
        int yongHuNumber = sp.getInt("AGREENUMBER", 0);
        if (yongHuNumber != 0) {
            return;
        }
        DialogUtil.showAgreeDialog(LoginActivity.this, new MainDialogOnClickListenter() {
            @Override
            public void cancle(Dialog dialog) {
                ActivityManager.getInstance().finishAllActivity();
            }

            @Override
            public void sure(Dialog dialog) {
                editor.putInt("AGREENUMBER", 100);
                editor.apply();
            }
        }, new MyClickableSpan());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 99 reruns the agreement check, so the dialog reappears if it still
        // has not been accepted.
        if (requestCode == 99) {
            showAgreeDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clickable span handed to the agreement dialog; it dismisses the dialog given through
     * setDialog, if any, and opens the privacy page.
     */
    public class MyClickableSpan extends ClickableSpan {
        private Dialog mDialog;

        public void setDialog(Dialog dialog) {
            this.mDialog = dialog;
        }

        @Override
        public void onClick(View widget) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            AppletHandler.navigateTo(LoginActivity.this, WebConstants.getUrl("/pages/index/privacy"), 2,
                    false, false, "");
        }

    }

    /**
     * Sends the WeChat profile to the server, with the loading dialog up until onFinish. On code
     * 200 it parses data.model into UserModel, stores it as the app's login user and calls
     * LoginWyy. When isFirstLogin is 0, or absent since optInt defaults to 0, it also opens
     * AddPhoneActivity with isJump set to true.
     */
    private void ThirdLogin(String openId, String nickName, String iconUrl) {
        LoadDialog.show(mContext);
        ApiService.getInstance().service.ThirdLogin(openId, nickName, iconUrl, new ApiResponHandler() {
            @Override
            public void onData(JSONObject jsonObject) throws JSONException {
                if (jsonObject.optInt("code") == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String model = data.optString("model");
                    int isFirstLogin = data.optInt("isFirstLogin");
                    UserModel user = new Gson().fromJson(model, UserModel.class);
                    App.getInstance().setLoginUser(user);
                    LoginWyy(user);
                    if (isFirstLogin == 0){
                        Intent intent = new Intent(LoginActivity.this, AddPhoneActivity.class);
                        intent.putExtra("isJump", true);
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.showToastShort(mContext, jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                // Only a lost connection gets a message here; other failures are left to the base
                // handler.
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

    /**
     * Shows the success toast, then hands the user's yun account and token to LoginUtil.Login
     * together with MainActivity and isJump.
     */
    private void LoginWyy(UserModel user) {
        Toast.makeText(mContext, "登录成功", Toast.LENGTH_LONG).show();
        LoginUtil.Login(this, user.getYunAccount(), user.yunToken, MainActivity.class, isJump);
    }
}
