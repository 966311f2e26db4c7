/*
 * Splash-style ad screen. InitData loads the image named in the intent and posts a delayed
 * runnable. Either that runnable or a tap leads through goMain, which cancels the pending runnable
 * so MainActivity starts only once.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.webLib.core.AppletHandler;

/**
 * The launch ad: shows imageUrl for a few seconds, then goes on to MainActivity. A tap on the
 * image also opens hrefUrl over the main screen (its title bar shows when hasHeader is not 0).
 */
public class AbsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 3000 ms, so the screen moves on by itself after three seconds.
     */
    private static final long SHOW_MILLIS = 3000;

    @ViewClick(R.id.abs_image)
    @ViewInject(R.id.abs_image)
    private ImageView abs_image;

    private final Handler handler = new Handler();
    private final Runnable toMain = new Runnable() {
        @Override
        public void run() {
            goMain();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_abs;
    }

    @Override
    public void InitView() {
        setHeadVisibility(View.GONE);
    }

    @Override
    public void InitData() {
        Glide.with(this).load(getIntent().getStringExtra("imageUrl")).into(abs_image);
        handler.postDelayed(toMain, SHOW_MILLIS);
    }

    @Override
    public void onClick(View v) {
        String hrefUrl = getIntent().getStringExtra("hrefUrl");
        // Without a link the tap does nothing, and the timer keeps running.
        if (TextUtils.isEmpty(hrefUrl)) {
            return;
        }
        // The main screen starts first, so the linked page opens on top of it while this screen is
        // already finishing.
        goMain();
        boolean hideTitleBar = getIntent().getIntExtra("hasHeader", 0) == 0;
        AppletHandler.navigateTo(this, hrefUrl, 1, hideTitleBar, false, null);
    }

    private void goMain() {
        handler.removeCallbacks(toMain);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending move if the screen goes away early, for example on back press, so
        // MainActivity does not open afterwards.
        handler.removeCallbacks(toMain);
    }
}
