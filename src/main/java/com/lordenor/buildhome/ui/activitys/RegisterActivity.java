/*
 * First step of phone registration: the user types the captcha shown as an image and a phone
 * number, requests an SMS code, and goes on to the password screen once the typed code matches the
 * one the server returned for that same number. curreKey ties the captcha image to the code
 * request. GetPhoneCode stores the returned code and number. A 60-second DownTimer, calling back
 * into onTick and onFinish, keeps the code button disabled while isRequestCode is true.
 */
package com.lordenor.buildhome.ui.activitys;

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
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.widget.ClearWriteEditText;
import com.lordenor.buildhome.utils.AMUtils;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.downtime.DownTimer;
import com.lordenor.buildhome.utils.downtime.DownTimerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, DownTimerListener {

    @ViewInject(R.id.next_btn)
    private Button next_btn;
    @ViewInject(R.id.go_login)
    private TextView go_login;
    @ViewInject(R.id.code_btn)
    private TextView code_btn;
    @ViewInject(R.id.phone_edit)
    private ClearWriteEditText phone_edit;
    @ViewInject(R.id.code_edit)
    private EditText code_edit;
    @ViewInject(R.id.code_edit_vcode)
    private EditText code_edit_vcode;
    @ViewClick(R.id.vc_image)
    @ViewInject(R.id.vc_image)
    private ImageView vc_image;
    /**
     * True from a successful code request until the countdown's onFinish. While it is set, the
     * phone watcher keeps code_btn disabled whatever number is typed.
     */
    boolean isRequestCode = false;
    private String mPhone;
    private String mCode;
    /**
     * Code returned by the last successful GetPhoneCode call. It is null until then, so next_btn
     * rejects any input before a code has been sent.
     */
    private String mCode2;
    /**
     * Phone number the stored code was issued for; next_btn compares it with the number currently
     * typed.
     */
    private String mCodePhone;
    private String mVCode;
    /**
     * Millisecond timestamp used both in the captcha image URL and in the code request, so the
     * typed captcha is checked against the image fetched under the same key. It is -1 until
     * setVCode runs.
     */
    private long curreKey = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void InitView() {
        next_btn.setOnClickListener(this);
        go_login.setOnClickListener(this);
        code_btn.setOnClickListener(this);
        phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the button only at exactly 11 characters that AMUtils.isMobile accepts,
                // with no countdown running. For example, 10 or 12 digits, or any input during the
                // countdown, leave it disabled.
                if (s.length() == 11 && !isRequestCode) {
                    if (AMUtils.isMobile(s.toString().trim())) {
                        code_btn.setEnabled(true);
                    } else {
                        code_btn.setEnabled(false);
                    }
                } else {
                    code_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Loads the first captcha image and sets curreKey before any code can be requested.
        setVCode();
    }

    @Override
    public void InitData() {
        setHeadVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Read on every click because GetPhoneCode sends it as the captcha answer.
        mVCode = code_edit_vcode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.code_btn:
                mPhone = phone_edit.getText().toString().trim();
                GetPhoneCode();
                break;
            case R.id.next_btn:
                mPhone = phone_edit.getText().toString().trim();
                mCode = code_edit.getText().toString().trim();

                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.phone_number_is_null));
                    phone_edit.setShakeAnimation();
                    return;
                }

                if (TextUtils.isEmpty(mCode)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.code_is_null));
                    return;
                }

                // If a code was sent and the number was then edited, mPhone differs from
                // mCodePhone, so a new code must be requested. If no code was ever requested,
                // mCode2 is null and equals fails.
                if (!mCode.equals(mCode2) || !mPhone.equals(mCodePhone)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.not_send_code));
                    return;
                }
                Intent mIntent = new Intent(this, RegisterPWActivity.class);
                mIntent.putExtra("phone", mPhone);
                startActivity(mIntent);

                break;
            case R.id.go_login:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * Clears the typed captcha and fetches a new image under a fresh key; tapping the image runs
     * this again.
     */
    private void setVCode() {
        code_edit_vcode.setText("");
        findViewById(R.id.vc_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setVCode();
            }
        });
        curreKey = System.currentTimeMillis();
        Glide.with(this).load(App.getHost() + "/api/Home/GetVCode?key=" + curreKey).into(vc_image);
    }

    private void GetPhoneCode() {
        LoadDialog.show(mContext);
        // Captured before the asynchronous call so the stored number is the one actually sent,
        // even if mPhone is reassigned before the response arrives.
        final String requestPhone = mPhone;
        ApiService.getInstance().service.GetPhoneCode(mPhone, "zhuce", curreKey + "", mVCode, new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                if (json.optInt("code") == 200) {
                    //成功
                    JSONObject jsondata = json.getJSONObject("data");
                    mCode2 = jsondata.optString("code");
                    mCodePhone = requestPhone;
                    DownTimer timer = new DownTimer();
                    timer.setListener(RegisterActivity.this);
                    // Starts a 60 000 ms countdown with this activity as listener. onTick then
                    // shows the remaining seconds and onFinish re-enables the button.
                    timer.startDown(60 * 1000);
                    isRequestCode = true;

                } else {
                    // On a non-200 code the captcha is cleared and reloaded under a new key, and
                    // the server's msg is shown.
                    setVCode();
                    ToastUtils.showToastShort(mContext, json.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // A message appears only when the device has no network connection.
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog opened at the start of GetPhoneCode.
                LoadDialog.dismiss(mContext);
            }
        });
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows whole seconds left; for example, 45 500 ms remaining becomes 45 through integer
        // division.
        code_btn.setText(String.format(getString(R.string.again_get_code), millisUntilFinished / 1000));
        code_btn.setEnabled(false);
    }

    @Override
    public void onFinish() {
        code_btn.setText(R.string.get_code);
        code_btn.setEnabled(true);
        // Clearing the flag hands control of the button back to the phone watcher on the next
        // edit.
        isRequestCode = false;
    }
}
