/*
 * Runs a two-page editor for a house case: the first page holds the cover, title, classification
 * fields, city and original flag, and the second holds the space contents and designer talk.
 * InitData reads the edit mode and sid from the Intent, builds the pager and, in EDIT mode,
 * fetches the case and pushes it into both fragments. Before saving, previewing or submitting,
 * saveModel pulls data back out of both fragments into mModel and checks it. EditCase sends mModel
 * to the server. selPositon is shared by the tab, jump and result-forwarding code to know which
 * page is showing.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CaseModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.MainNewPagerAdapter;
import com.lordenor.buildhome.ui.fragment.BaseFragment;
import com.lordenor.buildhome.ui.fragment.CaseHouseFmFragment;
import com.lordenor.buildhome.ui.fragment.CaseHouseZwFragment;
import com.lordenor.buildhome.ui.widget.MyViewPager;
import com.lordenor.buildhome.utils.ActivityManager;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NLog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseHouseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the mode; InitData falls back to ADD when the extra is absent, and only
     * EDIT triggers loading an existing case.
     */
    public static final String EDITTYPE = "EDITTYPE";
    public static final int ADD = 10;
    public static final int EDIT = 11;
    public static final String SID = "SID";
    @ViewInject(R.id.viewPger)
    private MyViewPager viewPger;

    private List<BaseFragment> fragmentList;
    private CaseHouseFmFragment caseHouseFmFragment;
    private CaseHouseZwFragment caseHouseZwFragment;

    private MainNewPagerAdapter mainNewPagerAdapter;

    @ViewInject(R.id.layout_fm)
    private LinearLayout layout_fm;

    @ViewInject(R.id.text_fm)
    private TextView text_fm;

    @ViewInject(R.id.line_fm)
    private View line_fm;

    @ViewInject(R.id.layout_zw)
    private LinearLayout layout_zw;
    @ViewInject(R.id.text_zw)
    private TextView text_zw;

    @ViewInject(R.id.save_text)
    private TextView save_text;

    @ViewInject(R.id.show_text)
    private TextView show_text;

    @ViewInject(R.id.submit_text)
    private TextView submit_text;

    @ViewInject(R.id.line_zw)
    private View line_zw;

    /**
     * Tab state: -1 before the first selection, 1 for the first page (pager item 0), 2 for the
     * second page (pager item 1).
     */
    private int selPositon = -1;
    private CaseModel mModel;
    private int editType;
    private String sid;

    @Override
    public void InitView() {
        layout_fm.setOnClickListener(this);
        layout_zw.setOnClickListener(this);
        save_text.setOnClickListener(this);
        show_text.setOnClickListener(this);
        submit_text.setOnClickListener(this);
    }

    @Override
    public void InitData() {

        // Any value other than EDIT, including a missing extra, is treated as a new case.
        editType = getIntent().getIntExtra(EDITTYPE, ADD);

        sid=getIntent().getStringExtra(SID);

        setHeadVisibility(View.GONE);

        fragmentList = new ArrayList<>();
        caseHouseFmFragment = new CaseHouseFmFragment();
        caseHouseZwFragment = new CaseHouseZwFragment();

        fragmentList.add(caseHouseFmFragment);
        fragmentList.add(caseHouseZwFragment);

        // Fragment order in the list fixes the pager index, so index 0 must stay the first-page
        // fragment and index 1 the second, matching selfm and selzw.
        mainNewPagerAdapter = new MainNewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPger.setAdapter(mainNewPagerAdapter);

        // Selects the first tab while selPositon is still -1, so the early return in selfm does
        // not fire and the highlight is drawn.
        selfm(true);

        if (editType == EDIT) {
            GetEditCaseInfo();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_fm:
                selfm(true);
                break;
            case R.id.layout_zw:
                selzw(true);
                break;


            case R.id.save_text:
                // Saving as a draft uses status 0 and goes straight to the request, with no
                // confirmation dialog.
                if (saveModel(0)) {
                    EditCase();
                }

                break;
            case R.id.show_text:
                if (saveModel(0)) {
                    NLog.e("TAG", new Gson().toJson(mModel));

                    // The same JSON is stored under previewData and also passed to navigateTo, so
                    // the preview page can read it either way.
                    editor.putString("previewData",new Gson().toJson(mModel));
                    editor.apply();

                    AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/release/perview"), 1, true, true, new Gson().toJson(mModel));

                }
                break;
            case R.id.submit_text:
                // Status 1 marks a publish; the request is only sent after the user confirms in
                // showFabuDialog.
                if (saveModel(1)) {
                    showFabuDialog();

                }
                break;


        }
    }

    @Override
    public void onHeadLeftButtonClick(View v) {
        showFinishDialog();
    }

    /**
     * Collects mModel from both fragments, validates it field by field, and stamps isStatus only
     * when every check passes. Checks run in a fixed order and stop at the first failure: each one
     * shows a toast and switches, through jump, to the page that holds the bad field. The first
     * page supplies the model; the second supplies contents and designer talk. When the
     * second-page fragment is null the method returns false without setting isStatus.
     */
    private boolean saveModel(int isStatus) {
        if (caseHouseFmFragment != null) {
            mModel = caseHouseFmFragment.getModel();
        }
        if (TextUtils.isEmpty(mModel.coverPic)) {
            NToast.shortToast(mContext, "请添加封面图");
            jump(true);
            return false;
        }
        if (TextUtils.isEmpty(mModel.title)) {
            NToast.shortToast(mContext, "请输入标题");
            jump(true);
            return false;
        }
        if (TextUtils.isEmpty(mModel.houseClassSid)) {
            NToast.shortToast(this, "请选择户型");
            jump(true);
            return false;
        }

        if (TextUtils.isEmpty(mModel.areaClassSid)) {
            NToast.shortToast(this, "请选择面积");
            jump(true);
            return false;
        }
        if (TextUtils.isEmpty(mModel.styleClassSid)) {
            NToast.shortToast(this, "请选择风格");
            jump(true);
            return false;
        }
        if (TextUtils.isEmpty(mModel.priceClassSid)) {
            NToast.shortToast(this, "请选择装修花费");
            jump(true);
            return false;
        }




        // A cityId of 0 counts as no location chosen.
        if (mModel.cityId == 0) {
            NToast.shortToast(this, "请选择坐标");
            jump(true);
            return false;
        }
        if (!mModel.isOriginal) {
            NToast.shortToast(this, "请勾起原创");
            jump(true);
            return false;
        }


        if (caseHouseZwFragment != null) {
            try {
                // If getContents throws, the exception is only printed and contents keeps whatever
                // value the first-page model carried.
                mModel.contents = caseHouseZwFragment.getContents();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mModel.designerTalk = caseHouseZwFragment.getDesignerTalk();
            // An empty JSON array string means no spaces were added; this is the only check that
            // sends the user to the second page.
            if ("[]".equals(mModel.contents)) {
                NToast.shortToast(this, "请编辑空间内容");
                jump(false);
                return false;
            }
            mModel.isStatus = isStatus;
            return true;
        }


        return false;

    }

    /**
     * Switches to the page holding the invalid field, skipping the switch when that page is
     * already selected.
     */
    private void jump(boolean toFm) {
        if (toFm) {
            if (selPositon != 1) {
                selfm(true);
            }
        } else {
            if (selPositon != 2) {
                selzw(true);
            }
        }
    }

    /**
     * Resets both tabs to grey text and hidden underlines, so the select methods only need to
     * highlight the chosen one.
     */
    private void init() {
        text_fm.setTextColor(0xffb2b2b2);

        text_zw.setTextColor(0xffb2b2b2);

        line_fm.setVisibility(View.INVISIBLE);
        line_zw.setVisibility(View.INVISIBLE);

    }

    private void selfm(boolean isScroll) {
        // Re-selecting the current tab is a no-op, which also avoids resetting the pager item.
        if (selPositon == 1) return;
        selPositon = 1;
        init();
        // isScroll decides whether the pager is moved too; every call shown here passes true.
        if (isScroll) {
            viewPger.setCurrentItem(0);
        }
        text_fm.setTextColor(0xff333333);


        line_fm.setVisibility(View.VISIBLE);

    }

    private void selzw(boolean isScroll) {
        if (selPositon == 2) return;
        selPositon = 2;
        init();

        if (isScroll) {
            viewPger.setCurrentItem(1);
        }

        text_zw.setTextColor(0xff333333);


        line_zw.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment on the visible page receives the result, so a result arriving after a
        // tab switch goes to the other fragment.
        if (selPositon == 1) {
            if (caseHouseFmFragment != null) {
                caseHouseFmFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (selPositon == 2) {
            if (caseHouseZwFragment != null) {
                caseHouseZwFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Sends every field of mModel, including its sid, to the server in a single call, with a
     * loading dialog shown until onFinish. On code 200 the next screen depends on isStatus: 0
     * opens the drafts list, anything else toasts success and opens the user's case page. Both
     * branches then call finishAllOtherActivity. Any other code shows the server's msg.
     */
    private void EditCase() {
        LoadDialog.show(mContext);
        ApiService.getInstance().service.EditCase2(App.getInstance().getToken(),mModel.houseClassSid,mModel.areaClassSid,mModel.styleClassSid,
                mModel.priceClassSid,mModel.cityId,mModel.title,mModel.designerTalk,mModel.contents,mModel.coverPic,mModel.isStatus,mModel.sid,
                new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject data) throws JSONException {
                        if (data.optInt("code") == 200) {
                            if (mModel.isStatus==0){
                                startActivity(new Intent(mContext,CaseDraftsAvtivity.class));
                                ActivityManager.getInstance().finishAllOtherActivity(MainActivity.activity);
                            }else {
                                NToast.shortToast(mContext, "发布成功");
                                AppletHandler.navigateTo(mContext, WebConstants.BuildHome() + "/pages/person/myCase", 1, false, false, "");
                                ActivityManager.getInstance().finishAllOtherActivity(MainActivity.activity);

                            }
                        } else {
                            ToastUtils.showToastShort(mContext,data.optString("msg"));
                        }


                    }

                    @Override
                    public void onFailure(int code) {
                        super.onFailure(code);
                        // A failure toast appears only when the device has no network connection;
                        // other failures are left to the base handler.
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

    /**
     * Fetches the case for sid and replaces mModel with the model JSON found under data.model. It
     * then fills the fragments through initModel.
     */
    private void GetEditCaseInfo() {
        ApiService.getInstance().service.GetEditCaseInfo2(sid,
                new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject data) throws JSONException {
                        if (data.optInt("code") == 200) {
                            JSONObject model=data.getJSONObject("data");
                            mModel= new Gson().fromJson(model.getString("model"),CaseModel.class);
                            initModel();
                        } else {
                            ToastUtils.showToastShort(mContext,data.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        super.onFailure(code);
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

    private void initModel() {
        // A null model, for example when Gson parses a null string, leaves the fragments
        // untouched.
        if (mModel==null){
            return;
        }

        if (caseHouseFmFragment!=null){
            caseHouseFmFragment.setModel(mModel);
        }

        if (caseHouseZwFragment!=null){
            try {
                caseHouseZwFragment.setModel(mModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * 捕捉返回事件按钮
     * <p>
     * 重写 onKeyDown 方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK，直接拦截
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key is consumed and does nothing, so the header's left button
            // (showFinishDialog) is the only way out.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Decides whether leaving needs a warning. isData becomes true when contents is not an empty
     * array or designer talk is non-empty, and it may already be true from the first-page model.
     * With data present, a dialog appears whose cancle callback finishes the activity and whose
     * sure callback does nothing. Without data the activity finishes at once.
     */
    private void showFinishDialog() {
        mModel=caseHouseFmFragment.getModel();
        try {
            mModel.contents=caseHouseZwFragment.getContents();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mModel.designerTalk=caseHouseZwFragment.getDesignerTalk();
        if (!"[]".equals(mModel.contents)||!TextUtils.isEmpty(mModel.designerTalk)){
            mModel.isData=true;
        }
        if (mModel.isData){
            DialogUtil.showNormalDialogExit(this, "提示",
                    "返回将不保存案例编辑", "继续编辑", "离开", 0xff666666, 0xfffc9501, new DialogOnClickListenter() {
                        @Override
                        public void sure(String name) {

                        }
                        @Override
                        public void cancle() {
                            finish();
                        }
                    });
        }else {
            finish();
        }

    }



    /**
     * Confirmation before publishing; only the sure callback sends the request, and mModel already
     * has isStatus 1 from saveModel.
     */
    private void showFabuDialog() {
        DialogUtil.showNormalDialogExit(this, "提示",
                "确认发布整屋案例", "确认发布", "", new DialogOnClickListenter() {
                    @Override
                    public void sure(String name) {
                        EditCase();
                    }
                    @Override
                    public void cancle() {
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_case_house;
    }

}
