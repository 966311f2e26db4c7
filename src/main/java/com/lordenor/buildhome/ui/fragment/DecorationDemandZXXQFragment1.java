/*
 * Drives a renovation-demand form: it fetches a case dictionary from the API, builds option
 * pickers from its lists, records each choice's sid and title in a CaseModel, and sends every
 * field through EditForeman. InitData creates the model and starts the dictionary request. Only
 * after that request succeeds does disPose build the pickers and, when not in ADD mode, load the
 * model passed in the host intent through setModel. onClick will not open a picker or submit until
 * the dictionary has arrived. The city comes back from CitiesActivity through onActivityResult
 * with request code 1002, and getModel and setModel let the host read or replace the form state.
 */
package com.lordenor.buildhome.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
public class DecorationDemandZXXQFragment1 extends BaseFragment implements View.OnClickListener {


    @ViewClick(R.id.sjs_layout)
    @ViewInject(R.id.sjs_layout)
    private LinearLayout sjs_layout;
    @ViewInject(R.id.sjs_title)
    private TextView sjs_title;
    @ViewInject(R.id.fangwu_layout)
    private LinearLayout fangwu_layout;
    @ViewInject(R.id.fangwu_title)
    private TextView fangwu_title;
    @ViewInject(R.id.address_layout)
    private LinearLayout address_layout;
    @ViewInject(R.id.address_title)
    private TextView address_title;
    @ViewInject(R.id.remark_title)
    private TextView remark_title;
    @ViewInject(R.id.phone_title)
    private TextView phone_title;
    @ViewInject(R.id.tv_bwtj)
    private TextView tv_bwtj;
    @ViewInject(R.id.money_title)
    private TextView money_title;
    @ViewInject(R.id.house_title)
    private TextView house_title;
    @ViewInject(R.id.area_title)
    private TextView area_title;
    @ViewInject(R.id.area_layout)
    private LinearLayout area_layout;
    @ViewInject(R.id.money_layout)
    private LinearLayout money_layout;
    @ViewInject(R.id.house_layout)
    private View house_layout;


    private boolean isOriginal;
    /**
     * Form state shared by the picker listeners, onActivityResult and submission; the listeners
     * read this field on each call, so after setModel replaces it they write into the new
     * instance.
     */
    private CaseModel mModel;

    private UploadManager uploadManager;
    private List<String> moneyData;
    private OptionsPickerView housePicker;
    private OptionsPickerView moneyPicker;
    private File imageFile;

    /**
     * Stays null until the dictionary request returns code 200; onClick refuses to act while it is
     * null, and setModel stops after assigning the model.
     */
    private CaseDictionaryModel caseDictionaryModel;
    private List<String> houseData;
    private List<String> styleData;
    private List<String> areaData;
    private OptionsPickerView areaPicker;
    private OptionsPickerView sjsPicker;
    private OptionsPickerView xianzPicker;

    /**
     * Filled in initPicker with searchClassList titles in the same order, so a picker index also
     * indexes searchClassList.
     */
    private List<String> sjsLists=new ArrayList<String>(){
    };

    @Override
    public void InitView() {
        //房屋现状
        fangwu_layout.setOnClickListener(this);
        //tv_bwtj 提交数据
        tv_bwtj.setOnClickListener(this);
        //户型
        house_layout.setOnClickListener(this);
        //面积
        area_layout.setOnClickListener(this);
        //预算价格
        money_layout.setOnClickListener(this);
        //地址
        address_layout.setOnClickListener(this);

    }

    /**
     * An EDITTYPE extra missing from the host intent means ADD. The loading dialog is dismissed
     * in disPose, or when the dictionary request fails or returns another code.
     */
    @Override
    public void InitData() {

        // Pre-fills the contact row with the logged-in user's phone; submission reads the phone
        // back from this view, not from the login user.
        phone_title.setText(App.getInstance().getLoginUser().phone);

        // Defaults to ADD when the host intent carries no EDITTYPE extra; disPose reads the
        // result.
        editType = getActivity().getIntent().getIntExtra(EDITTYPE, ADD);

        // A blank model for ADD mode; in other modes disPose later replaces it with the one from
        // the intent extras.
        mModel = new CaseModel();
        LoadDialog.show(getContext());
        GetCaseDictionaryData();


    }

