/*
 * Entry screen for publishing cases. It routes to the recommendation, case list, image post,
 * article, drafts and scan screens. InitData shows either the zxxq entry or the scan and sjs
 * entries, depending on the logged-in user's userType. It also requires a phone number: without
 * one, a dialog offers AddPhoneActivity or closes the screen, and a cancelled result from that
 * screen shows the dialog again.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.ui.fragment.JZTJFragment;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;

public class CaseMainActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.zxxq_layout)
    private LinearLayout zxxq_layout;
    @ViewInject(R.id.zwal_layout)
    private LinearLayout zwal_layout;
    @ViewInject(R.id.fbtp_layout)
    private LinearLayout fbtp_layout;
    @ViewInject(R.id.fbwz_layout)
    private LinearLayout fbwz_layout;
    @ViewInject(R.id.close_icon)
    private ImageView close_icon;
    @ViewInject(R.id.drafts_text)
    private TextView drafts_text;
    @ViewInject(R.id.scan_layout)
    private LinearLayout scan_layout;
    @ViewInject(R.id.sjs_layout)
    private LinearLayout sjs_layout;
    @ViewInject(R.id.scan_image_layout)
    private LinearLayout scan_image_layout;
    @ViewInject(R.id.line)
    private View line;
    /**
     * The logged-in user, read once in InitData; its userType and phone decide the layout and the
     * phone check.
     */
    private UserModel userModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_case_main;
    }

    @Override
    public void InitView() {
        zxxq_layout.setOnClickListener(this);
        zwal_layout.setOnClickListener(this);
        fbtp_layout.setOnClickListener(this);
        fbwz_layout.setOnClickListener(this);
        close_icon.setOnClickListener(this);
        drafts_text.setOnClickListener(this);
        scan_image_layout.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        userModel= App.getInstance().getLoginUser();
        // userType 0 sees only zxxq; any other value sees scan and sjs instead. The divider line
        // is hidden in both cases.
        if (userModel.userType==0){
            scan_layout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            sjs_layout.setVisibility(View.GONE);
            zxxq_layout.setVisibility(View.VISIBLE);
        }else{
            scan_layout.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            sjs_layout.setVisibility(View.VISIBLE);
            zxxq_layout.setVisibility(View.GONE);
        }
        setHeadVisibility(View.GONE);
        // An empty or null phone blocks use of this screen until the dialog is answered.
        if (TextUtils.isEmpty(userModel.phone)){
            showPhoneDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Each entry opens one screen and leaves this one open; only close_icon finishes it.
        switch (v.getId()){
            case R.id.zxxq_layout:
                SimpleFragmentActivity.start(this,new JZTJFragment(),"精准推荐",null);
                break;
            case R.id.zwal_layout:
                startActivity(new Intent(this, CaseHouseActivity.class));
                break;
            case R.id.fbtp_layout:
                Intent intent=new Intent(mContext, ImageHouseActivity.class);
                intent.putExtra("TYPE",0);
                startActivity(intent);
                break;
            case R.id.fbwz_layout:
                startActivity(new Intent(this, ArticleAddActivity.class));
                break;
            case R.id.drafts_text:
                startActivity(new Intent(this, CaseDraftsAvtivity.class));
                break;
            case R.id.close_icon:
                finish();
                break;
            case R.id.scan_image_layout:
                startActivity(new Intent(this, ScanActivity.class));
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the AddPhoneActivity launch. Result 0 is RESULT_CANCELED, meaning no
        // phone was added, so the dialog is shown again.
        if (requestCode == 100) {
            if (resultCode == 0) {
                showPhoneDialog();
            }
        }
    }
    /**
     * Both choices move on: cancle closes this screen, and sure opens AddPhoneActivity for request
     * 100.
     */
    private void showPhoneDialog() {
        DialogUtil.showPhoneDialog(this, "实名认证后可以继续操作", new DialogOnClickListenter() {
            @Override
            public void cancle() {
                finish();
            }
            @Override
            public void sure(String text) {
                Intent intent=new Intent(CaseMainActivity.this,AddPhoneActivity.class);
                startActivityForResult(intent,100);
            }
        });
    }
}
