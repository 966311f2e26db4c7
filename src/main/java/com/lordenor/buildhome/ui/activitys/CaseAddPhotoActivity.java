/*
 * Lets the user fill a fixed number of photo slots and tag them with style labels, then returns
 * the result to the calling screen. Tapping a slot asks for storage read permission and opens an
 * image picker. The picked file is uploaded to Qiniu with a token fetched from the app's API, and
 * on success the slot gets the file's URL. Style labels load from the API when the screen starts
 * and are toggled by tapping. Submit turns every filled slot into an item carrying the joined
 * label titles and finishes with result code 100. The tapped slot index and the picked file are
 * kept in fields between the picker, the token call and the upload.
 */
package com.lordenor.buildhome.ui.activitys;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.lordenor.buildhome.model.CaseNextItemModel;
import com.lordenor.buildhome.model.CaseNextListModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.DesignerItemAdapter;
import com.lordenor.buildhome.ui.adapter.PhotoAdapter;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.Constants;
import com.elvovex.simagepicker.SImagePicker;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseAddPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request code for the image picker; onActivityResult handles only this code.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 1;

    @ViewInject(R.id.myGridView)
    private MyGridView myGridView;
    private PhotoAdapter photoAdapter;
    private List<PhotoModel> photoModels;
    /**
     * Number of photo slots, read from the MAXNUMBER extra (default 1); the slot list is created
     * with exactly this many entries.
     */
    private int MaxNumber;
    @ViewInject(R.id.clear_layout)
    private LinearLayout clear_layout;
    @ViewInject(R.id.submit_layout)
    private LinearLayout submit_layout;
    public static final String MAXNUMBER = "MAXNUMBER";
    /**
     * Read on start and put back unchanged into the submit result.
     */
    public static final String POSITION = "POSITION";
    private int position;
    /**
     * Slot index saved when the picker opens and read when the upload completes, so the uploaded
     * URL goes into the slot that was tapped.
     */
    private int SelPosition;
    /**
     * Last picked file; set in onActivityResult and read by UpLoad.
     */
    private File imageFile;
    private List<CaseNextListModel> itemModels;
    private DesignerItemAdapter labelAdapter;
    @ViewInject(R.id.labelGrid)
    private MyGridView labelGrid;
    private CaseNextItemModel model;
    /**
     * Starts empty so the clear button and getItemTitle can loop over it before the label list has
     * loaded; the API response replaces it as a whole.
     */
    private List<IdsModel> styleClassList = new ArrayList<IdsModel>();
    /**
     * Passed to the label adapter and flipped by the more button, which also takes its text and
     * icon from it.
     */
    private boolean IsShowAll;
    @ViewInject(R.id.label_more)
    private TextView label_more;
    private UploadManager uploadManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_case_add_photo;
    }

    @Override
    public void InitView() {
        setTitle("添加图片");
        myGridView.setOnItemClickListener(this);
        labelGrid.setOnItemClickListener(this);
        clear_layout.setOnClickListener(this);
        submit_layout.setOnClickListener(this);
        label_more.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        MaxNumber = getIntent().getIntExtra(MAXNUMBER, 1);
        position = getIntent().getIntExtra(POSITION, 0);
        photoModels = new ArrayList<PhotoModel>();
        // Slots start as placeholders so the grid always shows MaxNumber cells: MAXNUMBER 3 gives
        // three unfilled slots that uploads then fill by index.
        for (int i = 0; i < MaxNumber; i++) {
            addNull(photoModels);
        }
        photoAdapter = new PhotoAdapter(this, photoModels);
        photoAdapter.setDistance(40);
        photoAdapter.setMaxNumber(MaxNumber);
        myGridView.setAdapter(photoAdapter);
        // The upload manager has to exist before any picker result arrives, since UpLoad uses it
        // directly.
        initQiNiu();

        GetStyleComClassList();
    }

    private void initQiNiu() {
        // With these values a file above 1 MiB (1,048,576 bytes) goes up in 512 KiB chunks, so a 2
        // MiB image is sent in four pieces; smaller files go in one request.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时（秒）
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时（秒）
                .build();
        uploadManager = new UploadManager(config);
    }

    /**
     * Appends a PhotoModel whose only set field is id (10000), used as an unfilled slot.
     */
    private void addNull(List<PhotoModel> photoModels) {
        PhotoModel model = new PhotoModel();
        model.id = 10000;
        photoModels.add(model);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Both grids share this listener; the parent's id tells a label tap from a photo slot tap.
        switch (parent.getId()) {
            case R.id.labelGrid:
                // Toggles the tapped label's selection; getItemTitle reads these flags on submit.
                styleClassList.get(position).isSel = !styleClassList.get(position).isSel;
                labelAdapter.notifyDataSetChanged();
                break;
            case R.id.myGridView:
                //打开相册
                checkPermisson(new PermissionHelper.OnPermissionListener() {
                    @Override
                    public void onAgreePermission() {
                        // The slot is recorded only once permission is granted; a denial does
                        // nothing, leaving SelPosition and the picker untouched.
                        SelPosition = position;
                        SImagePicker.from(CaseAddPhotoActivity.this)
                                .pickText(R.string.common_confirm)
                                .pickMode(1)
                                .scaleType(3)
                                .showCamera(true)
                                .cropFilePath(Constants.getImagePath())
                                .forResult(SELECT_PIC_BY_PICK_PHOTO);
                    }

                    @Override
                    public void onDeniedPermission() {
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is Activity.RESULT_CANCELED, so backing out of the picker changes nothing.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case SELECT_PIC_BY_PICK_PHOTO: {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    if (result != null && result.size() > 0) {
                        // Only the first selected path is used, and it replaces any file picked
                        // before.
                        imageFile = new File(result.get(0));
                        GetQiNiuToken();
                    }
                }
                break;
            }
        }
    }

    /**
     * The loading dialog stays open after a successful token response. UpLoad closes it when the
     * upload completes. onFailure or a refused token closes it.
     */
    private void GetQiNiuToken() {
        LoadDialog.show(mContext);
        ApiService.getInstance().service.GetQiNiuToken(new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (object.optInt("code") == 200) {
                    String data = object.getString("data");
                    QiNiuModel model = new Gson().fromJson(data, QiNiuModel.class);
                    // The whole token model is passed on so the upload completion can build the
                    // URL from its domain and key.
                    UpLoad(model);
                } else {
                    LoadDialog.dismiss(mContext);
                    ToastUtils.showToastShort(mContext, object.optString("msg"));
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

    private void UpLoad(final QiNiuModel model) {
        // The trailing null leaves the upload options at the library defaults. The completion
        // closes the dialog opened by GetQiNiuToken whatever the outcome; a failed upload leaves
        // the slot as it was.
        uploadManager.put(imageFile, model.key, model.token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        LoadDialog.dismiss(mContext);
                        if (info.isOK()) {
                            // The URL is the domain, a slash and the key: domain D and key K give
                            // D/K.
                            photoModels.get(SelPosition).imgUrl = model.domain + "/" + model.key;
                            photoModels.get(SelPosition).isDel = false;
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                }
                , null);
    }

    //获取风格列表
    private void GetStyleComClassList() {
        // The dialog is closed in onFinish, so it goes away after both success and failure.
        LoadDialog.show(mContext);
        ApiService.getInstance().service.GetStyleComClassList(new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (object.optInt("code") == 200) {
                    // The labels sit under data.list as a JSON array and are parsed into IdsModel
                    // items.
                    String data = object.getJSONObject("data").optString("list");
                    Type type = new TypeToken<List<IdsModel>>() {
                    }.getType();
                    styleClassList = new Gson().fromJson(data, type);
                    disPose();
                } else {
                    ToastUtils.showToastShort(mContext, object.optString("msg"));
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
     * Builds the label adapter from the loaded list and shows the more button only when there are
     * over 8 labels: 9 labels show it, 8 hide it. IsShowAll is set to true each time the list is
     * loaded.
     */
    private void disPose() {
        labelAdapter = new DesignerItemAdapter(this, styleClassList);
        if (styleClassList.size() > 8) {
            label_more.setVisibility(View.VISIBLE);
        } else {

            label_more.setVisibility(View.GONE);
        }
        IsShowAll = true;
        labelAdapter.setShowAll(IsShowAll);
        labelGrid.setAdapter(labelAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_layout:
                // Clear resets label selections and IsShowAll, and empties every slot's URL while
                // keeping the slots, so the grid still shows MaxNumber cells.
                IsShowAll = true;
                for (IdsModel ids : styleClassList) {
                    ids.isSel = false;
                }
                // labelAdapter is still null until the label list has loaded.
                if (labelAdapter != null) {
                    labelAdapter.setShowAll(IsShowAll);
                    labelAdapter.notifyDataSetChanged();
                }
                for (PhotoModel model : photoModels) {
                    model.imgUrl = "";
                    model.isDel = false;
                }
                photoAdapter.notifyDataSetChanged();
                break;
            case R.id.label_more:
                IsShowAll = !IsShowAll;
                // The new flag is handed to the adapter before the refresh so the label grid
                // redraws in the new state.
                labelAdapter.setShowAll(IsShowAll);
                labelAdapter.notifyDataSetChanged();
                if (IsShowAll) {
                    label_more.setText("更多标签");
                    Drawable nav_up = mContext.getResources().getDrawable(R.drawable.hthd_unfold_icon);
                    label_more.setCompoundDrawablesWithIntrinsicBounds(null, null, nav_up, null);

                } else {
                    label_more.setText("收起标签");
                    Drawable nav_up = mContext.getResources().getDrawable(R.drawable.hthd_fold_icon);
                    label_more.setCompoundDrawablesWithIntrinsicBounds(null, null, nav_up, null);
                }
                break;
            case R.id.submit_layout:
                // Every filled slot becomes one item, and all items share the same label string.
                itemModels = new ArrayList<>();
                String title = getItemTitle(styleClassList, "|");
                for (PhotoModel photoModel : photoModels) {
                    if (!TextUtils.isEmpty(photoModel.imgUrl)) {
                        CaseNextListModel model = new CaseNextListModel();
                        model.image = photoModel.imgUrl;
                        model.type = title;
                        itemModels.add(model);
                    }
                }
                // Submitting needs at least one uploaded photo, since slots without a URL were
                // skipped above.
                if (itemModels.size() == 0) {
                    NToast.shortToast(this, "请选择图片");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("data", new Gson().toJson(itemModels));
                intent.putExtra(POSITION, position);
                setResult(100, intent);
                finish();
        }
    }

    /**
     * Wraps each selected title in the separator on both sides and concatenates: selected A and B
     * with "|" give "|A||B|". No selection, or an empty list, gives an empty string. The final
     * substring covers the whole buffer, so the text is returned as built.
     */
    private String getItemTitle(List<IdsModel> datas, String proport) {
        StringBuffer title = new StringBuffer();
        for (IdsModel model : datas) {
            if (model.isSel) {
                title.append(proport + model.title + proport);
            }
        }
        if (title.length() == 0) return "";
        return title.substring(0, title.length());
    }
}