    private int editType;

    @Override
    public void onClick(View v) {
        // Every picker is created in initPicker only after the dictionary arrives, so this guard
        // also keeps the code below from calling show on a picker that does not exist yet.
        if (null == caseDictionaryModel) {
            Toast.makeText(getActivity(), "数据字典初始化失败", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.fangwu_layout://房屋现状
                // Preselects the row whose sid equals the model's current sid; a null model sid
                // never matches, and then the picker keeps its previous selection.
                for (int i = 0; i < caseDictionaryModel.houseStatusClassList.size(); i++) {
                    if (caseDictionaryModel.houseStatusClassList.get(i).sid.equals(mModel.houseStatusClassSid)) {
                        xianzPicker.setSelectOptions(i);
                    }
                }
                xianzPicker.show();
                break;
            case R.id.tv_bwtj://提交数据
            {
                Gson gson = new Gson();
                // This JSON is produced before remark and phone are copied in, so it shows their
                // earlier values.
                System.out.println(gson.toJson(mModel));
                mModel.remark = remark_title.getText().toString();
                mModel.phone = phone_title.getText().toString();
                // A user who is not logged in gets no message; the tap simply does nothing.
                if (!App.getInstance().isLogin()) {
                    return;
                }
                // checkPass shows a toast naming the first missing field and blocks the request.
                if (!checkPass()) {
                    return;
                }
                ApiService.getInstance();
                // Arguments are positional, so their order is what pairs each model field with the
                // matching EditForeman parameter.
                ApiService.service.EditForeman(App.getInstance().getToken(), mModel.name,
                        mModel.areaClassSid, mModel.phone, mModel.areaClassName, mModel.houseClassName, mModel.priceClassName,
                        mModel.remark, mModel.sid, mModel.houseClassSid, mModel.cityName, mModel.cityId,
                        mModel.petClassSid, mModel.priceClassSid, mModel.houseStatusClassSid, mModel.houseStatusClassName,
                        mModel.styleClassSid, mModel.styleClassName, mModel.permanentClassSid,
                        mModel.searchClassName,mModel.searchClassSid,
                        new ApiResponHandler() {
                            @Override
                            public void onData(JSONObject data) throws JSONException {
                                int code = data.optInt("code");
                                String msg = data.optString("msg");
                                // Success is recognised by the msg text, not by code; any other
                                // msg is shown as a long toast and the form stays open.
                                if (msg.equals("操作成功")) {
                                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                            .setTitle("提交成功")
                                            .setMessage("您的线索已提交，客服会在24小时内与您联系。")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getActivity().finish();
                                                }
                                            }).create();
                                    dialog.show();

                                    // After a success the button's listener is replaced, so later
                                    // taps close the activity instead of sending the form again.
                                    tv_bwtj.setText("已提交,点我退出");
                                    tv_bwtj.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getActivity().finish();
                                        }
                                    });


                                } else {
                                    ToastUtils.showToastLong(getActivity(), msg);
                                }
                            }

                            @Override
                            public void onFailure(int error) {
                                super.onFailure(error);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
            }
            break;

            case R.id.house_layout://户型
                for (int i = 0; i < caseDictionaryModel.houseClassList.size(); i++) {
                    if (caseDictionaryModel.houseClassList.get(i).sid.equals(mModel.houseClassSid)) {
                        housePicker.setSelectOptions(i);
                    }
                }
                housePicker.show();
                break;

            case R.id.area_layout://选择面积
                if (null == caseDictionaryModel) return;

                for (int i = 0; i < caseDictionaryModel.areaClassList.size(); i++) {
                    if (caseDictionaryModel.areaClassList.get(i).sid.equals(mModel.areaClassSid)) {
                        areaPicker.setSelectOptions(i);
                    }
                }

                areaPicker.show();
                break;
            case R.id.money_layout://选择预算价格

                if (null == caseDictionaryModel) return;

                for (int i = 0; i < caseDictionaryModel.priceClassList.size(); i++) {
                    if (caseDictionaryModel.priceClassList.get(i).sid.equals(mModel.priceClassSid)) {
                        moneyPicker.setSelectOptions(i);
                    }
                }
                moneyPicker.show();
                break;
            case R.id.address_layout:
                // The result comes back to onActivityResult under this same request code 1002.
                startActivityForResult(new Intent(getActivity(), CitiesActivity.class), 1002);
                break;
            case R.id.sjs_layout://设计师
                for (int i = 0; i < caseDictionaryModel.searchClassList.size(); i++) {
                    if (caseDictionaryModel.searchClassList.get(i).sid.equals(mModel.searchClassSid)) {
                        sjsPicker.setSelectOptions(i);
                    }
                }

