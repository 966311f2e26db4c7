/*
 * Detail screen opened from ZGZActivity's second banner. InitView loads two fixed images, then
 * InitData fetches the home-page data. Once the reply is parsed, onPicRefresh fills the ImageViews
 * in the content layout from the pictures of the fourth service entry. Share and consultation
 * reuse ZGZActivity.doShare and ZGZ_GZLB_Activity.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.v2.ServiceInfo;
import com.lordenor.buildhome.model.v2.callback.IPicRefresh;
import com.lordenor.buildhome.utils.DeviceUtil;
import com.lordenor.buildhome.utils.StatusBarUtil;

import okhttp3.Call;

public class ZGZS2Activity extends BaseActivity implements View.OnClickListener, IPicRefresh {

    private static final String TAG = "SimpleFragmentActivity";
    @ViewClick(R.id.tv_title_dxbd)
    @ViewInject(R.id.tv_title_dxbd)
    TextView tv_title_dxbd;
    @ViewClick(R.id.share)
    View share;
    @ViewClick(R.id.back)
    View back;
    @ViewClick(R.id.yyzx)
    View yyzx;
    @ViewClick(R.id.title)
    View title;
    TextView tv_title_xttj;

    /**
     * Loads fixed images into iv_show2_2 and iv_show2_3, with the version suffix making the URL
     * string differ per app version.
     */
    @Override
    public void InitView() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.yellow01));
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        findViewById(R.id.layout_head).setVisibility(View.GONE);
        Glide.with(ZGZS2Activity.this).load("http://static.sample-host.example/Peaceofmind1.png#" + DeviceUtil.getVersion(this)).into((ImageView) findViewById(R.id.iv_show2_2));
        Glide.with(ZGZS2Activity.this).load("http://static.sample-host.example/Peaceofmind2.png#" + DeviceUtil.getVersion(this)).into((ImageView) findViewById(R.id.iv_show2_3));
    }


    @Override
    public void InitData() {

        ServiceInfo.GetHomePageList(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // Skips the update when the reply arrives after the activity is destroyed, since
                // Glide cannot load into a destroyed activity.
                if (isDestroyed()) {
                    return;
                }
                ServiceInfo serviceInfo = new Gson().fromJson(response, ServiceInfo.class);
                onPicRefresh(serviceInfo);
            }
        });
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, ZGZS2Activity.class);
        context.startActivity(starter);
    }

    /**
     * Title and share fall through to ZGZActivity.doShare; back closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title:
            case R.id.share:
                ZGZActivity.doShare(ZGZS2Activity.this);
                break;
            case R.id.back:
                this.finish();
                break;

            //跳转至预约咨询页面
            case R.id.yyzx:
                ZGZ_GZLB_Activity.start(mContext);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zgz_show2;
    }


    /**
     * Same fill as in ZGZS1Activity, but from serviceList entry 3: child i gets picture i, and any
     * extra children get an empty string. Example: two pictures and four children leave the last
     * two without a URL. At least four serviceList entries are needed, and every child of content
     * must be an ImageView.
     */
    @Override
    public void onPicRefresh(ServiceInfo serviceInfo) {
        LinearLayout content= (LinearLayout) findViewById(R.id.content);

        for(int i = 0;i<content.getChildCount();i++){
            ImageView imageView = (ImageView) content.getChildAt(i)    ;
            if(i<serviceInfo.getData().serviceList.get(3).picList.size()){
                Glide.with(this).load(serviceInfo.getData().serviceList.get(3).picList.get(i).picUrl).into(imageView);
            }else{
                Glide.with(this).load("").into(imageView);
            }
        }

    }
}
