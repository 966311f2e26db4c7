/*
 * Runs a phone-number login screen that uses an SMS code and an image captcha. When the phone
 * field reaches 11 characters that pass the mobile check, the code button is enabled. Requesting a
 * code sends the phone number, the captcha text and the captcha key to the server, and success
 * starts a 60-second countdown that keeps the button disabled. Login checks that all three fields
 * are filled, then submits only the phone and the SMS code. The fields mPhone, mVCode, curreKey
 * and isRequestCode are shared by the click handlers, the network callbacks and the timer
 * callbacks.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.activitys.ForgetActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.ui.activitys.RegisterActivity;
import com.lordenor.buildhome.ui.activitys.RegisterPWActivity;
import com.lordenor.buildhome.ui.widget.ClearWriteEditText;
import com.lordenor.buildhome.utils.AMUtils;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.downtime.DownTimer;
import com.lordenor.buildhome.utils.downtime.DownTimerListener;
import com.lordenor.buildhome.wangyiyun.util.LoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登录
 */

public class PFLoginFragment extends BaseFragment implements View.OnClickListener, DownTimerListener {

    @ViewInject(R.id.phone_edit)
    private ClearWriteEditText phone_edit;
    @ViewInject(R.id.forget_btn)
    private TextView forget_btn;
    @ViewInject(R.id.code_edit)
    private EditText code_edit;
    @ViewInject(R.id.code_edit_vcode)
    private EditText code_edit_vcode;
    @ViewInject(R.id.login_btn)
    private Button login_btn;
    @ViewInject(R.id.vc_image)
    @ViewClick(R.id.vc_image)
    private ImageView vc_image;
    @ViewInject(R.id.code_btn)
    private TextView code_btn;
    @ViewInject(R.id.register_btn)
    private TextView register_btn;
    /**
     * True from a successful code request until the countdown's onFinish. While it is true, the
     * text watcher takes its else branch, so editing the phone field during a countdown cannot
     * re-enable code_btn.
     */
    boolean isRequestCode = false;

