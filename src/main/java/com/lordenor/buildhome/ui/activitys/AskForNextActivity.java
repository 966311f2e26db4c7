/*
 * Runs a multi-section application form. InitData reads the launch extras, builds the two photo
 * slot lists and the Qiniu upload manager, then loads a dictionary whose lists back five checkable
 * adapters and two price pickers. When the EDIT extra is true, a second request fetches the saved
 * form, and disPostModel copies it into the views and the selection flags. Picking an image goes
 * through a permission check, the image picker, a token request and an upload, and the resulting
 * URL lands in the slot recorded in SelPosition. Submit checks the fields in screen order, stops
 * at the first gap, builds a DesignerCheckAddModel and posts it through AddDesignerCheck.
 */
package com.lordenor.buildhome.ui.activitys;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.DesignerCheckAddModel;
import com.lordenor.buildhome.model.DesignerCheckModel;
import com.lordenor.buildhome.model.DesignerJsonModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.AskCheckAdapter;
import com.lordenor.buildhome.ui.adapter.PhotoAdapter;
import com.lordenor.buildhome.ui.views.AskForNextCityView;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.ui.widget.MyListView;
import com.lordenor.buildhome.ui.widget.pickerview.OptionsPickerView;
import com.lordenor.buildhome.utils.AMUtils;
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

/**
 * The activity is its own click and item-click listener. Both handlers switch on the id of the
 * view or parent, so one method serves every widget that InitView registers.
 */
