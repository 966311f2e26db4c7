/*
 * Every screen built on this class gets, in onCreate, a shared preferences file and editor, a
 * permission helper, registration with ActivityManager, the status bar style and the header
 * wiring. Subclasses add only their layout and the two init hooks. Broadcasts registered through
 * registerReceiver reach handleReceiver through one shared receiver, which onDestroy unregisters
 * along with the ActivityManager entry.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.AutoInject;
import com.lordenor.buildhome.utils.ActivityManager;
import com.lordenor.buildhome.utils.PermissionHelper;

/**
 * Base of the app's screens: a header (layout_head with btn_left, tv_title and a right-hand text)
 * above the content of getLayoutId(). The @ViewInject/@ViewClick fields are filled before
 * InitView(), which runs before InitData().
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, so anonymous listeners in subclasses can use it as a Context.
     */
    protected Activity mContext;
    protected SharedPreferences sp;
    /**
     * One editor is made in onCreate and shared by subclasses; changes persist only after commit
     * or apply on it.
     */
    protected SharedPreferences.Editor editor;
    private PermissionHelper mPermissionHelper;
    private InternalReceiver internalReceiver;
    private View layout_head;
    private ImageView btn_left;
    private TextView tv_title;
    private TextView tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // All screens share the "BuildHome" preferences file, private to the app.
        sp = getSharedPreferences("BuildHome", Context.MODE_PRIVATE);
        editor = sp.edit();
        mPermissionHelper = new PermissionHelper(this);
        ActivityManager.getInstance().addActivity(this);
        initStatusbars();
        setContentView(R.layout.layout_base);
        layout_head = findViewById(R.id.layout_head);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeadLeftButtonClick(v);
            }
        });
        // The subclass layout is inflated into layout_content and attached, so its views exist
        // before injection runs.
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.layout_content), true);
        // Runs after the inflate, because the subclass views only exist from then on.
        AutoInject.get(this).autoInjectAllActivity();
        InitView();
        InitData();
    }

    public abstract int getLayoutId();

    public abstract void InitView();

    public abstract void InitData();

    /** The default status bar: white with dark icons. */
    public void initStatusbars() {
        // Below Android M (API 23) the status bar is left unchanged, because the light-icon flag
        // needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            // Replaces all other system UI visibility flags with the light status bar flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Overloads the framework's setTitle(CharSequence) for String arguments; only the header text
     * changes, not the window title.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /** Sets the title and shows (true) or hides the back button. */
    public void setTitle(String title, boolean showLeft) {
        setTitle(title);
        btn_left.setVisibility(showLeft ? View.VISIBLE : View.GONE);
    }

    public void setHeadVisibility(int visibility) {
        layout_head.setVisibility(visibility);
    }

    public void setmBtnLeft(int drawableRes) {
        btn_left.setImageResource(drawableRes);
    }

    public void setRightText(String text) {
        tv_right.setText(text);
        tv_right.setVisibility(View.VISIBLE);
    }

    public void setRightOnclick(View.OnClickListener listener) {
        tv_right.setOnClickListener(listener);
    }

    /**
     * Default back-arrow action; subclasses override it to run their own exit path.
     */
    public void onHeadLeftButtonClick(View v) {
        finish();
    }

    public void checkPermisson(PermissionHelper.OnPermissionListener listener, String... permissions) {
        mPermissionHelper.checkPermisson(listener, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to the helper that checkPermisson handed the request to.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected final void registerReceiver(String[] actions) {
        if (actions == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // One receiver instance serves every call; each call registers it again with a new filter.
        if (internalReceiver == null) {
            internalReceiver = new InternalReceiver();
        }
        registerReceiver(internalReceiver, filter);
    }

    // Override to handle the actions registered via registerReceiver
    protected void handleReceiver(Context context, Intent intent) {
    }

    private class InternalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are dropped before they reach handleReceiver.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            handleReceiver(context, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registerReceiver has run, because unregistering an unknown
        // receiver throws.
        if (internalReceiver != null) {
            unregisterReceiver(internalReceiver);
        }
        ActivityManager.getInstance().removeActivity(this);
    }
}
