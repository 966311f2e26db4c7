/*
 * A form fragment that collects a case record's cover image, title, original-work flag, city, and
 * its price, house type, style and area choices into one CaseModel. InitData reads the edit mode
 * from the host activity's intent, prepares the uploader, creates an empty model and requests the
 * dictionary of category options. When the dictionary arrives, disPose builds the four pickers
 * and, in edit mode, fills the views from the model through setModel. Picker choices, the city
 * screen's result and a finished cover upload each write into mModel and set isData; getModel adds
 * the typed title before handing the model out.
 */
package com.lordenor.buildhome.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CaseDictionaryModel;
import com.lordenor.buildhome.model.CaseModel;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.widget.pickerview.OptionsPickerView;
import com.lordenor.buildhome.utils.DensityUtil;
import com.lordenor.buildhome.utils.LoadDialog;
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

public class CaseHouseFmFragment extends BaseFragment implements View.OnClickListener{
    private List<String> moneyData;
    private List<String> houseData;
    private List<String> styleData;
    private List<String> areaData;
    /**
     * Null until the dictionary request succeeds; the click handlers for the four pickers return
     * early while it is null, because the pickers are only built from it.
     */
    private CaseDictionaryModel caseDictionaryModel;//字典信息
    /**
     * Header height in pixels, kept at a 195:375 ratio to the screen width.
     */
    private int head_height;
    private CityModel citySelModel;
    /**
     * Either ADD or EDIT; it decides in disPose whether the form is filled from mModel.
     */
    private int editType;
    public static final int ADD = 10;
    public static final int EDIT = 11;
    public static final String EDITTYPE="EDITTYPE";
    @ViewInject(R.id.house_layout)
    private LinearLayout house_layout;
    @ViewInject(R.id.area_layout)
    private LinearLayout area_layout;
    @ViewInject(R.id.style_layout)
    private LinearLayout style_layout;
    @ViewInject(R.id.money_layout)
    private LinearLayout money_layout;
    @ViewInject(R.id.address_layout)
    private LinearLayout address_layout;
    @ViewInject(R.id.head_layout)
    private RelativeLayout head_layout;
    @ViewInject(R.id.head_image)
    private ImageView head_image;
    @ViewInject(R.id.head_image_icon)
    private ImageView head_image_icon;
    @ViewInject(R.id.head_image_text)
    private TextView head_image_text;
    @ViewInject(R.id.head_title)
    private EditText head_title;
    @ViewInject(R.id.money_title)
    private TextView money_title;
    @ViewInject(R.id.style_title)
    private TextView style_title;
    @ViewInject(R.id.address_title)
    private TextView address_title;
    @ViewInject(R.id.house_title)
    private TextView house_title;
    @ViewInject(R.id.area_title)
    private TextView area_title;
    @ViewInject(R.id.ycsm_text)
    private TextView ycsm_text;
    @ViewInject(R.id.switch_icon)
    private Switch switch_icon;
    private OptionsPickerView moneyPicker;
    private OptionsPickerView housePicker;
    private OptionsPickerView stylePicker;
    private OptionsPickerView areaPicker;
    /**
     * The record being edited; every listener and callback writes into this one instance, and
     * setModel swaps it out.
     */
    private CaseModel mModel;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 1;
    private UploadManager uploadManager;
    /**
     * Local cover file chosen by the picker, kept between the token request and the upload that
     * reads it.
     */
    private File imageFile;

    @Override
    public int getLayoutId() {
 		return R.layout.fragment_case_house_fm;
    }

