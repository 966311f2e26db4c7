/*
 * Handles a scanned QR code by sending its text, together with the current user's token, to the QR
 * login endpoint. On success the screen closes; otherwise the server's message or a network notice
 * is shown. Scanning itself comes from CaptureActivity, and overriding handleDecode is how the
 * decoded result reaches this class.
 */
package com.lordenor.buildhome.ui.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.Result;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends CaptureActivity {

    public static final int DETAILREQUEST = 10;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // The base decode handling runs first, then the decoded text is sent as the QR session id.
        super.handleDecode(rawResult, barcode);
        LoginByQrcode(rawResult.getText());
    }

    private void LoginByQrcode(String qrUuid) {
        ApiService.getInstance().service.LoginByQrcode(App.getInstance().getToken(), qrUuid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                // Only code 200 counts as success, and the activity then finishes.
                if (json.optInt("code") == 200) {
                    //成功
                    NToast.shortToast(mContext, "登陆成功");
                    finish();
                } else {
                    ToastUtils.showToastShort(mContext, json.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // Shows a toast only when the device is offline.
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
