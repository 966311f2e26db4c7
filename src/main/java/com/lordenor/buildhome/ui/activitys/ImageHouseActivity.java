/*
 * Lets the user put together an image post: picking photos, uploading each one to Qiniu cloud
 * storage, ordering them by drag in a three-column grid, adding a description and region/style
 * labels, and submitting it all through ApiService. Everything shown in the grid is kept in
 * photoModels, which always ends with one extra entry created by addNull; uploaded images are
 * inserted in front of it and carry isDel = true. Selected paths flow from the picker to
 * CropShowListActivity, then through a one-at-a-time chain of GetQiNiuToken and UpLoad. In EDIT
 * mode the existing post is fetched first and loaded into the same list. Submit turns the isDel
 * entries into JSON and sends them with the form fields.
 */
package com.lordenor.buildhome.ui.activitys;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemMovementListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.model.ImageHouseItemModel;
import com.lordenor.buildhome.model.ImageHouseModel;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.ImageHouseAdapter;
import com.lordenor.buildhome.utils.ActivityManager;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.FileUtil;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;
import com.lordenor.buildhome.webLib.core.Constants;
import com.elvovex.simagepicker.SImagePicker;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageHouseActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {


    /**
     * Request code for the image picker; its result is passed on to CropShowListActivity under
     * SELECT_PIC_BY_CROP.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 1;
    /**
     * Request code for CropShowListActivity opened with TYPE 2 on newly picked paths; its returned
     * paths start the upload chain.
     */
    public static final int SELECT_PIC_BY_CROP = 2;
    /**
     * Request code for CropShowListActivity opened with TYPE 3 on the uploaded URLs; its result
     * replaces every uploaded image.
     */
    public static final int SELECT_ALL_PIC_BY_CROP = 3;
    public static final String DATA = "DATA";
    public static final String TYPE = "TYPE";
    public static final String SID = "SID";
    public static final int EDIT = 1;
    public static final int ADD = 0;
    /**
     * ADD or EDIT, read from the TYPE intent extra; ADD opens the picker at once, EDIT loads the
     * existing post by sid.
     */
    private int type;
    /**
     * Cap on uploaded images; the picker is asked for MAX minus the images already held, so the
     * grid never offers more than this many picks at once.
     */
    public static final int MAX = 9;
    @ViewInject(R.id.recycler_view)
    private SwipeRecyclerView mRecyclerView;
    private ImageHouseAdapter mAdapter;
    private List<PhotoModel> photoModels;
    /**
     * File being uploaded right now; GetQiNiuToken sets it and UpLoad reads it, so only one upload
     * may run at a time.
     */
    private File imageFile;
    /**
     * Local paths returned by CropShowListActivity; the upload chain walks it by index from 0 to
     * the end.
     */
    private ArrayList<String> pathList;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.tv_left)
    private TextView tvLeft;
    @ViewInject(R.id.pop_layout)
    private LinearLayout pop_layout;
    @ViewInject(R.id.et_content)
    private EditText etContent;
    @ViewInject(R.id.icon_label)
    private ImageView iconLabel;
    @ViewInject(R.id.tv_label)
    private TextView tvLabel;
    @ViewInject(R.id.label_layout)
    private LinearLayout label_layout;
    @ViewInject(R.id.tv_label_hint)
    private TextView tvLabelHint;
    @ViewInject(R.id.submit_text)
    private TextView submit_text;
    private UploadManager uploadManager;
    public static final int REQUESTLABEL = 20;
    private List<IdsModel> regionModels;
    private List<IdsModel> styleModels;
    /**
     * Comma-joined region titles; passed back to LabelSelActivity as its preselection and sent as
     * areaName on submit.
     */
    private String regionString;
    /**
     * Comma-joined style titles, handled the same way as regionString and sent as styleName.
     */
    private String styleString;
    /**
     * Post being edited; a fresh object in ADD mode, and null in EDIT mode until GetPicInfoDetail
     * succeeds, which makes submit a no-op until then.
     */
    private ImageHouseModel model;
    /**
     * Set when an upload succeeds or the description differs from the model; decides whether
     * leaving asks for confirmation.
     */
    private boolean isModify;
    private String sid;

    @Override
    public void InitView() {
        tvLeft.setOnClickListener(this);
        submit_text.setOnClickListener(this);
        pop_layout.setOnClickListener(this);
        label_layout.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        // Uses the layout's own title bar (tv_left, title, submit_text) instead of the base
        // header.
        setHeadVisibility(View.GONE);
        title.setText("发布图片");
        type = getIntent().getIntExtra(TYPE, ADD);
        sid = getIntent().getStringExtra(SID);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setOnItemMoveListener(getItemMoveListener());
        mRecyclerView.setOnItemStateChangedListener(mOnItemStateChangedListener);
        mRecyclerView.setLongPressDragEnabled(true); // 长按拖拽
        mRecyclerView.setItemViewSwipeEnabled(false);// 关闭侧滑

        mRecyclerView.setOnItemClickListener(this);
        mRecyclerView.setOnItemMovementListener(mItemMovementListener);

        // The list must hold its trailing entry before the adapter is attached, because the move
        // and drag listeners treat the last index as that entry.
        photoModels = new ArrayList<>();
        if (type == ADD) {
            model=new ImageHouseModel();
        }
        addNull(photoModels);

        mAdapter = new ImageHouseAdapter(this);
        mAdapter.setMaxNumber(MAX);
        mAdapter.setDistance(30);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged(photoModels);
        initQiNiu();

        if (type == ADD) {
            // ADD mode goes straight to the picker once storage read permission is granted; if it
            // is denied, the grid stays with only the trailing entry.
            checkPermisson(new PermissionHelper.OnPermissionListener() {
                @Override
                public void onAgreePermission() {
                    SImagePicker.from(ImageHouseActivity.this)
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

        } else {
            GetPicInfoDetail();
        }
    }

    /**
     * 初始化七牛
     */
    private void initQiNiu() {
        // One UploadManager is built here and reused for every upload in the chain.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)  //分块上传时，每片的大小
                .putThreshhold(1024 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时（秒）
                .useHttps(true)  // 是否使用https上传域名
                .responseTimeout(60) // 服务器响应超时（秒）
                .build();
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        uploadManager = new UploadManager(config);
    }

    /**
     * Appends the trailing entry, with id 10000, that the grid always keeps last; the upload and
     * load paths insert real images at size - 1 so it stays at the end.
     */
    private void addNull(List<PhotoModel> photoModels) {
        PhotoModel model = new PhotoModel();
        model.id = 10000;
        photoModels.add(model);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_house;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left: //返回
                showFinishDialog();
                break;
            case R.id.pop_layout: //收起编辑窗口
                pop_layout.setVisibility(View.GONE);
                break;
            case R.id.label_layout: //跳转添加标签界面
                Intent intent = new Intent(this, LabelSelActivity.class).
                        putExtra("STYLE", styleString).putExtra("REGION", regionString);
                startActivityForResult(intent, REQUESTLABEL);
                break;
            case R.id.submit_text: //提交编辑信息
                // In EDIT mode model is null until the detail request returns, so an early tap
                // does nothing.
                if (model == null) {
                    return;
                }
                model.desc=etContent.getText().toString().trim();
                List<ImageHouseItemModel> picList=new ArrayList<>();
                // Only isDel entries are real uploads; the trailing entry is skipped, and grid
                // order after any drag decides the order of the sent list.
                for (PhotoModel m:photoModels){
                    if (m.isDel){
                        ImageHouseItemModel ci=new ImageHouseItemModel();
                        ci.img=m.imgUrl;
                        ci.imgHeight=m.height;
                        ci.imgWidth=m.width;
                        picList.add(ci);
                    }
                }
                if (picList.size()<1){
                    NToast.shortToast(mContext,"图片至少需要上传一张");
                    return;
                }
                // The first image in grid order becomes the post's cover image and size.
                model.img=picList.get(0).img;
                model.imgHeight=picList.get(0).imgHeight;
                model.imgWidth=picList.get(0).imgWidth;
                // Stored as a JSON array of ImageHouseItemModel, the same format initModel parses
                // when editing.
                model.contents=new Gson().toJson(picList);
                model.areaName=regionString;
                model.styleName=styleString;
                // Nothing is sent until the user confirms in the dialog, which then calls
                // EditPicInfo.
                showFabuDialog();

                break;

        }
    }


    @Override
    public void onItemClick(View itemView, int adapterPosition) {
        //九宫格控件的点击事件
        if (photoModels.get(adapterPosition).isDel) {
            Intent intent = new Intent(mContext, CropShowListActivity.class);
            intent.putExtra("DATA", getUrlList());
            intent.putExtra("TYPE", 3);
            intent.putExtra("POSITION", adapterPosition);
            startActivityForResult(intent, SELECT_ALL_PIC_BY_CROP);
        } else {
            SImagePicker.from(ImageHouseActivity.this)
                    .pickText(R.string.common_confirm)
                    .pickMode(1)
                    .maxCount(MAX - (photoModels.size() - 1))
                    .showCamera(true)
                    .cropFilePath(Constants.getImagePath())
                    .forResult(SELECT_PIC_BY_PICK_PHOTO);
        }

    }

    /**
     * item交换
     */
    protected OnItemMoveListener getItemMoveListener() {
        return new OnItemMoveListener() {

            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Swapping is refused between holders of different view types.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) { // 不是同一个类型的不予移动。
                    return false;
                }

                // Header rows are subtracted so positions index straight into photoModels.
                int fromPosition = srcHolder.getAdapterPosition() - mRecyclerView.getHeaderCount();
                int toPosition = targetHolder.getAdapterPosition() - mRecyclerView.getHeaderCount();

                // The trailing entry may neither move nor be displaced, so it stays last; with 3
                // images plus trailing, index 3 is blocked on either end.
                if (fromPosition == photoModels.size() - 1 || toPosition == photoModels.size() - 1) {//最后一个
                    return false;
                }

                // The list is swapped before the adapter is told, so the submitted order matches
                // what the grid shows.
                Collections.swap(photoModels, fromPosition, toPosition);
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        };
    }


    /**
     * Item的状态改变监听。
     */
    private OnItemStateChangedListener mOnItemStateChangedListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                // Highlights the dragged cell; the idle branch below restores the normal selector
                // background when the drag ends.
                viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white_pressed));
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_SWIPE) {
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) { // 返回空闲状态。
                // Ps：在拖拽或者侧滑的时候，拖拽或者侧滑Item的篮框会透出Item本身的背景颜色，背景图片。
                ViewCompat.setBackground(viewHolder.itemView, ContextCompat.getDrawable(mContext, R.drawable.select_white));
            }
        }
    };

    private OnItemMovementListener mItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder) {
            // Returning 0 flags makes the trailing entry impossible to pick up by long press.
            if (srcViewHolder.getAdapterPosition() - mRecyclerView.getHeaderCount() == photoModels.size() - 1) {//最后一个
                return 0;
            } else {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The grid layout set in InitData takes this branch, allowing drags in all four
                // directions across rows and columns.
                if (layoutManager instanceof GridLayoutManager) {
                    return ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int orientation = linearLayoutManager.getOrientation();
                    if (orientation == LinearLayoutManager.HORIZONTAL) {
                        return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    } else {
                        return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    }
                }
            }

            return 0;
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Swipe is turned off in InitData, so these flags only matter if
            // setItemViewSwipeEnabled is changed.
            if (viewHolder.getAdapterPosition() - mRecyclerView.getHeaderCount() == photoModels.size() - 1) {//最后一个
                return 0;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                // GridLayoutManager extends LinearLayoutManager, so this cast holds; the swipe
                // axis is set perpendicular to the scroll axis.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int orientation = linearLayoutManager.getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                } else {
                    return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int orientation = linearLayoutManager.getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    return ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                } else {
                    return ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
            }

            return 0;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_PIC_BY_PICK_PHOTO://选择照片
                // A null result leaves the screen as it is.
                if (data != null) {
                    ArrayList<String> mPathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    // A non-empty selection goes to CropShowListActivity before any upload starts.
                    if (mPathList != null && mPathList.size() > 0) {
                        Intent intent = new Intent(mContext, CropShowListActivity.class);
                        intent.putExtra("DATA", mPathList);
                        intent.putExtra("TYPE", 2);
                        startActivityForResult(intent, SELECT_PIC_BY_CROP);
                    } else if (type == ADD&&photoModels.size()==1) {//添加页面才用点击图片出现的黑色地方返回
                        finish();
                    }

                }
                break;
            case SELECT_PIC_BY_CROP: //裁剪图片
                // Activity.RESULT_CANCELED is 0, so any other result code is taken as a returned
                // path list.
                if (resultCode != 0) {
                    pathList = data.getStringArrayListExtra("DATA");
                    Log.e("TAG", "URI......=" + pathList.get(0));
                    LoadDialog.show(mContext);
                    // Starts the chain at index 0; UpLoad moves on to the next index after each
                    // success.
                    GetQiNiuToken(0);
                }

                break;
            case SELECT_ALL_PIC_BY_CROP: //修改图片
                if (resultCode != 0) {
                    pathList = data.getStringArrayListExtra("DATA");
                    // The returned list replaces all current images: the list is reset to only its
                    // trailing entry and every path is uploaded again.
                    photoModels.clear();
                    addNull(photoModels);
                    Log.e("TAG", "URI......=" + pathList.get(0));
                    LoadDialog.show(mContext);
                    GetQiNiuToken(0);
                }

                break;
            case REQUESTLABEL: //标签选择返回
                if (resultCode != 0) {
                    // Gson needs the TypeToken to keep the List element type when parsing.
                    Type listType = new TypeToken<List<IdsModel>>() {
                    }.getType();
                    regionModels = new Gson().fromJson(data.getStringExtra("REGION"), listType);
                    styleModels = new Gson().fromJson(data.getStringExtra("STYLE"), listType);

                    if (regionModels != null && regionModels.size() > 0) {
                        // Titles are joined with a trailing comma, which the substring drops;
                        // titles "A" and "B" give "A,B," and then "A,B".
                        StringBuffer areaBuffer = new StringBuffer();
                        for (IdsModel areaModel : regionModels) {
                            areaBuffer.append(areaModel.title).append(",");
                        }
                        regionString = areaBuffer.substring(0, areaBuffer.length() - 1);
                    } else {
                        regionString = "";
                    }


                    if (styleModels != null && styleModels.size() > 0) {
                        StringBuffer areaBuffer = new StringBuffer();
                        for (IdsModel areaModel : styleModels) {
                            areaBuffer.append(areaModel.title).append(",");
                        }
                        styleString = areaBuffer.substring(0, areaBuffer.length() - 1);
                    } else {
                        styleString = "";
                    }
                    String region = "";

                    // The label text joins both parts when both are set; regions "A,B" and style
                    // "S" show "A,B,S", and an empty part is left out with no extra comma.
                    if (!TextUtils.isEmpty(regionString) && !TextUtils.isEmpty(styleString)) {
                        region = regionString + "," + styleString;
                    } else if (!TextUtils.isEmpty(regionString)) {
                        region = regionString;
                    } else if (!TextUtils.isEmpty(styleString)) {
                        region = styleString;
                    }
                    tvLabel.setText(region);
                    // Shows the label row in its filled state: blue text, the tjbq icon, and the
                    // hint hidden.
                    tvLabel.setTextColor(0xFF6895DA);
                    iconLabel.setImageResource(R.drawable.tjbq);
                    tvLabelHint.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }


    /**
     * 1.获取七牛云token
     */
    private void GetQiNiuToken(final int position) {
        // Sets the shared imageFile before the async request, so UpLoad reads the file for this
        // position.
        imageFile = new File(pathList.get(position));
        ApiService.getInstance();
        ApiService.service.GetQiNiuToken(

                new ApiResponHandler() {
                    public void onData(JSONObject response) throws JSONException {
                        int code = response.optInt("code");
                        // Only code 200 moves on to the upload; any other code shows the server
                        // message, dismisses the loading dialog and stops the chain.
                        if (code == 200) {
                            String data = response.getString("data");
                            QiNiuModel model = new Gson().fromJson(data, QiNiuModel.class);
                            UpLoad(model, position);
                        } else {
                            ToastUtils.showToastShort(mContext, response.optString("msg"));
                            LoadDialog.dismiss(mContext);
                        }
                    }

                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);
                        // The network toast appears only when there is no connection; the loading
                        // dialog is dismissed either way.
                        if (!CommonUtils.isNetworkConnected(mContext)) {
                            ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                        }
                        LoadDialog.dismiss(mContext);
                    }

                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 2.待返回token值后，上传图片文件
     */
    private void UpLoad(final QiNiuModel qiNiuModel, final int position) {
        // decodeFile fills outWidth and outHeight in the options, which are kept as the image size
        // sent to the server.
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        final int width = options.outWidth;//图片的宽度
        final int height = options.outHeight;//图片高度
        uploadManager.put(imageFile, qiNiuModel.key, qiNiuModel.token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject res) {
                        // A failed upload only dismisses the loading dialog; later paths are not
                        // uploaded.
                        if (info.isOK()) {
                            isModify = true;
                            //图片上传成功
                            PhotoModel photoModel = new PhotoModel();
                            // The id is one more than the last real image; with images of id 1 and
                            // 2 plus the trailing entry (size 3), index 1 is read and the new id
                            // is 3.
                            if (photoModels.size() == 1) {
                                photoModel.id = 1;
                            } else {
                                photoModel.id = photoModels.get(photoModels.size() - 2).id + 1;
                            }
                            photoModel.isDel = true;
                            photoModel.path = imageFile.getPath();
                            // Public URL is formed as the token's domain, a slash, then the upload
                            // key.
                            photoModel.imgUrl = qiNiuModel.domain + "/" + qiNiuModel.key;
                            photoModel.width = width;
                            photoModel.height = height;
                            // Inserted at size - 1 so the new image lands just before the trailing
                            // entry.
                            photoModels.add(photoModels.size() - 1, photoModel);
                            mAdapter.notifyDataSetChanged(photoModels);
                            // Recurses on the next path only after this upload completes, so files
                            // go up strictly one after another and imageFile is never overwritten
                            // mid-upload.
                            if (position < pathList.size() - 1) {
                                GetQiNiuToken(position + 1);
                            } else {
                                // After the last path, the local image folder is cleared and the
                                // loading dialog closed.
                                FileUtil.DeleteImageFolder();
                                LoadDialog.dismiss(mContext);
                            }
                        } else {
                            LoadDialog.dismiss(mContext);
                        }
                    }

                }, null);
    }

    /**
     * 4.获取图片信息详情
     */
    private void GetPicInfoDetail() {
        ApiService.getInstance();
        ApiService.service.GetPicInfoDetail(

                App.getInstance().getToken(),
                sid,


                new ApiResponHandler() {
                    public void onData(JSONObject response) throws JSONException {
                        int code = response.optInt("code");
                        // The post arrives as a JSON string under data.model, parsed a second time
                        // with Gson.
                        if (code == 200) {
                            JSONObject data = response.getJSONObject("data");
                            // Setting model here is what allows submit to run in EDIT mode.
                            model = new Gson().fromJson(data.getString("model"), ImageHouseModel.class);
                            initModel();
                        } else {
                            ToastUtils.showToastShort(mContext, response.optString("msg"));
                        }
                    }

                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);
                        if (!CommonUtils.isNetworkConnected(mContext)) {
                            ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                        }
                    }

                    public void onFinish() {
                        super.onFinish();
                        LoadDialog.dismiss(mContext);
                    }
                });
    }

    private void initModel() {
        etContent.setText(model.desc);
        regionString = model.areaName;
        styleString = model.styleName;
        String region = "";
        // Builds the label text the same way as the label result: both parts joined with a comma,
        // or whichever one is set.
        if (!TextUtils.isEmpty(regionString) && !TextUtils.isEmpty(styleString)) {
            region = regionString + "," + styleString;
        } else if (!TextUtils.isEmpty(regionString)) {
            region = regionString;
        } else if (!TextUtils.isEmpty(styleString)) {
            region = styleString;
        }
        tvLabel.setText(region);
        tvLabel.setTextColor(0xFF6895DA);
        iconLabel.setImageResource(R.drawable.tjbq);
        tvLabelHint.setVisibility(View.INVISIBLE);
        Type listType = new TypeToken<List<ImageHouseItemModel>>(){}.getType();
        // contents holds the JSON array written at submit, one item per image in display order.
        List<ImageHouseItemModel> picList=new Gson().fromJson(model.contents,listType);
        for (ImageHouseItemModel m:picList) {
            PhotoModel photoModel = new PhotoModel();
            // Ids are assigned the same way as in UpLoad, counting up from 1 before the trailing
            // entry.
            if (photoModels.size() == 1) {
                photoModel.id = 1;
            } else {
                photoModel.id = photoModels.get(photoModels.size() - 2).id + 1;
            }
            // Loaded images count as uploads, so they show as images, are passed to
            // CropShowListActivity and are sent again on submit.
            photoModel.isDel = true;
            photoModel.imgUrl = m.img;
            photoModel.width = m.imgWidth;
            photoModel.height = m.imgHeight;
            photoModels.add(photoModels.size() - 1, photoModel);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showFinishDialog() {
        String content=etContent.getText().toString().trim();
        // A null or empty desc becomes "", so an untouched empty text field counts as unchanged in
        // the next check.
        if (model != null && TextUtils.isEmpty(model.desc)){
            model.desc="";
        }
        if (model != null && !content.equals(model.desc)){
            isModify=true;
        }
        // Confirmation appears only when something changed and at least one image exists;
        // otherwise the screen closes at once.
        if (isModify&&photoModels.size() > 1) {
            DialogUtil.showNormalDialogExit(this, "提示", "退出编辑内容不保存", "继续编辑",
                    "离开", 0xFF666666, 0xFFFC9501, new DialogOnClickListenter() {
                        @Override
                        public void sure(String phone) {

                        }

                        @Override
                        public void cancle() {
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * 屏蔽返回键，只能通过界面上的返回按钮退出。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key forces exits through tv_left, where unsaved changes are checked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects URLs of uploaded images only, in grid order, so positions match the grid as long as
     * the trailing entry stays last.
     */
    private ArrayList<String> getUrlList() {
        ArrayList<String> list = new ArrayList<>();
        for (PhotoModel m : photoModels) {
            if (m.isDel) {
                list.add(m.imgUrl);
            }
        }
        return list;
    }
    private void showFabuDialog() {
        DialogUtil.showNormalDialogExit(this, "提示", "确认发布图片", "确认发布", "", new DialogOnClickListenter() {
            @Override
            public void sure(String phone) {
                //调用发布接口
                EditPicInfo();
            }

            @Override
            public void cancle() {

            }
        });

    }

    /**
     * 3.编辑图片
     */
    private void EditPicInfo() {
        // The loading dialog stays up for the whole request and is dismissed in onFinish.
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.EditPicInfo(

                App.getInstance().getToken(),
                model.desc,
                model.img,
                model.imgHeight,
                model.imgWidth,
                model.areaName,
                model.styleName,
                model.contents,
                model.sid,


                new ApiResponHandler() {
                    public void onData(JSONObject response) throws JSONException {
                        int code = response.optInt("code");
                        if (code == 200) {
                            NToast.shortToast(mContext,"发布成功");
                            // On success this screen closes, the photo list page opens, and every
                            // activity other than MainActivity.activity is finished.
                            finish();
                            AppletHandler.navigateTo(mContext, WebConstants.BuildHome()+"/pages/photo/photoList", 1, false, false, "");
                            ActivityManager.getInstance().finishAllOtherActivity(MainActivity.activity);
                        } else {
                            ToastUtils.showToastShort(mContext, response.optString("msg"));
                        }
                    }

                    public void onFailure(int statusCode) {
                        super.onFailure(statusCode);
                        // Failure shows a toast only when offline; the form is kept so the user
                        // can submit again.
                        if (!CommonUtils.isNetworkConnected(mContext)) {
                            ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                        }
                    }

                    public void onFinish() {
                        super.onFinish();
                        LoadDialog.dismiss(mContext);
                    }
                });
    }

}
