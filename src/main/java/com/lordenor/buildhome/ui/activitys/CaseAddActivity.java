/*
 * Runs the form that collects a home-decoration entry (a design requirement or a finished case)
 * and, for cases, hands it to CaseNextActivity. InitData reads the intent extras, configures the
 * Qiniu uploader and fetches the option dictionary; disPose then builds the pickers, and for edits
 * GetEditCaseInfo loads the saved case and initModel fills the form from it. Picker callbacks, the
 * switch, the agreement tick and the image upload all write into the shared mModel. Image picking
 * is a chain: getPhoto records the slot, onActivityResult takes the file, GetQiNiuToken fetches
 * upload credentials and UpLoad stores the resulting URL in image1 or image2.
 */
package com.lordenor.buildhome.ui.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CaseDictionaryModel;
import com.lordenor.buildhome.model.CaseModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.widget.pickerview.OptionsPickerView;
import com.lordenor.buildhome.ui.widget.pickerview.StylePickerView;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;
import com.lordenor.buildhome.webLib.core.Constants;
import com.elvovex.simagepicker.SImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//创建案例
public class CaseAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values expected in the TYPE extra; InitData treats any value other than ZXXQ as a case, so
     * only ZXXQ gets the requirement layout.
     */
    public static final int ZXXQ = 1;//装修需求
    public static final int ZWAL = 2;//案例

    /**
     * Values expected in the EDITTYPE extra; disPose skips loading only for ADD, so EDIT or any
     * other value triggers a fetch of the case named by SID.
     */
    public static final int ADD = 10;//新增
    public static final int EDIT = 11;//修改

    /**
     * Intent extra keys; SID is read only by GetEditCaseInfo, so an ADD launch may leave it out.
     */
    public static final String TYPE = "TYPE";
    public static final String EDITTYPE = "EDITTYPE";
    public static final String SID = "SID";

    @ViewInject(R.id.submit_text)
    private TextView submit_text;
    @ViewInject(R.id.submit_icon)
    private ImageView submit_icon;

    @ViewInject(R.id.money_layout)
    private LinearLayout money_layout;
    @ViewInject(R.id.money_text)
    private TextView money_text;
    @ViewInject(R.id.money_title)
    private TextView money_title;
    @ViewInject(R.id.house_layout)
    private LinearLayout house_layout;
    @ViewInject(R.id.house_title)
    private TextView house_title;
    @ViewInject(R.id.area_layout)
    private LinearLayout area_layout;
    @ViewInject(R.id.zxxq_bottom_layout)
    private LinearLayout zxxq_bottom_layout;
    @ViewInject(R.id.zwal_bottom_layout)
    private LinearLayout zwal_bottom_layout;
    @ViewInject(R.id.area_title)
    private TextView area_title;

    @ViewInject(R.id.style_layout)
    private LinearLayout style_layout;
    @ViewInject(R.id.style_title)
    private TextView style_title;

    @ViewInject(R.id.start_layout)
    private LinearLayout start_layout;
    @ViewInject(R.id.start_title)
    private TextView start_title;
    @ViewInject(R.id.start_image)
    private ImageView start_image;
    @ViewInject(R.id.end_layout)
    private LinearLayout end_layout;
    @ViewInject(R.id.end_title)
    private TextView end_title;
    @ViewInject(R.id.end_image)
    private ImageView end_image;
    @ViewInject(R.id.switch_icon)
    private Switch switch_icon;

    @ViewInject(R.id.sel_gou)
    private ImageView sel_gou;
    @ViewInject(R.id.fwxy_text)
    private TextView fwxy_text;

    @ViewInject(R.id.zwal_agree_layout)
    private LinearLayout zwal_agree_layout;

    @ViewInject(R.id.submit_layout)
    private LinearLayout submit_layout;

    /**
     * The form's working data: pickers, the style dialog and uploads write into it, the edit fetch
     * replaces it wholesale, and submit serializes it to JSON for the next screen.
     */
    private CaseModel mModel;
    /**
     * Mirrors switch_icon through its change listener; submit refuses a case while it is false.
     */
    private boolean isOriginal;//是否原创作品
    /**
     * Toggled by sel_gou and set true by initModel; submit refuses a case while it is false.
     */
    private boolean isSel;//是否已阅读并同意平台协议

    /**
     * Each list holds the titles of one dictionary list in the same order, so a picker index i
     * names entry i of the matching dictionary list.
     */
    private List<String> moneyData, houseData, areaData;
    private OptionsPickerView moneyPicker, housePicker, areaPicker;
    private StylePickerView stylePicker;//风格选择
    /**
     * Null until GetCaseDictionaryData succeeds; onClick ignores every click while it is null,
     * which keeps the pickers (built from it) from being used before they exist.
     */
    private CaseDictionaryModel caseDictionaryModel;// 字典数据
    private int type;
    private int editType;
    private String sid;

    @Override
    public int getLayoutId() {
        return R.layout.activity_case_add;
    }

    @Override
    public void InitView() {
        submit_layout.setOnClickListener(this);
        money_layout.setOnClickListener(this);
        house_layout.setOnClickListener(this);
        area_layout.setOnClickListener(this);
        style_layout.setOnClickListener(this);
        start_layout.setOnClickListener(this);
        end_layout.setOnClickListener(this);
        start_image.setOnClickListener(this);
        end_image.setOnClickListener(this);
        sel_gou.setOnClickListener(this);
        fwxy_text.setOnClickListener(this);
        // Keeps isOriginal equal to the switch state; initModel also sets it directly when an
        // edited case is shown.
        switch_icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isOriginal = true;
                } else {
                    isOriginal = false;
                }
            }
        });
    }

    @Override
    public void InitData() {
        // Missing extras fall back to 1 and ADD, so a bare launch opens the requirement layout in
        // add mode.
        type = getIntent().getIntExtra(TYPE, 1);
        editType = getIntent().getIntExtra(EDITTYPE, ADD);
        sid = getIntent().getStringExtra(SID);

        // ZXXQ shows the requirement bottom block and a publish label with icon; any other type
        // shows the case block, the agreement row and a next-step label.
        if (type == ZXXQ) {
            setTitle("设计需求");
            money_text.setText("预算");
            zxxq_bottom_layout.setVisibility(View.VISIBLE);
            zwal_bottom_layout.setVisibility(View.GONE);
            zwal_agree_layout.setVisibility(View.GONE);
            submit_icon.setVisibility(View.VISIBLE);
            submit_text.setText("发布");
        } else {
            setTitle("创建案例");
            money_text.setText("装修花费");
            zxxq_bottom_layout.setVisibility(View.GONE);
            zwal_bottom_layout.setVisibility(View.VISIBLE);
            zwal_agree_layout.setVisibility(View.VISIBLE);
            submit_icon.setVisibility(View.GONE);
            submit_text.setText("下一步");
        }
        setmBtnLeft(R.drawable.fabu_close_icon);
        // Gives pickers and uploads an empty model to write into; in edit mode GetEditCaseInfo
        // later replaces this instance.
        mModel = new CaseModel();
        initQiNiu();
        // The dialog stays up across the dictionary load and, for edits, the case load; it is
        // closed on dictionary error or failure, in disPose for ADD, or in GetEditCaseInfo's
        // onFinish.
        LoadDialog.show(mContext);
        GetCaseDictionaryData();
    }

    private UploadManager uploadManager;

    private void initQiNiu() {
        // Sizes are in bytes: files over 1048576 bytes are sent in 524288-byte pieces, so a 3 MB
        // image goes up as 6 chunks while a 900 KB one goes in a single request.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)//分片上传时，每片的大小
                .putThreshhold(1024 * 1024)//启用分片上传阀值
                .connectTimeout(10)//链接超时，单位秒
                .useHttps(true)//是否使用https上传域名
                .responseTimeout(60)//服务器响应超时，单位秒
                .build();
        uploadManager = new UploadManager(config);
    }

    @Override
    public void onClick(View v) {
        // Until the dictionary is loaded the pickers are null, so every click, submit included, is
        // dropped here.
        if (caseDictionaryModel == null)
            return;
        switch (v.getId()) {
            case R.id.submit_layout:
                // The current login token is attached on every submit so the next screen receives
                // it inside the serialized model.
                mModel.token = App.getInstance().getToken();
                // Validation runs only for a case: checks go in order house, area, style, price,
                // image1, original, agreement, and the first failure shows its toast and stops;
                // when all pass the model goes on as JSON together with editType.
                if (type == ZWAL) {
                    if (TextUtils.isEmpty(mModel.houseClassSid)) {
                        NToast.shortToast(this, "请选择户型");
                        return;
                    }
                    if (TextUtils.isEmpty(mModel.areaClassSid)) {
                        NToast.shortToast(this, "请选择面积");
                        return;
                    }
                    if (TextUtils.isEmpty(mModel.styleClassSid)) {
                        NToast.shortToast(this, "请选择风格");
                        return;
                    }
                    if (TextUtils.isEmpty(mModel.priceClassSid)) {
                        NToast.shortToast(this, "请选择价格");
                        return;
                    }
                    if (TextUtils.isEmpty(mModel.image1)) {
                        NToast.shortToast(this, "请上传户型图");
                        return;
                    }
                    if (!isOriginal) {
                        NToast.shortToast(this, "请勾起原创");
                        return;
                    }
                    if (!isSel) {
                        NToast.shortToast(mContext, "请阅读并同意平台协议");
                        return;
                    }
                    startActivity(new Intent(this, CaseNextActivity.class)
                            .putExtra("MODEL", new Gson().toJson(mModel))
                            .putExtra("EDITTYPE", editType));
                }
                break;
            case R.id.fwxy_text:
                AppletHandler.navigateTo(this,
                        WebConstants.getUrl("/pages/index/treaty"),
                        1,
                        false,
                        false,
                        "");
                break;
            case R.id.money_layout:
                // Preselects the entry whose sid matches the saved one; with no match, including
                // an unset sid, the picker keeps its previous position.
                for (int i = 0; i < caseDictionaryModel.priceClassList.size(); i++) {
                    if (caseDictionaryModel.priceClassList.get(i).sid.equals(mModel.priceClassSid))
                        moneyPicker.setSelectOptions(i);
                }
                moneyPicker.show();
                break;
            case R.id.house_layout:
                for (int i = 0; i < caseDictionaryModel.houseClassList.size(); i++) {
                    if (caseDictionaryModel.houseClassList.get(i).sid.equals(mModel.houseClassSid))
                        housePicker.setSelectOptions(i);
                }
                housePicker.show();
                break;
            case R.id.area_layout:
                for (int i = 0; i < caseDictionaryModel.areaClassList.size(); i++) {
                    if (caseDictionaryModel.areaClassList.get(i).sid.equals(mModel.areaClassSid))
                        areaPicker.setSelectOptions(i);
                }
                areaPicker.show();
                break;
            case R.id.style_layout:
                // styleIds holds the entries last confirmed or loaded for editing, so the dialog
                // reopens with them ticked.
                stylePicker.setSelectOptions(styleIds);
                stylePicker.show();
                break;
            case R.id.start_layout:
                // Slot 1 fills image1, the floor plan that submit requires; slot 2 fills image2.
                getPhoto(1);
                break;
            case R.id.end_layout:
                getPhoto(2);
                break;
            case R.id.start_image:
                // Opens a full-size preview of the uploaded URL; these views are only shown after
                // an image has been set.
                startActivity(new Intent(CaseAddActivity.this, PhotoShowActivity.class)
                        .putExtra("IMAGE", mModel.image1));
                break;
            case R.id.end_image:
                startActivity(new Intent(CaseAddActivity.this, PhotoShowActivity.class)
                        .putExtra("IMAGE", mModel.image2));
                break;
            case R.id.sel_gou:
                // Flips the agreement flag and swaps the box icon to match, 02 for agreed and 01
                // for not.
                isSel = !isSel;
                if (isSel)
                    sel_gou.setImageResource(R.drawable.sqrz_xuankuang02_icon);
                else
                    sel_gou.setImageResource(R.drawable.sqrz_xuankuang01_icon);
                break;
        }
    }

    //获取待编辑的案例信息
    private void GetEditCaseInfo() {
        ApiService.getInstance();
        // Called only from disPose, after the dictionary has loaded, because initModel resolves
        // titles from caseDictionaryModel.
        ApiService.service.GetEditCaseInfo(sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                if (response.optInt("code") == 200) {
                    JSONObject modelObj = response.getJSONObject("data");
                    // The case sits under data.model as a JSON string and replaces the empty model
                    // created in InitData.
                    mModel = new Gson().fromJson(modelObj.getString("model"), CaseModel.class);
                    initModel();
                } else {
                    ToastUtils.showToastShort(mContext, response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int failureCode) {
                super.onFailure(failureCode);
                if (!CommonUtils.isNetworkConnected(mContext))
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadDialog.dismiss(mContext);
            }
        });
    }

    private void GetCaseDictionaryData() {
        ApiService.getInstance();
        ApiService.service.GetCaseDictionaryData(new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                if (response.optInt("code") == 200) {
                    // The data field is parsed as a JSON string into the dictionary with the
                    // price, house, area and style lists.
                    caseDictionaryModel = new Gson().fromJson(
                            response.getString("data"), CaseDictionaryModel.class);
                    disPose();
                } else {
                    ToastUtils.showToastShort(mContext, response.optString("msg"));
                    LoadDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(int failureCode) {
                super.onFailure(failureCode);
                if (!CommonUtils.isNetworkConnected(mContext))
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                LoadDialog.dismiss(mContext);
            }

            // No dismiss here because on success the dialog must stay up through the edit fetch;
            // each other path closes it itself.
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Fills the form from a loaded case: shows stored images, marks it original and agreed, and
     * resolves each saved sid to its dictionary title so the pickers and submit checks see the
     * same state as a new entry.
     */
    private void initModel() {
        if (mModel == null)
            return;
        if (!TextUtils.isEmpty(mModel.image1)) {
            Glide.with(mContext).load(mModel.image1).into(start_image);
            start_title.setVisibility(View.INVISIBLE);
            start_image.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mModel.image2)) {
            Glide.with(mContext).load(mModel.image2).into(end_image);
            end_title.setVisibility(View.INVISIBLE);
            end_image.setVisibility(View.VISIBLE);
        }
        isOriginal = true;
        switch_icon.setChecked(true);
        // If several entries share a sid the last one wins; if none matches the title and name
        // stay as they were.
        for (IdsModel ids : caseDictionaryModel.areaClassList) {
            if (ids.sid.equals(mModel.areaClassSid)) {
                mModel.areaClassName = ids.title;
                area_title.setText(ids.title);
            }
        }
        // The loaded model carries the house sid in housingClassSid; copying it to houseClassSid
        // lets the lookup below, the picker preselect and the submit check use it.
        mModel.houseClassSid = mModel.housingClassSid;
        for (IdsModel ids : caseDictionaryModel.houseClassList) {
            if (ids.sid.equals(mModel.houseClassSid)) {
                mModel.houseClassName = ids.title;
                house_title.setText(ids.title);
            }
        }
        for (IdsModel ids : caseDictionaryModel.priceClassList) {
            if (ids.sid.equals(mModel.priceClassSid)) {
                mModel.priceClassName = ids.title;
                money_title.setText(ids.title);
            }
        }
        // styleClassSid is comma-separated; with "3,7" and matching entries titled A and B,
        // styleIds gets both entries, each is flagged isSel, and sb becomes "A,B,".
        styleIds = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        for (IdsModel ids : caseDictionaryModel.styleClassList) {
            for (String sid : mModel.styleClassSid.split(",")) {
                if (sid.equals(ids.sid)) {
                    ids.isSel = true;
                    styleIds.add(ids);
                    sb.append(ids.title + ",");
                }
            }
        }
        // Drops the trailing comma, so "A,B," becomes "A,B"; with no match the style title and
        // name stay unset.
        if (sb.length() > 0) {
            mModel.styleClassName = (String) sb.subSequence(0, sb.length() - 1);
            style_title.setText(sb.subSequence(0, sb.length() - 1));
        }
        // An edited case counts as already agreed, so submit does not ask for the tick again.
        isSel = true;
        sel_gou.setImageResource(R.drawable.sqrz_xuankuang02_icon);
    }

    // 处理字典数据
    private void disPose() {
        // Pickers must exist before initModel or any click uses them; then ADD closes the dialog,
        // while other edit types keep it open for GetEditCaseInfo.
        initPicker();
        if (editType == ADD) {
            LoadDialog.dismiss(mContext);
        } else {
            GetEditCaseInfo();
        }
    }

    /**
     * Builds one single-column picker per list; each callback stores the chosen entry's sid and
     * title in mModel and shows the title.
     */
    private void initPicker() {
        //初始化
        moneyData = new ArrayList<>();
        for (IdsModel ids : caseDictionaryModel.priceClassList) {
            moneyData.add(ids.title);
        }
        moneyPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                // options1 indexes both moneyData and priceClassList, which were filled in the
                // same order above.
                mModel.priceClassSid = caseDictionaryModel.priceClassList.get(options1).sid;
                mModel.priceClassName = caseDictionaryModel.priceClassList.get(options1).title;
                money_title.setText(moneyData.get(options1));
            }
        }).setCancelText("价格").build();
        moneyPicker.setPicker(moneyData);

        //初始化
        houseData = new ArrayList<>();
        for (IdsModel ids : caseDictionaryModel.houseClassList) {
            houseData.add(ids.title);
        }
        housePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                mModel.houseClassSid = caseDictionaryModel.houseClassList.get(options1).sid;
                mModel.houseClassName = caseDictionaryModel.houseClassList.get(options1).title;
                house_title.setText(houseData.get(options1));
            }
        }).setCancelText("户型").build();
        housePicker.setPicker(houseData);

        //初始化
        areaData = new ArrayList<>();
        for (IdsModel ids : caseDictionaryModel.areaClassList) {
            areaData.add(ids.title);
        }
        areaPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View view) {
                mModel.areaClassSid = caseDictionaryModel.areaClassList.get(options1).sid;
                mModel.areaClassName = caseDictionaryModel.areaClassList.get(options1).title;
                area_title.setText(areaData.get(options1));
            }
        }).setCancelText("面积").build();
        areaPicker.setPicker(areaData);

        //初始化
        stylePicker = new StylePickerView.Builder(this, new StylePickerView.CallBack() {
            @Override
            public void returnString(List<IdsModel> ids, String styleClassSid, String styleClassName) {
                styleIds = ids;
                mModel.styleClassSid = styleClassSid;
                mModel.styleClassName = styleClassName;
                style_title.setText(styleClassName);
            }
        }).build();

        stylePicker.setPicker(caseDictionaryModel.styleClassList);
    }

    private List<IdsModel> styleIds;

    private int SelPositon;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, and imageFile and the slot keep their old values.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == PHOTO_ZOOM && data != null) {
            // Only the first selected path is used; an empty or missing list uploads nothing.
            ArrayList<String> images = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            if (images != null && images.size() > 0) {
                imageFile = new File(images.get(0));
                GetQiNiuToken();
            }
        }
    }

    /**
     * Each upload fetches fresh credentials; the returned key, token and domain are used by UpLoad
     * both to store the file and to form its public URL.
     */
    private void GetQiNiuToken() {
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.GetQiNiuToken(new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                if (response.optInt("code") == 200) {
                    String json = response.getString("data");
                    final QiNiuModel model = new Gson().fromJson(json, QiNiuModel.class);
                    // The dialog stays open here; UpLoad closes it when the transfer completes.
                    UpLoad(model);
                } else {
                    ToastUtils.showToastShort(mContext, response.optString("msg"));
                    LoadDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(int failureCode) {
                super.onFailure(failureCode);
                if (!CommonUtils.isNetworkConnected(mContext))
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                LoadDialog.dismiss(mContext);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void UpLoad(final QiNiuModel model) {
        // Uploads imageFile under the server-issued key; the completion handler receives both
        // success and failure.
        uploadManager.put(imageFile, model.key, model.token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // Closing first means the dialog goes away whether or not the upload
                        // worked; on failure no field or view changes.
                        LoadDialog.dismiss(mContext);
                        if (info.isOK()) {
                            // SelPositon still holds the slot chosen in getPhoto, so 1 fills
                            // image1 and the start view, and any other value fills image2.
                            if (SelPositon == 1) {
                                // The public URL is domain, slash and key, so domain D and key K
                                // give "D/K".
                                mModel.image1 = model.domain + "/" + model.key;
                                Glide.with(mContext).load(mModel.image1).into(start_image);
                                start_title.setVisibility(View.INVISIBLE);
                                start_image.setVisibility(View.VISIBLE);
                            } else {
                                mModel.image2 = model.domain + "/" + model.key;
                                Glide.with(mContext).load(mModel.image2).into(end_image);
                                end_title.setVisibility(View.INVISIBLE);
                                end_image.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, null);
    }

    /**
     * Request code passed to the image picker and matched in onActivityResult.
     */
    private static final int PHOTO_ZOOM = 2;

    private File imageFile;

    /**
     * SelPositon is recorded before the permission prompt so the upload callback later knows which
     * image slot to fill.
     */
    private void getPhoto(int position) {
        SelPositon = position;
        checkPermisson(new PermissionHelper.OnPermissionListener() {
            @Override
            public void onAgreePermission() {
                SImagePicker.from(CaseAddActivity.this)
                        .pickText(R.string.common_confirm)
                        .pickMode(1)
                        .scaleType(3)
                        .showCamera(true) //显示拍照按钮
                        .cropFilePath(Constants.getImagePath())
                        .forResult(PHOTO_ZOOM);//请求码
            }

            @Override
            public void onDeniedPermission() {

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