    DownTimer downTimer = new DownTimer();
    private String mPhone;
    private String mCode;
    private String mVCode;
    private boolean isJump;
    private String mCode2;
    /**
     * The timestamp that keys the captcha image currently shown, and -1 until setVCode first runs.
     * GetPhoneCode sends it so the server can match the typed captcha text to that exact image.
     */
    private long curreKey = -1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_fast_login;
    }

    @Override
    public void InitView() {
        code_btn.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        forget_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            // Runs on every edit. Only exactly 11 characters with no countdown running can enable
            // the button; 10 or 12 characters, or a running countdown, disable it. An 11-character
            // number that fails the mobile check only shows a toast and leaves the button state
            // unchanged.
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                //输入满11位时校验手机号
                if (s.length() == 11 && !isRequestCode) {
                    if (AMUtils.isMobile(s.toString().trim())){
                        code_btn.setEnabled(true);
                    }else {
                        ToastUtils.showToastShort(getActivity(), R.string.Illegal_phone_number);
                    }
                } else {
                    code_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setVCode();
    }

    /**
     * Clears any typed captcha text because a new image makes it stale. It then sets the image's
     * tap listener to reload the captcha and takes a fresh millisecond key. The image is loaded
     * from the host with that key, so every call gives a new image and key pair.
     */
    private void setVCode() {
        code_edit_vcode.setText("");
        view.findViewById(R.id.vc_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVCode();
            }
        });
        curreKey = System.currentTimeMillis();
        Glide.with(this).load( App.getHost() + "/api/Home/GetVCode?key=" + curreKey).into(vc_image);

    }

    @Override
    public void InitData() {
        // Read from the host activity's intent, defaulting to false when the "JUMP" extra is
        // absent. It is only passed on to LoginUtil.Login after a successful login.
        isJump = getActivity().getIntent().getBooleanExtra("JUMP", false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                mPhone = phone_edit.getText().toString().trim();
                mCode = code_edit.getText().toString().trim();
                mVCode = code_edit_vcode.getText().toString().trim();
                // Checks run in the order phone, SMS code, captcha; the first empty field shows a
                // toast and stops. Only the phone field shakes. The captcha text must be filled
                // in, but LoginByPhone does not send it.
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.phone_number_is_null));
                    phone_edit.setShakeAnimation();
                    return;
                }
                if (TextUtils.isEmpty(mCode)) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.code_is_null));
                    return;
                }
                if (TextUtils.isEmpty(mVCode)) {
                    ToastUtils.showToastShort(getActivity(), getString(R.string.vc_code_is_null));
                    return;
                }
                LoginByPhone();
                break;
            case R.id.forget_btn:
                startActivity(new Intent(getActivity(), ForgetActivity.class));
                break;
            case R.id.register_btn:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            case R.id.code_btn:
                // This path checks the phone with isMobile but does not check whether the captcha
                // text is empty; it sends the text as typed.
                mPhone = phone_edit.getText().toString().trim();
                mVCode = code_edit_vcode.getText().toString().trim();
                if (!AMUtils.isMobile(mPhone)){
                    ToastUtils.showToastShort(getActivity(), R.string.Illegal_phone_number);
                    return;
                }
                GetPhoneCode();
                break;
        }
    }

    private void GetPhoneCode() {
        LoadDialog.show(getActivity());
        ApiService.getInstance();
        // The arguments are the phone, an empty string, the captcha key as a decimal string and
        // the captcha text. The key must belong to the image still on screen, so a refresh between
        // typing and tapping changes which image is checked.
        ApiService.service.GetPhoneCode(mPhone, "",curreKey+"",mVCode,new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
               int code = data.optInt("code");
               // On 200, the fragment listens to a 60000 ms countdown and sets isRequestCode. Any
               // other code loads a new captcha, which also clears its text, then shows the
               // server's msg. A retry therefore needs the new captcha answered.
               if (code==200){//success
                   JSONObject json = data.getJSONObject("data");
                   downTimer.setListener(PFLoginFragment.this);
                   downTimer.startDown(60 * 1000);
                   isRequestCode = true;
               }else {
                   setVCode();
                   ToastUtils.showToastShort(getActivity(), data.optString("msg"));
               }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                // A connectivity toast appears only when the device is offline; other failures get
                // no message here beyond the base handler.
                if (!CommonUtils.isNetworkConnected(getActivity()))
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog opened at the start of GetPhoneCode.
                LoadDialog.dismiss(getActivity());
            }
        });
    }

    private void LoginByPhone() {
        LoadDialog.show(getActivity());
        ApiService.getInstance();
        ApiService.service.LoginByPhone(mPhone, mCode, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                int code = data.optInt("code");
                // The user record arrives as a JSON string under data.model and is parsed by Gson
                // into UserModel. It is stored as the app's login user before the second login
                // step runs.
                if (code == 200) {//登录成功
                    JSONObject json = data.getJSONObject("data");
                    String model = json.optString("model");
                    Gson gson = new Gson();
                    UserModel userModel = gson.fromJson(model, UserModel.class);
                    App.getInstance().setLoginUser(userModel);
                    LoginWyy(userModel);
                } else if (code == 888) {//注册 跳转
                    // The typed phone is passed as the "phone" extra, and this fragment is left in
                    // place under the new screen.
                    Intent intent = new Intent(getActivity(), RegisterPWActivity.class);
                    intent.putExtra("phone", mPhone);
                    startActivity(intent);
                } else {
                    ToastUtils.showToastShort(getActivity(), data.optString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                if (!CommonUtils.isNetworkConnected(getActivity()))
                    ToastUtils.showToastShort(getActivity(), getString(R.string.network_not_available));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadDialog.dismiss(getActivity());
            }
        });
    }

    @Override
    public void onTick(long time) {
        // The time arrives in milliseconds and is cut to whole seconds by integer division; for
        // example, 45300 ms shows 45. The button is disabled again on every tick.
        code_btn.setText(String.format(getString(R.string.again_get_code), time / 1000));
        code_btn.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish do not touch this fragment's views after it
        // is destroyed.
        downTimer.stopDown();
    }

    @Override
    public void onFinish() {
        // The countdown's onFinish, separate from the network handlers' onFinish. It restores the
        // label, enables the button whatever the phone field holds, and clears isRequestCode so
        // the text watcher can enable the button again.
        code_btn.setText(R.string.get_code);
        code_btn.setEnabled(true);
        isRequestCode = false;
    }

    //网易云登录
    private void LoginWyy(UserModel model) {
        String account = model.getYunAccount();
        String token = model.yunToken;
        // The account comes from the getter and the token from the public field. MainActivity and
        // isJump are handed to LoginUtil.Login, which carries on from here.
        LoginUtil.Login(getActivity(), account, token, MainActivity.class, isJump);
    }
}
