/*
 * Lets the user edit one case-house item, a title plus up to six photos, and hands it back to the
 * caller as JSON. InitData picks ADD or EDIT from the launching intent and builds photoModels with
 * a trailing placeholder tile. In ADD mode it opens the image picker at once. Picked images pass
 * through CropShowListActivity, and onActivityResult then starts a chain in which GetQiNiuToken
 * and UpLoad alternate, one file at a time, appending each uploaded URL to photoModels. Submitting
 * copies the title and the URLs of real photos into the model and finishes with result code 1 and
 * the JSON under DATA.
 */
package com.lordenor.buildhome.ui.activitys;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CaseHouseItemModel;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.PhotoAdapter;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.FileUtil;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.Constants;
import com.elvovex.simagepicker.SImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseHouseItemEditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.tv_left)
    private TextView tvLeft;
    @ViewInject(R.id.submit_text)
    private TextView submit_text;
    @ViewInject(R.id.et_content)
    private EditText etContent;
    @ViewInject(R.id.myGridView)
    private MyGridView myGridView;
    /**
     * Item being edited; its title and images are overwritten from the screen only on submit.
     */
    private CaseHouseItemModel model;
    /**
     * Backing list for the grid. Real photos have isDel set to true. The entry added by addNull
     * (id 10000) stands for the add tile, so the photo count is size minus one.
     */
    private List<PhotoModel> photoModels;
    private PhotoAdapter photoAdapter;
    /**
     * Request codes for the picker, the crop of newly picked images, and the re-crop of the whole
     * existing set.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 1;
    public static final int SELECT_PIC_BY_CROP = 2;
    public static final int SELECT_ALL_PIC_BY_CROP = 3;
    public static final int MAX = 6;
    public static final String DATA = "DATA";
    public static final String TYPE = "TYPE";
    public static final int MAXNUMBER = 6;
    public static final int ADD = 0;
    public static final int EDIT = 1;
    /**
     * ADD or EDIT, as read from the TYPE extra.
     */
    private int type;
    private int SelPosition;
    /**
     * Set by GetQiNiuToken and read in UpLoad's completion handler. The chain requests the next
     * token only after that handler runs, so the value still belongs to the upload that just
     * finished.
     */
    private File imageFile;
    private int imageType;
    private UploadManager uploadManager;
    /**
     * Set by a successful upload or a changed title; showFinishDialog uses it to decide whether
     * leaving needs confirmation.
     */
    private boolean isModify;
    /**
     * Local paths returned by the crop screen; the upload chain walks through it by index.
     */
    private ArrayList<String> pathList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_case_house_item_edit;
    }

    @Override
    public void InitView() {
        tvLeft.setOnClickListener(this);
        submit_text.setOnClickListener(this);
        myGridView.setOnItemClickListener(this);
    }

    @Override
    public void InitData() {
        // 8 is View.GONE, which hides the base header.
        setHeadVisibility(8);
        // A missing TYPE extra falls back to ADD.
        type = getIntent().getIntExtra(TYPE, ADD);
        photoModels = new ArrayList<>();
        if (type == ADD) {
            model = new CaseHouseItemModel();
        } else {
            // EDIT mode expects the DATA extra to hold the item as JSON, in the same form that
            // onClick returns.
            model = new Gson().fromJson(getIntent().getStringExtra(DATA), CaseHouseItemModel.class);
            etContent.setText(model.title);
            if (model.images != null && model.images.size() > 0) {
                for (int i = 0; i < model.images.size(); i++) {
                    PhotoModel photoModel = new PhotoModel();
                    // Existing photos get ids 0 to n-1 in their stored order and isDel set to
                    // true, so submit collects them.
                    photoModel.id = i;
                    photoModel.imgUrl = model.images.get(i);
                    photoModel.isDel = true;
                    photoModels.add(photoModel);
                }
            }
        }
        // The placeholder is appended after the photos. onItemClick recognises it by id 10000 and
        // opens the picker instead of the viewer.
        addNull(photoModels);
        photoAdapter = new PhotoAdapter(this, photoModels);
        photoAdapter.setDistance(44);
        // Deleting only removes the entry from the list; no server call is made here.
        photoAdapter.setDel(new PhotoAdapter.PhotoDel() {
            @Override
            public void Del(int position) {
                photoModels.remove(position);
                photoAdapter.notifyDataSetChanged();
            }
        });
        photoAdapter.setMaxNumber(MAX);
        myGridView.setAdapter(photoAdapter);
        initQiNiu();
        if (type == ADD) {
            imageType = 0;
            checkPermisson(new PermissionHelper.OnPermissionListener() {
                @Override
                public void onAgreePermission() {
                    // maxCount leaves out the placeholder: with 2 photos the list holds 3 entries,
                    // so 6 - (3 - 1) = 4 more may be picked.
                    SImagePicker
                            .from(CaseHouseItemEditActivity.this)
                            .pickText(R.string.common_confirm)
                            .pickMode(1)
                            .maxCount(MAX - (photoModels.size() - 1))
                            .showCamera(true)
                            .cropFilePath(Constants.getImagePath())
                            .forResult(SELECT_PIC_BY_PICK_PHOTO);
                }

                // If permission is denied, the screen stays open with only the placeholder in the
                // grid.
                @Override
                public void onDeniedPermission() {
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private void initQiNiu() {
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)      // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)    // 启用分片上传阀值
                .connectTimeout(10)            // 链接超时（秒）
                .useHttps(true)                // 是否使用https上传域名
                .responseTimeout(60)       // 服务器响应超时（秒）
                .build();
        // This one manager, with the configuration above, is reused for every upload in the chain.
        uploadManager = new UploadManager(config);
    }

    /**
     * Appends the add-tile entry; it is given only the marker id 10000 and no URL.
     */
    private void addNull(List<PhotoModel> list) {
        PhotoModel photoModel = new PhotoModel();
        photoModel.id = 10000;
        list.add(photoModel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                showFinishDialog();
                break;
            case R.id.submit_text:
                // The title is trimmed before saving. An empty title is accepted; only the photo
                // count is checked.
                model.title = etContent.getText().toString().trim();
                List<String> list = new ArrayList<>();
                // Only isDel entries are kept, and the placeholder never has isDel set in this
                // class.
                for (PhotoModel bean : photoModels) {
                    if (bean.isDel) {
                        list.add(bean.imgUrl);
                    }
                }
                model.images = list;
                // At least one photo is required; otherwise a toast is shown and the screen stays
                // open.
                if (model.images.size() < 1) {
                    NToast.shortToast(mContext, "图片至少需要上传一张");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(DATA, new Gson().toJson(model));
                    // The caller receives result code 1 and the item JSON under DATA.
                    setResult(1, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        SelPosition = position;
        // Id 10000 marks the placeholder tile.
        if (photoModels.get(position).id == 10000) {
            imageType = 0;
            checkPermisson(new PermissionHelper.OnPermissionListener() {
                @Override
                public void onAgreePermission() {
                    SelPosition = position;
                    SImagePicker
                            .from(CaseHouseItemEditActivity.this)
                            .pickText(R.string.common_confirm)
                            .pickMode(1)
                            .maxCount(MAX - (photoModels.size() - 1))
                            .showCamera(true)
                            .cropFilePath(Constants.getImagePath())
                            .forResult(SELECT_PIC_BY_PICK_PHOTO);
                }

                @Override
                public void onDeniedPermission() {
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE);

        } else {//浏览大图
            // For a real photo, opens the viewer on the full URL list at the tapped position. The
            // request code is SELECT_ALL_PIC_BY_CROP, so whatever the viewer returns replaces the
            // whole set.
            Intent intent = new Intent(this, CropShowListActivity.class);
            intent.putExtra(DATA, getUrlList());
            intent.putExtra(TYPE, SELECT_ALL_PIC_BY_CROP);
            intent.putExtra("POSITION", position);
            startActivityForResult(intent, SELECT_ALL_PIC_BY_CROP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PIC_BY_PICK_PHOTO:
                // A null result intent is ignored.
                if (data != null) {
                    ArrayList<String> imagePathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    if (imagePathList != null && imagePathList.size() > 0) {
                        Intent cropIntent = new Intent(this, CropShowListActivity.class);
                        cropIntent.putExtra(DATA, imagePathList);
                        cropIntent.putExtra(TYPE, SELECT_PIC_BY_CROP);
                        startActivityForResult(cropIntent, SELECT_PIC_BY_CROP);
                    } else if (type == ADD && photoModels.size() == 1) {
                        finish();
                    }
                }
                break;
            case SELECT_PIC_BY_CROP:
                // 0 is RESULT_CANCELED; any other code is treated as a confirmed crop.
                if (resultCode != 0) {
                    pathList = data.getStringArrayListExtra(DATA);
                    Log.e("TAG", "URI......=" + pathList.get(0));
                    // The loading dialog stays up for the whole chain. It is dismissed by the
                    // chain's last step or by an error.
                    LoadDialog.show(mContext);
                    GetQiNiuToken(0);
                }
                break;
            case SELECT_ALL_PIC_BY_CROP:
                if (resultCode != 0) {
                    pathList = data.getStringArrayListExtra(DATA);
                    // The viewer returns the full set, so the list is rebuilt from only the
                    // placeholder and every returned path is uploaded again. Until those uploads
                    // finish, the grid shows just the add tile.
                    photoModels.clear();
                    addNull(photoModels);
                    Log.e("TAG", "URI......=" + pathList.get(0));
                    LoadDialog.show(mContext);
                    GetQiNiuToken(0);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Fetches an upload token for pathList[position] and passes it to UpLoad. A non-200 code shows
     * the server message, dismisses the loading dialog and ends the chain. A request failure does
     * the same, but shows a toast only when offline. In both cases the later paths are not
     * uploaded.
     */
    private void GetQiNiuToken(final int position) {
        // This must be set before the request, because UpLoad and its completion handler read it.
        imageFile = new File(pathList.get(position));
        ApiService.getInstance().service.GetQiNiuToken(new ApiResponHandler() {
            @Override
            public void onData(JSONObject result) throws JSONException {
                if (result.optInt("code") == 200) {
                    String json = result.getString("data");
                    QiNiuModel model = new Gson().fromJson(json, QiNiuModel.class);
                    UpLoad(model,position);
                } else {
                    ToastUtils.showToastShort(mContext, result.optString("msg"));
                    LoadDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(int errorNo) {
                super.onFailure(errorNo);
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
     * Uploads imageFile with the key and token issued by the server, then continues the chain. On
     * success the photo is appended with the URL domain + "/" + key. On failure that file is
     * skipped. After the last index the local image folder is deleted and the loading dialog
     * closed.
     */
    private void UpLoad(final QiNiuModel model, final int position) {
        uploadManager.put(imageFile, model.key, model.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    isModify = true;
                    PhotoModel photoModel = new PhotoModel();
                    // With only the placeholder present, the new id is 1. Otherwise it follows the
                    // second-to-last entry: [photo id 3, placeholder] gives 4.
                    if (photoModels.size() == 1) {
                        photoModel.id = 1;
                    } else {
                        photoModel.id = photoModels.get(photoModels.size() - 2).id + 1;
                    }
                    photoModel.isDel = true;
                    photoModel.path = imageFile.getPath();
                    photoModel.imgUrl = model.domain + "/" + model.key;
                    photoModels.add(photoModel);
                    Collections.sort(photoModels);
                    photoAdapter.notifyDataSetChanged();
                    // The next token request starts only from inside this callback, so the uploads
                    // run strictly one after another.
                    if (position<pathList.size()-1){
                        GetQiNiuToken(position+1);
                    }else{
                        FileUtil.DeleteImageFolder();
                        LoadDialog.dismiss(mContext);
                    }
                } else {
                    if (position<pathList.size()-1){
                        GetQiNiuToken(position+1);
                    }else{
                        FileUtil.DeleteImageFolder();
                        LoadDialog.dismiss(mContext);
                    }
                }
            }
        }, null);
    }

    /**
     * Leaves directly unless something changed and at least one photo exists; in that case it asks
     * first.
     */
    private void showFinishDialog() {
        String content = etContent.getText().toString().trim();
        // A null or empty title becomes "", so the comparison below treats "no title" and an empty
        // field as equal.
        if (TextUtils.isEmpty(model.title)) {
            model.title = "";
        }
        if (!content.equals(model.title)){
            isModify = true;
        }
        // size > 1 means at least one real photo besides the placeholder. A changed title with no
        // photos exits without asking.
        if (isModify && photoModels.size()>1) {
            DialogUtil.showNormalDialogExit(CaseHouseItemEditActivity.this, "提示", "退出编辑内容不保存",
                    "继续编辑", "离开", 0xFF666666, 0xFFFC9501, new DialogOnClickListenter() {
                        @Override
                        public void cancle() {
                            finish();
                        }

                        @Override
                        public void sure(String content) {

                        }
                    });
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the only way out is tv_left and its confirmation.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Uses the same filter as submit, so the viewer receives URLs of real photos only.
     */
    private ArrayList<String> getUrlList() {
        ArrayList<String> list = new ArrayList<>();
        for (PhotoModel model : photoModels) {
            if (model.isDel) {
                list.add(model.imgUrl);
            }
        }
        return list;
    }
}
