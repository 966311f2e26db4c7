/*
 * Second registration step: it takes the number passed as the phone extra and validates a password
 * typed twice. It then registers the account with a hashed password, stores the returned user and
 * signs in through LoginUtil with WelcomeHomeActivity as the target. onClick runs all checks
 * before UserRegister, so a request is sent only for a password that passes them.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.utils.ActivityManager;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.Md5Util;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.wangyiyun.util.LoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPWActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.password_edit)
    private EditText password_edit;
    @ViewInject(R.id.again_password_edit)
    private EditText again_password_edit;
    @ViewInject(R.id.complete_btn)
    private Button complete_btn;
    @ViewInject(R.id.go_login)
    private TextView go_login;
    private String mPhone;
    private String NewString;
    private String New2String;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_pw;
    }

    @Override
    public void InitView() {
        complete_btn.setOnClickListener(this);
        go_login.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        // Set by RegisterActivity when it starts this screen, and used as the account name in
        // UserRegister.
        mPhone=getIntent().getStringExtra("phone");
        setHeadVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_btn:
                NewString = password_edit.getText().toString().trim();
                New2String = again_password_edit.getText().toString().trim();
                // Checks run in order and stop at the first failure with a toast.
                if (TextUtils.isEmpty(NewString)) {
                    ToastUtils.showToastShort(mContext, "密码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(New2String)) {
                    ToastUtils.showToastShort(mContext, "确认密码不能为空");
                    return;
                }
                // The text is already trimmed, so this only catches spaces inside the password,
                // such as "ab cdef".
                if(NewString.contains(" ")){
                    ToastUtils.showToastShort(mContext, R.string.password_cannot_contain_spaces);
                    return;
                }
                // The minimum is six characters after trimming: "12345" is rejected, while
                // "123456" goes on to the match check.
                if (NewString.length() < 6) {
                    ToastUtils.showToastShort(mContext, "密码长度（6-20）");
                    return;
                }
                if (!NewString.equals(New2String)) {
                    ToastUtils.showToastShort(mContext, "两次的密码不一致");
                    return;
                }
                UserRegister();

                break;
            case R.id.go_login:
                startActivity(new Intent(this, LoginActivity.class));
                // Opens the login screen, then finishes every activity tracked by ActivityManager,
                // leaving the registration flow.
                ActivityManager.getInstance().finishAllActivity();
                break;
        }
    }

    private void UserRegister() {
        LoadDialog.show(mContext);
        // A fixed suffix is appended to the password before Md5Util hashes it, so only the hash is
        // sent.
        ApiService.getInstance().service.UserRegister(mPhone, Md5Util.Md5(NewString+"zhujia"), new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                if (json.optInt("code") == 200) {
                    JSONObject jsondata = json.getJSONObject("data");
                    // The user record arrives as a JSON string inside data.model and is parsed by
                    // Gson into UserModel.
                    String model = jsondata.optString("model");
                    Gson gson = new Gson();
                    UserModel userModel = gson.fromJson(model, UserModel.class);
                    // Stored as the app's logged-in user before the sign-in step, which reads its
                    // account and token from the same model.
                    App.getInstance().setLoginUser(userModel);
                    LoginWyy(userModel);
                } else {
                    ToastUtils.showToastShort(mContext, json.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // Shows a toast only when there is no network connection.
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

    private void LoginWyy(UserModel userModel) {
        LoginUtil.Login(RegisterPWActivity.this,userModel.getYunAccount(),userModel.yunToken,WelcomeHomeActivity.class,false);
    }
}
