/*
 * Verifies a phone number before binding it. The captcha image loads under a key taken from the
 * current time, and GetPhoneCode sends that key with the typed captcha. A code-200 reply stores
 * the returned SMS code and starts a 60-second countdown. submit() checks the form against the
 * stored phone and code, then calls UpdateUserPhone. Every exit path runs through leave().
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.utils.AMUtils;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.Md5Util;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.downtime.DownTimer;
import com.lordenor.buildhome.utils.downtime.DownTimerListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the logged-in account: image captcha, SMS code, password, then
 * UpdateUserPhone. On success the phone goes into the login user and the result is RESULT_OK.
 * Extras: isJump (go on to the main screen afterwards), isHidden (no "skip").
 */
public class AddPhoneActivity extends BaseActivity implements View.OnClickListener, DownTimerListener {

    @ViewInject(R.id.phone_edit)
    private EditText phone_edit;
    @ViewInject(R.id.code_edit_vcode)
    private EditText code_edit_vcode;
    @ViewClick(R.id.vc_image)
    @ViewInject(R.id.vc_image)
    private ImageView vc_image;
    @ViewInject(R.id.code_edit)
    private EditText code_edit;
    @ViewClick(R.id.code_btn)
    @ViewInject(R.id.code_btn)
    private TextView code_btn;
    @ViewInject(R.id.password_edit)
    private EditText password_edit;
    @ViewClick(R.id.submit_btn)
    private View submit_btn;

    /**
     * Read from the intent in InitData; leave() uses it to decide whether to start MainActivity.
     */
    private boolean isJump;
    /**
     * True from a successful code request until the countdown ends; while it is set, editing the
     * phone cannot re-enable the code button.
     */
    private boolean isRequestCode = false;
    /**
     * The number the last code was requested for; submit() rejects any other number, so a code
     * cannot be used for a different phone.
     */
    private String mPhone;
    /**
     * The SMS code returned in the GetPhoneCode reply; it stays null until a request succeeds, so
     * submit() fails its match check before then.
     */
    private String mCode2;
    /**
     * Key of the current captcha image, a millisecond timestamp; it is -1 until setVCode() runs in
     * InitView.
     */
    private long curreKey = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_phone;
    }

    @Override
    public void InitView() {
        phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the button only for 11 characters that AMUtils accepts as a mobile
                // number, and only while no countdown runs; for example, 10 digits keep it
                // disabled.
                code_btn.setEnabled(s.length() == 11 && !isRequestCode && AMUtils.isMobile(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Loads the first captcha so that curreKey is set before any code request.
        setVCode();
    }

    @Override
    public void InitData() {
        isJump = getIntent().getBooleanExtra("isJump", false);
        setTitle(getString(R.string.add_phone_title));
        if (!getIntent().getBooleanExtra("isHidden", false)) {
            setRightText(getString(R.string.add_phone_skip));
            // Skip goes through leave(), so after a login flow the main screen still opens.
            setRightOnclick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leave();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vc_image:
                setVCode();
                break;
            case R.id.code_btn:
                mPhone = phone_edit.getText().toString().trim();
                if (!AMUtils.isMobile(mPhone)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.Illegal_phone_number));
                    return;
                }
                // The captcha text is not checked here; the server judges it against curreKey.
                GetPhoneCode();
                break;
            case R.id.submit_btn:
                submit();
                break;
        }
    }

    private void setVCode() {
        // Clears the typed captcha, because it belonged to the previous image.
        code_edit_vcode.setText("");
        // The new timestamp key ties the image to the answer sent later; the same key goes into
        // both requests.
        curreKey = System.currentTimeMillis();
        Glide.with(this).load(App.getHost() + "/api/Home/GetVCode?key=" + curreKey).into(vc_image);
    }

    private void GetPhoneCode() {
        LoadDialog.show(mContext);
        ApiService.getInstance().service.GetPhoneCode(mPhone, "", curreKey + "",
                code_edit_vcode.getText().toString().trim(), new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                // Only code 200 counts as success; any other code loads a new captcha and shows
                // the server's msg.
                if (json.optInt("code") == 200) {
                    mCode2 = json.getJSONObject("data").optString("code");
                    DownTimer timer = new DownTimer();
                    timer.setListener(AddPhoneActivity.this);
                    // Runs for 60 * 1000 = 60000 ms. onTick relabels the button with the seconds
                    // left, and onFinish re-enables it.
                    timer.startDown(60 * 1000);
                    isRequestCode = true;
                } else {
                    setVCode();
                    ToastUtils.showToastShort(mContext, json.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // A toast appears only when the device is offline; other failures show nothing
                // from this method.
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

    private void submit() {
        final String phone = phone_edit.getText().toString().trim();
        String code = code_edit.getText().toString().trim();
        String password = password_edit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastShort(mContext, getString(R.string.phone_number_is_null));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToastShort(mContext, getString(R.string.code_is_null));
            return;
        }
        // The code must equal the one the server returned, and the phone must equal the one it was
        // requested for. Before any request mCode2 is null, so this check fails.
        if (!code.equals(mCode2) || !phone.equals(mPhone)) {
            ToastUtils.showToastShort(mContext, getString(R.string.not_send_code));
            return;
        }
        // The checks run in order, and the first failure returns with its toast; this method
        // enforces only a minimum length of 6 characters.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToastShort(mContext, "密码不能为空");
            return;
        }
        if (password.contains(" ")) {
            ToastUtils.showToastShort(mContext, R.string.password_cannot_contain_spaces);
            return;
        }
        if (password.length() < 6) {
            ToastUtils.showToastShort(mContext, "密码长度（6-20）");
            return;
        }
        LoadDialog.show(mContext);
        // The password is sent as an MD5 hash of itself with a fixed suffix appended, not as plain
        // text.
        ApiService.getInstance().service.UpdateUserPhone(App.getInstance().getToken(), phone, code,
                Md5Util.Md5(password + "zhujia"), new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                if (json.optInt("code") == 200) {
                    // Changes the cached login user and stores it back through setLoginUser.
                    UserModel user = App.getInstance().getLoginUser();
                    user.phone = phone;
                    App.getInstance().setLoginUser(user);
                    ToastUtils.showToastShort(mContext, getString(R.string.add_phone_success));
                    // RESULT_OK is set before leave() finishes the screen, so the caller receives
                    // it.
                    setResult(RESULT_OK);
                    leave();
                } else {
                    ToastUtils.showToastShort(mContext, json.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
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

    /** Closes the screen; after a login (isJump) the main screen comes next unless it is already open. */
    private void leave() {
        if (isJump && MainActivity.activity == null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * The header back button and the system back both go through leave() instead of a plain
     * finish.
     */
    @Override
    public void onHeadLeftButtonClick(View v) {
        leave();
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows whole seconds left: 42500 ms gives 42 by integer division.
        code_btn.setText(String.format(getString(R.string.again_get_code), millisUntilFinished / 1000));
        code_btn.setEnabled(false);
    }

    /**
     * This is DownTimerListener's onFinish, not the request handlers' one; it resets the button
     * and allows a new request.
     */
    @Override
    public void onFinish() {
        code_btn.setText(R.string.get_code);
        code_btn.setEnabled(true);
        isRequestCode = false;
    }
}
