/*
 * Builds the second editing step of a case: a list whose row 0 is a header (cover picture and
 * title) and whose later rows are modules, each with a title, text and pictures. InitData parses
 * the CaseModel passed in the intent and fills the list, empty for a new case or from the model's
 * JSON contents when editing. Picking a cover runs a permission check, the image picker, a token
 * request to the API and an upload to Qiniu, and the resulting URL is stored in the header row.
 * Save, preview and submit each call saveModel first, which writes the rows back into the shared
 * CaseModel; only when it returns true does EditCase send it or the preview open.
 */
package com.lordenor.buildhome.ui.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CaseModel;
import com.lordenor.buildhome.model.CaseNextHeadModel;
import com.lordenor.buildhome.model.CaseNextItemModel;
import com.lordenor.buildhome.model.CaseNextListModel;
import com.lordenor.buildhome.model.CaseNextModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.CaseNextAdapter;
import com.lordenor.buildhome.utils.ActivityManager;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NLog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;
import com.lordenor.buildhome.webLib.core.Constants;
import com.elvovex.simagepicker.SImagePicker;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two pieces of shared state: models, the rows the adapter shows, and mModel, the case that
 * saveModel fills from those rows and that EditCase sends.
 */
public class CaseNextActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.photo_layout)
    private LinearLayout photo_layout;
    @ViewInject(R.id.save_text)
    private TextView save_text;
    @ViewInject(R.id.show_text)
    private TextView show_text;
    @ViewInject(R.id.add_model)
    private LinearLayout add_model;
    private UploadManager uploadManager;
    private CaseNextAdapter nextAdapter;
    /**
     * Row 0 always has type 1 and a headModel. Every later row has type 2 and an itemModel whose
     * images list is non-null, because addHead and add_model both create one. saveModel and
     * onActivityResult rely on that layout.
     */
    private List<CaseNextModel> models;
    private static final int PHOTO_RESOULT = 3;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 1;      // 从图库选择图片
    /**
     * Holds the picked cover file between the picker result and the upload callback, which deletes
     * it after a successful upload.
     */
    private File imageFile;
    public static final String MODEL = "MODEL";
    public static final int REQUEST_ADD = 1001;
    @ViewInject(R.id.submit_text)
    private TextView submit_text;
    @ViewInject(R.id.left_icon)
    private ImageView left_icon;
    @ViewInject(R.id.bold_layout)
    private LinearLayout bold_layout;
    /**
     * Upper limit on pictures per module. The remaining room (MAX minus the current count) is
     * passed to CaseAddPhotoActivity.
     */
    public static final int MAX = 5;
    private CaseModel mModel;
    /**
     * A value of 10, which is also the default when EDITTYPE is absent, means a new case; any
     * other value prefills the list from mModel.
     */
    private int editType;
    @ViewInject(R.id.down_layout)
    private LinearLayout down_layout;

    @Override
    public void InitView() {
        photo_layout.setOnClickListener(this);
        save_text.setOnClickListener(this);
        show_text.setOnClickListener(this);
        add_model.setOnClickListener(this);
        submit_text.setOnClickListener(this);
        left_icon.setOnClickListener(this);
        bold_layout.setOnClickListener(this);
        down_layout.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        setHeadVisibility(View.GONE);
        // mModel is built from the JSON in the MODEL extra. Later code reads and writes its fields
        // directly.
        mModel = new Gson().fromJson(getIntent().getStringExtra(MODEL), CaseModel.class);
        editType = getIntent().getIntExtra("EDITTYPE", 10);
        models = new ArrayList<>();
        nextAdapter = new CaseNextAdapter(CaseNextActivity.this, models);
        nextAdapter.setOnclick(new CaseNextAdapter.Onclick() {
            @Override
            public void headOnclick() {
                // Storage read permission is requested first and write permission only after read
                // is granted, so the picker opens only when both are granted. A denial at either
                // step does nothing.
                checkPermisson(new PermissionHelper.OnPermissionListener() {
                    @Override
                    public void onAgreePermission() {
                        checkPermisson(new PermissionHelper.OnPermissionListener() {
                            @Override
                            public void onAgreePermission() {
                                SImagePicker
                                        .from(CaseNextActivity.this)
                                        .pickText(R.string.common_confirm)     //text of picked button
                                        .pickMode(2)
                                        .scaleType(1)
                                        .showCamera(true)
                                        .cropFilePath(Constants.getImagePath())
                                        .forResult(SELECT_PIC_BY_PICK_PHOTO);
                            }

                            @Override
                            public void onDeniedPermission() {

                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    @Override
                    public void onDeniedPermission() {
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            @Override
            public void imageDel() {
                // Only refreshes the list; the row's images are not changed here.
                nextAdapter.notifyDataSetChanged();
            }

            @Override
            public void imageadd(int position, int imageSize) {
                Intent intent = new Intent(mContext, CaseAddPhotoActivity.class);
                intent.putExtra("POSITION", position);
                // Example: with MAX 5 and a module already holding 3 pictures, MAXNUMBER is 2.
                intent.putExtra("MAXNUMBER", MAX - imageSize);
                startActivityForResult(intent, REQUEST_ADD);
            }

            @Override
            public void modelDel(int position) {
                // Row 0 is the header, so a size above 2 means at least two modules exist, and
                // deleting one still leaves one. With only the header and one module, the delete
                // is refused.
                if (models.size() > 2) {
                    showDelDialog(position);
                } else {
                    NToast.shortToast(mContext, "至少保留一个模块");
                }
            }
        });
        mRecyclerView.setAdapter(nextAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        addHead();
        initQiNiu();
    }

    private void initQiNiu() {
        // Files up to the 1 MiB threshold go up in one request. Larger files are sent in 512 KiB
        // pieces, so a 3 MiB file takes 6 pieces.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .build();
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = new UploadManager(config);
    }

    /**
     * Must run after models and the adapter are created, because it appends to models and then
     * notifies the adapter.
     */
    private void addHead() {
        if (editType == 10) {
            CaseNextModel model = new CaseNextModel();
            model.type = 1;
            model.headModel = new CaseNextHeadModel();
            models.add(model);
        } else {
            Type type = new TypeToken<List<CaseNextItemModel>>() {
            }.getType();
            CaseNextModel model = new CaseNextModel();
            model.type = 1;
            model.headModel = new CaseNextHeadModel();
            // When editing, the header is prefilled from mModel's cover and title, and each module
            // is parsed from the JSON array in mModel.contents. A null parse result leaves only
            // the header.
            model.headModel.coverPic = mModel.coverPic;
            model.headModel.title = mModel.title;
            models.add(model);
            List<CaseNextItemModel> itemModels = new Gson().fromJson(mModel.contents, type);
            if (itemModels != null) {
                for (int i = 0; i < itemModels.size(); i++) {
                    CaseNextItemModel model_2 = itemModels.get(i);
                    CaseNextModel nextModel = new CaseNextModel();
                    nextModel.type = 2;
                    nextModel.itemModel = model_2;
                    // The stored module keeps pictures as comma-joined strings. They are split
                    // back into list entries so the adapter and saveModel can work with a list.
                    nextModel.itemModel.images = disImage(nextModel.itemModel.image, nextModel.itemModel.imagetype);
                    models.add(nextModel);
                }
            }
        }
        nextAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the comma-joined image string and pairs each entry with the type at the same index.
     * Example: "a,b,c" with types "1,2" gives a/1, b/2 and c with no type set. An empty or null
     * image string gives an empty list, and a missing type string leaves all types unset.
     */
    private List<CaseNextListModel> disImage(String str, String strType) {
        List<CaseNextListModel> models = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return new ArrayList<>();
        }
        String[] types = null;
        if (!TextUtils.isEmpty(strType)) {
            types = strType.split(",");
        }
        String[] strs = str.split(",");
        for (int i = 0; i < strs.length; i++) {
            CaseNextListModel model = new CaseNextListModel();
            model.image = strs[i];
            if (types != null && types.length > i) {
                model.type = types[i];
            }
            models.add(model);
        }
        return models;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_case_next;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.photo_layout:
                // No POSITION extra is sent here, so the result goes through the REQUEST_ADD
                // branch with its default position.
                Intent intent = new Intent(this, CaseAddPhotoActivity.class);
                startActivityForResult(intent, REQUEST_ADD);
                break;
            case R.id.save_text:
                // Argument 0 marks the case as a draft. On success EditCase sends it and then
                // opens the drafts screen.
                if (saveModel(0)) {
                    EditCase();
                }
                break;
            case R.id.show_text:
                if (saveModel(0)) {
                    NLog.e("TAG", new Gson().toJson(mModel));
                    // The preview gets the same JSON twice: stored under previewData through
                    // editor, and passed directly to navigateTo.
                    editor.putString("previewData", new Gson().toJson(mModel));
                    editor.apply();
                    AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/release/perview"), 1, true, true, new Gson().toJson(mModel));
                }
                break;
            case R.id.add_model:
                // A new module may be added only when the last row is complete (non-null,
                // non-empty images and a title). When only the header exists, the last row has
                // type 1 and is not checked.
                if (models.get(models.size() - 1).type == 2) {
                    if (models.get(models.size() - 1).itemModel.images == null) {
                        NToast.shortToast(mContext, "请填写区域模块标题与图片");
                        return;
                    }
                    if (models.get(models.size() - 1).itemModel.images.size() == 0) {
                        NToast.shortToast(mContext, "请填写区域模块标题与图片");
                        return;
                    }
                    if (TextUtils.isEmpty(models.get(models.size() - 1).itemModel.title)) {
                        NToast.shortToast(mContext, "请填写区域模块标题与图片");
                        return;
                    }
                }
                CaseNextModel nextModel = new CaseNextModel();
                CaseNextItemModel model = new CaseNextItemModel();
                List<CaseNextListModel> models1 = new ArrayList<>();
                // The empty list is set here so that every module row has a non-null images list,
                // which saveModel iterates without a null check.
                model.images = models1;
                nextModel.itemModel = model;
                nextModel.type = 2;
                models.add(nextModel);
                nextAdapter.notifyDataSetChanged();
                // The scroll is delayed by 300 ms so that it runs after the list has laid out the
                // new last row.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(models.size() - 1);
                    }
                }, 300);
                break;
            case R.id.submit_text:
                // Argument 1 marks the case for publishing. EditCase then shows the success toast
                // and opens the user's case page.
                if (saveModel(1)) {
                    EditCase();
                }
                break;
            case R.id.bold_layout:
                break;
            case R.id.down_layout:
                // Hides the soft keyboard using the token of the clicked view's window.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 is Activity.RESULT_CANCELED, so cancelled pickers and photo screens
        // change nothing. Every other code is handled, with data assumed present in the
        // REQUEST_ADD branch.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD: {
                // POSITION picks the module row whose pictures get appended. When it is missing,
                // it falls back to 0. Nothing is appended when that row is the header.
                int position = data.getIntExtra("POSITION", 0);
                if (models.get(position).itemModel == null) {
                    break;
                }
                Type type = new TypeToken<List<CaseNextListModel>>() {
                }.getType();
                // The returned JSON array of pictures is appended to the module's existing list.
                // The count is limited by the MAXNUMBER passed when the screen was opened.
                List<CaseNextListModel> listModels = new Gson().fromJson(data.getStringExtra("data"), type);
                models.get(position).itemModel.images.addAll(listModels);
                nextAdapter.notifyDataSetChanged();
                break;
            }
            case SELECT_PIC_BY_PICK_PHOTO: {
                if (data != null) {
                    ArrayList<String> path = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    if (path != null && path.size() > 0) {
                        // Only the first selected path is used, since a single cover is uploaded.
                        imageFile = new File(path.get(0));
                        GetQiNiuToken();
                    }
                }
                break;
            }

        }
    }

    private void GetQiNiuToken() {
        // This dialog is dismissed on an error code, in onFailure or after the upload completes. It
        // is not dismissed in onFinish, because a successful token request hands over to the upload.
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.GetQiNiuToken(new ApiResponHandler() {
            @Override
            public void onData(JSONObject json) throws JSONException {
                if (json.optInt("code") == 200) {
                    String data = json.getString("data");
                    QiNiuModel model = new Gson().fromJson(data, QiNiuModel.class);
                    // On code 200 the data field becomes a QiNiuModel carrying key, token and
                    // domain, and the upload begins with the imageFile set by onActivityResult.
                    UpLoad(model);
                } else {
                    ToastUtils.showToastShort(mContext, json.optString("msg"));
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

    private void UpLoad(QiNiuModel model) {
        // The final null argument passes no upload options. complete is where the loading dialog
        // shown by GetQiNiuToken is dismissed.
        uploadManager.put(imageFile, model.key, model.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                LoadDialog.dismiss(mContext);
                if (info.isOK()) {
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    // The cover URL is the domain and key joined by a slash; domain d and key k
                    // give "d/k". A failed upload leaves the cover, and the local file, unchanged.
                    models.get(0).headModel.coverPic = model.domain + "/" + model.key;
                    nextAdapter.notifyDataSetChanged();
                }
            }
        }, null);
    }

    /**
     * Validates the rows in order and copies them into mModel. The cover and title are written
     * into mModel before their checks, so a false return can leave them updated. isStatus and
     * contents are written only when every check passes.
     */
    private boolean saveModel(int isStatus) {
        mModel.coverPic = models.get(0).headModel.coverPic;
        if (TextUtils.isEmpty(mModel.coverPic)) {
            NToast.shortToast(mContext, "请添加封面图");
            return false;
        }
        mModel.title = models.get(0).headModel.title;
        if (TextUtils.isEmpty(mModel.title)) {
            NToast.shortToast(mContext, "请输入标题");
            return false;
        }

        List<CaseNextItemModel> modelList = new ArrayList<>();
        // Starts at 1 to skip the header row. Each module becomes a new CaseNextItemModel, so
        // mModel.contents never shares objects with the rows on screen.
        for (int i = 1; i < models.size(); i++) {
            CaseNextItemModel model = new CaseNextItemModel();
            StringBuffer image = new StringBuffer();
            StringBuffer type = new StringBuffer();
            for (CaseNextListModel model1 : models.get(i).itemModel.images) {
                image.append(model1.image + ",");
                type.append(model1.type + ",");
            }
            // The loops leave a trailing comma, which substring removes. Example: images a and b
            // with types x and y become image "a,b" and imagetype "x,y". A module with no pictures
            // leaves image and imagetype unset.
            if (!TextUtils.isEmpty(image)) {
                model.image = image.substring(0, image.length() - 1);
                model.imagetype = type.substring(0, type.length() - 1);
            }
            model.title = models.get(i).itemModel.title;
            model.text = models.get(i).itemModel.text;
            modelList.add(model);
        }
        // The list is empty only when models holds just the header.
        if (modelList.size() == 0) {
            NToast.shortToast(mContext, "区域模块至少需要添加一个");
            return false;
        }
        // Only the last module is required to have pictures and a title. This matches add_model,
        // which refuses a new module while the last one is incomplete.
        if (TextUtils.isEmpty(modelList.get(modelList.size() - 1).image) || TextUtils.isEmpty(modelList.get(modelList.size() - 1).title)) {
            NToast.shortToast(mContext, "区域模块标题与图片必填");
            return false;
        }
        mModel.contents = new Gson().toJson(modelList);
        mModel.isStatus = isStatus;
        return true;
    }

    //发布居家
    private void EditCase() {
        // The dialog is dismissed in onFinish, which covers both the success and the failure
        // paths.
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.
                EditCase(mModel.token, mModel.houseClassSid,
                        mModel.areaClassSid, mModel.styleClassSid, mModel.priceClassSid
                        , mModel.title, mModel.contents, mModel.coverPic, mModel.image1
                        , mModel.image2, mModel.isStatus, mModel.sid, new ApiResponHandler() {
                            @Override
                            public void onData(JSONObject json) throws JSONException {
                                if (json.optInt("code") == 200) {
                                    // isStatus was set by the preceding saveModel call: 0 opens
                                    // the drafts screen, anything else the published-case page.
                                    // Both then ask ActivityManager to finish other activities,
                                    // passing MainActivity.activity.
                                    if (mModel.isStatus == 0) {
                                        startActivity(new Intent(mContext, CaseDraftsAvtivity.class));
                                        ActivityManager.getInstance().finishAllOtherActivity(MainActivity.activity);
                                    } else {
                                        NToast.shortToast(mContext, "发布成功");
                                        AppletHandler.navigateTo(mContext, WebConstants.BuildHome() + "/pages/person/myCase", 1, false, false, "");
                                        ActivityManager.getInstance().finishAllOtherActivity(MainActivity.activity);
                                    }
                                } else {
                                    ToastUtils.showToastShort(mContext, json.optString("msg"));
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
                        }
                );
    }

    /**
     * position is the index the adapter reported when the dialog opened. The row is removed only
     * on confirm, and cancel leaves the list unchanged.
     */
    private void showDelDialog(final int position) {
        DialogUtil.showNormalDialog2(this, "是否删除模块", new DialogOnClickListenter() {
            @Override
            public void sure(String s) {
                models.remove(position);
                nextAdapter.notifyDataSetChanged();
            }

            @Override
            public void cancle() {
            }
        });
    }
}
