/*
 * Collects a home-design request. It loads a case dictionary from the server, builds one option
 * picker per dictionary list, and writes each choice into a shared CaseModel as a sid and a title.
 * InitData shows a loading dialog and requests the dictionary. Only after the dictionary arrives
 * does disPose build the pickers and, in edit mode, load the model passed in the activity intent
 * and lock the form read-only. Row taps reopen a picker preselected at the model's current sid,
 * and the address row round-trips through CitiesActivity and onActivityResult. The submit button
 * validates the model and then posts every field to EditDesignForm.
 */
package com.lordenor.buildhome.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 设计需求Fragment
 */
public class DesignrequirementsSJXQFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Intent extra key read once in InitData to choose between ADD and EDIT mode; a missing extra
     * means ADD.
     */
    public static final String EDITTYPE = "EDITTYPE";
    /**
     * Value of the EDITTYPE extra for a new request; disPose loads an existing model only when
     * editType differs from this.
     */
    public static final int ADD = 10;
    /**
     * Intent extra key holding the CaseModel to display in edit mode; disPose reads it through
     * getExtras(), so the extras bundle must exist in that mode.
     */
    public static final String EDIT_MODEL_KEY = "EDIT_MODEL_KEY";
    /**
     * Value of EDITTYPE for showing an existing request; any value other than ADD takes the same
     * path in disPose.
     */
    public static final int EDIT = 11;

    /**
     * Request code handled in onActivityResult, where the result's "EXTRA_RESULT_SELECTION" list
     * supplies the picked file path.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 1;
    // 选取的图片文件
    private File imageFile;
    /**
     * Both the style picker and setModel rewrite this label as "风格", two line breaks, then the
     * chosen title.
     */
    @ViewInject(R.id.style_layout)
    private TextView style_layout;

    @ViewInject(R.id.house_layout)
    private TextView house_layout;

    /**
     * Submit button. After a successful submit its listener is replaced so that it finishes the
     * activity instead of posting again; in edit mode it is disabled and hidden.
     */
    @ViewInject(R.id.tv_bwtj)
    private TextView tv_bwtj;
    @ViewInject(R.id.fangwu_title)
    private TextView fangwu_title;
    @ViewInject(R.id.renkou_title)
    private TextView renkou_title;

    /**
     * Opens CitiesActivity. The chosen city is shown in area_title, not in area_layout.
     */
    @ViewInject(R.id.address_layout)
    private LinearLayout address_layout;
    @ViewClick(R.id.renkou_layout)
    @ViewInject(R.id.renkou_layout)
    private LinearLayout renkou_layout;
    @ViewInject(R.id.caowu_layout)
    private LinearLayout caowu_layout;
    @ViewInject(R.id.caowu_title)
    private TextView caowu_title;

    @ViewInject(R.id.money_layout)
    private LinearLayout money_layout;

    @ViewInject(R.id.area_layout)
    private TextView area_layout;


    @ViewClick(R.id.fabu_layout)
    @ViewInject(R.id.fangwu_layout)
    private LinearLayout fangwu_layout;

    @ViewInject(R.id.remark_title)
    private EditText remark_title;

    /**
     * Shows the selected city name, either from the CitiesActivity result or from the edited
     * model, while area_layout shows the area class.
     */
    @ViewInject(R.id.area_title)
    private TextView area_title;
    /**
     * Prefilled with the logged-in user's phone. Its text is copied into mModel.phone on submit,
     * and in edit mode tapping its parent row opens the dialer.
     */
    @ViewInject(R.id.phone_title)
    private TextView phone_title;
    @ViewInject(R.id.money_title)
    private TextView money_title;
    @ViewInject(R.id.name_input)
    private EditText name_input;
    /**
     * Model being built or displayed. Picker listeners, onActivityResult and submit all write into
     * it, and setModel replaces it wholesale.
     */
    private CaseModel mModel;
    /**
     * ADD or EDIT, read once in InitData and checked in disPose.
     */
    private int editType;
    //价格选择器
    private OptionsPickerView moneyPicker;
    /**
     * Titles shown by moneyPicker, in the same order as caseDictionaryModel.priceClassList, so a
     * picker index maps directly to a dictionary entry.
     */
    private List<String> moneyData;
    //户型选择器
    private OptionsPickerView housePicker;
    private List<String> houseData;
    /**
     * City chosen in CitiesActivity, or rebuilt from the edited model in setModel.
     */
    private CityModel citySelModel;
    /**
     * Server dictionary. It is null until GetCaseDictionaryData succeeds, and every picker row in
     * onClick returns early while it is null.
     */
    private CaseDictionaryModel caseDictionaryModel;
    //风格
    private OptionsPickerView stylePicker;
    private List<String> styleData;
    //面积选择器
    private OptionsPickerView areaPicker;
    private List<String> areaData;
    /**
     * House-status, resident-count and pet pickers, built in initPicker. Unlike the price, house,
     * style and area pickers, their selections do not set mModel.isData.
     */
    private OptionsPickerView xianzPicker;
    private OptionsPickerView renkouPicker;
    private OptionsPickerView couwuPicker;

    private UploadManager uploadManager;
    private boolean isOriginal;

    /**
     * Wires the form rows and the submit button to onClick, which dispatches on the view id.
     */
    @Override
    public void InitView() {
        fangwu_layout.setOnClickListener(this);
        tv_bwtj.setOnClickListener(this);
        caowu_layout.setOnClickListener(this);
        house_layout.setOnClickListener(this);
        area_layout.setOnClickListener(this);
        style_layout.setOnClickListener(this);
        money_layout.setOnClickListener(this);
        address_layout.setOnClickListener(this);

    }

    @Override
    public void InitData() {
        // Requires a logged-in user, because getLoginUser().phone is read directly.
        phone_title.setText(App.getInstance().getLoginUser().phone);
        // Read from the host activity's intent, so this fragment's mode follows the activity that
        // opened it.
        editType = getActivity().getIntent().getIntExtra(EDITTYPE, ADD);
        mModel = new CaseModel();
        // The loading dialog is dismissed in disPose once the dictionary has been handled, or when
        // the dictionary request fails.
        LoadDialog.show(getContext());
        // Everything else in setup waits for this request; the pickers and any edit-mode model are
        // applied only from its success path.
        GetCaseDictionaryData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.money_layout:
                // The pickers are built only after the dictionary arrives, so this guard keeps a
                // tap during loading from touching a null picker.
                if (caseDictionaryModel == null) {
                    return;
                }
                // Preselects the entry whose sid equals the model's current price sid. Example:
                // with sids A, B, C and a model sid of B, setSelectOptions(1) is called. If
                // nothing matches, for instance because the model sid is still null, the picker
                // keeps its previous position.
                for (int i = 0; i < caseDictionaryModel.priceClassList.size(); i++) {
                    if (caseDictionaryModel.priceClassList.get(i).sid.equals(mModel.priceClassSid)) {
                        moneyPicker.setSelectOptions(i);
                    }
                }
                moneyPicker.show();
                break;
            case R.id.house_layout:
                if (caseDictionaryModel == null) {
                    return;
                }
                // Same preselection over houseClassList, keyed by houseClassSid.
                for (int i = 0; i < caseDictionaryModel.houseClassList.size(); i++) {
                    if (caseDictionaryModel.houseClassList.get(i).sid.equals(mModel.houseClassSid)) {
                        housePicker.setSelectOptions(i);
                    }
                }
                housePicker.show();
                break;
            // Submit path: copies the free-text fields into the model, requires login and
            // validation, then posts the whole model.
            case R.id.tv_bwtj:
                System.out.println(new Gson().toJson(mModel));
                mModel.name = name_input.getText().toString();                                  // 名称
                mModel.remark = remark_title.getText().toString();                                  // 备注
                mModel.phone = phone_title.getText().toString();

                // Returns without any message when the user is not logged in.
                if(!App.getInstance().isLogin()){
                    return;
                }
                // checkPass toasts the first missing field and stops the submit.
                if (!checkPass()) return;
                ApiService.getInstance();
                // Arguments are positional and must follow the EditDesignForm signature exactly;
                // swapping two String fields would still compile but would send the wrong values.
                ApiService.service
                        .EditDesignForm(App.getInstance().getToken(), mModel.name, mModel.areaClassSid, mModel.phone, mModel.areaClassName, mModel.houseClassName, mModel.searchClassName, mModel.priceClassName, mModel.remark, mModel.sid, mModel.houseClassSid, mModel.cityName, mModel.cityId, mModel.petClassSid, mModel.priceClassSid, mModel.houseStatusClassSid, mModel.houseStatusClassName, mModel.styleClassSid, mModel.styleClassName, mModel.permanentClassSid, new ApiResponHandler() {

                            @Override
                            public void onData(JSONObject response) throws JSONException {
                                // The response can arrive after the fragment is detached, when
                                // getActivity() returns null and the dialog and toast below could
                                // not be shown.
                                if (getActivity() == null) return;
                                // The code is read but not used; success is decided only by the
                                // message text.
                                response.optInt("code");
                                String msg = response.optString("msg");
                                // Success is recognized only by an exact message match. Any other
                                // message, including the empty string optString returns when "msg"
                                // is absent, is shown as a long toast.
                                if (msg.equals("操作成功")) {
                                    new AlertDialog.Builder(getActivity()).setTitle("提交成功").
                                            setMessage("装修客服会在\n12小时内与你联系")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming the dialog closes the host activity.
                                                    getActivity().finish();
                                                }
                                            })
                                            .create()
                                            .show();
                                    tv_bwtj.setText("已提交,点我退出");
                                    // Replaces the submit listener so further taps close the
                                    // screen instead of posting the form again.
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
                            public void onFailure(int statusCode) {
                                super.onFailure(statusCode);
                            }
                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
                break;
            // Same preselect-then-show pattern over styleClassList, keyed by styleClassSid.
            case R.id.style_layout:
                if (caseDictionaryModel == null) {
                    return;
                }
                for (int i = 0; i < caseDictionaryModel.styleClassList.size(); i++) {
                    if (caseDictionaryModel.styleClassList.get(i).sid.equals(mModel.styleClassSid)) {
                        stylePicker.setSelectOptions(i);
                    }
                }
                stylePicker.show();
                break;
            case R.id.area_layout:
                if (caseDictionaryModel == null) {
                    return;
                }
                // Preselects from areaClassList using areaClassSid.
                for (int i = 0; i < caseDictionaryModel.areaClassList.size(); i++) {
                    if (caseDictionaryModel.areaClassList.get(i).sid.equals(mModel.areaClassSid)) {
                        areaPicker.setSelectOptions(i);
                    }
                }
                areaPicker.show();
                break;
            case R.id.renkou_layout:
                if (caseDictionaryModel == null) {
                    return;
                }
                // Preselects from permanentClassList using permanentClassSid.
                for (int i = 0; i < caseDictionaryModel.permanentClassList.size(); i++) {
                    if (caseDictionaryModel.permanentClassList.get(i).sid.equals(mModel.permanentClassSid)) {
                        renkouPicker.setSelectOptions(i);
                    }
                }
                renkouPicker.show();
                break;
            case R.id.caowu_layout:
                if (caseDictionaryModel == null) {
                    return;
                }
                // Preselects from petClassList using petClassSid.
                for (int i = 0; i < caseDictionaryModel.petClassList.size(); i++) {
                    if (caseDictionaryModel.petClassList.get(i).sid.equals(mModel.petClassSid)) {
                        couwuPicker.setSelectOptions(i);
                    }
                }
                couwuPicker.show();
                break;
            case R.id.fangwu_layout:
                if (caseDictionaryModel == null) {
                    return;
                }
                // Preselects from houseStatusClassList using houseStatusClassSid.
                for (int i = 0; i < caseDictionaryModel.houseStatusClassList.size(); i++) {
                    if (caseDictionaryModel.houseStatusClassList.get(i).sid.equals(mModel.houseStatusClassSid)) {
                        xianzPicker.setSelectOptions(i);
                    }
                }
                xianzPicker.show();
                break;
            case R.id.address_layout:
                // Request code 1002 is matched in onActivityResult, which reads the city JSON from
                // the result's "data" extra.
                startActivityForResult(new Intent(getActivity(), CitiesActivity.class), 1002);

                break;
        }
    }

    /**
     * Validates in a fixed order with short-circuit &&, so only the first missing value is
     * toasted. Example: with no house type and no area chosen, only "请选择户型" appears. A cityId of 0
     * counts as not chosen because it is mapped to an empty string.
     */
    private boolean checkPass() {
        return
        checkParams(mModel.houseClassSid, "请选择户型"
        )&&    checkParams(mModel.areaClassSid, "请选择面积")
        &&     checkParams(mModel.styleClassSid, "请选择风格")
        &&     checkParams(mModel.name, "请输入称呼")
        &&     checkParams(mModel.priceClassSid, "请选择预算区间")
        &&   checkParams(mModel.cityId == 0 ? "" : mModel.cityId + "", "请选择城市")
        &&   checkParams(mModel.permanentClassSid, "请选择常驻人口")
        &&     checkParams(mModel.houseStatusClassSid, "请选择房屋现状")
        &&    checkParams(mModel.petClassSid, "请选择有无宠物")
        &&   checkParams(mModel.phone, "请填写联系方式");
    }

    /**
     * Returns false and shows inputName as a long toast when params is null or empty; otherwise
     * returns true silently.
     */
    public boolean checkParams(String params, String inputName) {
        if (TextUtils.isEmpty(params)) {
            ToastUtils.showToastLong(getActivity(), inputName);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled pick leaves all state
        // unchanged.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case SELECT_PIC_BY_PICK_PHOTO: // 从相册中选取图片
                if (data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    if (photos != null && photos.size() > 0) {
                        // Only the first selected path is kept; further paths are ignored.
                        imageFile = new File(photos.get(0));
                    }
                }
                break;
            case 1002:
                // Expects a non-null intent whose "data" extra holds CityModel JSON. It sets both
                // the displayed city and the model's cityId and cityName, which checkPass and the
                // submit call read.
                citySelModel = new Gson().fromJson(data.getStringExtra("data"), CityModel.class);
                area_title.setText(citySelModel.getCityName());
                mModel.isData = true;
                mModel.cityId = citySelModel.getCityId();
                mModel.cityName = citySelModel.getCityName();
                break;
        }
    }

    /**
     * Loads the dictionary that every picker and setModel depend on. On code 200 the "data" JSON
     * becomes caseDictionaryModel and disPose continues setup. Any other code dismisses the
     * loading dialog and toasts the server message.
     */
    private void GetCaseDictionaryData() {
        ApiService.getInstance();
        ApiService.service.GetCaseDictionaryData(new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                int code = response.optInt("code");
                if (code == 200) {
                    // getString throws JSONException when "data" is absent, and onData declares
                    // it, so in that case this callback ends before disPose runs.
                    caseDictionaryModel = new Gson().fromJson(response.getString("data"), CaseDictionaryModel.class);
                    disPose();
                } else {
                    LoadDialog.dismiss(getContext());
                    ToastUtils.showToastShort(getContext(), response.optString("msg"));
                }
            }

            // Dismisses the loading dialog. This override adds a toast only when the device has no
            // network connection.
            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                LoadDialog.dismiss(getContext());
                if (!CommonUtils.isNetworkConnected(getContext()))
                    ToastUtils.showToastShort(getContext(), getString(R.string.network_not_available));
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Runs once the dictionary is stored. It builds the pickers first, because row taps and
     * setModel rely on them, and then closes the loading dialog. In edit mode it also loads the
     * intent's model, which fills the form and makes it read-only.
     */
    private void disPose() {
        initPicker();
        if (editType == ADD) {
            LoadDialog.dismiss(getContext());
        } else {
            LoadDialog.dismiss(getContext());
            // Requires the EDIT_MODEL_KEY extra to hold a CaseModel, since the value is cast
            // directly.
            setModel((CaseModel) getActivity().getIntent().getExtras().get(EDIT_MODEL_KEY));
        }
    }

    /**
     * For each of the seven dictionary lists, builds a title list in that list's order and a
     * picker over it. Selecting index i writes entry i's sid and title into mModel and updates the
     * matching label. Example: choosing the second price entry sets priceClassSid to
     * priceClassList.get(1).sid and sets money_title to its title. Calling this again replaces
     * every picker and title list.
     */
    private void initPicker() {
        moneyData = new ArrayList<>();
        for (IdsModel moneyInfo :
                caseDictionaryModel.priceClassList) {
            moneyData.add(moneyInfo.title);
        }
        moneyPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.
                OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.priceClassSid = caseDictionaryModel.priceClassList.get(options1).sid;
                mModel.priceClassName = caseDictionaryModel.priceClassList.get(options1).title;
                mModel.isData = true;
                // moneyData holds the same titles in the same order, so this equals the
                // priceClassName just stored.
                money_title.setText(moneyData.get(options1));
            }
        }).setCancelText("价格").build();

        moneyPicker.setPicker(moneyData);

        houseData = new ArrayList<>();
        for (IdsModel houseInfo :
                caseDictionaryModel.houseClassList) {
            houseData.add(houseInfo.title);
        }
        housePicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.
                OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.houseClassSid = caseDictionaryModel.houseClassList.get(options1).sid;
                mModel.houseClassName = caseDictionaryModel.houseClassList.get(options1).title;
                mModel.isData = true;
                // Uses the same "户型" plus two line breaks format as setModel, so a picked value
                // and a loaded value look the same.
                house_layout.setText("户型" + "\n\n" + houseData.get(options1));
            }
        }).setCancelText("户型").build();

        housePicker.setPicker(houseData);

        //风格
        styleData = new ArrayList<>();
        for (IdsModel style :
                caseDictionaryModel.styleClassList) {
            styleData.add(style.title);
        }
        stylePicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.
                OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                mModel.styleClassSid = caseDictionaryModel.styleClassList.get(options1).sid;
                mModel.styleClassName = caseDictionaryModel.styleClassList.get(options1).title;
                mModel.isData = true;
                style_layout.setText("风格" + "\n\n" + styleData.get(options1));
            }
        }).setCancelText("风格").build();
        stylePicker.setPicker(styleData);

        //面积
        areaData = new ArrayList<>();
        for (IdsModel areaCode :
                caseDictionaryModel.areaClassList) {
            areaData.add(areaCode.title);
        }

        areaPicker = new OptionsPickerView.Builder(getContext(),
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option, int options2, View v) {
                        mModel.areaClassSid = caseDictionaryModel.areaClassList.get(options1).sid;
                        mModel.areaClassName = caseDictionaryModel.areaClassList.get(options1).title;
                        mModel.isData = true;
                        area_layout.setText("面积" + "\n\n" + areaData.get(options1));

                    }
                }).setCancelText("面积").build();
        areaPicker.setPicker(areaData);
        //有无宠物
        final List<String> petData = new ArrayList<>();
        for (IdsModel pet :
                caseDictionaryModel.petClassList) {
            petData.add(pet.title);
        }
        couwuPicker = new OptionsPickerView.Builder(getContext(),
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option, int options2, View v) {
                        // Concatenating "" turns a null title or sid into the text "null" instead
                        // of null.
                        mModel.petClassName = caseDictionaryModel.petClassList.get(options1).title + "";
                        mModel.petClassSid = caseDictionaryModel.petClassList.get(options1).sid + "";
                        caowu_title.setText(petData.get(options1) + "");

                    }
                }).setCancelText("有无宠物").build();
        couwuPicker.setPicker(petData);
        //房屋现状
        final List<String> houseStatusData = new ArrayList<>();
        for (IdsModel houseStatus :
                caseDictionaryModel.houseStatusClassList) {
            houseStatusData.add(houseStatus.title);
        }
        xianzPicker = new OptionsPickerView.Builder(getContext(),
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option, int options2, View v) {
                        mModel.houseStatusClassName = caseDictionaryModel.houseStatusClassList.get(options1).title;
                        mModel.houseStatusClassSid = caseDictionaryModel.houseStatusClassList.get(options1).sid;
                        fangwu_title.setText(houseStatusData.get(options1) + "");

                    }
                }).setCancelText("房屋现状").build();
        xianzPicker.setPicker(houseStatusData);
        //常驻人口
        final List<String> permanentData = new ArrayList<>();
        for (IdsModel permanent :
                caseDictionaryModel.permanentClassList) {
            permanentData.add(permanent.title);
        }
        renkouPicker = new OptionsPickerView.Builder(getContext(),
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option, int options2, View v) {
                        mModel.permanentClassName = caseDictionaryModel.permanentClassList.get(options1).title;
                        mModel.permanentClassSid = caseDictionaryModel.permanentClassList.get(options1).sid;
                        renkou_title.setText(permanentData.get(options1) + "");

                    }
                }).setCancelText("常驻人口").build();
        renkouPicker.setPicker(permanentData);
    }

    /**
     * Marks the model as having data when its title is non-empty, then returns the live model
     * object that this fragment keeps editing.
     */
    public CaseModel getModel() {
        if (!TextUtils.isEmpty(mModel.title)) {
            mModel.isData = true;
        }
        return mModel;
    }

    /**
     * Replaces the model. If the dictionary is loaded, it resolves each stored sid to its title,
     * fills the model's name fields and labels, and locks the form. If called before the
     * dictionary arrives, it only stores the model, leaving the views untouched and the form
     * editable.
     */
    public void setModel(CaseModel mModel) {
        this.mModel = mModel;
        if (caseDictionaryModel == null)
            return;
        //设置面积
        for (IdsModel areaClass :
                caseDictionaryModel.areaClassList) {
            if (areaClass.sid.equals(this.mModel.areaClassSid)) {
                this.mModel.areaClassName = areaClass.title;
                area_layout.setText("面积" + "\n\n" + areaClass.title);
            }
        }
        //更新风格
        for (IdsModel styleClass :
                caseDictionaryModel.styleClassList) {
            if (styleClass.sid.equals(this.mModel.styleClassSid)) {
                this.mModel.styleClassName = styleClass.title;
                style_layout.setText("风格" + "\n\n" + styleClass.title);
            }
        }
        //更新户型
        this.mModel.houseClassSid = this.mModel.housingClassSid;
        for (IdsModel houseClass :
                caseDictionaryModel.houseClassList) {
            if (houseClass.sid.equals(this.mModel.houseClassSid)) {
                this.mModel.houseClassName = houseClass.title;
                house_layout.setText("户型" + "\n\n" + houseClass.title);
            }
        }
        //设置价格
        for (IdsModel moneyClass :
                caseDictionaryModel.priceClassList) {
            if (moneyClass.sid.equals(this.mModel.priceClassSid)) {
                this.mModel.priceClassName = moneyClass.title;
                money_title.setText(moneyClass.title);
            }
        }
        name_input.setText(this.mModel.name);
        // Rebuilt from the model so that citySelModel matches the city shown in area_title.
        citySelModel = new CityModel();
        citySelModel.setCityId(mModel.cityId);
        citySelModel.setCityName(mModel.cityName);
        for (IdsModel permanent : caseDictionaryModel.permanentClassList) {
            if (permanent.sid.equals(this.mModel.permanentClassSid)) {
                mModel.permanentClassName = permanent.title;
                mModel.permanentClassSid=permanent.sid;
                renkou_title.setText(permanent.title);
            }
        }
        for (IdsModel houseStatus : caseDictionaryModel.houseStatusClassList) {
            if (houseStatus.sid.equals(this.mModel.houseStatusClassSid)) {
                mModel.houseStatusClassName = houseStatus.title;
                mModel.houseStatusClassSid=houseStatus.sid;
                fangwu_title.setText(houseStatus.title);
            }
        }
        for (IdsModel pet : caseDictionaryModel.petClassList) {
            if (pet.sid.equals(this.mModel.petClassSid)) {
                mModel.petClassName = pet.title;
                mModel.petClassSid=pet.sid;
                caowu_title.setText(pet.title);
            }
        }
        // fangwu_title and caowu_title are set again from the model names. When a sid matched
        // above, these equal the titles already set; otherwise they show whatever name the model
        // arrived with.
        area_title.setText(citySelModel.getCityName());
        phone_title.setText(mModel.phone);
        remark_title.setText(mModel.remark);
        fangwu_title.setText(mModel.houseStatusClassName);
        caowu_title.setText(mModel.petClassName);
        // Called last, so the form becomes read-only only after every field has been filled.
        disenable();
    }

    /**
     * Makes the form read-only for edit mode. The submit button is disabled and removed from the
     * layout, the picker rows are disabled and lose their third child view, and the text fields
     * stop taking focus. The phone row instead becomes a tap target that opens the dialer.
     */
    private void disenable() {
        tv_bwtj.setEnabled(false);
        hidenRightIv(fangwu_layout);
        hidenRightIv(caowu_layout);
        hidenRightIv(money_layout);
        hidenRightIv(address_layout);
        hidenRightIv(renkou_layout);
        house_layout.setEnabled(false);
        area_layout.setEnabled(false);
        style_layout.setEnabled(false);
        tv_bwtj.setVisibility(View.GONE);
        remark_title.setFocusable(false);
        name_input.setFocusable(false);
        phone_title.setFocusable(false);
        phone_title.setTextColor(getResources().getColor(R.color.text_color));
        ((View) phone_title.getParent()).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. The catch covers a failure such as no app handling the intent.
                    Uri uri=Uri.parse("tel:"+phone_title.getText() );
                    Intent it=new Intent( );
                    it.setAction(Intent.ACTION_DIAL);
                    it.setData(uri);
                    phone_title.getContext().startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Disables the row and hides its child at index 2. The row must have at least three children,
     * because getChildAt returns null otherwise and this line would throw.
     */
    public void hidenRightIv(LinearLayout linearLayout) {
        linearLayout.setEnabled(false);
        linearLayout.getChildAt(2).setVisibility(View.GONE);

    }

    /**
     * Layout resource that must contain every view id bound by the ViewInject fields above.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_sjxq;
    }
}
