/*
 * Splash screen that requests runtime permissions through EasyPermissions, then forwards to the
 * next screen through the handler's message 100. The message is sent 4 seconds after start and
 * again 1 second after permissions are granted. Whichever arrives first opens the next screen and
 * finishes, and the isFinishing checks stop a second start. The next screen is AbsActivity when a
 * RUNIMAGE URL is stored in the BuildHome preferences, otherwise MainActivity.
 */
package com.lordenor.buildhome.ui.activitys;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.wangyiyun.config.preference.Preferences;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "SplashActivity";
    private final int SDK_PERMISSION_REQUEST = 127;
    //需要动态申请权限
    public static String permessionGroup[] = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    protected SharedPreferences sp;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        // Holds the RUNIMAGE, RUNHTML and HASHEADER values the handler reads.
        sp = getSharedPreferences("BuildHome", MODE_PRIVATE);
        InitData();
    }

    public void InitData() {
        getPersimmions();

        // Forwards after 4 s even if permissions are still pending or were denied. For example, if
        // the user grants at 2 s, message 100 arrives at 3 s and finishes the activity, so at 4 s
        // isFinishing is true and nothing is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    handler.sendEmptyMessageDelayed(100, 0);
                }
            }
        }, 4000);
    }


    private void initIntent() {
        // Routes by the stored user account: an empty account leads to login, any other value to
        // the main screen.
        if (TextUtils.isEmpty(Preferences.getUserAccount())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void getPersimmions() {
        // EasyPermissions passes request code 666 back to the granted and denied callbacks.
        EasyPermissions.requestPermissions(this, "应用请求授予权限", 666, permessionGroup);
    }

    /**
     * Returns false only on API 23 or higher when the permission is not granted and no rationale
     * is due, after adding it to the list. It returns true when the permission is granted, when a
     * rationale should be shown, or below API 23.
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            // 检查权限
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // 是否应该显示权限请求
                if (shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
                //添加权限
                permissionsList.add(permission);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what makes EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        handler.sendEmptyMessageDelayed(100, 1000);
        Log.i(TAG,"onPermissionsDenied:"+requestCode+":"+perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Asks again unless a permission was denied permanently, so a plain denial repeats the
        // prompt; the 4 s timer still forwards either way.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            getPersimmions();
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Makes a second message 100 do nothing once the first has finished the activity.
            if (isFinishing()) {
                return;
            }
            String imageUrl = sp.getString("RUNIMAGE", "");
            String hrefUrl = sp.getString("RUNHTML", "");
            int hasHeader = sp.getInt("HASHEADER",0);
            if (!TextUtils.isEmpty(imageUrl)) {
                Intent intent = new Intent(SplashActivity.this, AbsActivity.class);
                intent.putExtra("imageUrl", imageUrl);
                intent.putExtra("hrefUrl", hrefUrl);
                intent.putExtra("hasHeader", hasHeader);
                startActivity(intent);
                // Turns off the transition animation for the switch to AbsActivity.
                overridePendingTransition(0, 0);
                finish();
            }else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

        }
    };
}
