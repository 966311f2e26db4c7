/*
 * Welcome screen where the user picks one of two roles by tapping an icon and then continues.
 * init() resets both icons to their unselected images before the tapped one is highlighted, and
 * type records the choice, defaulting to 1 in InitData. The login button opens MainActivity for
 * type 1, otherwise AskForActivity with TYPE 1, then closes every activity ActivityManager holds.
 * The back key is swallowed, so the screen can only be left through the button.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.utils.ActivityManager;

/**
 * 欢迎使用界面
 */
public class WelcomeHomeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.yz_icon)
    private ImageView yz_icon;
    @ViewInject(R.id.sjs_icon)
    private ImageView sjs_icon;
    @ViewInject(R.id.login_btn)
    private Button login_btn;
    /**
     * 1 for the yz_icon choice, 2 for sjs_icon; set before the button can be pressed.
     */
    private int type;

    @Override
    public void InitView() {
        yz_icon.setOnClickListener(this);
        sjs_icon.setOnClickListener(this);
        login_btn.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        // Hides the shared header before the default choice is drawn.
        setHeadVisibility(View.GONE);
        init();
        type = 1;
        yz_icon.setImageResource(R.drawable.xzsf_wsyz02_icon);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome_home;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yz_icon:
                init();
                type = 1;
                yz_icon.setImageResource(R.drawable.xzsf_wsyz02_icon);
                break;
            case R.id.sjs_icon:
                init();
                type = 2;
                sjs_icon.setImageResource(R.drawable.xzsf_wssjs02_icon);
                break;
            case R.id.login_btn:
                if (type == 1) {
                    startActivity(new Intent(this, MainActivity.class));
                    // Called after startActivity so the new screen is already requested when the
                    // older stack, this screen included, is closed.
                    ActivityManager.getInstance().finishAllActivity();
                } else {
                    startActivity(new Intent(this, AskForActivity.class).putExtra("TYPE", 1));
                    ActivityManager.getInstance().finishAllActivity();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        yz_icon.setImageResource(R.drawable.xzsf_wsyz01_icon);
        sjs_icon.setImageResource(R.drawable.xzsf_wssjs01_icon);
    }
}