                sjsPicker.show();
                break;
            default:
                break;
        }
    }

    /**
     * The && chain stops at the first failing check, so only one toast appears; for example, with
     * both area and house unset, only the area message is shown. A cityId of 0 is mapped to an
     * empty string so that it counts as no city chosen.
     */
    private boolean checkPass() {
        return checkParams(mModel.areaClassSid, "请选择面积") &&
                checkParams(mModel.houseClassSid, "请选择户型") &&
                checkParams(mModel.priceClassSid, "请选择预算区间") &&
                checkParams(mModel.cityId == 0 ? "" : mModel.cityId + "", "请选择城市") &&
                checkParams(mModel.houseStatusClassSid, "请选择房屋现状") &&
                checkParams(mModel.searchClassSid, "请选择设计师类型") &&
                checkParams(mModel.phone, "请填写联系方式");
    }

    /**
     * Shows toastMessage and returns false for a null or empty str; returns true otherwise.
     */
    public boolean checkParams(String str, String toastMessage) {
        if (TextUtils.isEmpty(str)) {
            ToastUtils.showToastLong(getActivity(), toastMessage);
            return false;
        }
        return true;
    }

    /**
     * The last chosen city, set from the CitiesActivity result or rebuilt in setModel.
     */
    private CityModel citySelModel;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is Activity.RESULT_CANCELED, so a cancelled screen leaves the form
        // unchanged.
        if (resultCode == 0) return;
        switch (requestCode) {
            case SELECT_PIC_BY_PICK_PHOTO:
                if (data == null) {
                    return;
                }
                ArrayList<String> select = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                if (select != null && select.size() > 0) {
                    // Only the first selected path is kept; any further selections are ignored.
                    imageFile = new File(select.get(0));
                }
                break;
            case 1002:
                // The city arrives as a JSON string in the "data" extra and is parsed into a
                // CityModel.
                String str = data.getStringExtra("data");
                citySelModel = new Gson().fromJson(str, CityModel.class);
                address_title.setText(citySelModel.getCityName());

                // isData marks that the user has entered something; the picker listeners and
                // getModel set it too.
                mModel.isData = true;
                mModel.cityId = citySelModel.getCityId();
                mModel.cityName = citySelModel.getCityName();
                break;
        }
    }


    /**
     * On code 200 it parses the "data" field into caseDictionaryModel and continues in disPose;
     * any other code dismisses the loading dialog and shows the server's msg.
     */
    private void GetCaseDictionaryData() {
        ApiService.getInstance();
        ApiService.service.GetCaseDictionaryData(new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                int code = data.optInt("code");
                if (code == 200) {
                    caseDictionaryModel = new Gson().fromJson(data.getString("data"),
                            CaseDictionaryModel.class);
                    disPose();
                } else {
                    LoadDialog.dismiss(getContext());
                    String msg = data.optString("msg");
                    ToastUtils.showToastShort(getContext(), msg);
                }
            }

            @Override
            public void onFailure(int error) {
                super.onFailure(error);
                LoadDialog.dismiss(getContext());
                // A toast appears only when the device has no network; other failures just close
                // the loading dialog.
                boolean connected = CommonUtils.isNetworkConnected(getContext());
                if (!connected) {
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
     * Runs only after the dictionary is parsed. It builds the pickers first, then dismisses the
     * loading dialog, and outside ADD mode fills the form from the CaseModel stored under
     * EDIT_MODEL_KEY.
     */
    private void disPose() {
        initPicker();
        /*-----------------初始化参数--------*/
        if (editType == ADD) {
            LoadDialog.dismiss(getContext());
        } else {
            LoadDialog.dismiss(getContext());
            Bundle bundle = getActivity().getIntent().getExtras();
            // This local variable shadows the field; setModel is what stores it in mModel.
            CaseModel mModel = (CaseModel) bundle.get(EDIT_MODEL_KEY);
            setModel(mModel);
        }
    }

    /**
     * Each picker is built from a title list in the same order as its dictionary list, so the
     * selected index options1 picks both the shown title and the entry. For example, choosing the
     * third price title stores priceClassList.get(2).sid and its title.
     */
    private void initPicker() {
        moneyData = new ArrayList<>();
        for (IdsModel model : caseDictionaryModel.priceClassList) {
            moneyData.add(model.title);
        }
        //预算价格
        moneyPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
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
        //户型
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

        //面积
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
        for (IdsModel model : caseDictionaryModel.areaClassList) {
            areaData.add(model.title);
        }


        //房屋现状
        List<String> fwlist = new ArrayList<>();
        for (IdsModel model : caseDictionaryModel.houseStatusClassList) {
            fwlist.add(model.title);
        }
        xianzPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.houseStatusClassName = caseDictionaryModel.houseStatusClassList.get(options1).title;
                mModel.houseStatusClassSid = caseDictionaryModel.houseStatusClassList.get(options1).sid;
                fangwu_title.setText("" + fwlist.get(options1));
            }
        }).setCancelText("房屋现状").build();
        xianzPicker.setPicker(fwlist);
        //房屋现状 end


        //-----------------------------设计类型
        for (IdsModel model : caseDictionaryModel.searchClassList) {
            sjsLists.add(model.title);
        }
        sjsPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.searchClassName = caseDictionaryModel.searchClassList.get(options1).title;
                mModel.searchClassSid = caseDictionaryModel.searchClassList.get(options1).sid;
                sjs_title.setText("" + sjsLists.get(options1));
            }
        }).setCancelText("设计师").build();
        sjsPicker.setPicker(sjsLists);
    }


    /**
     * Intent extra that selects ADD or edit mode; read in InitData.
     */
    public static final String EDITTYPE = "EDITTYPE";
    /**
     * Intent extra holding the CaseModel to edit; disPose casts it from the extras bundle.
     */
    public static final String EDIT_MODEL_KEY = "EDIT_MODEL_KEY";

    /**
     * InitData falls back to ADD, and disPose treats every other value, EDIT included, as edit
     * mode.
     */
    public static final int ADD = 0x0a;
    public static final int EDIT = 0x0b;
    /**
     * Request code matched in onActivityResult for a picked image.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zxxq;
    }

    //外部获取数据集合
    public CaseModel getModel() {
        if (!TextUtils.isEmpty(mModel.title)) {
            mModel.isData = true;
        }
        return mModel;
    }

    //内部填充数据集合
    public void setModel(CaseModel model) {
        // Replaces the form state outright. When the dictionary has not loaded yet it returns
        // here, and the rows show nothing from the new model.
        this.mModel = model;


        if (null == this.caseDictionaryModel) return;

        // Area, house and price names are looked up again from the dictionary by sid, so the
        // titles shown come from the current dictionary rather than from the model.
        for (IdsModel m : caseDictionaryModel.areaClassList) {
            if (m.sid.equals(mModel.areaClassSid)) {
                mModel.areaClassName = m.title;
                area_title.setText(m.title);
            }
        }


        // The house lookup uses housingClassSid copied into houseClassSid; when that is null no
        // entry matches and the house row is left unchanged.
        mModel.houseClassSid = mModel.housingClassSid;
        for (IdsModel m : caseDictionaryModel.houseClassList) {
            if (m.sid.equals(mModel.houseClassSid)) {
                mModel.houseClassName = m.title;
                house_title.setText(m.title);
            }
        }

        for (IdsModel m : caseDictionaryModel.priceClassList) {
            if (m.sid.equals(mModel.priceClassSid)) {
                mModel.priceClassName = m.title;
                money_title.setText(m.title);
            }
        }

        // Rebuilt from the model so the selected city reflects the loaded record.
        citySelModel = new CityModel();
        citySelModel.setCityId(mModel.cityId);
        citySelModel.setCityName(mModel.cityName);

        // These rows are filled straight from the names stored in the model, without any
        // dictionary lookup.
        phone_title.setText(mModel.phone);
        remark_title.setText(mModel.remark);
        fangwu_title.setText(mModel.houseStatusClassName);
        address_title.setText(mModel.cityName);
        sjs_title.setText(mModel.searchClassName);

    }

}
