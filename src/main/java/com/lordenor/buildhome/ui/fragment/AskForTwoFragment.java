/*
 * Runs one step of a multi-step form: it collects a name, a city picked in CitiesActivity and
 * three cover images, and uploads each image to Qiniu cloud storage before keeping its URL. When
 * the view is built, saved answers are read as JSON from the shared preferences key ask_data. They
 * are written back there only when every check in the next-button handler passes. Picking an image
 * goes through a permission check, SImagePicker, a token request to the app API and then the Qiniu
 * upload, whose completion fills the grid slot tapped beforehand. Moving between steps is
 * signalled by broadcasts with the actions BuildHome.Ask.Prev and BuildHome.Ask.Next.
 */
package com.lordenor.buildhome.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.DesignerCheckAddModel;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.adapter.PhotoAdapter;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.Constants;
import com.elvovex.simagepicker.SImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and grid-item listener; InitView registers it on both buttons, the city
 * row and the photo grid.
 */
public class AskForTwoFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.city_sel)
    private LinearLayout city_sel;
    @ViewInject(R.id.city_text)
    private TextView city_text;
    @ViewInject(R.id.prev_btn)
    private TextView prev_btn;
    @ViewInject(R.id.next_btn)
    private TextView next_btn;
    @ViewInject(R.id.photoGridView)
    private MyGridView photoGridView;
    @ViewInject(R.id.name_edit)
    private EditText name_edit;
    @ViewInject(R.id.name_line)
    private View name_line;
    @ViewInject(R.id.city_line)
    private View city_line;
    @ViewInject(R.id.name_show_text)
    private TextView name_show_text;
    @ViewInject(R.id.city_show_text)
    private TextView city_show_text;
    @ViewInject(R.id.name_text)
    private TextView name_text;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.content)
    private TextView content;

    /**
     * Answers parsed from ask_data; InitData and the next-button handler each replace it with a
     * fresh parse.
     */
    private DesignerCheckAddModel addModel;
    /**
     * Request code given to SImagePicker, also reused as the upload type tag so the upload
     * completion knows to fill a grid slot.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO_CASE = 2;
    /**
     * Grid index set in onItemClick and read when the upload completes, tying the picked file to
     * the cell that was tapped.
     */
    private int SelPosition;
    private PhotoAdapter photoAdapter;
    /**
     * Always three slots, created in initPhoto; an empty imgUrl marks a slot that is not filled.
     */
    private List<PhotoModel> photoModels;
    /**
     * File of the latest picked image, held from the picker result until UpLoad sends it.
     */
    private File imageFile;
    private UploadManager uploadManager;
    private Context mContext;
    /**
     * Current city choice, seeded from saved answers in InitData and replaced by the
     * CitiesActivity result.
     */
    private CityModel citySelModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ask_two;
    }

    @Override
    public void InitView() {
        // Once the name has any text, the red error state set by the next-button handler is
        // cleared; emptying the field again does not restore it.
        name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    name_line.setBackgroundResource(R.color.line_color);
                    name_show_text.setVisibility(View.GONE);
                }
            }
        });
        prev_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        city_sel.setOnClickListener(this);
        photoGridView.setOnItemClickListener(this);
    }

    @Override
    public void InitData() {
        mContext = getContext();
        InitQiNiu();
        initPhoto();
        // When nothing is stored Gson yields null, so a blank model is used instead.
        addModel = new Gson().fromJson(sp.getString("ask_data", ""), DesignerCheckAddModel.class);
        if (addModel == null) {
            addModel = new DesignerCheckAddModel();
        }
        if (addModel.isCompany == 0) {
            title.setText("\u521b\u5efa\u8bbe\u8ba1\u5e08\u540d\u7247");
            content.setText("\u7b80\u5355\u4ecb\u7ecd\u4e0b\u81ea\u5df1\u5427");
        } else {
            title.setText("\u521b\u5efa\u8bbe\u8ba1\u5e08\u540d\u7247");
            content.setText("\u7b80\u5355\u4ecb\u7ecd\u4e0b\u81ea\u5df1\u5427");
        }
        name_edit.setText(addModel.realName);
        // Seeding from saved answers lets a stored city id pass the city check without reopening
        // the city picker.
        citySelModel=new CityModel();
        citySelModel.setCityId(addModel.cityId);
        citySelModel.setCityName(addModel.cityName);
        city_text.setText(addModel.cityName);

        // Restore previously uploaded cover images
        if (!TextUtils.isEmpty(addModel.images)) {
            // Saved URLs were joined by getPhotoString, which skips empty slots, so they refill
            // from slot 0: for example "a,b" fills slots 0 and 1 and leaves slot 2 empty.
            String[] str = addModel.images.split(",");
            for (int i = 0; i < str.length; i++) {
                photoModels.get(i).imgUrl = str[i];
                if (!TextUtils.isEmpty(photoModels.get(i).imgUrl)) {
                    photoModels.get(i).isDel = true;
                }
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void InitQiNiu() {
        // Files over 1 MB are sent in 512 KB chunks, smaller ones in a single request, over HTTPS
        // with a 10 s connect and 60 s response timeout.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(true)
                .responseTimeout(60)
                .build();
        uploadManager = new UploadManager(config);
    }

    private void initPhoto() {
        photoModels = new ArrayList<>();
        // Three empty models give three grid cells; the next button needs all three filled.
        for (int i = 0; i < 3; i++) {
            photoModels.add(new PhotoModel());
        }
        photoAdapter = new PhotoAdapter(getContext(), photoModels);
        // Deleting empties the slot; getPhotoString then skips it, so the three-image check fails
        // until the slot is refilled.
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
        // One Intent serves both broadcast cases; the city case does not use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.city_sel:
                city_line.setBackgroundResource(R.color.line_color);
                city_show_text.setVisibility(View.GONE);
                // Request code 1002 is matched in onActivityResult to read the chosen city.
                startActivityForResult(new Intent(getContext(), CitiesActivity.class), 1002);
                break;
            case R.id.prev_btn:
                // Both broadcasts carry the same position extra, so only the action tells a
                // receiver which way to move.
                intent.putExtra("position", 1);
                intent.setAction("BuildHome.Ask.Prev");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.next_btn:
                // Checks run in the order name, city, images. The first failure marks its field or
                // shows a toast, then returns without saving or broadcasting. The stored answers are
                // re-read first so step 1's choice saved after InitData is kept.
                addModel = new Gson().fromJson(sp.getString("ask_data", ""), DesignerCheckAddModel.class);
                addModel.realName = name_edit.getText().toString().trim();
                if (TextUtils.isEmpty(addModel.realName)) {
                    name_line.setBackgroundColor(Color.RED);
                    name_show_text.setVisibility(View.VISIBLE);
                    return;
                }
                // A city id of 0 counts as no city chosen.
                if (citySelModel == null || citySelModel.getCityId()==0) {
                    city_line.setBackgroundColor(Color.RED);
                    city_show_text.setVisibility(View.VISIBLE);
                    return;
                }
                addModel.cityId = citySelModel.getCityId();
                // Only filled slots are joined, so the split count below equals the number of
                // filled slots: two filled slots give two parts and fail the second check.
                addModel.images = getPhotoString(photoModels);
                if (TextUtils.isEmpty(addModel.images)) {
                    NToast.shortToast(getActivity(), "\u8bf7\u9009\u62e9\u5c01\u9762\u5c55\u793a\u56fe");
                    return;
                }
                if (addModel.images.split(",").length < 3) {
                    NToast.shortToast(getActivity(), "\u5c01\u9762\u5c55\u793a\u56fe\u4e0d\u80fd\u5c11\u4e8e3\u5f20");
                    return;
                }
                // Nothing is saved unless every check above passed; the broadcast follows straight
                // after apply.
                editor.putString("ask_data", new Gson().toJson(addModel));
                editor.apply();
                intent.putExtra("position", 1);
                intent.setAction("BuildHome.Ask.Next");
                getActivity().sendBroadcast(intent);
                break;
        }
    }

    /**
     * Joins the non-empty URLs with commas in slot order and drops the trailing comma, returning
     * an empty string when no slot is filled; slots a, empty, b give "a,b".
     */
    private String getPhotoString(List<PhotoModel> photoModels) {
        StringBuffer str = new StringBuffer();
        for (PhotoModel p : photoModels) {
            if (!TextUtils.isEmpty(p.imgUrl)) {
                str.append(p.imgUrl + ",");
            }
        }
        if (str.length() == 0) return "";
        return str.substring(0, str.length() - 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or city screen leaves every field as it was.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case SELECT_PIC_BY_PICK_PHOTO_CASE:
                if (data != null) {
                    ArrayList<String> temp =
                            data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    // Only the first selected path is uploaded.
                    if (temp != null && temp.size() > 0) {
                        imageFile = new File(temp.get(0));
                        GetQiNiuToken(SELECT_PIC_BY_PICK_PHOTO_CASE);
                    }
                }
                break;
            case 1002:
                Gson gson = new Gson();
                // The city arrives as JSON in the data extra and replaces the current choice.
                citySelModel = gson.fromJson(data.getStringExtra("data"), CityModel.class);
                city_text.setText(citySelModel.getCityName());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // The picker opens only after storage-read permission is granted; a denial does nothing.
        checkPermisson(new PermissionHelper.OnPermissionListener() {
            @Override
            public void onAgreePermission() {
                // Recorded here so the later upload completion fills the cell that was tapped.
                SelPosition = position;
                SImagePicker
                        .from(getActivity())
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
        }, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Shows the loading dialog, fetches an upload key and token, and passes them with the same
     * type to UpLoad; on success the dialog stays open until UpLoad finishes.
     */
    private void GetQiNiuToken(final int type) {
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.GetQiNiuToken(new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (object.optInt("code") == 200) {
                    String result = object.getString("data");
                    final QiNiuModel model = new Gson().fromJson(result, QiNiuModel.class);
                    UpLoad(type, model);
                } else {
                    // A non-200 code shows the server message and closes the dialog, so no upload
                    // starts.
                    ToastUtils.showToastShort(mContext, object.optString("msg"));
                    LoadDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                // The toast appears only when offline; other failures just close the dialog.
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
     * Sends imageFile under the server-given key; on success the slot URL becomes domain/key, so
     * domain d and key k give "d/k". The dialog closes whatever the outcome, and a failed upload
     * leaves the slot unchanged.
     */
    private void UpLoad(final int type, final QiNiuModel model) {
        uploadManager.put(imageFile, model.key, model.token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        LoadDialog.dismiss(mContext);
                        if (info.isOK()) {
                            if (type == SELECT_PIC_BY_PICK_PHOTO_CASE) {
                                photoModels.get(SelPosition).imgUrl = model.domain + "/" + model.key;
                                photoModels.get(SelPosition).isDel = true;
                                photoAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, null);
    }

}
