/*
 * Runs the screen for writing a new article or editing a saved one. An article is a cover image, a
 * title, a label and an ordered list of text and image blocks shown in a header-topped
 * RecyclerView. InitData reads the intent, builds the adapter over `models`, adds the header,
 * prepares the uploader and fetches the label list; in EDIT mode that request goes on to load the
 * article and rebuild `models`. Image picks flow through permission checks, the picker, an
 * upload-token request and the upload, then either set the cover or insert a block after
 * `selPosition`. Save, publish and preview serialize `models` into `mModel.contents`; bold
 * broadcasts keep the bold button icon in step with the editor.
 */
package com.lordenor.buildhome.ui.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinalwb.are.styles.toolitems.IARE_ToolItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.ArticleAddModel;
import com.lordenor.buildhome.model.ArticleItemModel;
import com.lordenor.buildhome.model.CaseModel;
import com.lordenor.buildhome.model.CaseNextHeadModel;
import com.lordenor.buildhome.model.CaseNextItemModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.ArticleAddAdapter;
import com.lordenor.buildhome.ui.views.CaseNextHeadView;
import com.lordenor.buildhome.ui.widget.areBold.ARE_ToolItem_Bold;
import com.lordenor.buildhome.ui.widget.pickerview.OptionsPickerView;
import com.lordenor.buildhome.utils.ActivityManager;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NLog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.PermissionHelper;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.UnicodeUtils;
import com.lordenor.buildhome.utils.key.GlobalLayoutListener;
import com.lordenor.buildhome.utils.key.OnKeyboardChangedListener;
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
 * The activity itself is the click listener for every toolbar, header and bottom-bar view wired in
 * InitView, dispatched by view id in onClick.
 */
