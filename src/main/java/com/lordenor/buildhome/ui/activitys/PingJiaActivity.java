/*
 * Lets the user score a house project step on three rating bars, write a text and attach up to
 * nine pictures, then posts the comment as JSON. Pictures chosen in the picker go into the grid's
 * data list after a placeholder entry. On submit, each picture first fetches an upload token and
 * is then sent through UploadManager, and the comment goes out once the success count reaches the
 * counted total. With no pictures the comment is posted at once. start() hands in a success
 * callback held in a static field, which runs at most once and is then cleared.
 */
package com.lordenor.buildhome.ui.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.kikt.view.CustomRatingBar;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewClick;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.PhotoAdapterV1;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.ui.widget.RatingBarView;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.ShareUtils;
import com.lordenor.buildhome.utils.StatusBarUtil;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;
import com.lordenor.buildhome.webLib.core.Constants;
import com.elvovex.simagepicker.SImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class PingJiaActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PingJiaActivity";


    /**
     * Static so start() can set it before any instance exists; a later start() replaces it.
     */
    private static View.OnClickListener onSucceed = null;

    @ViewClick(R.id.yyzx)
    View yyzx;

    @Override
    public void InitView() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.yellow01));
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        findViewById(R.id.layout_head).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_head).setBackgroundColor(getResources().getColor(R.color.yellow01));
        setTitle("编辑评价", true);
        setRightText("发表评论");
        setRightOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data always keeps the placeholder entry whose imgUrl is null, so a size above 1
                // means at least one picked picture must be uploaded before the post.
                if (data != null && data.size() > 1) {
                    批量上传();
                } else {
                    onClickListener.onClick(null);
                }
            }
        });

        // Tapping the header opens the same picker as the grid's add tile.
        findViewById(R.id.head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                上传图片();
            }
        });
        initGrid();

        initQiNiu();
    }

    /**
     * Resets the counters and the success list left from any earlier attempt, and counts every
     * picture before the first token request starts, so totalCount is already final when an upload
     * completes and compares against it.
     */
    private void 批量上传() {
        totalCount = 0;
        succeedCount = 0;
        succeedList.clear();
        for (PhotoModel temp : data) {
            if (temp.imgUrl != null) {
                totalCount++;
            }
        }

        for (PhotoModel temp : data) {
            if (temp.imgUrl != null) {
                GetQiNiuToken(new File(temp.imgUrl));
            }
        }
    }


    private MyGridView myGridView;
    /**
     * Backs the grid: it starts with only the placeholder (imgUrl null, isDel false), and picked
     * pictures follow it with isDel true.
     */
    ArrayList<PhotoModel> data;
    private PhotoAdapterV1 photoAdapter;

    private void initGrid() {
        myGridView = findViewById(R.id.myGridView);
        data = new ArrayList<>();
        PhotoModel photoModel = new PhotoModel();
        photoModel.imgUrl = null;
        photoModel.isDel = false;
        data.add(photoModel);

        photoAdapter = new PhotoAdapterV1(this, data);
        myGridView.setAdapter(photoAdapter);

        // The position passed to Del is ignored; any call just reopens the picker.
        photoAdapter.setAdd(new PhotoAdapterV1.PhotoDel() {
            @Override
            public void Del(int position) {
                上传图片();
            }
        });

    }

    /**
     * Opens the picker with the current picture paths preselected and a cap of nine; its answer
     * arrives in onActivityResult under request code 0x01.
     */
    public void 上传图片() {
        SImagePicker
                .from(this)
                .pickText(R.string.common_confirm)
                .pickMode(1)
                .scaleType(1)
                .showCamera(true)
                .setSelected(getSelect())
                .maxCount(9)
                .cropFilePath(Constants.getImagePath())
                .forResult(0x01);
    }

    /**
     * Returns the paths of picked pictures and leaves out the placeholder, so reopening the picker
     * starts from the choice already made.
     */
    private ArrayList<String> getSelect() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (PhotoModel temp : data) {
            if (temp.imgUrl != null) {
                arrayList.add(temp.imgUrl);
            }
        }
        return arrayList;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取评分，星数乘10后向上取到20的倍数再除以20
     *
     * @param id 控件ID
     */
    public String getScore(int id) {
        CustomRatingBar one_ratingbar = findViewById(id);
        // Worked through: 3 stars give 30, which is not a multiple of 20, so 40, and 40/20 gives
        // "2"; 4 stars give 40 and also "2"; 5 stars give 50, then 60, then "3".
        float stars = one_ratingbar.getStars() * 10;
        stars = stars % 20 != 0 ? stars + 10 : stars;

        // The int cast applies to stars before the division, so the result is integer division.
        return (int) stars / 20 + "";
    }

    public String getScore1(int id) {
        RatingBarView ratingBar = findViewById(id);
        int starCount = ratingBar.getStarCount();

        // The star count times 20 as a float string, e.g. 4 stars give "80.0".
        return (float) (starCount * 20) + "";
    }

    //评论评论
    private void 评价评价() {

        Map<String, Object> params = new HashMap<>();
        // The project id is read from WdxjActivity's static getter, not from this page's intent.
        params.put("hProjectId", WdxjActivity.getHouseProjdecID());
        params.put("title", ((EditText) findViewById(R.id.input)).getText().toString());
        params.put("subCommStar1", getScore(R.id.rb));
        params.put("subCommStar2", getScore(R.id.rb1));
        params.put("subCommStar3", getScore(R.id.rb2));
        // The fourth score is fixed at "80"; only three bars are read.
        params.put("subCommStar4", "80");

        // With no uploaded pictures, both picHost and picPath are empty strings.
        params.put("picHost", getPicHost());
        params.put("picPath", getPicPath());

        params.put("time", "2");
        params.put("sign", "1");

        String json = new Gson().toJson(params);
        OkHttpUtils
                .postString()
                .url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=CommentHouseProjectStep")
                .content(json)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error only logs; no dialog appears and the page stays open.
                        Log.i(TAG, "onError: ");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("msg");
                            if (status == 1) {
                                // Run once, then nulled so a later success on the same callback
                                // does not fire it again.
                                if (onSucceed != null) {
                                    onSucceed.onClick(null);
                                    onSucceed = null;
                                }

                                // The success dialog cannot be dismissed with back, so its button,
                                // which finishes the page, is the only way out.
                                new AlertDialog.Builder(mContext).setTitle("提示").setMessage(msg).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).setCancelable(false).show();
                            } else {
                                // The failure dialog's button also finishes the page, but this
                                // dialog can be cancelled, which leaves the page open.
                                new AlertDialog.Builder(mContext).setTitle("提示").setMessage(msg).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();

                            }
                        } catch (JSONException e) {
                            // The raw response is shown when it is not valid JSON or lacks status
                            // or msg.
                            ToastUtils.showToastLong(mContext, "数据返回解析失败\n" + response);
                        }


                    }
                });
    }

    /**
     * Only the host of the first successful upload is sent.
     */
    private Object getPicHost() {

        if (succeedList != null && succeedList.size() > 0) {
            return succeedList.get(0).host;
        }
        return "";
    }

    /**
     * Joins each upload's response "key" and a trailing "|", in completion order, e.g. keys a then
     * b give "a|b|"; an entry without "key" is skipped after its stack trace is printed.
     */
    private Object getPicPath() {
        StringBuffer stringBuffer = new StringBuffer();
        if (succeedList != null && succeedList.size() > 0) {
            for (ResponseInfo responseInfo : succeedList) {
                try {
                    stringBuffer.append(responseInfo.response.getString("key"));
                    stringBuffer.append("|");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return stringBuffer.toString();
    }

    @Override
    public void InitData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ping_jia;
    }


    /**
     * The callback is stored before the activity starts, since the new instance reads it only from
     * the static field.
     */
    public static void start(Context context, View.OnClickListener onClickListener) {
        Intent intent = new Intent(context, PingJiaActivity.class);
        onSucceed = onClickListener;
        context.startActivity(intent);
    }


    /**
     * Static and independent of any page state: it sends fixed share text, page and icon through
     * ShareUtils.
     */
    public static void doShare(Activity context) {
        ShareUtils.getInstance(context).SendComShare("【示例工坊】施工标准说明",
                "严苛工序标准与验收项目标准，只为帮您筑造一个温暖的家",
                "http://share.example/shareContent/zhaogongzhang.html",
                "https://pp.myapp.com/ma_icon/0/icon_53938095_1599205496/96");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 is RESULT_CANCELED, so a cancelled pick is ignored; 0x01 matches the
        // request code in 上传图片.
        if (resultCode != 0 && requestCode == 0x01 && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            showPicts(result);
        }
    }

    /**
     * Replaces the selection rather than appending to it, since the picker was opened with the
     * current paths preselected: every picked entry is removed, the placeholder kept, and the
     * returned paths appended.
     */
    private void showPicts(ArrayList<String> result) {

        // Removal goes through the iterator, because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        for (Iterator<PhotoModel> iterator = data.iterator(); iterator.hasNext(); ) {
            PhotoModel next = iterator.next();
            if (next.imgUrl != null) {
                iterator.remove();
            }
        }

        for (int i = 0; i < result.size(); i++) {
            PhotoModel photoModel = new PhotoModel();
            photoModel.imgUrl = result.get(i);
            photoModel.isDel = true;
            data.add(photoModel);

        }

        photoAdapter.notifyDataSetChanged();
    }

    /**
     * A loading dialog is shown for each file; a failed request, a refused token or a completed
     * upload dismisses it.
     */
    private void GetQiNiuToken(File upfile) {
        LoadDialog.show(mContext);
        // getInstance() is run before the static ApiService.service field is read.
        ApiService.getInstance();
        ApiService.service.GetQiNiuToken(new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                // On code 200, "data" holds a JSON string that is parsed into QiNiuModel, whose
                // key and token are passed on to UpLoad.
                if (response.optInt("code") == 200) {
                    String data = response.getString("data");
                    QiNiuModel qiNiuModel = new Gson().fromJson(data, QiNiuModel.class);
                    UpLoad(upfile, qiNiuModel);
                } else {
                    ToastUtils.showToastShort(mContext, response.optString("msg"));
                    LoadDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                // The network toast appears only when the device is offline, but the dialog is
                // dismissed on every failure.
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

    private UploadManager uploadManager;

    private void initQiNiu() {
        // Chunk size is 524288 bytes and the put threshold 1048576 bytes; both are passed to the
        // upload Configuration.
        int CHUNK_SIZE = 512 * 1024;
        int PUT_THRESHOLD = 1024 * 1024;
        int connectTimeout = 10; // 链接超时
        boolean useHttps = true; // 是否使用https上传域名
        int responseTimeout = 60; // 服务器响应超时

        Configuration config = new Configuration.Builder()
                .chunkSize(CHUNK_SIZE)
                .putThreshhold(PUT_THRESHOLD)
                .connectTimeout(connectTimeout)
                .useHttps(useHttps)
                .responseTimeout(responseTimeout)
                .build();

        uploadManager = new UploadManager(config);


    }

    private int totalCount = 0; //上传总数
    private int succeedCount = 0; //上传成功
    /**
     * Filled in the order uploads finish; getPicHost and getPicPath read it when the comment is
     * built.
     */
    private List<ResponseInfo> succeedList = new ArrayList<>();

    private void UpLoad(File upfile, QiNiuModel qiNiuModel) {
        if (upfile == null) {
            return;
        }
        // The object key and upload token both come from the server response in GetQiNiuToken.
        uploadManager.put(upfile, qiNiuModel.key, qiNiuModel.token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Each upload dismisses one dialog whether it succeeded or not.
                LoadDialog.dismiss(mContext);
                if (info.isOK()) {
                    Log.i(TAG, "complete: " + info);
                    succeedCount++;
                    succeedList.add(info);
                    // Only successful uploads count, so if any upload fails, succeedCount stays
                    // below totalCount and no comment is posted.
                    if (succeedCount == totalCount) {
                        onClickListener.onClick(null);
                    }
                }
            }
        }, null);
    }

    /**
     * The single entry to 评价评价, reached from the submit button when there are no pictures and from
     * the last successful upload.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            评价评价();
        }
    };
}
