/*
 * Handles phone-and-password sign-in. Click handlers open registration or password recovery,
 * toggle whether the password is shown, or start login. Login first checks the trimmed inputs
 * locally. It then shows a loading dialog and sends the phone number with an MD5 digest of the
 * password plus a fixed suffix. On a 200 response the returned user model is stored on the App
 * instance and a second login runs through LoginUtil with that model's yun account and token; any
 * other code shows the server's msg.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.activitys.ForgetActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.activitys.RegisterActivity;
import com.lordenor.buildhome.ui.widget.ClearWriteEditText;
import com.lordenor.buildhome.utils.AMUtils;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.Md5Util;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.wangyiyun.util.LoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号密码登录
 */
public class APLoginFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.phone_edit)
    private ClearWriteEditText phone_edit;//输入账号
    @ViewInject(R.id.password_edit)
    private EditText password_edit;//输入密码
    @ViewInject(R.id.password_eye)
    private ImageView password_eye;//看看密码
    @ViewInject(R.id.forget_btn)
    private TextView forget_btn;
    @ViewInject(R.id.register_btn)
    private TextView register_btn;
    @ViewInject(R.id.login_btn)
    private Button login_btn;
    private String passwordString, phoneString;
    /**
     * True while the password is masked. It starts true to match the masking InitData applies, and
     * each eye tap flips it together with the icon and the transformation method.
     */
    private boolean isChecked = true;
    private boolean isJump;

    @Override
    public void InitView() {
        forget_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        password_eye.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        // Defaults to false when the starting intent carries no JUMP extra.
        isJump = getActivity().getIntent().getBooleanExtra("JUMP", false);
        password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());//显示密码不可见
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account_pass_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            case R.id.forget_btn:
                startActivity(new Intent(getActivity(), ForgetActivity.class));
                break;
            case R.id.password_eye:
                if (isChecked == true) {
                    isChecked = false;
                    password_eye.setImageResource(R.drawable.password_eye01);
                    password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码可见
                } else {
                    isChecked = true;
                    password_eye.setImageResource(R.drawable.password_eye02);
                    password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());//显示密码不可见
                }
                break;
            case R.id.login_btn:
                // Both inputs are trimmed, so outer spaces are dropped silently while an inner
                // space still fails the check below; e.g. ' ab c ' becomes 'ab c' and is rejected.
                phoneString = phone_edit.getText().toString().trim();
                passwordString = password_edit.getText().toString().trim();
                // Checks run in this order: empty phone, phone format through AMUtils.isMobile,
                // empty password, inner space. The first failure shows its toast and returns
                // before any dialog or request.
                if (TextUtils.isEmpty(phoneString)) {
                    ToastUtils.showToastShort(getActivity(), R.string.phone_number_is_null);
                    return;
                }
                if (!AMUtils.isMobile(phoneString)) {
                    ToastUtils.showToastShort(getActivity(), R.string.Illegal_phone_number);
                    return;
                }
                if (TextUtils.isEmpty(passwordString)) {
                    ToastUtils.showToastShort(getActivity(), R.string.password_is_null);
                    return;
                }
                if (passwordString.contains(" ")) {
                    ToastUtils.showToastShort(getActivity(), R.string.password_cannot_contain_spaces);
                    return;
                }

                // This dialog is dismissed in the request's onFinish callback, not in this method.
                LoadDialog.show(getActivity());

                Login();
                break;
        }
    }

    //登录
    private void Login() {
        ApiService.getInstance();
        // The server gets Md5Util.Md5 of the password with the literal suffix appended, not the
        // raw text; e.g. input 'abc' is hashed as 'abczhujia'.
        ApiService.service.LoginByPass(phoneString, Md5Util.Md5(passwordString + "zhujia"), new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (object.optInt("code") == 200) {
                    JSONObject data = object.getJSONObject("data");
                    // optString yields the model's JSON text, which Gson maps to UserModel. A
                    // missing data object makes getJSONObject throw JSONException.
                    String modle = data.optString("model");
                    UserModel model = new Gson().fromJson(modle, UserModel.class);

                    // The user is stored on the App singleton before the second login starts.
                    App.getInstance().setLoginUser(model);
                    LoginWyy(model);//登录网易云
                } else {
                    String msg = object.optString("msg");
                    ToastUtils.showToastShort(getActivity(), msg);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // A toast appears only when the device reports no network; other failure codes get
                // nothing here beyond super.onFailure.
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadDialog.dismiss(getActivity());
            }
        });
    }

    //登录网易云
    private void LoginWyy(UserModel model) {
        // Uses the account and token from the model just stored; MainActivity.class and true are
        // passed through to LoginUtil as they are.
        String username = model.getYunAccount();
        String password = model.yunToken;
        LoginUtil.Login(getActivity(), username, password, MainActivity.class, true);
    }

}