public class ArticleAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Broadcast actions handled in handleReceiver; both carry a boolean extra "data" that drives
     * the bold icon through setBoldColor.
     */
    public static final String WZBOLD = "com.lordenor.buildhome.WZBOLD";
    public static final String FOCUSBOLD = "com.lordenor.buildhome.FOCUSBOLD";

    private String sid;//模型id
    /**
     * Intent extra keys: MODEL holds CaseModel JSON, EDITTYPE holds ADD or EDIT (defaulting to ADD
     * when absent), SID is the article id used by GetArticleDetail.
     */
    public static final String MODEL = "MODEL";
    public static final String EDITTYPE = "EDITTYPE";
    public static final String SID = "SID";
    public static final int ADD = 10;
    public static final int EDIT = 11;

    /**
     * Chooses the start-up path: ADD seeds one empty text block, while EDIT skips it and loads the
     * article after the labels arrive in disPose.
     */
    private int editType;

    @ViewInject(R.id.mRecyclerView)
    protected SwipeRecyclerView mRecyclerView;

    @ViewInject(R.id.save_text)
    private TextView save_text;

    @ViewInject(R.id.show_text)
    private TextView show_text;

    @ViewInject(R.id.left_icon)
    private ImageView left_icon;

    @ViewInject(R.id.submit_text)
    private TextView submit_text;

    @ViewInject(R.id.photo_layout)
    private RelativeLayout photo_layout;

    @ViewInject(R.id.bottom_title)
    private RelativeLayout bottom_title;

    @ViewInject(R.id.bold_layout)
    private RelativeLayout bold_layout;

    @ViewInject(R.id.bold_img)
    private ImageView bold_img;

    @ViewInject(R.id.root)
    private RelativeLayout root;

    @ViewInject(R.id.bottom_layout)
    private LinearLayout bottom_layout;

    @ViewInject(R.id.bottom_view)
    private View bottom_view;

    @ViewInject(R.id.label_layout)
    private LinearLayout label_layout;

    @ViewInject(R.id.down_layout)
    private RelativeLayout down_layout;//收起键盘

    @ViewInject(R.id.icon_label)
    private ImageView iconLabel;

    @ViewInject(R.id.tv_label)
    private TextView tvLabel;

    public static final int REQUEST_ADD = 2;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 1;//头部图片

    private CaseModel mModel;

    /**
     * Set by the adapter's onFocus when a body block gains focus and cleared when the header title
     * gains focus; the keyboard listener only shows the formatting bar while it is true.
     */
    private boolean focusBool;//是否是文字编辑选中

    /**
     * Backs the adapter; viewType 0 is a text block using span, isTitle and isBold, and viewType 1
     * is an image block using image, width and height. Because the header view sits above the
     * list, a block at index i is laid out at position i + 1, which the bold handler relies on.
     */
    private List<ArticleAddModel> models;

    private ArticleAddAdapter nextAdapter;

    private OptionsPickerView labelPicker;
    /**
     * Filled from idsModels in the same order, so a picker index selects the matching entry in
     * both lists.
     */
    private List<String> labelData;
    private List<IdsModel> idsModels;


    /**
     * Index in models of the focused block; title and image inserts go right after it. It starts
     * at 0, so inserts before any block gains focus follow the first block.
     */
    private int selPosition;//编辑模块选中Item的position

    //七牛
    private UploadManager uploadManager;

    private CaseNextHeadView headView;

    private CaseNextHeadModel headModel;

    /**
     * Last file chosen in the picker; UpLoad reads it once the token request returns, so it always
     * refers to the most recent pick.
     */
    private File imageFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_article_add;
    }

    @Override
    public void InitView() {

        save_text.setOnClickListener(this);
        show_text.setOnClickListener(this);
        left_icon.setOnClickListener(this);
        submit_text.setOnClickListener(this);
        photo_layout.setOnClickListener(this);
        bottom_title.setOnClickListener(this);
        bold_layout.setOnClickListener(this);
        down_layout.setOnClickListener(this);
        label_layout.setOnClickListener(this);

        //添加软键盘监听
        root.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(root, new OnKeyboardChangedListener() {
            @Override
            public void onChange(boolean up, int keyboardHeight, int oldBottom,int screenHeight) {

                NLog.e("TAG","keyboardHeight"+keyboardHeight+"screenHeight" +screenHeight);

                if (focusBool) {
                    bottom_layout.setVisibility(up ? View.VISIBLE : View.GONE);
                }

                label_layout.setVisibility(up ? View.GONE : View.VISIBLE);
            }

        }));
        // Registers both bold actions so they reach handleReceiver.
        registerReceiver(new String[]{WZBOLD, FOCUSBOLD});
    }

    @Override
    public void InitData() {

        setHeadVisibility(View.GONE);

        // Gson returns null for a missing MODEL extra, so a blank CaseModel is created in that
        // case.
        mModel = new Gson().fromJson(getIntent().getStringExtra(MODEL), CaseModel.class);
        if (mModel == null) {
            mModel = new CaseModel();
        }

        mModel.token = App.getInstance().getToken();

        // Missing EDITTYPE means ADD.
        editType = getIntent().getIntExtra(EDITTYPE, ADD);
        sid = getIntent().getStringExtra(SID);

        models = new ArrayList<>();
        nextAdapter = new ArticleAddAdapter(this, models);
        // Each body block reports focus here; the index is kept for the insert and bold actions.
        nextAdapter.setOnclick(new ArticleAddAdapter.Onclick() {
            @Override
            public void onFocus(int position) {
                selPosition = position;
                focusBool = true;
                bottom_layout.setVisibility(View.VISIBLE);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The header row holds the cover image and title editor; it is added before the adapter is
        // set.
        View view = getLayoutInflater().inflate(R.layout.view_case_head_root, mRecyclerView, false);
        headView = (CaseNextHeadView) view.findViewById(R.id.case_head);
        mRecyclerView.addHeaderView(view);

        mRecyclerView.setAdapter(nextAdapter);
        // addHead must run first because saveModel and isExit read headModel.
        addHead();
        initQiNiu();
        // Labels load before the detail request because initModel looks the saved label up in
        // idsModels.
        GetArticleDic();
        // A new article starts with one empty text block for the writer to type into.
        if (editType == ADD) {//新增
            addNullEdit();
        }

    }

    private void addHead() {

        // Tapping the header picks a cover image; focusing the title hides the formatting bar and
        // clears focusBool so the keyboard listener will not show it again.
        headView.setOnclick(new CaseNextHeadView.Onclick() {
            @Override
            public void headOnclick() {
                onClickImage(true);
            }

            @Override
            public void editFocus(boolean focus) {
                if (focus) {
                    focusBool = false;
                    bottom_layout.setVisibility(View.GONE);
                }
            }
        });
        // Starts empty; in EDIT mode initModel replaces it with the saved title and cover.
        headModel = new CaseNextHeadModel();
        headView.setData(headModel);
        nextAdapter.notifyDataSetChanged();

    }

    /**
     * The local mModel hides the field of the same name; only a new empty text block is appended.
     */
    private void addNullEdit() {
        ArticleAddModel mModel;
        mModel = new ArticleAddModel();
        mModel.viewType = 0;
        models.add(mModel);
    }

    private void initQiNiu() {
        // Files over 1 MiB go up in 512 KiB chunks over HTTPS, with connect and response timeouts
        // of 10 and 60.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .build();

        uploadManager = new UploadManager(config);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Save keeps the article as a draft (isStatus 0).
            case R.id.save_text:
                if (saveModel(0)) {
                    EditCase();
                }
                break;
            // Preview validates like a draft save, stores the model JSON under "previewData" and
            // opens the web preview page with the same JSON.
            case R.id.show_text:
                if (saveModel(0)) {
                    NLog.e("TAG", new Gson().toJson(mModel));
                    editor.putString("previewData", new Gson().toJson(mModel));
                    editor.apply();
                    AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/release/articleRelease"), 1, true, true, new Gson().toJson(mModel));
                }
                break;
            // Hardware back is swallowed in onKeyDown, so this icon is the way out of the screen.
            case R.id.left_icon:
                showFinishDialog();
                break;
            // Publish sends isStatus 1.
            case R.id.submit_text:
                if (saveModel(1)) {
                    EditCase();

                }
                break;
            case R.id.photo_layout:
                onClickImage(false);
                break;
            // Inserts a bold title block after the focused one and moves focus to it; with
            // selPosition 2 the new block lands at index 3.
            case R.id.bottom_title:
                ArticleAddModel addModel = new ArticleAddModel();
                addModel.viewType = 0;
                addModel.isBold = true;
                addModel.isTitle = true;
                models.add(selPosition + 1, addModel);
                nextAdapter.setFocusPosition(selPosition + 1);
                nextAdapter.notifyDataSetChanged();
                break;
            // Title blocks are always bold, so the toggle is ignored for them.
            case R.id.bold_layout:
                if (models.get(selPosition).isTitle) {
                    return;
                }
                // The model flag flips even when the row is off screen; the editor style below
                // changes only if its holder is laid out.
                models.get(selPosition).isBold = !models.get(selPosition).isBold;

                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // The + 1 skips the header row to reach the focused block's view.
                    View view1 = layoutManager.findViewByPosition(selPosition + 1);
                    RecyclerView.ViewHolder holder1 = view1 == null ? null : mRecyclerView.getChildViewHolder(view1);
                    if (holder1 instanceof ArticleAddAdapter.EditHolder) {
                        ArticleAddAdapter.EditHolder holder = (ArticleAddAdapter.EditHolder) holder1;
                        List<IARE_ToolItem> toolItems = holder.areToolbar.getToolItems();
                        for (IARE_ToolItem mItems : toolItems) {
                            if (mItems instanceof ARE_ToolItem_Bold) {
                                // Toggles the bold tool and applies it over the current selection,
                                // then mirrors the new state on the bottom bar icon.
                                mItems.getStyle().setChecked(!mItems.getStyle().getIsChecked());
                                mItems.getStyle().applyStyle(holder.content_edit.getEditableText(), holder.content_edit.getSelectionStart(), holder.content_edit.getSelectionEnd());
                                setBoldColor(mItems.getStyle().getIsChecked());
                            }
                        }

                    }
                }
                break;
            case R.id.down_layout:
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.label_layout:
                // Does nothing until GetArticleDic has loaded the labels.
                if (idsModels == null || idsModels.size() == 0) {
                    return;
                }

                // Puts the wheel on the current label; if typeClassSid matches the entry at index
                // 2, the picker opens at 2.
                for (int i = 0; i < idsModels.size(); i++) {
                    if (!TextUtils.isEmpty(mModel.typeClassSid)) {
                        if (idsModels.get(i).sid.equals(mModel.typeClassSid)) {
                            labelPicker.setSelectOptions(i);
                        }
                    }
                }

                labelPicker.show();
                break;
        }
    }

    /**
     * Validates in a fixed order (cover, title, content, label), toasting and returning false at
     * the first gap; on success it fills mModel for EditCase or the preview.
     */
    private boolean saveModel(int isStatue) {
        //收起键盘
        submit_text.setFocusable(true);
        submit_text.setFocusableInTouchMode(true);
        submit_text.requestFocus();

        if (TextUtils.isEmpty(headModel.coverPic)) {
            NToast.shortToast(mContext, "请添加封面图");
            return false;
        }

        if (TextUtils.isEmpty(headModel.title)) {
            NToast.shortToast(mContext, "请输入标题");
            return false;
        }

        mModel.coverPic = headModel.coverPic;
        mModel.title = headModel.title;

        List<ArticleItemModel> mapList = new ArrayList<>();

        // Text blocks become type "u" when they are titles and "p" otherwise, with HTML cleaned by
        // UpDisText; image blocks become "img" with their URL. Blocks with empty text are dropped,
        // so [text "<p>Hi</p>", image, empty text] yields two items.
        for (int i = 0; i < models.size(); i++) {
            ArticleItemModel model = new ArticleItemModel();
            if (models.get(i).viewType == 0) {
                model.text = UpDisText(models.get(i).span);
                if (models.get(i).isTitle) {
                    model.type = "u";
                } else {
                    model.type = "p";
                }

            } else {
                model.type = "img";
                model.text = models.get(i).image;
            }
            if (!TextUtils.isEmpty(model.text)) {
                mapList.add(model);
            }
        }
        if (mapList.size() == 0) {
            NToast.shortToast(mContext, "请填写内容");
            return false;
        }

        if (TextUtils.isEmpty(mModel.typeClassSid)) {

            NToast.shortToast(mContext, "请选择标签");
            return false;
        }
        // contents is the item list as a JSON string, the same form initModel parses back.
        mModel.contents = new Gson().toJson(mapList);

        // 0 saves a draft and 1 publishes, as passed in from onClick.
        mModel.isStatus = isStatue;
        return true;
    }

    /**
     * Sends the article fields with the current login token; mModel.sid comes from the MODEL extra
     * or from the loaded detail. On success, a draft opens the drafts screen and a publish opens
     * the article list page; both then close the other activities except the main one.
     */
    private void EditCase() {
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.EditArticle(App.getInstance().getToken(), mModel.typeClassSid, mModel.title, mModel.coverPic, mModel.contents, mModel.isStatus, mModel.sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject res) throws JSONException {

                if (res.optInt("code") == 200) {
                    if (mModel.isStatus == 0) {
                        startActivity(new Intent(mContext, CaseDraftsAvtivity.class));
                        ActivityManager.getInstance().finishAllOtherActivity(MainActivity.activity);
                    }else {
                        NToast.shortToast(mContext, "发布成功");

                        AppletHandler.navigateTo(mContext, WebConstants.BuildHome()+"/pages/article/articleList", 1, false, false, "");
                        ActivityManager.getInstance().finishAllOtherActivity(MainActivity.activity);

                    }
                } else {
                    ToastUtils.showToastShort(mContext, res.optString("msg"));
                }

            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // A failure toast appears only when the device is offline.
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The loading dialog closes on every outcome.
                LoadDialog.dismiss(mContext);
            }
        });
    }

    /**
     * Asks for read storage and then write storage permission, one inside the other; a denial at
     * either step does nothing.
     */
    private void onClickImage(final boolean isHead) {

        checkPermisson(new PermissionHelper.OnPermissionListener() {
            @Override
            public void onAgreePermission() {
                checkPermisson(new PermissionHelper.OnPermissionListener() {
                    @Override
                    public void onAgreePermission() {
                        // The cover uses pickMode 2 with scaleType 1 and the camera shown,
                        // returning SELECT_PIC_BY_PICK_PHOTO; body images use pickMode 1 and
                        // return REQUEST_ADD.
                        if (isHead) {
                            SImagePicker.from(ArticleAddActivity.this)
                                    .pickText(R.string.common_confirm)
                                    .pickMode(2)
                                    .scaleType(1)
                                    .showCamera(true)
                                    .cropFilePath(Constants.getImagePath())
                                    .forResult(SELECT_PIC_BY_PICK_PHOTO);
                        } else {
                            SImagePicker.from(ArticleAddActivity.this)
                                    .pickText(R.string.common_confirm)
                                    .pickMode(1)
                                    .cropFilePath(Constants.getImagePath())
                                    .forResult(REQUEST_ADD);
                        }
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result except cancel is handled; the picker returns paths in EXTRA_RESULT_SELECTION
        // and only the first is used.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case SELECT_PIC_BY_PICK_PHOTO:
                    if (data != null) {
                        ArrayList<String> paths = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                        if (paths != null && paths.size() > 0) {
                            imageFile = new File(paths.get(0));
                            GetQiNiuToken(true);
                        }
                    }
                    break;
                case REQUEST_ADD:
                    final ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    if (pathList != null && pathList.size() > 0) {
                        imageFile = new File(pathList.get(0));
                        GetQiNiuToken(false);
                    }
                    break;
            }
        }
    }

    /**
     * Shows the loading dialog, which stays up through the upload: it closes on a token error or
     * failure here, or in UpLoad's completion handler, not in onFinish.
     */
    private void GetQiNiuToken(final boolean isHead) {
        LoadDialog.show(mContext);

        ApiService.getInstance();
        ApiService.service.GetQiNiuToken(new ApiResponHandler() {
            @Override
            public void onData(JSONObject res) throws JSONException {

                if (res.optInt("code") == 200) {
                    String data = res.getString("data");

                    final QiNiuModel model = new Gson().fromJson(data, QiNiuModel.class);

                    UpLoad(model, isHead);

                } else {
                    ToastUtils.showToastShort(mContext, res.optString("msg"));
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

    /**
     * Reads the picked image's pixel size from the decode options and stores it on the new image
     * block. The file is uploaded under the key from the token response.
     */
    private void UpLoad(final QiNiuModel model, final boolean isHead) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        final int width = options.outWidth;
        final int height = options.outHeight;
        uploadManager.put(imageFile, model.key, model.token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        LoadDialog.dismiss(mContext);
                        // The public URL is domain + "/" + key, so domain D and key K give "D/K".
                        // A failed upload only closes the dialog.
                        if (info.isOK()) {
                            if (isHead) {
                                //删除本地图片
                                if (imageFile.exists()) {
                                    imageFile.delete();
                                }
                                headModel.coverPic = model.domain + "/" + model.key;
                                headView.setData(headModel);
                            } else {
                                addImage(model.domain + "/" + model.key, width, height);
                            }
                        }
                    }
                }, null);

    }

    /**
     * Adds the image after the focused block and an empty text block after it, then focuses and
     * scrolls to that text. With selPosition 0 the list becomes [text, image, new text] with focus
     * on index 2.
     */
    private void addImage(String url, int width, int height) {

        ArticleAddModel mModel;

        mModel = new ArticleAddModel();
        mModel.viewType = 1;
        mModel.image = url;
        mModel.width = width;
        mModel.height = height;
        models.add(selPosition + 1, mModel);

        mModel = new ArticleAddModel();
        mModel.viewType = 0;
        models.add(selPosition + 2, mModel);
        nextAdapter.setFocusPosition(selPosition + 2);
        nextAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(selPosition + 2);


    }


    /**
     * Parses the array under data.list into idsModels and continues in disPose. On an error
     * response the picker is never built, so the label bar stays inactive.
     */
    private void GetArticleDic() {

        ApiService.getInstance();
        ApiService.service.GetArticleDic(new ApiResponHandler() {
            @Override
            public void onData(JSONObject res) throws JSONException {
                if (res.optInt("code") == 200) {
                    JSONObject mData = res.getJSONObject("data");
                    String idsJson = mData.optString("list");
                    Type listType = new TypeToken<List<IdsModel>>() {
                    }.getType();
                    idsModels = new Gson().fromJson(idsJson, listType);
                    disPose();
                } else {
                    ToastUtils.showToastShort(mContext, res.optString("msg"));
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

            }
        });

    }

    /**
     * Builds the label picker first; ADD mode then closes the loading dialog, while EDIT mode goes
     * on to fetch the article.
     */
    private void disPose() {
        initPicker();
        if (editType == ADD) {
            LoadDialog.dismiss(mContext);
        } else {
            GetArticleDetail();
        }
    }

    private void initPicker() {
        labelData = new ArrayList<>();
        for (IdsModel model : idsModels) {
            labelData.add(model.title);
        }

        // A choice sets both the label sid and its title on mModel and restyles the label bar to
        // show it.
        labelPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                mModel.typeClassSid = idsModels.get(options1).sid;

                mModel.priceClassName = idsModels.get(options1).title;

                tvLabel.setText(labelData.get(options1));
                tvLabel.setTextColor(0xff6895DA);
                iconLabel.setImageResource(R.drawable.tjbq);
            }
        }).setCancelText("标签").build();
        labelPicker.setPicker(labelData);

    }

    /**
     * With nothing entered the screen closes at once. Otherwise a dialog asks first: its cancle
     * callback finishes the activity and sure does nothing, leaving the user editing.
     */
    private void showFinishDialog() {

        if (!isExit()) {
            DialogUtil.showNormalDialogExit(this, "提示", "退出编辑内容不保存", "继续编辑", "离开", 0xff666666, 0xfffc9501, new DialogOnClickListenter() {
                @Override
                public void cancle() {
                    finish();
                }

                @Override
                public void sure(String inputTransfer) {

                }
            });
        } else {
            finish();
        }
    }

    /**
     * Returns true only when the cover, title, every block and the label are all empty. Text is
     * checked as the raw span, without UpDisText.
     */
    private boolean isExit() {
        //收起键盘
        submit_text.setFocusable(true);
        submit_text.setFocusableInTouchMode(true);
        submit_text.requestFocus();

        if (!TextUtils.isEmpty(headModel.coverPic)) {
            return false;
        }

        if (!TextUtils.isEmpty(headModel.title)) {
            return false;
        }

        // CaseNextItemModel is used here only for its text field, to count non-empty blocks.
        List<CaseNextItemModel> mapList = new ArrayList<>();

        for (int i = 0; i < models.size(); i++) {
            CaseNextItemModel model = new CaseNextItemModel();
            if (models.get(i).viewType == 0) {
                model.text = models.get(i).span;
            } else {
                model.text = models.get(i).image;
            }
            if (!TextUtils.isEmpty(model.text)) {
                mapList.add(model);
            }
        }

        if (mapList.size() != 0) {
            return false;
        }

        if (!TextUtils.isEmpty(mModel.typeClassSid)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes every back key press, so leaving goes through left_icon and showFinishDialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decodes escapes through UnicodeUtils, strips paragraph tags and swaps b for strong:
     * "<p><b>Hi</b></p>" becomes "<strong>Hi</strong>". Empty or null decoded text is returned as
     * is.
     */
    private String UpDisText(String text) {

        String mText = UnicodeUtils.decode(text);

        if (!TextUtils.isEmpty(mText)) {
            mText = mText.replace("<p>", "").replace("</p>", "");
            mText = mText.replaceAll("<b>", "<strong>");
            mText = mText.replaceAll("</b>", "</strong>");
        }
        return mText;
    }

    /**
     * Reverses UpDisText for loaded content: "<strong>Hi</strong>" becomes "<p><b>Hi</b></p>";
     * empty or null input is returned unchanged.
     */
    private String DownDisText(String text) {

        if (!TextUtils.isEmpty(text)) {
            text = text.replaceAll("<strong>", "<b>");
            text = text.replaceAll("</strong>", "</b>");
            text = "<p>" + text + "</p>";
        }

        return text;
    }

    /**
     * Millisecond stamps of the last WZBOLD and FOCUSBOLD broadcasts; a FOCUSBOLD in the same
     * millisecond as a WZBOLD is ignored.
     */
    long checkTime = 0;
    long focusTime = 0;

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);

        // A WZBOLD broadcast always updates the icon; a FOCUSBOLD broadcast updates it only when
        // it does not share the WZBOLD's timestamp.
        if (WZBOLD.equals(intent.getAction())) {
            checkTime = System.currentTimeMillis();
            setBoldColor(intent.getBooleanExtra("data", false));
        } else if (FOCUSBOLD.equals(intent.getAction())) {
            focusTime = System.currentTimeMillis();
            if (focusTime != checkTime) {
                setBoldColor(intent.getBooleanExtra("data", false));
            }
        }

    }

    private void setBoldColor(boolean isCheck) {
        // bold_img is null until view injection has run.
        if (bold_img != null) {
            bold_img.setImageResource(isCheck ? R.drawable.fabu_bold_b : R.drawable.fabu_bold);
        }
    }

    /**
     * Loads the article by the SID extra, replaces mModel with the server's model and rebuilds the
     * screen; onFinish closes the loading dialog on every outcome.
     */
    private void GetArticleDetail() {
        ApiService.getInstance();
        ApiService.service.GetArticleDetailV2(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject res) throws JSONException {
                if (res.optInt("code") == 200) {

                    JSONObject data = res.getJSONObject("data");

                    mModel = new Gson().fromJson(data.getString("model"), CaseModel.class);

                    initModel();

                } else {
                    ToastUtils.showToastShort(mContext, res.optString("msg"));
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
     * Rebuilds the header from the loaded title and cover, then turns each content item back into
     * a block appended to models. In EDIT mode no empty block was added, so models holds only the
     * loaded blocks.
     */
    private void initModel() {

        headModel = new CaseNextHeadModel();
        headModel.title = mModel.title;
        headModel.coverPic = mModel.coverPic;

        headView.setData(headModel);

        Type listType = new TypeToken<List<ArticleItemModel>>() {
        }.getType();

        List<ArticleItemModel> dataList = new Gson().fromJson(mModel.contents, listType);

        for (ArticleItemModel modelData : dataList) {
            ArticleAddModel model = new ArticleAddModel();
            // "img" restores an image block, "p" a paragraph and "u" a bold title block. Any other
            // type still adds a block with default fields.
            switch (modelData.type) {
                case "img":
                    model.viewType = 1;
                    model.image = modelData.text;
                    break;
                case "p":
                    model.span = DownDisText(modelData.text);
                    model.isTitle = false;
                    model.viewType = 0;
                    break;
                case "u":
                    model.span = DownDisText(modelData.text);
                    model.isTitle = true;
                    model.viewType = 0;
                    model.isBold = true;
                    break;
            }
            models.add(model);
        }
        nextAdapter.notifyDataSetChanged();

        // Finds the saved label among the loaded labels and shows its title in the label bar,
        // styled the same way as a picker selection.
        for (IdsModel mData:idsModels){
            if(mModel.typeClassSid.equals(mData.sid)){
                mModel.priceClassName = mData.title;
                tvLabel.setText(mModel.priceClassName);
                tvLabel.setTextColor(0xff6895DA);
                iconLabel.setImageResource(R.drawable.tjbq);
            }
        }

    }
}
