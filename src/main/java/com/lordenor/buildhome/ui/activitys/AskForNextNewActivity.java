/*
 * Collects a designer's application to join the platform: company or personal identity, name,
 * city, phone, wxNo, team status, one or both service packages, design directions, styles, case
 * photos and agreement to the platform terms. InitData reads the intent extras, sets company
 * labels, builds the Qiniu upload manager and three photo slots, then fetches the dictionary of
 * options; disCheck binds those lists to adapters and pickers and, in edit mode, GetDesignerCheck
 * loads the earlier application, which disPostModel writes back into the form and partly locks.
 * The IdsModel lists inside checkModel are shared by the adapters, the click handlers and Submit,
 * and their isSel flags carry every choice. A photo tap goes through a permission check, the image
 * picker, onActivityResult, GetQiNiuToken and UpLoad, which finally fills the tapped slot. Submit
 * validates top to bottom, stops at the first gap, and only then calls AddDesignerCheck.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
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
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.ui.widget.MyListView;
import com.lordenor.buildhome.ui.widget.pickerview.OptionsPickerView;
import com.lordenor.buildhome.utils.AMUtils;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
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
 * 申请入驻
 */
public class AskForNextNewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * TYPE and EDIT are the intent extra keys read in InitData; TYPE is only consulted after a
     * successful submit, and EDIT decides whether an earlier application is loaded.
     */
    public static final String TYPE = "TYPE";
    public static final String EDIT = "EDIT";
    /**
     * LOGIN makes a successful submit open MainActivity before finishing. USER is also the request
     * code for the image picker and the type passed through GetQiNiuToken and UpLoad.
     */
    public static final int LOGIN = 1;
    public static final int USER = 2;
    public static final int SELECT_PIC_BY_PICK_PHOTO_CASE = 2;

    /**
     * InitView and the later methods use these view fields directly, so they must be bound to the
     * layout from getLayoutId before InitView runs.
     */
    @ViewInject(R.id.ids_group)
    private RadioGroup ids_group;

    @ViewInject(R.id.ids_company)
    private RadioButton ids_company;

    @ViewInject(R.id.ids_personal)
    private RadioButton ids_personal;

    @ViewInject(R.id.ids_text)
    private TextView ids_text;

    /**
     * The name, city, phone and wx rows each have a layout used as the scroll target, a line
     * turned red on a validation error and a show_text message made visible; typing into the row's
     * EditText undoes both.
     */
    @ViewInject(R.id.name_layout)
    private RelativeLayout name_layout;

    @ViewInject(R.id.name_text)
    private TextView name_text;

    @ViewInject(R.id.name_hint_text)
    private TextView name_hint_text;

    @ViewInject(R.id.name_show_text)
    private TextView name_show_text;

    @ViewInject(R.id.name_line)
    private View name_line;

    @ViewInject(R.id.name_edit)
    private EditText name_edit;

    @ViewInject(R.id.city_layout)
    private RelativeLayout city_layout;

    @ViewInject(R.id.city_text)
    private TextView city_text;

    @ViewInject(R.id.city_show_text)
    private TextView city_show_text;

    @ViewInject(R.id.city_line)
    private View city_line;

    /**
     * Tapping city_sel opens CitiesActivity with request code 1002, and the chosen city's name is
     * shown here.
     */
    @ViewInject(R.id.city_sel)
    private TextView city_sel;

    @ViewInject(R.id.phone_layout)
    private RelativeLayout phone_layout;

    @ViewInject(R.id.phone_hint_text)
    private TextView phone_hint_text;

    @ViewInject(R.id.phone_show_text)
    private TextView phone_show_text;

    @ViewInject(R.id.phone_line)
    private View phone_line;

    @ViewInject(R.id.phone_edit)
    private EditText phone_edit;

    @ViewInject(R.id.wx_layout)
    private RelativeLayout wx_layout;

    @ViewInject(R.id.wx_hint_text)
    private TextView wx_hint_text;

    @ViewInject(R.id.wx_show_text)
    private TextView wx_show_text;

    @ViewInject(R.id.wx_line)
    private View wx_line;

    @ViewInject(R.id.wx_edit)
    private EditText wx_edit;

    /**
     * The checked button in long_term_group drives hasTeam, which Submit sends as 0 for yes and 1
     * for no.
     */
    @ViewInject(R.id.long_term_group)
    private RadioGroup long_term_group;

    @ViewInject(R.id.long_term_yes)
    private RadioButton long_term_yes;

    @ViewInject(R.id.long_term_no)
    private RadioButton long_term_no;

    /**
     * The quanwu views belong to the tongcheng package: the icon toggles isShowTong, price_quanwu
     * opens quanwuPicker, area_eidt_quanwu holds the minimum area and quanwuListView shows the
     * tongcheng flow list.
     */
    @ViewInject(R.id.quanwu_layout)
    private RelativeLayout quanwu_layout;

    @ViewInject(R.id.quanwu_icon)
    private ImageView quanwu_icon;

    @ViewInject(R.id.price_quanwu)
    private TextView price_quanwu;

    @ViewInject(R.id.area_eidt_quanwu)
    private EditText area_eidt_quanwu;

    /**
     * The ruanzhuang views pair with the yuancheng package and isShowYuan, in the same way as the
     * quanwu views pair with tongcheng.
     */
    @ViewInject(R.id.ruanzhuang_layout)
    private RelativeLayout ruanzhuang_layout;

    @ViewInject(R.id.ruanzhuang_icon)
    private ImageView ruanzhuang_icon;

    @ViewInject(R.id.price_ruanzhuang)
    private TextView price_ruanzhuang;

    @ViewInject(R.id.add_ruanzhuang)
    private TextView add_ruanzhuang;

    @ViewInject(R.id.area_eidt_ruanzhuang)
    private EditText area_eidt_ruanzhuang;

    @ViewInject(R.id.quanwuListView)
    private MyListView quanwuListView;

    @ViewInject(R.id.ruanzhuangListView)
    private MyListView ruanzhuangListView;

    @ViewInject(R.id.add_quanwu)
    private TextView add_quanwu;

    /**
     * The direction and style grids show the dictionary lists of the same names. Each tap toggles
     * isSel, with at most five ticked per grid.
     */
    @ViewInject(R.id.directionGridView)
    private MyGridView directionGridView;

    @ViewInject(R.id.styleGridView)
    private MyGridView styleGridView;

    /**
     * photoGridView shows the three fixed photo slots from initPhoto.
     */
    @ViewInject(R.id.photoGridView)
    private MyGridView photoGridView;

    @ViewInject(R.id.direction_layout)
    private RelativeLayout direction_layout;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    /**
     * sel_gou is the agreement tick image. Its state is held in isSel, and Submit refuses to send
     * while it is off.
     */
    @ViewInject(R.id.sel_gou)
    private ImageView sel_gou;

    @ViewInject(R.id.fwxy_text)
    private TextView fwxy_text;

    /**
     * sb_layout is the submit button, routed to Submit through onClick.
     */
    @ViewInject(R.id.sb_layout)
    private LinearLayout sb_layout;

    /**
     * Defaults to USER when the starter gives no TYPE extra.
     */
    private int type;
    /**
     * True makes disCheck load the saved application instead of closing the loading dialog.
     */
    private boolean isEdit;

    /**
     * Submit sends this as isCompany 0 for a company and 1 for a person, and disPostModel maps it
     * back the same way.
     */
    private boolean iscompany = true;//是否是公司申请
    /**
     * Submit maps true to hasTeam 0 and false to 1.
     */
    private boolean hasTeam = true;//是否是长全职团队
    /**
     * Stays null until a city comes back from CitiesActivity or disPostModel rebuilds it; Submit
     * rejects null or a city id of 0.
     */
    private CityModel citySelModel;

    //通程
    private boolean isShowTong = false;

    //远程
    private boolean isShowYuan = false;

    //照片
    private List<PhotoModel> photoModels;
    /**
     * Adapter over photoModels. Its delete callback clears a slot, and UpLoad fills one.
     */
    private PhotoAdapter photoAdapter;

    /**
     * Each adapter wraps the same list object held in checkModel, so toggling isSel or adding
     * items there shows up after notifyDataSetChanged.
     */
    private AskCheckAdapter quanwuAdapter;
    private AskCheckAdapter ruanzhuangAdapter;
    private AskCheckAdapter directionAdapter;
    private AskCheckAdapter styleAdapter;

    /**
     * Both pickers list the same moneyData titles. Each writes its chosen title into its own price
     * TextView.
     */
    private OptionsPickerView quanwuPicker;
    private OptionsPickerView ruanzhuangPicker;

    //个人上传
    private File imageFile;

    /**
     * Built once in initQiNiu and reused by every UpLoad call.
     */
    private UploadManager uploadManager;

    /**
     * Rebuilt from the form by Submit when the matching package is on, or parsed from the saved
     * JSON by disPostModel.
     */
    private DesignerJsonModel quanwuModel;
    private DesignerJsonModel ruanzhuangModel;

    /**
     * Holds both the outgoing application and, in edit mode, the loaded one. Submit replaces it
     * with a new object, so companyImages, scopestring and privatescopestring, which
     * AddDesignerCheck sends, are never set here and carry whatever a new DesignerCheckAddModel
     * holds.
     */
    private DesignerCheckAddModel addModel;

    /**
     * Index of the last tapped photo slot, set once permission is granted and read when the upload
     * completes. The upload therefore lands in the slot of the most recent tap.
     */
    private int SelPosition;

    /**
     * Null until the dictionary request succeeds. disCheck, the click handlers, Submit and
     * disPostModel all read its lists.
     */
    private DesignerCheckModel checkModel;

    /**
     * Starts ticked, and disPostModel also resets it to ticked.
     */
    private boolean isSel=true;

    /**
     * Null until initPicker runs, which is why the price clicks in onClick check for null first.
     */
    private List<String> moneyData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask_for_next_new;
    }

    /**
     * Wires the listeners only. Values are read from the views later by Submit, so nothing here
     * validates.
     */
    @Override
    public void InitView() {
        ids_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching identity only relabels the rows; text already typed is kept.
                if (checkedId == R.id.ids_company) {
                    iscompany = true;
                    selCompany();
                } else {
                    iscompany = false;
                    selPerson();
                }
            }
        });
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

        name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The red line and the message are only cleared here. Emptying the field again does
            // not bring them back, because errors are raised only by Submit.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    name_line.setBackgroundResource(R.color.line_color);
                    name_show_text.setVisibility(View.GONE);
                }
            }
        });
        phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    phone_line.setBackgroundResource(R.color.line_color);
                    phone_show_text.setVisibility(View.GONE);
                }
            }
        });
        wx_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    wx_line.setBackgroundResource(R.color.line_color);
                    wx_show_text.setVisibility(View.GONE);
                }
            }
        });

        // These clicks all go to onClick, which switches on the view id.
        price_quanwu.setOnClickListener(this);
        quanwu_icon.setOnClickListener(this);
        ruanzhuang_icon.setOnClickListener(this);

        add_quanwu.setOnClickListener(this);
        add_ruanzhuang.setOnClickListener(this);
        price_ruanzhuang.setOnClickListener(this);
        city_sel.setOnClickListener(this);
        sel_gou.setOnClickListener(this);
        fwxy_text.setOnClickListener(this);
        sb_layout.setOnClickListener(this);

        // Item clicks from all five lists go to onItemClick, which switches on the parent view's
        // id.
        quanwuListView.setOnItemClickListener(this);
        ruanzhuangListView.setOnItemClickListener(this);
        directionGridView.setOnItemClickListener(this);
        styleGridView.setOnItemClickListener(this);
        photoGridView.setOnItemClickListener(this);
    }

    /**
     * The order matters. initPhoto must run before the dictionary request, because its success
     * path can reach disPostModel, which writes into photoModels. selCompany matches the labels to
     * the starting value of iscompany.
     */
    @Override
    public void InitData() {
        type = getIntent().getIntExtra(TYPE, USER);
        isEdit = getIntent().getBooleanExtra(EDIT, false);
        setTitle("申请入驻");
        selCompany();
        initQiNiu();
        initPhoto();
        GetDesignerCheckDictionaryData();
    }

    /**
     * 七牛上传配置
     */
    private void initQiNiu() {
        // With these sizes, a 3 MiB image is above the 1 MiB threshold and is sent as 3 * 1024 /
        // 512 = 6 chunks, while a 600 KiB image goes in one request.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)  //分片上传时，每片的大小
                .putThreshhold(1024 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .useHttps(true)  // 是否使用https上传域名
                .responseTimeout(60) // 服务器响应超时
                .build();
        uploadManager = new UploadManager(config);
    }

    /**
     * 处理数据
     */
    private void disCheck() {
        quanwuAdapter = new AskCheckAdapter(this, checkModel.tongchengClassList);
        quanwuListView.setAdapter(quanwuAdapter);
        ruanzhuangAdapter = new AskCheckAdapter(this, checkModel.yuanchengClassList);
        ruanzhuangListView.setAdapter(ruanzhuangAdapter);
        directionAdapter = new AskCheckAdapter(this, checkModel.directionClassList);
        directionGridView.setAdapter(directionAdapter);
        styleAdapter = new AskCheckAdapter(this, checkModel.styleClassList);
        styleGridView.setAdapter(styleAdapter);
        initPicker();

        // In edit mode the loading dialog stays open and is closed by GetDesignerCheck's onFinish.
        if (isEdit) {
            GetDesignerCheck();
        } else {
            LoadDialog.dismiss(mContext);
        }
    }

    //收费标准
    private void initPicker() {

        moneyData =new ArrayList<>();
        for (IdsModel idsModel : checkModel.priceClassList){
            moneyData.add(idsModel.title);
        }

        quanwuPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                price_quanwu.setText(moneyData.get(options1));
            }
        })
                .setCancelText("收费标准")
                .build();
        quanwuPicker.setPicker(moneyData);

        ruanzhuangPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                price_ruanzhuang.setText(moneyData.get(options1));
            }
        })
                .setCancelText("收费标准")
                .build();
        ruanzhuangPicker.setPicker(moneyData);

    }


    /**
     * 初始化照片
     */
    private void initPhoto() {
        // Always three slots. Empty slots are skipped by getPhotoString, and disPostModel fills
        // them by position.
        photoModels = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            photoModels.add(new PhotoModel());
        }
        photoAdapter = new PhotoAdapter(mContext, photoModels);
        // Deleting keeps the slot in the list with an empty url and isDel false, so the grid keeps
        // three cells and getPhotoString ignores it.
        photoAdapter.setDel(new PhotoAdapter.PhotoDel() {
            @Override
            public void Del(int position) {
                photoModels.get(position).isDel = false;
                photoModels.get(position).imgUrl = "";
                photoAdapter.notifyDataSetChanged();
            }
        });
        //间隔
        photoAdapter.setDistance(44);
        photoGridView.setAdapter(photoAdapter);
    }

    /**
     * 处理提交
     */
    private void Submit() {
        // A fresh model is built on every attempt. Each check sets its field first, then on
        // failure marks the row or shows a toast, scrolls to it and returns without sending
        // anything.
        addModel = new DesignerCheckAddModel();
        addModel.token = App.getInstance().getToken();
        if (iscompany) {
            addModel.isCompany = 0;
        } else {
            addModel.isCompany = 1;
        }
        addModel.realName = name_edit.getText().toString().trim();
        if (TextUtils.isEmpty(addModel.realName)) {
            // 0xFFFF0000 is opaque red in ARGB.
            name_line.setBackgroundColor(0xFFFF0000);
            name_show_text.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, name_layout.getTop());
            return;
        }
        // A city id of 0 counts as no city, the same as no selection at all.
        if (citySelModel == null || citySelModel.getCityId() == 0) {
            city_line.setBackgroundColor(0xFFFF0000);
            city_show_text.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, city_layout.getTop());
            return;
        }
        addModel.cityId = citySelModel.getCityId();
        addModel.phone = phone_edit.getText().toString().trim();
        if (!AMUtils.isMobile(addModel.phone)) {
            phone_line.setBackgroundColor(0xFFFF0000);
            phone_show_text.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, phone_layout.getTop());
            return;
        }
        addModel.wxNo = wx_edit.getText().toString().trim();
        if (TextUtils.isEmpty(addModel.wxNo)) {
            wx_line.setBackgroundColor(0xFFFF0000);
            wx_show_text.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, wx_layout.getTop());
            return;
        }
        if (hasTeam) {
            addModel.hasTeam = 0;
        } else {
            addModel.hasTeam = 1;
        }
        // At least one package must be switched on. Values typed under a switched-off package are
        // ignored.
        if (!isShowYuan && !isShowTong) {
            NToast.shortToast(AskForNextNewActivity.this, "请至少选择一种套餐");
            scrollView.scrollTo(0, quanwu_layout.getTop());
            return;
        }
        // priceLevel is the title text chosen in the picker, and areaMin is the raw typed text
        // with no number parsing. serviceFlow joins the ticked tongcheng titles with "|": ticking
        // A and C gives "A|C". The result is serialised by Gson into tongchengjson.
        if (isShowTong) {
            quanwuModel = new DesignerJsonModel();
            quanwuModel.priceLevel = price_quanwu.getText().toString().trim();
            if (TextUtils.isEmpty(quanwuModel.priceLevel)) {
                NToast.shortToast(AskForNextNewActivity.this, "请选择平均收费标准");
                scrollView.scrollTo(0, quanwu_layout.getTop());
                return;
            }
            quanwuModel.areaMin = area_eidt_quanwu.getText().toString().trim();
            if (TextUtils.isEmpty(quanwuModel.areaMin)) {
                NToast.shortToast(AskForNextNewActivity.this, "请填写最低面积要求");
                scrollView.scrollTo(0, quanwu_layout.getTop());
                return;
            }
            quanwuModel.serviceFlow = getItemTitle(checkModel.tongchengClassList, "|");
            if (TextUtils.isEmpty(quanwuModel.serviceFlow)) {
                NToast.shortToast(AskForNextNewActivity.this, "请选择设计服务流程");
                scrollView.scrollTo(0, quanwu_layout.getTop());
                return;
            }
            addModel.tongchengjson = new Gson().toJson(quanwuModel);
        }
        // The same checks for the yuancheng package, serialised into yuanchengjson.
        if (isShowYuan) {
            ruanzhuangModel = new DesignerJsonModel();
            ruanzhuangModel.priceLevel = price_ruanzhuang.getText().toString().trim();
            if (TextUtils.isEmpty(ruanzhuangModel.priceLevel)) {
                NToast.shortToast(AskForNextNewActivity.this, "请选择平均收费标准");
                scrollView.scrollTo(0, ruanzhuang_layout.getTop());
                return;
            }
            ruanzhuangModel.areaMin = area_eidt_ruanzhuang.getText().toString().trim();
            if (TextUtils.isEmpty(ruanzhuangModel.areaMin)) {
                NToast.shortToast(AskForNextNewActivity.this, "请填写最低面积要求");
                scrollView.scrollTo(0, ruanzhuang_layout.getTop());
                return;
            }
            ruanzhuangModel.serviceFlow = getItemTitle(checkModel.yuanchengClassList, "|");
            if (TextUtils.isEmpty(ruanzhuangModel.serviceFlow)) {
                NToast.shortToast(AskForNextNewActivity.this, "请选择设计服务流程");
                scrollView.scrollTo(0, ruanzhuang_layout.getTop());
                return;
            }
            addModel.yuanchengjson = new Gson().toJson(ruanzhuangModel);
        }
        // Directions and styles are sent as sids joined with ",". Ticked sids 3 and 7 give "3,7",
        // and none ticked gives "", which stops the submit.
        addModel.directionstring = getItemSid(checkModel.directionClassList, ",");
        if (TextUtils.isEmpty(addModel.directionstring)) {
            NToast.shortToast(AskForNextNewActivity.this, "请选择你擅长的设计方向");
            scrollView.scrollTo(0, direction_layout.getTop());
            return;
        }
        addModel.stylestring = getItemSid(checkModel.styleClassList, ",");
        if (TextUtils.isEmpty(addModel.stylestring)) {
            NToast.shortToast(AskForNextNewActivity.this, "请选择你擅长的设计风格");
            // The scroll target is the bottom of the direction grid, the point just above the
            // style grid.
            scrollView.scrollTo(0, directionGridView.getBottom());
            return;
        }
        // Photo urls are joined with ",". All three slots empty gives "" and stops the submit.
        addModel.images = getPhotoString(photoModels);
        if (TextUtils.isEmpty(addModel.images)) {
            scrollView.scrollTo(0, styleGridView.getBottom());
            NToast.shortToast(AskForNextNewActivity.this, "请选择精选案例图");
            return;
        }
        // The agreement is checked last, so errors in the form are reported before the agreement
        // reminder.
        if (isSel){
            AddDesignerCheck();
        }else {
            NToast.shortToast(mContext,"请阅读并同意平台协议");
        }
    }

    /**
     * Writes the loaded addModel into the form. Identity, name, city, phone and wx are then
     * disabled, while packages, flows, directions, styles, photos and the agreement stay editable
     * for a resubmit.
     */
    private void disPostModel() {
        if (addModel.isCompany == 0) {
            ids_company.setChecked(true);
            selCompany();
        } else {
            ids_personal.setChecked(true);
            selPerson();
        }
        ids_company.setEnabled(false);
        ids_personal.setEnabled(false);
        ids_group.setEnabled(false);

        name_edit.setEnabled(false);
        city_sel.setEnabled(false);
        phone_edit.setEnabled(false);
        wx_edit.setEnabled(false);

        name_edit.setText(addModel.realName);
        // Rebuilding citySelModel from the saved id lets Submit's city check pass without another
        // visit to CitiesActivity.
        citySelModel = new CityModel();
        citySelModel.setCityId(addModel.cityId);
        citySelModel.setCityName(addModel.cityName);
        city_sel.setText(addModel.cityName);
        phone_edit.setText(addModel.phone);
        wx_edit.setText(addModel.wxNo);

        if (addModel.hasTeam == 0) {
            long_term_yes.setChecked(true);
            hasTeam = true;
        } else {
            hasTeam = false;
            long_term_no.setChecked(true);
        }

        // The stored serviceFlow uses "|" as a separator. String.split treats its argument as a
        // regex, and a bare "|" matches the empty string and would split into single characters,
        // so the separator is first turned into "," before setItemTitle splits.
        if (!TextUtils.isEmpty(addModel.tongchengjson)) {
            isShowTong = true;
            quanwuModel = new Gson().fromJson(addModel.tongchengjson, DesignerJsonModel.class);
            price_quanwu.setText(quanwuModel.priceLevel);
            area_eidt_quanwu.setText(quanwuModel.areaMin);
            quanwuModel.serviceFlow = quanwuModel.serviceFlow.replace("|", ",");

            // Flows the user added earlier come back separately and are appended here, so their
            // titles can be matched and ticked again.
            checkModel.tongchengClassList.addAll(addModel.tongchengUserFlowList);
            setItemTitle(checkModel.tongchengClassList, quanwuModel.serviceFlow, ",", quanwuAdapter);
        } else {
            isShowTong = false;
        }
        if (isShowTong) {
            quanwu_icon.setImageResource(R.drawable.sqrz_xkdy02_icon);
        } else {
            quanwu_icon.setImageResource(R.drawable.sqrz_xkdy01_icon);
        }

        if (!TextUtils.isEmpty(addModel.yuanchengjson)) {
            isShowYuan = true;
            ruanzhuangModel = new Gson().fromJson(addModel.yuanchengjson, DesignerJsonModel.class);
            price_ruanzhuang.setText(ruanzhuangModel.priceLevel);
            area_eidt_ruanzhuang.setText(ruanzhuangModel.areaMin);
            ruanzhuangModel.serviceFlow = ruanzhuangModel.serviceFlow.replace("|", ",");

            checkModel.yuanchengClassList.addAll(addModel.yuanchengUserFlowList);
            setItemTitle(checkModel.yuanchengClassList, ruanzhuangModel.serviceFlow, ",", ruanzhuangAdapter);
        } else {
            isShowYuan = false;
        }
        if (isShowYuan) {
            ruanzhuang_icon.setImageResource(R.drawable.sqrz_xkdy02_icon);
        } else {
            ruanzhuang_icon.setImageResource(R.drawable.sqrz_xkdy01_icon);
        }
        // Saved urls fill the slots by position. For example, "u1,u2" fills slots 0 and 1 and
        // leaves slot 2 empty and not deletable.
        String[] strings = addModel.images.split(",");
        for (int i=0;i<strings.length;i++){
            photoModels.get(i).imgUrl = strings[i];
            if (!TextUtils.isEmpty(photoModels.get(i).imgUrl)){
                photoModels.get(i).isDel = true;
            }
        }
        photoAdapter.notifyDataSetChanged();

        // After the sids are restored, the counters are recounted from the isSel flags so that the
        // five-item cap in onItemClick starts from the restored number. With three saved
        // directions, two more can be ticked.
        setItemSid(checkModel.directionClassList, addModel.directionstring, ",", directionAdapter);
        setItemSid(checkModel.styleClassList, addModel.stylestring, ",", styleAdapter);
        driNumber = 0;
        for (IdsModel idsModel : checkModel.directionClassList) {
            if (idsModel.isSel) {
                driNumber++;
            }
        }
        styNumber = 0;
        for (IdsModel idsModel : checkModel.styleClassList) {
            if (idsModel.isSel) {
                styNumber++;
            }
        }

        isSel=true;
        sel_gou.setImageResource(R.drawable.sqrz_xuankuang02_icon);

    }

    /**
     * 选择的是公司
     */
    private void selCompany() {
        name_text.setText("公司名称");
        name_hint_text.setText("(填写公司全称)");
        name_show_text.setText("请输入公司名称");

        city_text.setText("公司所在的城市");
        city_show_text.setText("请选择公司所在的城市");

        phone_hint_text.setText("(业务联系人)");
        wx_hint_text.setText("(业务联系人)");
    }

    /**
     * 选择的个人
     */
    private void selPerson() {
        name_text.setText("真实姓名");
        name_hint_text.setText("(请与身份证姓名保持一致)");
        name_show_text.setText("请输入真实姓名");

        city_text.setText("您所在的城市");
        city_show_text.setText("请选择您所在的城市");

        phone_hint_text.setText("");
        wx_hint_text.setText("");
    }

    /**
     * 获得id选择
     */
    private String getItemSid(List<IdsModel> lists, String content) {
        StringBuffer stringBuffer = new StringBuffer();
        for (IdsModel idsModel : lists) {
            if (idsModel.isSel) {
                stringBuffer.append(idsModel.sid + content);
            }
        }
        if (stringBuffer.length() == 0) {
            return "";
        }
        String result = stringBuffer.substring(0, stringBuffer.length() - content.length());
        return result;
    }

    /**
     * Skips empty slots, so a deleted middle slot does not leave a gap. Slots "a", "", "b" give
     * "a,b".
     */
    private String getPhotoString(List<PhotoModel> lists) {
        StringBuffer stringBuffer = new StringBuffer();
        for (PhotoModel idsModel : lists) {
            if (!TextUtils.isEmpty(idsModel.imgUrl)){
                stringBuffer.append(idsModel.imgUrl + ",");
            }
        }
        if (stringBuffer.length() == 0) {
            return "";
        }
        String result = stringBuffer.substring(0, stringBuffer.length() - 1);
        return result;
    }

    /**
     * Works like getItemSid but joins titles, so Submit can call it with "|" and get "A|C" for
     * ticked titles A and C.
     */
    private String getItemTitle(List<IdsModel> lists, String content) {
        StringBuffer stringBuffer = new StringBuffer();
        for (IdsModel idsModel : lists) {
            if (idsModel.isSel) {
                stringBuffer.append(idsModel.title + content);
            }
        }
        if (stringBuffer.length() == 0) {
            return "";
        }
        String result = stringBuffer.substring(0, stringBuffer.length() - content.length());
        return result;
    }

    /**
     * Splits sids with content as a regex and ticks every list item whose title equals a part. It
     * never clears existing ticks, and items sharing a title are all ticked. It notifies the given
     * adapter afterwards.
     */
    private void setItemTitle(List<IdsModel> lists, String sids, String content, BaseAdapter baseAdapter) {
        String[] types = sids.split(content);
        for (String id : types) {
            for (IdsModel idsModel : lists) {
                if (idsModel.title.equals(id)) {
                    idsModel.isSel = true;
                }
            }
        }
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Works like setItemTitle but matches on sid, used for the direction and style lists.
     */
    private void setItemSid(List<IdsModel> lists, String sids, String content, BaseAdapter baseAdapter) {
        String[] types = sids.split(content);
        for (String id : types) {
            for (IdsModel idsModel : lists) {
                if (idsModel.sid.equals(id)) {
                    idsModel.isSel = true;
                }
            }
        }
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Type 0 asks for a tongcheng flow and 1 for a yuancheng flow. Confirmed text goes to
     * AddUserFlow, and cancel does nothing.
     */
    private void showLCDialog(final int type) {
        DialogUtil.showNormalDialog(this, type == 0 ? "添加全屋设计服务流程" : "添加软装设计服务流程", new DialogOnClickListenter() {
            @Override
            public void cancle() {

            }

            @Override
            public void sure(String title) {
                AddUserFlow(type, title);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.quanwu_icon:
                // The 02 icon marks a package as on and 01 as off. Switching off keeps the typed
                // values, and Submit simply skips them.
                isShowTong = !isShowTong;
                if (isShowTong) {
                    quanwu_icon.setImageResource(R.drawable.sqrz_xkdy02_icon);
                } else {
                    quanwu_icon.setImageResource(R.drawable.sqrz_xkdy01_icon);
                }
                break;
            case R.id.add_quanwu:
                showLCDialog(0);
                break;
            case R.id.ruanzhuang_icon:
                isShowYuan = !isShowYuan;
                if (isShowYuan) {
                    ruanzhuang_icon.setImageResource(R.drawable.sqrz_xkdy02_icon);
                } else {
                    ruanzhuang_icon.setImageResource(R.drawable.sqrz_xkdy01_icon);
                }
                break;
            case R.id.add_ruanzhuang:
                showLCDialog(1);
                break;
            // Before showing the picker, the position of the currently shown price is preselected.
            // Taps before the dictionary loads are ignored because moneyData is still null.
            case R.id.price_quanwu:
                if (moneyData == null) {
                    break;
                }
                for (int i = 0; i < moneyData.size(); i++) {
                    if (price_quanwu.getText().toString().trim().equals(moneyData.get(i))) {
                        quanwuPicker.setSelectOptions(i);
                    }
                }
                quanwuPicker.show();
                break;
            case R.id.price_ruanzhuang:
                if (moneyData == null) {
                    break;
                }
                for (int i = 0; i < moneyData.size(); i++) {
                    if (price_ruanzhuang.getText().toString().trim().equals(moneyData.get(i))) {
                        ruanzhuangPicker.setSelectOptions(i);
                    }
                }
                ruanzhuangPicker.show();
                break;
            // The city error is cleared as soon as the chooser opens. The answer comes back in
            // onActivityResult under request code 1002.
            case R.id.city_sel:
                city_line.setBackgroundResource(R.color.line_color);
                city_show_text.setVisibility(View.GONE);
                Intent intent = new Intent(AskForNextNewActivity.this, CitiesActivity.class);
                startActivityForResult(intent, 1002);
                break;
            case R.id.sel_gou:
                isSel = !isSel;
                if (isSel) {
                    sel_gou.setImageResource(R.drawable.sqrz_xuankuang02_icon);
                } else {
                    sel_gou.setImageResource(R.drawable.sqrz_xuankuang01_icon);
                }
                break;
            case R.id.fwxy_text:
                // Opens the platform agreement page through AppletHandler.
                AppletHandler.navigateTo(this, WebConstants.getUrl("/pages/index/treaty"), 1, false, false, "");
                break;
            case R.id.sb_layout:
                Submit();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            // The flow lists have no cap. Each tap flips the item's isSel.
            case R.id.quanwuListView:
                checkModel.tongchengClassList.get(position).isSel = !checkModel.tongchengClassList.get(position).isSel;
                quanwuAdapter.notifyDataSetChanged();
                break;
            case R.id.ruanzhuangListView:
                checkModel.yuanchengClassList.get(position).isSel = !checkModel.yuanchengClassList.get(position).isSel;
                ruanzhuangAdapter.notifyDataSetChanged();
                break;
            case R.id.directionGridView:
                // Direction and style each allow at most 5 selections. driNumber and styNumber
                // count the selected items, and a sixth tap on an unselected item is ignored.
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
            case R.id.photoGridView:
                // Opening the picker needs READ_EXTERNAL_STORAGE. A denial does nothing, and
                // SelPosition changes only after a grant. The picked file returns in
                // onActivityResult under request code USER.
                checkPermisson(new PermissionHelper.OnPermissionListener() {
                    @Override
                    public void onAgreePermission() {
                        SelPosition = position;
                        SImagePicker
                                .from(AskForNextNewActivity.this)
                                .pickText(R.string.common_confirm)
                                .pickMode(1)
                                .scaleType(3)
                                .showCamera(true)
                                .cropFilePath(Constants.getImagePath())
                                .forResult(USER);
                    }

                    @Override
                    public void onDeniedPermission() {

                    }
                }, "android.permission.READ_EXTERNAL_STORAGE");
                break;
        }
    }


    /**
     * 获取入驻基础数据
     */
    private void GetDesignerCheckDictionaryData() {
        // The dialog is closed by onFailure, by a refused answer, by disCheck when not editing, or
        // by GetDesignerCheck's onFinish when editing.
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.GetDesignerCheckDictionaryData(new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                // Only code 200 counts as success, and it leads to disCheck. Any other code shows
                // the server's msg and closes the dialog, leaving checkModel null and the lists
                // unbound.
                if (data.optInt("code") == 200) {
                    String json = data.getString("data");
                    checkModel = new Gson().fromJson(json, DesignerCheckModel.class);
                    disCheck();
                } else {
                    ToastUtils.showToastShort(mContext, data.optString("msg"));
                    LoadDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                // The no-network toast appears only when the device is offline. Other failures
                // just close the dialog.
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
     * 添加流程
     */
    private void AddUserFlow(int type, String flowName) {
        // The dialog is closed in onFinish, which runs after either onData or onFailure.
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.AddUserFlow(App.getInstance().getToken(), type, flowName, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                // The new flow is appended unticked, with the returned sid, to the list for its
                // type (0 for tongcheng), and that list's adapter is notified.
                if (data.optInt("code") == 200) {
                    JSONObject jsonObject = data.getJSONObject("data");
                    String model = jsonObject.getJSONObject("model").getString("sid");
                    IdsModel idsModel = new IdsModel();
                    idsModel.title = flowName;
                    idsModel.sid = model;
                    if (type == 0) {
                        checkModel.tongchengClassList.add(idsModel);
                        quanwuAdapter.notifyDataSetChanged();
                    } else {
                        checkModel.yuanchengClassList.add(idsModel);
                        ruanzhuangAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showToastShort(mContext, data.optString("msg"));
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

    //七牛上传
    private void GetQiNiuToken(final int type) {
        // This dialog is closed by onFailure, by a refused token or by the upload completion in
        // UpLoad, so it spans both requests.
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.GetQiNiuToken(new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                // A successful response yields the token, key and domain that UpLoad needs. The
                // type is passed through so the completion knows where to put the url.
                if (data.optInt("code") == 200) {
                    String json = data.getString("data");
                    QiNiuModel model = new Gson().fromJson(json, QiNiuModel.class);
                    UpLoad(type, model);
                } else {
                    ToastUtils.showToastShort(mContext, data.optString("msg"));
                    LoadDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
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
     * Uploads imageFile under model.key with model.token. Completion closes the dialog opened by
     * GetQiNiuToken. On success for USER, the tapped slot gets domain + "/" + key: domain d and
     * key k give "d/k". A failed upload leaves the slot unchanged and shows no message.
     */
    private void UpLoad(final int type, final QiNiuModel model) {
        uploadManager.put(imageFile, model.key, model.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                LoadDialog.dismiss(mContext);
                if (info.isOK()) {
                    if (type == USER) {
                        photoModels.get(SelPosition).imgUrl = model.domain + "/" + model.key;
                        photoModels.get(SelPosition).isDel = true;
                        photoAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, null);
    }

    /**
     * 提交
     */
    private void AddDesignerCheck() {
        // Sends the fields of addModel in order. The dialog is closed in onFinish.
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.AddDesignerCheck(addModel.token, addModel.isCompany, addModel.companyImages, addModel.realName, addModel.cityId, addModel.phone,
                addModel.wxNo, addModel.hasTeam, addModel.tongchengjson, addModel.yuanchengjson, addModel.directionstring, addModel.stylestring, addModel.scopestring,
                addModel.privatescopestring,addModel.images, new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject data) throws JSONException {
                        // On success, LOGIN also opens MainActivity. Either type then finishes
                        // this activity. Any other code shows msg and keeps the form for another
                        // try.
                        if (data.optInt("code") == 200) {
                            NToast.shortToast(mContext, "上传成功");
                            if (type==LOGIN){
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            }else {
                                finish();
                            }
                        } else {
                            ToastUtils.showToastShort(mContext, data.optString("msg"));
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

    /**
     * No dialog is shown here. It relies on the one opened by GetDesignerCheckDictionaryData and
     * closes it in onFinish. A successful load replaces addModel and calls disPostModel.
     */
    private void GetDesignerCheck() {
        ApiService.getInstance();
        ApiService.service.GetDesignerCheck(App.getInstance().getToken(), new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") == 200) {
                    JSONObject jsonObject = data.getJSONObject("data");
                    addModel = new Gson().fromJson(jsonObject.getString("model"), DesignerCheckAddModel.class);
                    disPostModel();
                } else {
                    ToastUtils.showToastShort(mContext, data.optString("msg"));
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

    /**
     * Both counters start at 0 for a new form and are recounted by disPostModel after an edit
     * load.
     */
    private int driNumber;//设计方向已选数量
    private int styNumber;//设计风格已选数量

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from either the picker or the city chooser is ignored.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case USER:
                // Only the first picked path is used. Its upload begins by fetching a Qiniu token.
                if (data != null) {//请求打开本地
                    ArrayList<String> mResults = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    if (mResults != null && mResults.size() > 0) {
                        imageFile = new File(mResults.get(0));
                        GetQiNiuToken(USER);
                    }
                }
                break;
            case 1002:
                // The city comes back as CityModel JSON in the "data" extra, replacing any earlier
                // choice.
                citySelModel = new Gson().fromJson(data.getStringExtra("data"), CityModel.class);
                city_sel.setText(citySelModel.getCityName());
                break;
        }
    }
}