    @Override
    public void InitView() {
        house_layout.setOnClickListener(this);
        area_layout.setOnClickListener(this);
        style_layout.setOnClickListener(this);
        money_layout.setOnClickListener(this);
        address_layout.setOnClickListener(this);
        head_image.setOnClickListener(this);
        ycsm_text.setOnClickListener(this);
        switch_icon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){//开
                    mModel.isOriginal=true;
                }else {//关
                    mModel.isOriginal =false;
                }
            }
        });
    }

    @Override
    public void InitData() {
        // Multiplying before dividing keeps integer precision, e.g. a 1080 px wide screen gives
        // 1080*195/375 = 561 px.
        head_height=DensityUtil.getWidthPixels(getContext())*195/375;
        head_layout.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, head_height));
        // A missing extra falls back to ADD, so the form starts blank unless the caller asks for
        // EDIT.
        editType=getActivity().getIntent().getIntExtra(EDITTYPE,ADD);
        initQiNiu();
        mModel=new CaseModel();
        LoadDialog.show(getContext());
        // The loading dialog shown just above is dismissed by the dictionary callbacks, or by
        // disPose in ADD mode.
        GetCaseDictionaryData();
    }
    private void initQiNiu() {
        // Files over 1 MiB go up in 512 KiB chunks, so a 3 MiB image is sent as 6 chunks; smaller
        // files go in one request; timeouts are in seconds.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)  //分片上传时，每片的大小
                .putThreshhold(1024 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时，单位秒
                .useHttps(true)  
                .responseTimeout(60)  
                .build();
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = new UploadManager(config);
    }
    /**
     * Click {@link View} to call.
     *
     * @param v {@link View}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.house_layout:
                if (caseDictionaryModel==null)
                    return;
                // Preselects the row whose sid matches the model; with no match the picker keeps
                // its earlier position, and if two rows matched the later one would win.
                for (int i = 0; i < caseDictionaryModel.houseClassList.size(); i++) {
                    if (caseDictionaryModel.houseClassList.get(i).sid.equals(mModel.houseClassSid)){
                        housePicker.setSelectOptions(i);
                    }
                }
                housePicker.show();
                break;
            case R.id.money_layout:
                if (caseDictionaryModel==null)
                    return;
                for (int i = 0; i < caseDictionaryModel.priceClassList.size(); i++) {
                    if (caseDictionaryModel.priceClassList.get(i).sid.equals(mModel.priceClassSid)){
                        moneyPicker.setSelectOptions(i);
                    }
                }
                moneyPicker.show();
                break;
            case R.id.style_layout:
                if (caseDictionaryModel==null)
                    return;
                for (int i = 0; i < caseDictionaryModel.styleClassList.size(); i++) {
                    if (caseDictionaryModel.styleClassList.get(i).sid.equals(mModel.styleClassSid)){
                        stylePicker.setSelectOptions(i);
                    }
                }
                stylePicker.show();
                break;
            case R.id.address_layout:
                // The city screen's answer comes back in onActivityResult under request code 1002.
                Intent selCityIntent= new Intent(getActivity(),CitiesActivity.class);
                startActivityForResult(selCityIntent, 1002);
                break;
            case R.id.area_layout:
                if (caseDictionaryModel==null)
                    return;
                for (int i = 0; i < caseDictionaryModel.areaClassList.size(); i++) {
                    if (caseDictionaryModel.areaClassList.get(i).sid.equals(mModel.areaClassSid)){
                        areaPicker.setSelectOptions(i);
                    }
                }
                areaPicker.show();
                break;
            case R.id.head_image:
                // Read permission is requested first and write permission only after it is
                // granted; the image picker opens only when both are granted, and a denial at
                // either step does nothing.
                checkPermisson(new PermissionHelper.OnPermissionListener() {
                    @Override
                    public void onAgreePermission() {
                        checkPermisson(new PermissionHelper.OnPermissionListener() {
                            @SuppressLint({"CheckResult", "WrongConstant"})
                            @Override
                            public void onAgreePermission() {
                                    // Shows a camera option and writes the cropped image under the
                                    // app's image path; the result returns with request code
                                    // SELECT_PIC_BY_PICK_PHOTO.
                                    SImagePicker
                                            .from(getActivity())
                                            .pickText(R.string.common_confirm)
                                            .pickMode(2)
                                            .scaleType(1)
                                            .showCamera(true)
                                            .cropFilePath(Constants.getImagePath())
                                            .forResult(SELECT_PIC_BY_PICK_PHOTO);
                                }
                            @Override
                            public void onDeniedPermission() {
                            }
                        },Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    @Override
                    public void onDeniedPermission() { }
                }, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.ycsm_text:
                // Opens the agreement page in the in-app web view.
                AppletHandler.navigateTo(getActivity(), WebConstants.getUrl("/pages/index/treaty"), 1, false, false, "");
                break;
            default:
                break;
        }
    }
    /**
     * Stores the cover URL in the model, loads it into the header with Glide caching the decoded
     * image on disk, and switches the icon and label to the change-cover state.
     */
    private void HeadNotNull(String coverPic) {
        mModel.coverPic=coverPic;
        head_image_icon.setImageResource(R.drawable.fabu_xgfm_cion);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(getContext())
                .load(coverPic)
                .apply(options)
                .into( head_image);
        head_image_text.setText("修改封面图");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or city screen leaves the model unchanged.
        if (resultCode != Activity.RESULT_CANCELED) {
                switch (requestCode) {
                    case SELECT_PIC_BY_PICK_PHOTO:
                        if (null == data) {
                            return;
                        }
                        // Only the first selected path is used; an empty or missing list starts no
                        // upload.
                        ArrayList<String> selectList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                        if (selectList != null && selectList.size() > 0) {
                            imageFile=new File(selectList.get(0));
                            GetQiNiuToken();
                        }
                        break;
                    case 1002:
                        // The city screen returns its choice as a JSON string under the "data"
                        // extra, parsed here into a CityModel.
                        citySelModel= (CityModel) new Gson().fromJson(data.getStringExtra("data"),CityModel.class);
                        address_title.setText(citySelModel.getCityName());
                        // isData records that the user has entered something; it is set here and
                        // by every other input path.
                        mModel.isData=true;
                        mModel.cityId=citySelModel.getCityId();
                        mModel.cityName=citySelModel.getCityName();
                        break;
                }
        }
    }
    /**
     * 获取七牛token
     */
    private void GetQiNiuToken() {
        // The dialog stays open across the token request and the upload that follows it.
        LoadDialog.show(getContext());
        ApiService.getInstance();
        ApiService.service.GetQiNiuToken(new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                // A code of 200 means success; any other code shows the server's message and stops
                // the flow without uploading.
                if (json.optInt("code") == 200) {
                    String data = json.getString("data");
                    QiNiuModel qiNiuModel = new Gson().fromJson(data, QiNiuModel.class);
                   // Passing the token, key and domain on starts the upload right away with
                   // imageFile.
                   UpLoad(qiNiuModel);
                } else {
                    ToastUtils.showToastShort(getContext(), json.optString("msg"));
                    LoadDialog.dismiss(getContext());
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                if (!CommonUtils.isNetworkConnected(getContext())) {
                    ToastUtils.showToastShort(getContext(), getString(R.string.network_not_available));
                }
                // The loading dialog shown in GetQiNiuToken is dismissed here on failure, on a
                // non-200 reply, or in the upload completion handler after an upload.
                LoadDialog.dismiss(getContext());
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 执行上传操作
     */
    private void UpLoad(QiNiuModel qiNiuModel) {
        // Uploads imageFile under the key and token the server issued; the trailing null passes no
        // extra upload options.
        uploadManager.put(imageFile, qiNiuModel.key, qiNiuModel.token,
                new UpCompletionHandler() {
                    @Override 
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        LoadDialog.dismiss(getContext());
                        // On failure the model keeps its previous cover.
                        if(info.isOK()){
                            // The local file is removed once the upload has succeeded, since the
                            // cover is then shown from the URL.
                            if (imageFile.exists())
                                imageFile.delete();
                            // The public URL is the domain and key joined by a slash: domain d and
                            // key k give d/k.
                            HeadNotNull(qiNiuModel.domain+"/"+qiNiuModel.key);
                            mModel.isData=true;
                        }
                    }
                }, null);
    }

    /**
     * 获取案例字典信息
     */
    private void GetCaseDictionaryData() {
        ApiService.getInstance();
        // Runs once, from InitData; the pickers and edit-mode filling both wait on this reply.
        ApiService.service.GetCaseDictionaryData(new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                if (json.optInt("code") == 200) {
                    String data = json.getString("data");
                    caseDictionaryModel= (CaseDictionaryModel) new Gson().fromJson(data, CaseDictionaryModel.class);
                    // Success leads to picker setup; failure or a non-200 code dismisses the
                    // dialog and leaves the pickers unbuilt, so picker taps do nothing.
                    disPose();
                } else {
                    ToastUtils.showToastShort(getContext(), json.optString("msg"));
                    LoadDialog.dismiss(getContext());
                }
            }
            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                if (!CommonUtils.isNetworkConnected(getContext())) {
                    ToastUtils.showToastShort(getContext(), getString(R.string.network_not_available));
                }
                LoadDialog.dismiss(getContext());
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 数据处理
     */
    private void disPose() {
        // Pickers are built first so later taps can preselect and show them.
        initPicker();
        if (editType==ADD){
            LoadDialog.dismiss(getContext());
        }else {
            // Re-applies the current model now that the dictionary can turn its sids into names; a
            // setModel call made before the dictionary loaded only stored the model.
            setModel(mModel);
        }
    }
    /**
     * 选择器初始化
     */
    private void initPicker() {
        // Each title list is built in the same order as its dictionary list, so a picker's index
        // options1 points to the same IdsModel in both.
        moneyData=new ArrayList<>();
        for (IdsModel idsModel : caseDictionaryModel.priceClassList) {
            moneyData.add(idsModel.title);
        }
        moneyPicker=new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // A selection copies the sid and title into the model, marks it as having data and
                // shows the title on the row.
                mModel.priceClassSid=caseDictionaryModel.priceClassList.get(options1).sid;
                mModel.priceClassName=caseDictionaryModel.priceClassList.get(options1).title;
                mModel.isData=true;
                money_title.setText(moneyData.get(options1));
            }
        })
                .setCancelText("价格")
                .build();
        moneyPicker.setPicker(moneyData);
        houseData=new ArrayList<>();
        for (IdsModel idsModel : caseDictionaryModel.houseClassList) {
            houseData.add(idsModel.title);
        }
        housePicker=new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.houseClassSid=caseDictionaryModel.houseClassList.get(options1).sid;
                mModel.houseClassName=caseDictionaryModel.houseClassList.get(options1).title;
                mModel.isData=true;
                house_title.setText(houseData.get(options1));
            }
        })
                .setCancelText("户型")
                .build();
        housePicker.setPicker(houseData);
        styleData=new ArrayList<>();
        for (IdsModel idsModel : caseDictionaryModel.styleClassList) {
            styleData.add(idsModel.title);
        }
        // Built and configured like the price and house pickers above, from the style list.
        this.stylePicker=new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.styleClassSid=caseDictionaryModel.styleClassList.get(options1).sid;
                mModel.styleClassName=caseDictionaryModel.styleClassList.get(options1).title;
                mModel.isData=true;
                style_title.setText(styleData.get(options1));
            }
        })
                .setCancelText("风格")
                .build();
        this.stylePicker.setPicker(styleData);
        areaData=new ArrayList<>();
        for (IdsModel idsModel : caseDictionaryModel.areaClassList) {
            areaData.add(idsModel.title);
        }
        // Built the same way from the area list.
        areaPicker=new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.areaClassSid=caseDictionaryModel.areaClassList.get(options1).sid;
                mModel.areaClassName=caseDictionaryModel.areaClassList.get(options1).title;
                mModel.isData=true;
                area_title.setText(areaData.get(options1));
            }
        })
                .setCancelText("面积")
                .build();
        areaPicker.setPicker(areaData);
    }

    /**
     * 获取Model
     */
    public CaseModel getModel(){
        // The title is read from the text field on each call, so it reflects the latest typing; an
        // empty title never clears isData set by other inputs.
        mModel.title=head_title.getText().toString();
        if (!TextUtils.isEmpty(mModel.title))
        mModel.isData=true;
        return mModel;
    }
    public void setModel(CaseModel mModel) {
        // Replaces the working model; before the dictionary exists nothing else happens, and
        // disPose calls this again once it arrives.
        this.mModel = mModel;
        if (caseDictionaryModel!=null){
            // Unchecking fires the change listener only if the switch was on, which then sets
            // isOriginal to false on the new model.
            switch_icon.setChecked(false);
            // Each category is looked up by sid to fill both the model's name field and the row
            // label; an sid with no match leaves both unchanged.
            for (IdsModel idsModel : caseDictionaryModel.areaClassList) {
                if (idsModel.sid.equals(this.mModel.areaClassSid)){
                    this.mModel.areaClassName=idsModel.title;
                    area_title.setText(idsModel.title);
                }
            }
            // The incoming record carries the house type in housingClassSid, while the picker and
            // its lookup use houseClassSid, so the value is copied over first.
            this.mModel.houseClassSid=this.mModel.housingClassSid;
            for (IdsModel idsModel : caseDictionaryModel.houseClassList) {
                if (idsModel.sid.equals(this.mModel.houseClassSid)){
                    this.mModel.houseClassName=idsModel.title;
                    house_title.setText(idsModel.title);
                }
            }
            for (IdsModel idsModel : caseDictionaryModel.priceClassList) {
                if (idsModel.sid.equals(this.mModel.priceClassSid)){
                    this.mModel.priceClassName=idsModel.title;
                    money_title.setText(idsModel.title);
                }
            }
            for (IdsModel idsModel : caseDictionaryModel.styleClassList) {
                if (idsModel.sid.equals(this.mModel.styleClassSid)){
                    this.mModel.styleClassName=idsModel.title;
                    style_title.setText(idsModel.title);
                }
            }
            // Shows the stored cover URL and sets the header to the change-cover state.
            HeadNotNull(this.mModel.coverPic);
            head_title.setText(this.mModel.title);
            // Rebuilt from the model so the city row shows the stored name until the user picks
            // another city.
            citySelModel=new CityModel();
            citySelModel.setCityId(this.mModel.cityId);
            citySelModel.setCityName(this.mModel.cityName);
            address_title.setText(citySelModel.getCityName());
        }
    }
}
