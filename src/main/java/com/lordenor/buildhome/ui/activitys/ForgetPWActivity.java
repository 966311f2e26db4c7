/*
 * Second step of password recovery: takes the phone number passed on by the previous screen and
 * asks for the new password twice. After checking the entries it sends the phone number and an MD5
 * hash of the password to ResetPass. On success it opens LoginActivity.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.Md5Util;
import com.lordenor.buildhome.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPWActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.password_edit)
    private EditText password_edit;
    @ViewInject(R.id.again_password_edit)
    private EditText again_password_edit;
    @ViewInject(R.id.complete_btn)
    private Button complete_btn;
    /**
     * Comes from the "phone" extra; it is null if the activity is started without that extra.
     */
    private String mPhone;
    private String NewString;
    private String New2String;

    @Override
    public void InitView() {
        complete_btn.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        setTitle("设置密码");
        mPhone = getIntent().getStringExtra("phone");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_pw;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.complete_btn:
                NewString = password_edit.getText().toString().trim();
                New2String = again_password_edit.getText().toString().trim();
                if (TextUtils.isEmpty(NewString)) {
                    ToastUtils.showToastShort(mContext, "密码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(New2String)) {
                    ToastUtils.showToastShort(mContext, "确认密码不能为空");
                    return;
                }
                if (NewString.contains(" ")) {
                    ToastUtils.showToastShort(mContext, R.string.password_cannot_contain_spaces);
                    return;
                }
                if (NewString.length() < 6) {
                    ToastUtils.showToastShort(mContext, "密码长度（6-20）");
                    return;
                }
                if (!NewString.equals(New2String)) {
                    ToastUtils.showToastShort(mContext, "两次的密码不一致");
                    return;
                }
                ResetPass();
                break;
        }
    }


    /**
     * Only the hash leaves the device. The fixed suffix "zhujia" is appended before hashing, so
     * "abc123" is sent as the MD5 of "abc123zhujia".
     */
    private void ResetPass(){
        LoadDialog.show(mContext);
        ApiService.getInstance().service.ResetPass(
                mPhone,
                Md5Util.Md5(NewString + "zhujia"),
                new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject res) throws JSONException {
                        if (res.optInt("code") == 200){
                            // Opens the login screen without finishing this activity.
                            startActivity(new Intent(mContext,LoginActivity.class));
                        }else{
                            ToastUtils.showToastShort(mContext,res.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        super.onFailure(code);
                        if (!CommonUtils.isNetworkConnected(mContext)){
                            ToastUtils.showToastShort(mContext,getString(R.string.network_not_available));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadDialog.dismiss(mContext);
                    }
                });
    }
}