public class AskForNextActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Values for the TYPE extra. Only LOGIN changes behaviour: a successful submit then opens
     * MainActivity before finishing. Any other value, including the USER default used when the
     * extra is absent, just finishes.
     */
    public static final int LOGIN = 0x01;
    public static final int USER = 0x02;
    /**
     * Intent extra keys read in InitData. EDIT defaults to false, so a plain launch shows an empty
     * form and skips the saved-form request.
     */
    public static final String TYPE = "TYPE";
    public static final String EDIT = "EDIT";
    @ViewInject(R.id.ids_company)
    private RadioButton ids_company;
    @ViewInject(R.id.ids_personal)
    private RadioButton ids_personal;
    @ViewInject(R.id.ids_group)
    private RadioGroup ids_group;
    @ViewInject(R.id.company_bottom)
    private LinearLayout company_bottom;
    @ViewInject(R.id.ids_text)
    private TextView ids_text;
    @ViewInject(R.id.myGridView)
    private MyGridView myGridView;

    @ViewInject(R.id.name_edit)
    private EditText name_edit;
    @ViewInject(R.id.name_line)
    private View name_line;
    @ViewInject(R.id.name_show_text)
    private TextView name_show_text;
    @ViewInject(R.id.name_layout)
    private RelativeLayout name_layout;
    @ViewInject(R.id.city_sel)
    private TextView city_sel;
    @ViewInject(R.id.city_show_text)
    private TextView city_show_text;
    @ViewInject(R.id.city_line)
    private View city_line;
    @ViewInject(R.id.city_layout)
    private RelativeLayout city_layout;
    @ViewInject(R.id.phone_edit)
    private EditText phone_edit;
    @ViewInject(R.id.phone_line)
    private View phone_line;
    @ViewInject(R.id.phone_show_text)
    private TextView phone_show_text;
    @ViewInject(R.id.phone_layout)
    private RelativeLayout phone_layout;
    @ViewInject(R.id.wx_edit)
    private EditText wx_edit;
    @ViewInject(R.id.wx_line)
    private View wx_line;
    @ViewInject(R.id.wx_show_text)
    private TextView wx_show_text;
    @ViewInject(R.id.wx_layout)
    private RelativeLayout wx_layout;
    @ViewInject(R.id.long_term_yes)
    private RadioButton long_term_yes;
    @ViewInject(R.id.long_term_no)
    private RadioButton long_term_no;
    @ViewInject(R.id.long_term_group)
    private RadioGroup long_term_group;
    @ViewInject(R.id.under_icon)
    private ImageView under_icon;
    @ViewInject(R.id.price_tongcheng)
    private TextView price_tongcheng;
    @ViewInject(R.id.under_type)
    private TextView under_type;
    @ViewInject(R.id.under_bottom_layout)
    private LinearLayout under_bottom_layout;
    @ViewInject(R.id.under_layout)
    private LinearLayout under_layout;
    @ViewInject(R.id.underListView)
    private MyListView underListView;
    @ViewInject(R.id.under_desc)
    private EditText under_desc;

    @ViewInject(R.id.on_icon)
    private ImageView on_icon;
    @ViewInject(R.id.price_yuancheng)
    private TextView price_yuancheng;
    @ViewInject(R.id.on_type)
    private TextView on_type;
    @ViewInject(R.id.on_bottom_layout)
    private LinearLayout on_bottom_layout;
    @ViewInject(R.id.on_layout)
    private LinearLayout on_layout;
    @ViewInject(R.id.onListView)
    private MyListView onListView;
    @ViewInject(R.id.on_desc)
    private EditText on_desc;
    @ViewInject(R.id.directionGridView)
    private MyGridView directionGridView;
    @ViewInject(R.id.styleGridView)
    private MyGridView styleGridView;
    @ViewInject(R.id.scopeGridView)
    private MyGridView scopeGridView;
    @ViewInject(R.id.scope_edit)
    private EditText scope_edit;
    @ViewInject(R.id.photoGridView)
    private MyGridView photoGridView;
    @ViewInject(R.id.sb_layout)
    private LinearLayout sb_layout;
    @ViewInject(R.id.city_add)
    private ImageView city_add;
    @ViewInject(R.id.fwxy_text)
    private TextView fwxy_text;
    @ViewInject(R.id.cityView)
    private AskForNextCityView cityView;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.sel_gou)
    private ImageView sel_gou;

    /**
     * Form state mirrored from the widgets. iscompany follows ids_group, hasTeam follows
     * long_term_group, and isShowTong and isShowYuan are flipped by the under and on icons and
     * decide which package JSON Submit builds. isSel is the agreement tick that gates the final
     * request. The tongcheng package starts enabled and the yuancheng package does not.
     */
    private boolean iscompany = true;
    private boolean hasTeam = true;
    private boolean isShowTong = true;
    private boolean isShowYuan = false;
    private boolean isSel = false;
    /**
     * Launch mode from the TYPE extra. It is compared with LOGIN only after a successful submit.
     */
    private int type;
    private boolean isEdit;
    /**
     * Counts of selected style and direction items, used only for the limit of 5 in onItemClick.
     */
    private int styNumber;
    private int driNumber;
    /**
     * Index of the photo slot last tapped, in whichever of the two grids was used. It is set just
     * before the picker opens and read when the upload completes, so the uploaded URL goes into
     * that slot of the list chosen by the upload type.
     */
    private int SelPosition;
    /**
     * Scratch holder for the fold or unfold drawable id, shared by both collapsible sections. Its
     * value is only read right after it is set.
     */
    private int typeIcon;
    private List<PhotoModel> photoModels;
    private PhotoAdapter photoAdapter;
    private AskCheckAdapter underAdapter;
    private AskCheckAdapter onAdapter;
    private AskCheckAdapter directionAdapter;
    private AskCheckAdapter styleAdapter;
    private AskCheckAdapter scopeAdapter;
    /**
     * Service cities for the tongcheng package, rendered by cityView and joined by getCityIds.
     * disCityShow hides the add button once the list holds three entries.
     */
    private List<CityModel> cityModels;
    /**
     * Request codes for the image picker. They are also passed on as the upload type so UpLoad
     * knows which slot list to fill. The cities screen uses the literal codes 1001 and 1002
     * instead.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO_IDS = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO_CASE = 2;
    /**
     * The picked file waiting to be uploaded. onActivityResult sets it just before the token
     * request, and UpLoad reads it once the token arrives.
     */
    private File imageFile;
    private List<PhotoModel> idsModels;
    private PhotoAdapter idsAdapter;
    private UploadManager uploadManager;
    /**
     * Dictionary returned by GetDesignerCheckDictionaryData. Its IdsModel lists also hold each
     * item's selection through isSel. It stays null until that request succeeds, and the submit
     * button is ignored until then.
     */
    private DesignerCheckModel checkModel;
    /**
     * Package payloads. Submit serializes them into addModel's tongchengjson and yuanchengjson,
     * and disPostModel parses them back from those fields in edit mode.
     */
    private DesignerJsonModel underModel;
    private DesignerJsonModel onModel;
    /**
     * Holds either the saved form loaded in edit mode or the model built by the latest Submit.
     * AddDesignerCheck reads every field from it.
     */
    private DesignerCheckAddModel addModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask_for_next;
    }

    /**
     * Only wires listeners here. The check lists get their adapters later in disCheck, after the
     * dictionary arrives, so they show no rows until then.
     */
    @Override
    public void InitView() {
        // Choosing company shows company_bottom and sets iscompany. That flag later decides
        // whether Submit demands all three company images.
        ids_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.ids_company) {
                    iscompany = true;
                    company_bottom.setVisibility(View.VISIBLE);
                } else {
                    iscompany = false;
                    company_bottom.setVisibility(View.GONE);
                }
            }
        });
        // Mirrors the long-term radio choice into hasTeam, which Submit turns into 0 for yes and 1
        // for no.
        long_term_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.long_term_yes) {
                    hasTeam = true;
                } else {
                    hasTeam = false;
                }
            }
        });
        // Each of the three text watchers clears the red underline and hint that Submit set for
        // its field once the field holds any text. Emptying the field again does not bring the
        // error back; only the next Submit does.
        name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    name_line.setBackgroundResource(R.color.line_color);
                    name_show_text.setVisibility(View.GONE);
                }
            }
        });;
        phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    phone_line.setBackgroundResource(R.color.line_color);
                    phone_show_text.setVisibility(View.GONE);
                }

            }
        });;
        wx_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    wx_line.setBackgroundResource(R.color.line_color);
                    wx_show_text.setVisibility(View.GONE);
                }

            }
        });;
        city_sel.setOnClickListener(this);
        price_tongcheng.setOnClickListener(this);
        price_yuancheng.setOnClickListener(this);
        sb_layout.setOnClickListener(this);
        under_icon.setOnClickListener(this);
        under_type.setOnClickListener(this);
        on_type.setOnClickListener(this);
        on_icon.setOnClickListener(this);
        city_add.setOnClickListener(this);
        sel_gou.setOnClickListener(this);
        fwxy_text.setOnClickListener(this);
        // Deleting a city in cityView removes it from cityModels by position and re-renders the
        // list. disCityShow then shows the add button again once fewer than three cities remain.
        cityView.setDelBack(new AskForNextCityView.DelBack() {
            @Override
            public void del(int position) {
                cityModels.remove(position);
                cityView.setData(cityModels);
                disCityShow();
            }
        });
        // All seven lists share onItemClick, which tells them apart by the parent's id.
        underListView.setOnItemClickListener(this);
        onListView.setOnItemClickListener(this);
        directionGridView.setOnItemClickListener(this);
        styleGridView.setOnItemClickListener(this);
        scopeGridView.setOnItemClickListener(this);
        myGridView.setOnItemClickListener(this);
        photoGridView.setOnItemClickListener(this);
    }

    /**
     * The order matters. The photo slot lists and the upload manager must exist before the
     * dictionary request, because its callback can chain into GetDesignerCheck and disPostModel,
     * which write into idsModels and photoModels.
     */
    @Override
    public void InitData() {
        // A missing TYPE extra counts as USER.
        type = getIntent().getIntExtra(TYPE, USER);
        isEdit = getIntent().getBooleanExtra(EDIT, false);
        setTitle("申请入驻");
        initIds();
        initPhoto();
        cityModels = new ArrayList<>();
        initQiNiu();
        GetDesignerCheckDictionaryData();

    }

    /**
     * Files above the 1 MB put threshold are uploaded in 512 KB chunks; for example, a 1.5 MB
     * image goes up as three chunks. Smaller files go up in a single request.
     */
    private void initQiNiu() {
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .build();
        uploadManager = new UploadManager(config);
    }

    /**
     * Creates exactly three empty company image slots, and getPhotoIdsString later demands that
     * all three be filled. The delete callback empties a slot in place instead of removing it, so
     * the grid always keeps three cells and SelPosition indexes stay valid.
     */
    private void initIds() {
        idsModels = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            idsModels.add(new PhotoModel());
        }
        idsAdapter = new PhotoAdapter(mContext, idsModels);
        idsAdapter.setDel(new PhotoAdapter.PhotoDel() {
            @Override
            public void Del(int position) {
                idsModels.get(position).isDel = false;
                idsModels.get(position).imgUrl = "";
                idsAdapter.notifyDataSetChanged();
            }
        });
        idsAdapter.setDistance(44);
        myGridView.setAdapter(idsAdapter);
    }

    /**
     * Uses the same three-slot layout for case photos, but getPhotoString accepts any non-empty
     * subset. Tapping a filled slot here still reopens the picker and replaces that slot's image.
     */
    private void initPhoto() {
        photoModels = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            photoModels.add(new PhotoModel());
        }
        photoAdapter = new PhotoAdapter(mContext, photoModels);
        photoAdapter.setDel(new PhotoAdapter.PhotoDel() {
            @Override
            public void Del(int position) {
                photoModels.get(position).isDel = false;
                photoModels.get(position).imgUrl = "";
                photoAdapter.notifyDataSetChanged();
            }
        });
        photoAdapter.setDistance(44);
        photoGridView.setAdapter(photoAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Choosing the main city clears that field's error state first. The result comes back
            // under code 1002 and replaces citySelModel.
            case R.id.city_sel:
                city_line.setBackgroundResource(R.color.line_color);
                city_show_text.setVisibility(View.GONE);
                startActivityForResult(new Intent(this, CitiesActivity.class), 1002);
                break;
            case R.id.city_add:
                // Code 1001 appends a tongcheng service city instead of replacing the main city.
                startActivityForResult(new Intent(this, CitiesActivity.class), 1001);
                break;
            case R.id.price_tongcheng:
                // moneyData is null until the dictionary arrives and initPicker runs, so neither
                // price picker can open before that.
                if (moneyData == null) {
                    break;
                }
                // Preselects the option whose title equals the current text. When nothing matches,
                // for example on first open with an empty field, no position is set here and the
                // picker keeps whatever it had.
                for (int i = 0; i < moneyData.size(); i++) {
                    if (price_tongcheng.getText().toString().trim().equals(moneyData.get(i))) {
                        tongPicker.setSelectOptions(i);
                    }
                }
                tongPicker.show();
                break;
            case R.id.price_yuancheng:
                if (moneyData == null) {
                    break;
                }
                for (int i = 0; i < moneyData.size(); i++) {
                    if (price_yuancheng.getText().toString().trim().equals(moneyData.get(i))) {
                        yuanPicker.setSelectOptions(i);
                    }
                }
                yuanPicker.show();
                break;
            case R.id.sb_layout:
                // Submit reads checkModel's lists directly, so a tap is ignored until the
                // dictionary has loaded.
                if (checkModel == null) {
                    break;
                }
                Submit();
                break;
            case R.id.under_icon:
                // Toggles whether the tongcheng package is offered. Only the icon changes on
                // screen; Submit reads the flag to decide whether to check and serialize this
                // section.
                isShowTong = !isShowTong;
                if (isShowTong) {
                    under_icon.setImageResource(R.drawable.sqrz_xkdy02_icon);
                } else {
                    under_icon.setImageResource(R.drawable.sqrz_xkdy01_icon);
                }
                break;
            case R.id.on_icon:
                // Same toggle for the yuancheng package, which starts disabled.
                isShowYuan = !isShowYuan;
                if (isShowYuan) {
                    on_icon.setImageResource(R.drawable.sqrz_xkdy02_icon);
                } else {
                    on_icon.setImageResource(R.drawable.sqrz_xkdy01_icon);
                }
                break;
            case R.id.on_type:
                // isShown is true only when the view and every ancestor are visible, so the toggle
                // follows what is actually on screen. The label, the arrow drawable and the
                // visibility are switched together.
                if (on_bottom_layout.isShown()) {
                    on_type.setText("展开");
                    typeIcon = R.drawable.hthd_unfold_icon;
                    on_bottom_layout.setVisibility(View.GONE);
                } else {
                    on_type.setText("收起");
                    typeIcon = R.drawable.hthd_fold_icon;
                    on_bottom_layout.setVisibility(View.VISIBLE);
                }
                // typeIcon holds the drawable chosen by the branch just above.
                on_type.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(typeIcon), null);

                break;
            case R.id.under_type:
                if (under_bottom_layout.isShown()) {
                    under_type.setText("展开");
                    typeIcon = R.drawable.hthd_unfold_icon;
                    under_bottom_layout.setVisibility(View.GONE);
                } else {
                    under_type.setText("收起");
                    typeIcon = R.drawable.hthd_fold_icon;
                    under_bottom_layout.setVisibility(View.VISIBLE);
                }
                under_type.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(typeIcon), null);
                break;
            case R.id.sel_gou:
                // Agreement tick. Submit calls AddDesignerCheck only while it is set.
                isSel = !isSel;
                if (isSel) {
                    sel_gou.setImageResource(R.drawable.sqrz_xuankuang02_icon);
                } else {
                    sel_gou.setImageResource(R.drawable.sqrz_xuankuang01_icon);
                }
                break;
            case R.id.fwxy_text:
                // Opens the agreement page through AppletHandler, at the path that WebConstants
                // resolves.
                AppletHandler.navigateTo(this, WebConstants.getUrl("/pages/index/treaty"), 1, false, false,"");
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 is RESULT_CANCELED, so backing out of the picker or the city screen
        // leaves the form untouched.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case SELECT_PIC_BY_PICK_PHOTO_IDS:
                if (data != null) {
                    // Only the first selected path is used. The upload then goes through
                    // GetQiNiuToken, tagged with this request code so the URL lands in the company
                    // slots.
                    ArrayList<String> paths = data.getStringArrayListExtra(
                            "EXTRA_RESULT_SELECTION");
                    if (paths != null && paths.size() > 0) {
                        imageFile = new File(paths.get(0));
                        GetQiNiuToken(SELECT_PIC_BY_PICK_PHOTO_IDS);
                    }
                }
                break;
            case SELECT_PIC_BY_PICK_PHOTO_CASE:
                if (data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra(
                            "EXTRA_RESULT_SELECTION");
                    if (paths != null && paths.size() > 0) {
                        // Same flow for a case photo, tagged so UpLoad fills photoModels instead.
                        imageFile = new File(paths.get(0));
                        GetQiNiuToken(SELECT_PIC_BY_PICK_PHOTO_CASE);
                    }
                }
                break;
            case 1001:
                // The cities screen returns the chosen city as JSON under the data extra. It is
                // parsed, appended, rendered, and the add button visibility is refreshed.
                String msg = data.getStringExtra("data");
                CityModel model_add = new Gson().fromJson(msg, CityModel.class);
                cityModels.add(model_add);
                cityView.setData(cityModels);
                disCityShow();
                break;
            case 1002:
                String msg1 = data.getStringExtra("data");
                // Replaces the main city. Submit takes cityId from this model, and its name is
                // shown in city_sel.
                citySelModel = new Gson().fromJson(msg1, CityModel.class);
                city_sel.setText(citySelModel.getCityName());
                break;
        };
    }

    /**
     * Caps the tongcheng city list at three. At a count of 3 or more the add button is hidden;
     * after a delete brings the count to 2 it shows again.
     */
    private void disCityShow() {
        if (cityModels.size() >= 3) {
            city_add.setVisibility(View.GONE);
        } else {
            city_add.setVisibility(View.VISIBLE);
        }
    }

    private void GetDesignerCheckDictionaryData() {
        // The loading dialog stays open on success: disCheck dismisses it, or leaves that to
        // GetDesignerCheck in edit mode. A non-200 code or a failure dismisses it here.
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.GetDesignerCheckDictionaryData(new ApiResponHandler() {
            @Override
            public void onData(JSONObject jo) throws JSONException {
                // Any code other than 200 shows the server's msg and leaves checkModel null, which
                // keeps the submit button and the price pickers inert.
                if (jo.optInt("code") == 200) {
                    String data = jo.getString("data");
                    checkModel = new Gson().fromJson(data, DesignerCheckModel.class);
                    disCheck();
                } else {
                    ToastUtils.showToastShort(mContext, jo.optString("msg"));
                    LoadDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // A toast appears only when the device reports no network. Other failures just
                // close the dialog.
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
                LoadDialog.dismiss(mContext);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The saved form arrives as a JSON string under data.model, so it is read as a string and
     * parsed a second time with Gson. onFinish closes the dialog that the dictionary request
     * opened.
     */
    private void GetDesignerCheck() {
        ApiService.getInstance();
        ApiService.service.GetDesignerCheck(App.getInstance().getToken(), new ApiResponHandler() {
            @Override
            public void onData(JSONObject jo) throws JSONException {
                if (jo.optInt("code") == 200) {
                    JSONObject data = jo.getJSONObject("data");
                    String model = data.getString("model");
                    addModel = new Gson().fromJson(model, DesignerCheckAddModel.class);
                    disPostModel();
                } else {
                    ToastUtils.showToastShort(mContext, jo.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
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
     * Each AskCheckAdapter is built over the dictionary's own list. Toggling isSel on those
     * IdsModel objects, in onItemClick or setItemSid, is therefore what the adapters display after
     * notifyDataSetChanged.
     */
    private void disCheck() {
        underAdapter = new AskCheckAdapter(this, checkModel.tongchengClassList);
        underListView.setAdapter(underAdapter);
        onAdapter = new AskCheckAdapter(this, checkModel.yuanchengClassList);
        onListView.setAdapter(onAdapter);
        directionAdapter = new AskCheckAdapter(this, checkModel.directionClassList);
        directionGridView.setAdapter(directionAdapter);
        styleAdapter = new AskCheckAdapter(this, checkModel.styleClassList);
        styleGridView.setAdapter(styleAdapter);
        scopeAdapter = new AskCheckAdapter(this, checkModel.scopeClassList);
        scopeGridView.setAdapter(scopeAdapter);
        // initPicker needs priceClassList, which is only available now that checkModel is set.
        initPicker();
        // The lists and adapters must be in place before GetDesignerCheck, because disPostModel
        // matches the saved values against them and notifies these adapters.
        if (isEdit) {
            //如果是修改状态，还需要再调用接口去获取模板信息
            GetDesignerCheck();
        } else {

            LoadDialog.dismiss(mContext);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.underListView:
                // Service-flow rows in both packages, and the scope grid further down, toggle
                // freely with no limit on how many are picked.
                checkModel.tongchengClassList.get(position).isSel = !checkModel.tongchengClassList.get(position).isSel;
                underAdapter.notifyDataSetChanged();
                break;
            case R.id.onListView:
                checkModel.yuanchengClassList.get(position).isSel = !checkModel.yuanchengClassList.get(position).isSel;
                onAdapter.notifyDataSetChanged();
                break;
            case R.id.directionGridView:
                // Direction and style allow at most five picks each. For example, with five
                // directions picked, tapping a sixth does nothing, while tapping a picked one
                // drops driNumber to four and frees a place.
                if (checkModel.directionClassList.get(position).isSel) {
                    driNumber--;
                    checkModel.directionClassList.get(position).isSel = false;
                    directionAdapter.notifyDataSetChanged();
                } else {
                    if (driNumber < 5) {
                        driNumber++;
                        checkModel.directionClassList.get(position).isSel = true;
                        directionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.styleGridView:
                if (checkModel.styleClassList.get(position).isSel) {
                    styNumber--;
                    checkModel.styleClassList.get(position).isSel = false;
                    styleAdapter.notifyDataSetChanged();
                } else {
                    if (styNumber < 5) {
                        styNumber++;
                        checkModel.styleClassList.get(position).isSel = true;
                        styleAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case R.id.scopeGridView:
                checkModel.scopeClassList.get(position).isSel = !checkModel.scopeClassList.get(position).isSel;
                scopeAdapter.notifyDataSetChanged();
                break;
            case R.id.myGridView:
                // A filled company slot (isDel true) ignores taps until its image is deleted. An
                // empty slot opens the picker once the storage read permission is granted; a
                // denial does nothing.
                if (!idsModels.get(position).isDel) {
                    checkPermisson(new PermissionHelper.OnPermissionListener() {
                        @Override
                        public void onAgreePermission() {
                            // SelPosition is set only after permission is granted, right before
                            // the picker starts, so the later upload writes into this slot.
                            SelPosition = position;
                            SImagePicker.from(AskForNextActivity.this)
                                    .pickText(R.string.common_confirm)
                                    .pickMode(1)
                                    .scaleType(3)
                                    .showCamera(true)
                                    .cropFilePath(Constants.getImagePath())
                                    .forResult(SELECT_PIC_BY_PICK_PHOTO_IDS);
                        }

                        @Override
                        public void onDeniedPermission() {

                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            case R.id.photoGridView:
                // Case photo slots do not check isDel, so a filled slot can be picked again and
                // its image replaced.
                checkPermisson(new PermissionHelper.OnPermissionListener() {
                    @Override
                    public void onAgreePermission() {
                        SelPosition = position;
                        SImagePicker.from(AskForNextActivity.this)
                                .pickText(R.string.common_confirm)
                                .pickMode(1)
                                .scaleType(3)
                                .showCamera(true)
                                .cropFilePath(Constants.getImagePath())
                                .forResult(SELECT_PIC_BY_PICK_PHOTO_CASE);
                    }

                    @Override
                    public void onDeniedPermission() {

                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
        }
    }

    /**
     * Checks fields in top-to-bottom screen order and returns at the first problem, marking the
     * field red or showing a toast and scrolling to it. A fresh addModel is built on every
     * attempt, so values loaded in edit mode are replaced, not merged. Only when everything passes
     * and the agreement is ticked does it call AddDesignerCheck.
     */
    private void Submit() {
        addModel = new DesignerCheckAddModel();
        addModel.token = App.getInstance().getToken();
        // isCompany is 0 for company and 1 for personal. The company path needs all three image
        // slots, because getPhotoIdsString returns empty if any slot is empty.
        if (iscompany) {
            addModel.isCompany = 0;
            addModel.companyImages = getPhotoIdsString(idsModels);
            if (TextUtils.isEmpty(addModel.companyImages)) {
                scrollView.scrollTo(0,ids_text.getBottom());
                NToast.shortToast(this, "请选择公司资质图片");
                return;
            }
        } else {
            addModel.isCompany = 1;
        }

        addModel.realName = name_edit.getText().toString().trim();
        if (TextUtils.isEmpty(addModel.realName)){
            // 0xffff0000 is opaque red in ARGB. The field's text watcher restores the normal line
            // colour once the user types.
            name_line.setBackgroundColor(0xffff0000);
            name_show_text.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0,name_layout.getTop());
            return;
        }

        // The city comes from citySelModel, set by the 1002 result or by disPostModel, not from
        // the city_sel text.
        if (citySelModel != null) {
            addModel.cityId = citySelModel.getCityId();
        } else {
            city_line.setBackgroundColor(0xffff0000);
            city_show_text.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0,city_layout.getTop());
            return;
        }

        addModel.phone = phone_edit.getText().toString().trim();
        // The phone must pass AMUtils.isMobile, so this check also handles an empty number.
        if (!AMUtils.isMobile(addModel.phone)) {
            phone_line.setBackgroundColor(0xffff0000);
            phone_show_text.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0,phone_layout.getTop());
            return;
        }

        addModel.wxNo = wx_edit.getText().toString().trim();
        if (TextUtils.isEmpty(addModel.wxNo)) {
            wx_line.setBackgroundColor(0xffff0000);
            wx_show_text.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0,wx_layout.getTop());
            return;
        }

        //是否有同城团队长期合作

        if (hasTeam) {
            // Uses the same coding as isCompany: 0 means yes and 1 means no.
            addModel.hasTeam = 0;
        } else {
            addModel.hasTeam = 1;
        }

        // At least one package must be enabled. The check uses the icon toggles, not whether the
        // sections are expanded.
        if (!isShowYuan && !isShowTong) {
            NToast.shortToast(this, "请至少选择一种套餐");
            scrollView.scrollTo(0,under_layout.getTop());
            return;
        }

        if (isShowTong) {
            // Only an enabled package gets JSON written into addModel; a disabled package's json
            // field is not set by this method.
            underModel = new DesignerJsonModel();
            //收集同城设计的城市ids
            underModel.cityIds = getCityIds();
            if (TextUtils.isEmpty(underModel.cityIds)) {
                // UnderShow expands the collapsed section first, so the user can see which part is
                // missing.
                UnderShow();
                NToast.shortToast(this, "请选择同城服务地区");
                return;
            }

            underModel.priceLevel = price_tongcheng.getText().toString().trim();
            if (TextUtils.isEmpty(underModel.priceLevel)) {
                UnderShow();
                NToast.shortToast(this, "请选择同城设计收费标准");
                return;
            }
            // Service flow is stored as the selected titles joined by a vertical bar. For example,
            // picking titles A and C gives "A|C", and disPostModel turns the bars back into commas
            // to match them.
            underModel.serviceFlow = getItemTitle(checkModel.tongchengClassList, "|");
            if (TextUtils.isEmpty(underModel.serviceFlow)) {
                UnderShow();
                NToast.shortToast(this, "请选择同城设计服务流程");
                return;
            }
            underModel.desc = under_desc.getText().toString().trim();
            addModel.tongchengjson = new Gson().toJson(underModel);
        }
        // The yuancheng package has no city list. It needs only a price and at least one
        // service-flow item, and its description may be empty.
        if (isShowYuan) {
            onModel = new DesignerJsonModel();
            onModel.priceLevel = price_yuancheng.getText().toString().trim();
            if (TextUtils.isEmpty(onModel.priceLevel)) {
                OnShow();
                NToast.shortToast(this, "请选择线上设计收费标准");
                return;
            }
            onModel.serviceFlow = getItemTitle(checkModel.yuanchengClassList, "|");
            if (TextUtils.isEmpty(onModel.serviceFlow)) {
                OnShow();
                NToast.shortToast(this, "请选择线上设计服务流程");
                return;
            }
            onModel.desc = on_desc.getText().toString().trim();
            addModel.yuanchengjson = new Gson().toJson(onModel);
        }

        // Case photos need at least one filled slot. getPhotoString skips empty slots, so filling
        // slots 1 and 3 gives "url1,url3".
        addModel.images = getPhotoString(photoModels);
        if (TextUtils.isEmpty(addModel.images)) {
            scrollView.scrollTo(0,on_layout.getBottom());
            NToast.shortToast(this, "请选择精选案例图");
            return;
        }
        // Directions, styles and scopes are sent as sid values joined by commas. Only direction
        // and style are required; scope and the free-text scope may be empty.
        addModel.directionstring = getItemSid(checkModel.directionClassList, ",");
        if (TextUtils.isEmpty(addModel.directionstring)) {
            NToast.shortToast(this, "请选择你擅长的设计方向");
            scrollView.scrollTo(0,photoGridView.getBottom());
            return;
        }
        addModel.stylestring = getItemSid(checkModel.styleClassList, ",");
        if (TextUtils.isEmpty(addModel.stylestring)) {
            NToast.shortToast(this, "请选择你擅长的设计风格");
            scrollView.scrollTo(0,directionGridView.getBottom());
            return;
        }
        addModel.scopestring = getItemSid(checkModel.scopeClassList, ",");
        addModel.privatescopestring = scope_edit.getText().toString().trim();
        // The agreement tick is checked last, so a user who has not ticked it first sees every
        // other missing field.
        if (isSel) {
            AddDesignerCheck();
        } else {
            NToast.shortToast(mContext, "请阅读并同意平台协议");
        }
    }

    /**
     * Copies the saved form into the widgets and the shared state. It relies on the dictionary
     * lists and adapters from disCheck. It also sets citySelModel, hasTeam, the package flags, the
     * counters and isSel, so an immediate Submit reads the same values the screen shows.
     */
    private void disPostModel() {
        if (addModel.isCompany == 0) {
            ids_company.setChecked(true);
            // companyImages is a comma-separated list whose entries fill the slots in order. An
            // empty entry leaves its slot without isDel, so that slot can still be picked.
            String[] photos = addModel.companyImages.split(",");
            for (int i = 0; i < photos.length; i++) {
                idsModels.get(i).imgUrl = photos[i];
                if (!TextUtils.isEmpty(idsModels.get(i).imgUrl)) {
                    idsModels.get(i).isDel = true;
                }
            }
            idsAdapter.notifyDataSetChanged();
        } else {
            ids_personal.setChecked(true);
        }

        name_edit.setText(addModel.realName);
        // Rebuilt from the saved id and name, so Submit passes the city check without the user
        // choosing the city again.
        citySelModel = new CityModel();
        citySelModel.setCityId(addModel.cityId);
        citySelModel.setCityName(addModel.cityName);
        city_sel.setText(addModel.cityName);
        phone_edit.setText(addModel.phone);
        wx_edit.setText(addModel.wxNo);

        // hasTeam is assigned directly alongside the radio, so the flag matches the saved value
        // whether or not the group listener fires.
        if (addModel.hasTeam == 0) {
            long_term_yes.setChecked(true);
            hasTeam = true;
        } else {
            hasTeam = false;
            long_term_no.setChecked(true);
        }
        if (!TextUtils.isEmpty(addModel.tongchengjson)) {
            isShowTong = true;
            underModel = new Gson().fromJson(addModel.tongchengjson, DesignerJsonModel.class);
            price_tongcheng.setText(underModel.priceLevel);
            under_desc.setText(underModel.desc);
            // Stored flows use the bar separator from Submit. Turning it into a comma lets
            // setItemTitle split on a plain comma, because String.split takes a regular expression
            // and a bare bar there would not act as a separator.
            underModel.serviceFlow = underModel.serviceFlow.replace("|", ",");
            setItemTitle(checkModel.tongchengClassList, underModel.serviceFlow, ",", underAdapter);
            cityModels = new ArrayList<>();
            // City names come from tongchengAreaName and ids from the package JSON, and they are
            // paired by index. For example, names "X,Y" with ids "3,7" give two CityModel entries,
            // X with id 3 and Y with id 7.
            String[] names = addModel.tongchengAreaName.split(",");
            String[] ids = underModel.cityIds.split(",");
            for (int i = 0; i < ids.length; i++) {
                CityModel model = new CityModel();
                model.setCityName(names[i]);
                model.setCityId(Integer.valueOf(ids[i]));
                cityModels.add(model);
            }
            cityView.setData(cityModels);
            disCityShow();
        } else {
            isShowTong = false;
        }

        // The icon follows the flag just derived from whether tongchengjson was present.
        if (isShowTong) {
            under_icon.setImageResource(R.drawable.sqrz_xkdy02_icon);
        } else {
            under_icon.setImageResource(R.drawable.sqrz_xkdy01_icon);
        }

        // The yuancheng package is restored the same way, but it has no city list to rebuild.
        if (!TextUtils.isEmpty(addModel.yuanchengjson)) {
            isShowYuan = true;
            onModel = new Gson().fromJson(addModel.yuanchengjson, DesignerJsonModel.class);
            price_yuancheng.setText(onModel.priceLevel);
            on_desc.setText(onModel.desc);
            onModel.serviceFlow = onModel.serviceFlow.replace("|", ",");
            setItemTitle(checkModel.yuanchengClassList, onModel.serviceFlow, ",", onAdapter);
        } else {
            isShowYuan = false;
        }

        if (isShowYuan) {
            on_icon.setImageResource(R.drawable.sqrz_xkdy02_icon);
        } else {
            on_icon.setImageResource(R.drawable.sqrz_xkdy01_icon);
        }
        // Case photos are restored like the company images: entries fill the slots in order, and
        // non-empty ones are marked isDel.
        String[] photos = addModel.images.split(",");
        for (int i = 0; i < photos.length; i++) {
            photoModels.get(i).imgUrl = photos[i];
            if (!TextUtils.isEmpty(photoModels.get(i).imgUrl)) {
                photoModels.get(i).isDel = true;
            }
        }
        photoAdapter.notifyDataSetChanged();
        // The counters are recomputed from isSel after the selections are restored, so the
        // five-pick limit in onItemClick starts from the saved count. For example, three saved
        // styles leave room for two more.
        setItemSid(checkModel.directionClassList, addModel.directionstring, ",", directionAdapter);
        driNumber = getSelCount(checkModel.directionClassList);
        setItemSid(checkModel.styleClassList, addModel.stylestring, ",", styleAdapter);
        styNumber = getSelCount(checkModel.styleClassList);
        setItemSid(checkModel.scopeClassList, addModel.scopestring, ",", scopeAdapter);
        scope_edit.setText(addModel.privatescopestring);

        // A saved form counts as already agreed, so the tick starts set.
        isSel = true;
        sel_gou.setImageResource(R.drawable.sqrz_xuankuang02_icon);
    }

    /**
     * Expands the tongcheng section and sets the collapse label and icon. The scroll is posted 100
     * ms later, after the newly visible content has had a chance to be laid out, so getTop
     * reflects the expanded section.
     */
    private void UnderShow() {
        under_type.setText("收起");
        typeIcon = R.drawable.hthd_fold_icon;
        under_type.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(typeIcon), null);
        under_bottom_layout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,under_layout.getTop());
            }
        },100);
    }

    /**
     * Same expand-then-delayed-scroll sequence for the yuancheng section.
     */
    private void OnShow() {
        on_type.setText("收起");
        typeIcon = R.drawable.hthd_fold_icon;
        on_type.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(typeIcon), null);
        on_bottom_layout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,on_layout.getTop());
            }
        },100);
    }

    /**
     * Joins the city ids with commas and drops the trailing comma. Ids 3 and 7 give "3,7", and an
     * empty list gives an empty string, which Submit treats as missing.
     */
    private String getCityIds() {
        StringBuffer sf = new StringBuffer();
        for (CityModel model : cityModels) {
            sf.append(model.getCityId() + ",");
        }
        if (sf.length() == 0) {
            return "";
        }
        return sf.substring(0, sf.length() - 1);
    }

    /**
     * All or nothing: any empty slot returns an empty string at once, so two filled company images
     * out of three count as none.
     */
    private String getPhotoIdsString(List<PhotoModel> photoModels) {
        StringBuffer sf = new StringBuffer();
        for (PhotoModel model : photoModels) {
            if (TextUtils.isEmpty(model.imgUrl)) {
                return "";
            }
            sf.append(model.imgUrl + ",");
        }
        if (sf.length() == 0) {
            return "";
        }
        return sf.substring(0, sf.length() - 1);
    }

    /**
     * Unlike getPhotoIdsString, empty slots are skipped rather than rejected; the result is empty
     * only when every slot is empty.
     */
    private String getPhotoString(List<PhotoModel> photoModels) {
        StringBuffer sf = new StringBuffer();
        for (PhotoModel model : photoModels) {
            if (!TextUtils.isEmpty(model.imgUrl)) {
                sf.append(model.imgUrl + ",");
            }
        }
        if (sf.length() == 0) {
            return "";
        }
        return sf.substring(0, sf.length() - 1);
    }

    /**
     * Joins the titles of selected items with the given separator. The trim uses the separator's
     * length, so a longer separator is also removed cleanly from the end.
     */
    private String getItemTitle(List<IdsModel> models, String symbol) {
        StringBuffer sf = new StringBuffer();
        for (IdsModel model : models) {
            if (model.isSel) {
                sf.append(model.title + symbol);
            }
        }
        if (sf.length() == 0) {
            return "";
        }
        return sf.substring(0, sf.length() - symbol.length());
    }

    /**
     * Marks every model whose title equals one of the split entries, and ignores entries that
     * match nothing. It only ever sets isSel to true, so any earlier selections on the list stay
     * in place. Because split takes a regular expression, callers pass a plain comma.
     */
    private void setItemTitle(List<IdsModel> models, String sids, String symbol, BaseAdapter adapter) {
        String[] array = sids.split(symbol);
        for (String title : array) {
            for (IdsModel model : models) {
                if (model.title.equals(title)) {
                    model.isSel = true;
                }
            }

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same joining as getItemTitle but over sid, which is what the direction, style and scope
     * fields send.
     */
    private String getItemSid(List<IdsModel> models, String symbol) {
        StringBuffer sf = new StringBuffer();
        for (IdsModel model : models) {
            if (model.isSel) {
                sf.append(model.sid + symbol);
            }
        }
        if (sf.length() == 0) {
            return "";
        }
        return sf.substring(0, sf.length() - symbol.length());
    }

    /**
     * Restores selections by sid. Like setItemTitle, it only sets isSel to true and then refreshes
     * the given adapter once.
     */
    private void setItemSid(List<IdsModel> models, String sids, String symbol, BaseAdapter adapter) {
        String[] array = sids.split(symbol);
        for (String sid : array) {
            for (IdsModel model : models) {
                if (model.sid.equals(sid)) {
                    model.isSel = true;
                }
            }

        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts the selected items, used to reseed driNumber and styNumber after a restore.
     */
    private int getSelCount(List<IdsModel> models) {
        int count = 0;
        for (IdsModel model : models) {
            if (model.isSel) {
                count++;
            }
        }
        return count;
    }

    /**
     * The request type is passed through so UpLoad knows which slot list the image goes into. The
     * loading dialog stays open until the upload completes or the token is refused.
     */
    private void GetQiNiuToken(final int type) {
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.GetQiNiuToken(new ApiResponHandler() {
            @Override
            public void onData(JSONObject jo) throws JSONException {
                // The token response carries key, token and domain. UpLoad uses key and token for
                // the put, and domain plus key for the stored URL.
                if (jo.optInt("code") == 200) {
                    String data = jo.getString("data");
                    final QiNiuModel model = new Gson().fromJson(data, QiNiuModel.class);
                    UpLoad(type, model);
                } else {
                    ToastUtils.showToastShort(mContext, jo.optString("msg"));
                    // On refusal the dialog is closed here, because no upload will follow to close
                    // it.
                    LoadDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
                LoadDialog.dismiss(mContext);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Uploads imageFile under the server-provided key. On success, the slot at SelPosition in the
     * list chosen by type gets the URL domain + "/" + key, with isDel set to true. A failed upload
     * only closes the dialog and leaves the slot as it was.
     */
    private void UpLoad(final int type, final QiNiuModel model) {
        uploadManager.put(imageFile, model.key, model.token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        LoadDialog.dismiss(mContext);
                        if (info.isOK()) {
                            if (type == SELECT_PIC_BY_PICK_PHOTO_IDS) {
                                idsModels.get(SelPosition).imgUrl = model.domain + "/" + model.key;
                                idsModels.get(SelPosition).isDel = true;
                                idsAdapter.notifyDataSetChanged();
                            } else if (type == SELECT_PIC_BY_PICK_PHOTO_CASE) {
                                photoModels.get(SelPosition).imgUrl = model.domain + "/" + model.key;
                                photoModels.get(SelPosition).isDel = true;
                                photoAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                }, null);
    }

    private void AddDesignerCheck() {
        LoadDialog.show(mContext);
        ApiService.getInstance();
        // Sends each addModel field as a separate argument. Both package JSON fields are passed
        // even when only one package is enabled.
        ApiService.service.AddDesignerCheck(addModel.token, addModel.isCompany, addModel.companyImages, addModel.realName, addModel.cityId,
                addModel.phone, addModel.wxNo, addModel.hasTeam, addModel.tongchengjson, addModel.yuanchengjson, addModel.directionstring,
                addModel.stylestring, addModel.scopestring, addModel.privatescopestring, addModel.images, new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject jo) throws JSONException {
                        if (jo.optInt("code") == 200) {
                            NToast.shortToast(mContext, "上传成功");
                            // LOGIN launches open MainActivity before finishing; every other
                            // launch simply finishes. A non-200 code shows the server message and
                            // keeps the form open for another try.
                            if (type == LOGIN) {
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            } else {
                                finish();
                            }
                        } else {
                            ToastUtils.showToastShort(mContext, jo.optString("msg"));

                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        super.onFailure(errorCode);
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
     * citySelModel is set by the 1002 result or by disPostModel. The pickers and moneyData are set
     * by initPicker and stay null until the dictionary has loaded.
     */
    private CityModel citySelModel;
    private OptionsPickerView tongPicker;
    private OptionsPickerView yuanPicker;
    private List<String> moneyData;

    /**
     * Both pickers share one moneyData list built from the titles in priceClassList, and each
     * writes the chosen title into its own text view. Submit sends that text as priceLevel. For
     * example, choosing option index 2 sets the text to moneyData.get(2).
     */
    private void initPicker() {
        moneyData = new ArrayList<>();
        for (IdsModel model:checkModel.priceClassList) {
            moneyData.add(model.title);
        }

            tongPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    price_tongcheng.setText(moneyData.get(options1));

                }
            }).setCancelText("收费标准").build();
            tongPicker.setPicker(moneyData);
            yuanPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    price_yuancheng.setText(moneyData.get(options1));

                }
            }).setCancelText("收费标准").build();
        yuanPicker.setPicker(moneyData);
    }
}
