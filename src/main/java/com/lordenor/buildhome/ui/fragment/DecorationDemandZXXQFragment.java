/*
 * Collects a home-decoration requirement form and submits it to the server. InitData resets the
 * form model and starts loading the choice dictionary behind a loading dialog. When the dictionary
 * arrives with code 200, disPose builds one picker per category and, in edit mode, fills the form
 * from the model passed in the intent. Picker callbacks, the city result and the submit handler
 * all write into the shared mModel. Until caseDictionaryModel is set, every click is refused with
 * a toast.
 */
package com.lordenor.buildhome.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qiniu.android.storage.UploadManager;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CaseDictionaryModel;
import com.lordenor.buildhome.model.CaseModel;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.widget.pickerview.OptionsPickerView;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装修需求
 */

public class DecorationDemandZXXQFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Row for choosing the designer type; its case in onClick opens sjsPicker, which exists only
     * after initPicker has run.
     */
    @ViewClick(R.id.sjs_layout)
    @ViewInject(R.id.sjs_layout) private LinearLayout sjs_layout;//设计师类型选择

    /**
     * Request code for picking a picture; onActivityResult keeps the first path from
     * EXTRA_RESULT_SELECTION in imageFile.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 1;

    /**
     * Values of the EDITTYPE intent extra. InitData falls back to ADD when the extra is absent,
     * and disPose takes the edit path for any value other than ADD.
     */
    public final static int ADD = 10;
    public final static int EDIT = 11;
    /**
     * Intent keys: EDITTYPE holds ADD or EDIT, and EDIT_MODEL_KEY holds the CaseModel that disPose
     * loads in edit mode.
     */
    public static final String EDITTYPE = "EDITTYPE";
    public static final String EDIT_MODEL_KEY = "EDIT_MODEL_KEY";

    private File imageFile;
    /**
     * Form state. Picker callbacks, the city result and the submit handler write into it, setModel
     * replaces it, and getModel hands out this same instance.
     */
    private CaseModel mModel;
    private int editType;
    /**
     * Each title list follows the order of its dictionary list, so picker row i stands for the
     * i-th dictionary entry.
     */
    private List<String> styleData;     // 风格集合
    private UploadManager uploadManager;
    private List<String> houseData;     //户型集合
    private List<String> moneyData;     //金钱集合
    private List<String> areaData;      //面积集合

    private CityModel citySelModel;

    /**
     * Stays null until GetCaseDictionaryData receives code 200; onClick rejects every click while
     * it is null.
     */
    private CaseDictionaryModel caseDictionaryModel;

    @ViewInject(R.id.money_title)
    private TextView money_title;

    @ViewInject(R.id.house_title)
    private TextView house_title;

    @ViewInject(R.id.phone_title)
    private TextView phone_title;

    @ViewInject(R.id.remark_title)
    private TextView remark_title;

    @ViewInject(R.id.fangwu_title)
    private TextView fangwu_title;

    @ViewInject(R.id.address_title)
    private TextView address_title;

    @ViewInject(R.id.sjs_title)
    private TextView sjs_title;


    /**
     * Built in initPicker from the dictionary lists and null before that.
     */
    private OptionsPickerView areaPicker;//面积选择器
    private OptionsPickerView moneyPicker;//价格选择器
    private OptionsPickerView xianzPicker;//房屋现状
    private OptionsPickerView housePicker;//户型选择器
    private OptionsPickerView couwuPicker;
    private OptionsPickerView sjsPicker;//设计师器

    @ViewInject(R.id.area_title)
    private TextView area_title;

    @ViewInject(R.id.fangwu_layout)
    private LinearLayout fangwu_layout;

    @ViewInject(R.id.house_layout)
    private View house_layout;

    @ViewInject(R.id.money_layout)
    private LinearLayout money_layout;

    @ViewInject(R.id.area_layout)
    private LinearLayout area_layout;

    @ViewInject(R.id.address_layout)
    private LinearLayout address_layout;

    /**
     * Routes the clicks of the form rows and the submit button to this fragment's onClick.
     */
    @Override
    public void InitView() {
        fangwu_layout.setOnClickListener(this);
        tv_bwtj.setOnClickListener(this);
        house_layout.setOnClickListener(this);
        area_layout.setOnClickListener(this);
        money_layout.setOnClickListener(this);
        address_layout.setOnClickListener(this);
    }

    @ViewInject(R.id.tv_bwtj)
    private TextView tv_bwtj;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_zxxq;
    }

    /**
     * The phone field starts with the logged-in user's phone; edit mode can overwrite it later in
     * setModel.
     */
    @Override
    public void InitData() {
        phone_title.setText(App.getInstance().getLoginUser().phone);
        editType = getActivity().getIntent().getIntExtra(EDITTYPE, ADD);
        mModel = new CaseModel();

        // The dialog is dismissed in disPose once the dictionary has arrived with code 200, or
        // when the dictionary request fails.
        LoadDialog.show(getContext());
        GetCaseDictionaryData();
    }

    /**
     * For each picker row, the loop preselects the index whose sid equals the model's current sid.
     * It does not break, so the last match wins, and with no match the picker keeps its earlier
     * selection. Example: priceClassList sids [a, b, c] and priceClassSid b give
     * setSelectOptions(1).
     */
    @Override
    public void onClick(View v) {

        if (caseDictionaryModel == null) {
            Toast.makeText(getActivity(), "数据字典初始化失败", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.sjs_layout://设计师
                for (int i = 0; i < caseDictionaryModel.searchClassList.size(); i++) {
                    if (caseDictionaryModel.searchClassList.get(i).sid.equals(mModel.searchClassSid)) {
                        sjsPicker.setSelectOptions(i);
                    }
                }
                sjsPicker.show();
                break;
            case R.id.address_layout:
                // Request code 1002 is matched in onActivityResult, which reads the chosen city
                // from the result.
                startActivityForResult(new Intent(getActivity(), CitiesActivity.class), 1002);
                break;
            case R.id.fangwu_layout:
                for (int i = 0; i < caseDictionaryModel.houseStatusClassList.size(); i++) {
                    if (caseDictionaryModel.houseStatusClassList.get(i).sid.equals(mModel.houseStatusClassSid)) {
                        xianzPicker.setSelectOptions(i);
                    }
                }
                xianzPicker.show();
                break;
            case R.id.house_layout://户型布局
                for (int i = 0; i < caseDictionaryModel.houseClassList.size(); i++) {
                    if (caseDictionaryModel.houseClassList.get(i).sid.equals(mModel.houseClassSid)) {
                        housePicker.setSelectOptions(i);
                    }
                }
                housePicker.show();
                break;
            case R.id.money_layout://价格布局
                if (caseDictionaryModel == null) return;
                for (int i = 0; i < caseDictionaryModel.priceClassList.size(); i++) {
                    if (caseDictionaryModel.priceClassList.get(i).sid.equals(mModel.priceClassSid)) {
                        moneyPicker.setSelectOptions(i);
                    }
                }
                moneyPicker.show();

                break;
            case R.id.area_layout: //面积布局
                if (caseDictionaryModel == null) return;
                for (int i = 0; i < caseDictionaryModel.areaClassList.size(); i++) {
                    if (caseDictionaryModel.areaClassList.get(i).sid.equals(mModel.areaClassSid)) {
                        areaPicker.setSelectOptions(i);
                    }
                }
                areaPicker.show();
                break;
            case R.id.tv_bwtj:

                //把CaseModel转换成json字符串
                Gson gson = new Gson();

                System.out.println(gson.toJson(mModel));

                // The JSON printed above shows the model before the remark and phone typed into
                // the form are copied in. They are copied before checkPass so that the phone check
                // sees the text field.
                mModel.remark = remark_title.getText().toString();
                mModel.phone = phone_title.getText().toString();

                // Returns without any message when no user is logged in.
                if (!App.getInstance().isLogin())
                    return;

                if (!checkPass())
                    return;

                ApiService.getInstance();

                // Arguments are positional, so their order must match the EditForeman parameter
                // list in ApiService.
                ApiService.service.EditForeman(App.getInstance().getToken(), mModel.name, mModel.areaClassSid, mModel.phone, mModel.areaClassName, mModel.houseClassName, mModel.priceClassName, mModel.remark, mModel.sid, mModel.houseClassSid, mModel.cityName, mModel.cityId, mModel.petClassSid, mModel.priceClassSid, mModel.houseStatusClassSid, mModel.houseStatusClassName, mModel.styleClassSid, mModel.styleClassName, mModel.permanentClassSid, mModel.searchClassName, mModel.searchClassSid, new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject object) throws JSONException {
                        if (getActivity() == null) return;
                        object.optInt("code");
                        final String msg = object.optString("msg");
                        // Success is decided by the msg text being exactly "操作成功", not by the
                        // code. Any other msg is shown as a long toast and the form stays
                        // editable.
                        if (msg.equals("操作成功")) {
                            new AlertDialog.Builder(getActivity()).setTitle("提交成功").setMessage("您的线索已提交，客服会在24小时内与您联系。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getActivity().finish();
                                }
                            }).create().show();
                            // The submit button is relabelled and gets a new listener, so a later
                            // tap closes the activity instead of sending the form again.
                            tv_bwtj.setText("已提交,点我退出");
                            tv_bwtj.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getActivity().finish();
                                }
                            });
                        } else {
                            ToastUtils.showToastLong(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        super.onFailure(status);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
                break;
        }
    }

    /**
     * The && chain stops at the first missing value, so only one hint appears, in the order area,
     * house type, budget, city, house status, designer type, phone. A cityId of 0 is mapped to an
     * empty string; for example, with no city chosen the user sees "请选择城市".
     */
    private boolean checkPass() {
        return checkParams(mModel.areaClassSid, "请选择面积") && checkParams(mModel.houseClassSid,
                "请选择户型") && checkParams(mModel.priceClassSid, "请选择预算区间")
                && checkParams(mModel.cityId == 0 ? "" : mModel.cityId+"","请选择城市")
                && checkParams(mModel.houseStatusClassSid,"请选择房屋现状")
                && checkParams(mModel.searchClassSid,"请选择设计师类型")
                && checkParams(mModel.phone, "请填写联系方式");
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so an unset sid and a blank field both fail
     * and show the hint.
     */
    public boolean checkParams(String content, String hint) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastLong(getActivity(), hint);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is 0, so a cancelled pick is ignored and any other result code is
        // handled.
        if (resultCode != 0) {
            switch (requestCode) {
                case SELECT_PIC_BY_PICK_PHOTO:
                    if (data != null) {
                        ArrayList<String> selectList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                        if (selectList != null && selectList.size() > 0) {
                            imageFile = new File(selectList.get(0));
                        }
                    }
                    break;
                case 1002:
                    // The city comes back as a JSON string in the "data" extra. Its id and name
                    // are copied into mModel, where checkPass and the submit call read them.
                    citySelModel = new Gson().fromJson(data.getStringExtra("data"), CityModel.class);
                    address_title.setText(citySelModel.getCityName());
                    mModel.isData = true;
                    mModel.cityId = citySelModel.getCityId();
                    mModel.cityName = citySelModel.getCityName();
                    break;
            }
        }
    }


    /**
     * Code 200 stores the dictionary and builds the pickers. Any other code dismisses the loading
     * dialog and shows msg. A transport failure dismisses the loading dialog and shows a toast
     * only when the device is offline.
     */
    private void GetCaseDictionaryData() {
        ApiService.getInstance();

        ApiService.service.GetCaseDictionaryData(new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                // Only code 200 leads on to disPose. Every other code dismisses the dialog and
                // shows the server's msg, leaving caseDictionaryModel null.
                int code = object.optInt("code");
                if (code == 200) {
                    caseDictionaryModel = new Gson().fromJson(object.getString("data"), CaseDictionaryModel.class);
                    disPose();
                } else {
                    LoadDialog.dismiss(getContext());
                    ToastUtils.showToastShort(getContext(), object.optString("msg"));
                }
            }

            @Override
            public void onFailure(int status) {
                super.onFailure(status);
                LoadDialog.dismiss(getContext());
                // On a transport failure with the network up, the dialog closes without any
                // message.
                if (!CommonUtils.isNetworkConnected(getContext())) {
                    ToastUtils.showToastShort(getContext(), getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Both branches dismiss the loading dialog. In edit mode the EDIT_MODEL_KEY extra is cast to
     * CaseModel, so a value of another type throws ClassCastException here.
     */
    private void disPose() {
        initPicker();
        if (editType == ADD) {
            LoadDialog.dismiss(getContext());
        } else {
            LoadDialog.dismiss(getContext());
            setModel((CaseModel) getActivity().getIntent().getExtras().get(EDIT_MODEL_KEY));
        }
    }

    /**
     * Each category builds a title list from its dictionary list in the same order, so options1
     * indexes both lists. A selection stores the entry's sid and title in mModel and shows the
     * title on the form.
     */
    private void initPicker() {
        moneyData = new ArrayList<>();
        for (IdsModel model : caseDictionaryModel.priceClassList) {
            moneyData.add(model.title);
        }
        moneyPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                // Example: with priceClassList [{s1, T1}, {s2, T2}], picking the second row gives
                // options1 = 1, so priceClassSid becomes s2, priceClassName becomes T2, and
                // money_title shows T2.
                mModel.priceClassSid = caseDictionaryModel.priceClassList.get(options1).sid;
                mModel.priceClassName = caseDictionaryModel.priceClassList.get(options1).title;
                mModel.isData = true;
                money_title.setText(moneyData.get(options1));
            }
        }).setCancelText("价格").build();
        moneyPicker.setPicker(moneyData);

        houseData = new ArrayList<>();
        for (IdsModel model : caseDictionaryModel.houseClassList) {
            houseData.add(model.title);
        }
        housePicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.houseClassSid = caseDictionaryModel.houseClassList.get(options1).sid;
                mModel.houseClassName = caseDictionaryModel.houseClassList.get(options1).title;
                mModel.isData = true;
                house_title.setText(houseData.get(options1));
            }
        }).setCancelText("户型").build();
        housePicker.setPicker(houseData);

        styleData = new ArrayList<>();
        for (IdsModel model : caseDictionaryModel.styleClassList) {
            styleData.add(model.title);
        }

        areaData = new ArrayList<>();
        for (IdsModel model : caseDictionaryModel.areaClassList) {
            areaData.add(model.title);
        }

        areaPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.areaClassSid = caseDictionaryModel.areaClassList.get(options1).sid;
                mModel.areaClassName = caseDictionaryModel.areaClassList.get(options1).title;
                mModel.isData = true;
                area_title.setText(areaData.get(options1));
            }
        }).setCancelText("面积").build();
        areaPicker.setPicker(areaData);

        //房屋现状
        final List<String> fwlist= new ArrayList<>();
        for (IdsModel model : caseDictionaryModel.houseStatusClassList) {
            fwlist.add(model.title);
        }
        xianzPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Unlike the price, house-type and area callbacks, this one leaves isData
                // unchanged.
                mModel.houseStatusClassName = caseDictionaryModel.houseStatusClassList.get(options1).title;
                mModel.houseStatusClassSid = caseDictionaryModel.houseStatusClassList.get(options1).sid;

                fangwu_title.setText(""+fwlist.get(options1));
            }
        }).setCancelText("房屋现状").build();
        xianzPicker.setPicker(fwlist);

        //设计师类型 searchClassList
        for (IdsModel model : caseDictionaryModel.searchClassList) {
            // Titles are appended to the sjsLists field instead of a fresh local list, so whatever
            // it already holds is kept.
            sjsLists.add(model.title);
        }
        sjsPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.searchClassName = caseDictionaryModel.searchClassList.get(options1).title;
                mModel.searchClassSid = caseDictionaryModel.searchClassList.get(options1).sid;

                sjs_title.setText(""+sjsLists.get(options1));
            }
        }).setCancelText("设计师").build();
        sjsPicker.setPicker(sjsLists);

    }

    /**
     * Created along with the fragment, unlike the other title lists, which initPicker creates.
     */
    private List<String> sjsLists = new ArrayList<String>(){
    };

    /**
     * Marks the model as holding data when its title is non-empty, then returns the live instance,
     * so changes by the caller reach this form.
     */
    public CaseModel getModel() {
        if (!TextUtils.isEmpty(mModel.title)) {
            mModel.isData = true;
        }
        return mModel;
    }

    /**
     * Replaces the form model. When the dictionary is loaded, it looks up area, house-type and
     * budget names from their sids and shows them; a sid with no match leaves that name and label
     * as they were. With no dictionary loaded, only the model is swapped and no labels change.
     */
    public void setModel(CaseModel model) {
        mModel = model;
        if (caseDictionaryModel != null) {
            for (IdsModel idm : caseDictionaryModel.areaClassList) {
                if (idm.sid.equals(mModel.areaClassSid)) {
                    mModel.areaClassName = idm.title;
                    area_title.setText(idm.title);
                }
            }
            // The house-type sid is taken from housingClassSid before the lookup, so both the
            // label and a later submit use that value.
            mModel.houseClassSid = mModel.housingClassSid;
            for (IdsModel idm : caseDictionaryModel.houseClassList) {
                if (idm.sid.equals(mModel.houseClassSid)) {
                    mModel.houseClassName = idm.title;
                    house_title.setText(idm.title);
                }
            }
            for (IdsModel idm : caseDictionaryModel.priceClassList) {
                if (idm.sid.equals(mModel.priceClassSid)) {
                    mModel.priceClassName = idm.title;
                    money_title.setText(idm.title);
                }
            }

            // citySelModel is rebuilt from the loaded model so it matches the city shown and sent.
            citySelModel = new CityModel();
            citySelModel.setCityId(mModel.cityId);
            citySelModel.setCityName(mModel.cityName);

            // Overwrites the login phone set in InitData with the phone stored in the edited
            // model.
            phone_title.setText(mModel.phone);
            remark_title.setText(mModel.remark);
            // House status and designer type are shown from their stored names directly, with no
            // dictionary lookup.
            fangwu_title.setText(mModel.houseStatusClassName);

            //city
            address_title.setText(mModel.cityName);

            sjs_title.setText(mModel.searchClassName);
        }
    }
}
