/*
 * Wraps WebView as an in-app browser whose pages call native features by sending prompt() with an
 * action name and a JSON argument. onJsPrompt dispatches each action and answers through the
 * JsPromptResult, either at once or, for asynchronous work, later by running
 * window.hqevn.<action>_success or _fail through evaluateJavascript. Photo and video picking form
 * a chain: the action opens a picker, the host activity forwards onActivityResult, the chosen file
 * is kept in imageFile, an upload token is fetched from the app server and the file goes to Qiniu,
 * whose URL is returned to the page. Chat actions send NetEase IM messages and then open a session
 * after a short delay. setActivity must be called for the activity-based actions, and doInitData
 * before a page finishes to hand it initial data.
 */
package com.lordenor.buildhome.webLib.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.QiNiuModel;
import com.lordenor.buildhome.model.UserModel;
import com.lordenor.buildhome.ui.activitys.CitiesActivity;
import com.lordenor.buildhome.ui.activitys.LoginActivity;
import com.lordenor.buildhome.ui.activitys.MainActivity;
import com.lordenor.buildhome.utils.ActivityManager;
import com.lordenor.buildhome.utils.NLog;
import com.lordenor.buildhome.utils.ShareUtils;
import com.lordenor.buildhome.utils.TokenSpUtil;
import com.lordenor.buildhome.wangyiyun.config.preference.Preferences;
import com.lordenor.buildhome.wangyiyun.session.SessionHelper;
import com.lordenor.buildhome.wangyiyun.util.LogoutHelper;
import com.lordenor.buildhome.webLib.core.AppletHandler;
import com.lordenor.buildhome.webLib.core.Constants;
import com.lordenor.buildhome.webLib.core.CoreHandler;
import com.lordenor.buildhome.webLib.exception.KyException;
import com.lordenor.buildhome.webLib.http.MStringCallback;
import com.lordenor.buildhome.webLib.utils.PreferenceManager;
import com.lordenor.buildhome.webLib.utils.UrlUtil;
import com.lordenor.buildhome.webLib.utils.VideoUtils;
import com.elvovex.simagepicker.SImagePicker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.anko.ToastsKt;
import org.json.JSONException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 将WebView 封装成HQWebView，提供一些方法，便于调用。
 */
public class HQWebView extends WebView {
    /**
     * Holds the photo or video chosen most recently; onActivityResult sets it and UpLoad reads it
     * only after the token request returns, so a second pick in between changes which file is
     * uploaded.
     */
    private File imageFile;
    private Context mContext;
    /**
     * Shared by the permission request in the takePhoto action, the AfterPermissionGranted hooks
     * and the early-return branch in onActivityResult.
     */
    public static final int _RequestCode_Permiss_Camera = 199;
    private UploadManager uploadManager;
    /**
     * Request codes that the picker and the video chooser report back with; onActivityResult tests
     * the same values as the literals 1000 and 1100.
     */
    public final int _RequestCode_Image = 1000;//图片
    public final int _RequestCode_Video = 1100;//视频
    /**
     * Token endpoint, built from App.getHost() once when the class loads, so a later change of
     * host does not reach it.
     */
    public static final String URL=App.getHost()+"/api/Other/GetQiNiuToken";

    /**
     * Every constructor ends in initView, so settings, both clients and the upload manager are set
     * up however the view is inflated or created.
     */
    public HQWebView(Context context) {
        super(context);
        initView(context);
    }

    public HQWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HQWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }



    /**
     * mContext is assigned first because init() reads it for the app cache path.
     */
    private void initView(Context context) {
        mContext = context;
        init();
        initQiNiu();

    }
    private void initQiNiu() {
        // Files over the 1 MB threshold are uploaded in 512 KB pieces, so a 3 MB video goes as 3 ×
        // 1024 / 512 = 6 chunks while a 900 KB photo goes in one request; both timeouts are in
        // seconds.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)  //分片上传时，每片的大小
                .putThreshhold(1024 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .useHttps(true)  // 是否使用https上传域名
                .responseTimeout(60) // 服务器响应超时
                .build();
        uploadManager= new UploadManager(config);
    }
    /**
     * Initial data for the page, set through doInitData and pushed to window.hqevn.doInitData
     * after every page load in this view until it is replaced.
     */
    private String initData;

    /**
     * webview基础设置
     */
    private void init() {
        //获取WebView的Setting对象
        WebSettings settings = this.getSettings();

        // 开启JavaScript
        settings.setJavaScriptEnabled(true);
        // 支持js打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.setVerticalScrollbarOverlay(true);
        // Cache and history are wiped when the view is created, and LOAD_NO_CACHE below makes each
        // load fetch pages from the network.
        this.clearCache(true);
        this.clearHistory();
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (Build.VERSION.SDK_INT >= 21) {
            // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, letting secure pages load plain-HTTP
            // resources; the setting exists only from API 21 on.
            settings.setMixedContentMode(0);
        }
        settings.setCacheMode(settings.LOAD_NO_CACHE);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(mContext.getApplicationContext().getCacheDir()
                .getAbsolutePath());
        settings.setAllowFileAccess(true);

        settings.setAppCacheEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        //自定义user agent
        String userAgent = settings.getUserAgentString() + ";HQWebView-android";
        // Served pages can recognise this container by the ";HQWebView-android" suffix on the
        // default user agent.
        settings.setUserAgentString(userAgent);

        //自适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(false);

        settings.setBuiltInZoomControls(false);

        this.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Deferring to the default keeps link navigation inside this view.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                NLog.e("TAG", "网页" + url + "加载完成");
                HQWebView.this.setLayerType(View.LAYER_TYPE_HARDWARE,null);

                // Example: after doInitData("abc") each finished page runs
                // window.hqevn.doInitData({"data":"abc"}); while no data is set nothing is sent.
                if(!StringUtils.isEmpty(initData)){
                    JSONObject jo=new JSONObject();
                    jo.put("data",initData);

                    // 调用JS中的doInitData，传递初始数据
                    String callback = "window.hqevn.doInitData(" + jo.toJSONString()+ ")";
                    // The script's return value is ignored; the call only delivers the data.
                    evaluateJavascript(callback, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                NLog.e("Error",error.toString());
                super.onReceivedError(view, request, error);
            }

        });

        // A page calls native code with prompt(action, json): action picks the branch and the JSON
        // text arrives as defaultValue. Returning true means no prompt dialog is shown, and each
        // branch must end the call with confirm or cancel so the page's prompt() returns.
        this.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsPrompt(WebView view, String url, String action, String defaultValue, JsPromptResult result) {

                NLog.e("TAG", "onJsPrompt - " + action+"-defaultValue="+defaultValue);
                // only the app's own pages (the web root's scheme and host) may use the bridge
                Uri page = Uri.parse(url == null ? "" : url), root = Uri.parse(WebConstants.BuildHome());
                if (defaultValue == null || action == null || !TextUtils.equals(page.getScheme(), root.getScheme())
                        || !TextUtils.equals(page.getEncodedAuthority(), root.getEncodedAuthority())) {

                    result.cancel();
                    return super.onJsPrompt(view, url, action, defaultValue, result);
                }
                try {
                    JSONObject jo = null;
                    // Only text wrapped in braces is parsed; anything else leaves jo null, and a
                    // branch that then reads it throws into the catch below. Branches that never
                    // read jo, such as getUser or navigateBack, still work without a JSON
                    // argument.
                    if (defaultValue.startsWith("{") && defaultValue.endsWith("}")) {
                        jo = JSONObject.parseObject( defaultValue );
                    }

                    //00-页面导航、首页Tab切换
                    //01-页面返回
                    //02-弹出消息提示框
                    //03-弹出模态框
                    //04-调用手机拍照
                    //05-读取用户信息
                    //06-设置用户信息
                    //07-存储本地属性数据
                    //08-获取本地属性数据
                    //09-清楚本地属性数据
                    //10-统一请求
                    //11-注销
                    //12-分享
                    //13-H5选择城市(返回)
                    //14-H5回到首页
                    //15-h5打开聊天页面


                    switch (action){
                        // url is resolved against the current page URL by UrlUtil.getFullUrl; type
                        // defaults to 1 and both hide flags default to false when absent. The
                        // prompt returns no value.
                        case "navigateTo":
                            //00-页面导航、首页Tab切换
                            String url00 = UrlUtil.getFullUrl(getUrl(), jo.getString("url"));
                            String data00 = null;
                            if (jo.containsKey("data")) {
                                data00 = jo.getString("data");
                            }
                            Integer type = jo.containsKey("type") ? jo.getInteger("type") : 1;

                            boolean hideTitleBar = false;
                            boolean hideAppBtn = false;
                            if (jo.containsKey("hideTitleBar")) {
                                hideTitleBar = jo.getBoolean("hideTitleBar");
                            }
                            if (jo.containsKey("hideAppBtn")) {
                                hideAppBtn = jo.getBoolean("hideAppBtn");
                            }
                            NLog.e("navigateTo",jo.toJSONString());
                            // A resolved URL starting with "http", which also covers https, opens
                            // another web page, preferring the activity over the plain context;
                            // any other URL is handed unresolved to AppletHandler.execute.
                            if (url00.startsWith("http")) {
                                if (mActivity != null) {
                                    AppletHandler.navigateTo(mActivity, url00, type, hideTitleBar, hideAppBtn, data00);
                                } else {
                                    AppletHandler.navigateTo(mContext, url00, type, hideTitleBar, hideAppBtn, data00);
                                }
                            } else {
                                AppletHandler.execute(mActivity != null ? mActivity : mContext, jo.getString("url"));
                            }
                            result.confirm();
                            break;


                        case "navigateBack":
                            //01-页面返回
                            if (mActivity != null) {
                                AppletHandler.doActivityFinish(mActivity, "back");
                            }
                            result.confirm();
                            break;

                        case "showToast":
                            //02-弹出消息提示框
                            Toast.makeText(mContext, jo.getString("title"), Toast.LENGTH_SHORT).show();
                            result.confirm();
                            break;
                        // The prompt is not answered here: the page waits until a button confirms
                        // it with {"confirm":true,"cancel":false} or the reverse, and
                        // setCancelable(false) keeps the dialog from closing without an answer.
                        case "showModal":
                            //03-弹出模态框
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(jo.getString("title"))
                                    .setMessage(jo.getString("content"))
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Map<String, Object> returnParams = new HashMap<>();
                                            returnParams.put("confirm", true);
                                            returnParams.put("cancel", false);
                                            result.confirm( JSON.toJSONString( returnParams ) );
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Map<String, Object> returnParams = new HashMap<>();
                                    returnParams.put("confirm", false);
                                    returnParams.put("cancel", true);
                                    result.confirm( JSON.toJSONString( returnParams ) );
                                }
                            }).setCancelable(false);
                            AlertDialog dialog2 = builder.create();
                            dialog2.show();
                            break;
                        // Without a host activity nothing is picked, yet the prompt is still
                        // confirmed; the uploaded file's URL arrives later through
                        // takePhoto_success or takePhoto_fail, not as this prompt's value.
                        case "takePhoto":
                            //04-调用手机拍照

                            if (mActivity != null) {
                                Boolean hasPhoto=true;
                                if (jo.containsKey("hasPhoto")) {
                                    boolean a = jo.getBoolean("hasPhoto");
                                    hasPhoto=a;
                                }else{
                                    hasPhoto=true;
                                }
                                 // hasMovie wins over hasCrop: with both true the video chooser
                                 // opens; otherwise pick mode 2 means cropping and 1 plain
                                 // picking.
                                 boolean hasMovie=false;
                                if (jo.containsKey("hasMovie")) {
                                    boolean a = jo.getBoolean("hasMovie");
                                    hasMovie=a;
                                }else{
                                    hasMovie=false;
                                }
                                boolean hasCrop=false;
                                if (jo.containsKey("hasCrop")) {
                                    boolean a = jo.getBoolean("hasCrop");
                                    hasCrop=a;
                                }else{
                                    hasCrop=false;
                                }
                                // Each request overwrites objID and objType, storing null for any
                                // key the page left out.
                                cache_args.put("objID", jo.get("objID"));
                                cache_args.put("objType",jo.get("objType"));
                                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                                if (EasyPermissions.hasPermissions(mActivity, perms)){
                                    if(hasMovie){
                                        takeVideo();
                                    }else {
                                        if (hasCrop) {
                                            takePhoto(2);
                                        } else {
                                            takePhoto(1);
                                        }
                                    }
                                }else{
                                    // When permissions are missing only the system request is
                                    // made; the picker is not started on this call.
                                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(mActivity, _RequestCode_Permiss_Camera, perms)// 请求权限
                                            .setRationale("APP需要相机权限来选择图片上传")// 当拒绝后的提示语
                                            .setPositiveButtonText("同意")//设置确认按钮的名称
                                            .setNegativeButtonText("拒绝")//设置取消按钮的名称
                                            .build());
                                }

                            }
                            result.confirm();
                            break;
                        // Returns the stored user JSON as the prompt's value and needs no
                        // argument.
                        case "getUser":
                            //05-读取用户信息(返回)
                            String userInfo = PreferenceManager.getUserJson();
                            NLog.e("getUser",userInfo);
                            result.confirm(userInfo);
                            break;
                        case "setUser":
                            //06-设置用户信息(返回)
                            UserModel user = App.getInstance().getLoginUser();
                            // A payload containing requirementNum updates only the unread count;
                            // any other payload overwrites head picture, banner, nickname, city
                            // id, city name and sex from its keys, and the user is then saved
                            // through setLoginUser.
                            if(!TextUtils.isEmpty(defaultValue)){
                                JSONObject jo2 = JSONObject.parseObject(defaultValue);
                                if (jo2.containsKey("requirementNum")){
                                    //更新未读通知极数
                                    user.requirementNum = jo2.getInteger("requirementNum");
                                }else{
                                    user.headPic = jo2.getString("headPic");
                                    user.bannerPic = jo2.getString("bannerPic");
                                    user.nickName = jo2.getString("nickName");
                                    user.cityId = jo2.getInteger("cityId");
                                    user.cityName = jo2.getString("cityName");
                                    user.sex = jo2.getInteger("sex");
                            }

                            jo.getString("data");
                            NLog.e("TAG","setUser:data="+new Gson().toJson(user));
                            App.getInstance().setLoginUser(user);
                            }
                            result.confirm();
                            break;
                        case "setStorage":
                            //07-存储本地属性数据(返回)
                            String key77 = jo.getString("key");
                            jo.getBoolean("temp");//暂无作用
                            String data77 = jo.getString("data");
                            NLog.e("TAG","setStorage:key="+key77+"data="+data77);
                            // The key requirementNum is kept on the login user as an integer
                            // rather than in preferences; other keys are stored as strings in the
                            // BuildHome preferences file, written asynchronously by apply().
                            if (key77.equals("requirementNum")){
                                UserModel userModel = App.getInstance().getLoginUser();
                                userModel.requirementNum = jo.getInteger("data");
                                App.getInstance().setLoginUser(userModel);

                            }else{


                            SharedPreferences shp77 = mContext.getSharedPreferences("BuildHome", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor77 = shp77.edit();
                            editor77.putString(key77, data77);
                            editor77.apply(); }
                            result.confirm();
                            NLog.e("TAG","setStorage result.confirm();");
                            break;
                        case "getStorage":
                            //08-获取本地属性数据(返回)
                            String key88 = jo.getString("key");

                            SharedPreferences shp88 = mContext.getSharedPreferences("BuildHome", Context.MODE_PRIVATE);
                            // A missing key reads as the empty string and yields "{}".
                            String data88 = shp88.getString(key88, "");
                            NLog.e("TAG","getStorage:key="+key88+"data="+data88);
                            NLog.e("TAG","{\"data\":"+data88+"}");
                            if(StringUtils.isEmpty(data88)){
                                result.confirm("{}");//返回值
                            }else{
                                JSONObject jo88 = new JSONObject();
                                // Stored text that parses as JSON is returned typed, so "[1,2]"
                                // gives {"data":[1,2]}; if parsing throws, the raw string becomes
                                // the data.
                                try {
                                    jo88.put("data", JSON.parse(data88));
                                } catch (Exception e88) {
                                    jo88.put("data", data88);
                                }
                                result.confirm(jo88.toJSONString());//返回值
                            }

                            break;
                        case "removeStorage":
                            //09-清楚本地属性数据(返回)
                            String key99 = jo.getString("key");
                            // Uses the same BuildHome file as setStorage and getStorage; a
                            // requirementNum kept on the login user is not touched here.
                            SharedPreferences shp99 = mContext.getSharedPreferences("BuildHome", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor99 = shp99.edit();
                            editor99.remove(key99);
                            editor99.apply();
                            result.confirm();
                            break;
                        case "request":
                            //10-统一请求(返回)
                            Log.d("","request");
                            String url10 = UrlUtil.getFullUrl(getUrl(), jo.getString("url"));
                            String mothds = jo.getString("method");
                            // data is read as JSON text and turned into a parameter map by
                            // UrlUtil.jsonToMap.
                            Map<String, Object> dataMap = UrlUtil.jsonToMap(jo.getString("data"));
                            // Only the exact string GET selects a GET; any other method, including
                            // lower-case get or none, is sent as a form POST. The prompt is
                            // confirmed at once and the response comes later through
                            // window.hqevn.request_success or request_fail.
                            if("GET".equals(mothds)){
                                requestH5Get(url10,dataMap);
                            }else{
                                requestH5Post(url10,dataMap);
                            }



                            result.confirm();
                            break;
                        case "logout":
                            //11-注销---------------
                            App.getInstance().setLoginUser(new UserModel());
                            TokenSpUtil.saveToken(App.getInstance(), "");
                            PreferenceManager.setUser("");
                            PreferenceManager.setToken("");
                            Preferences.saveUserToken("");
                            Preferences.saveUserAccount("");
                             LogoutHelper.logout();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class).putExtra("JUMP",true));
                            ActivityManager.getInstance().finishAllActivity();
                            result.confirm();
                            break;
                        case "share":
                            //12-分享
                            String title12 = jo.getString("title");
                            String contents12 = jo.getString("contents");
                            String image12 = jo.getString("image");
                            String url12 = jo.getString("url");
                            ShareUtils shareUtils=ShareUtils.getInstance(mActivity);
                            // The argument order differs from the read order: url is passed before
                            // image.
                            shareUtils.SendComShare(title12,contents12,url12,image12);
                            NLog.e("TAG",defaultValue+"分享数据");

                            result.confirm();
                            break;

                        case "choiceCity":
                            //13-H5选择城市(返回)
                            mActivity.startActivityForResult(new Intent (mActivity, CitiesActivity.class),1001);
                            result.confirm();
                            break;

                        case "turnHome":
                            //14-H5回首页
                            mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                            ActivityManager.getInstance().finishAllActivity();
                            result.confirm();
                            break;
                        case "turnChatBox":
                            //15-原生进入聊天窗口(返回)
                            boolean groupChat15 = false;
                            if (jo.containsKey("groupChat")) {
                                boolean a = jo.getBoolean("groupChat");
                                groupChat15=a;
                            }
                            String contents15 = jo.getString("contents");
                            String chatId15 = "";
                            if (jo.containsKey("chatId")) {
                                 chatId15 = jo.getString("chatId");
                            }
                            String chatIds15 = "";
                            if (jo.containsKey("chatIds")) {
                                 chatIds15 = jo.getString("chatIds");
                            }
                            String image = "";
                            if (jo.containsKey("image")) {
                                image = jo.getString("image");
                            }
                            // Without an image the text is sent and the chat opened; with one, the
                            // text goes first and the image follows once Glide has loaded it as a
                            // bitmap, so the prompt is confirmed before the image is sent.
                            if (TextUtils.isEmpty(image)) {
                                send(groupChat15, contents15, chatId15, chatIds15);
                                startP2P(groupChat15, chatId15);
                            } else {
                                // Final copies are needed because the Glide callback captures them
                                // and the originals are reassigned above.
                                final boolean groupChat = groupChat15;
                                final String chatId = chatId15;
                                final String chatIds = chatIds15;
                                send(groupChat15, contents15, chatId15, chatIds15);
                                Glide.with(mContext).asBitmap().load(image).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        saveImage(groupChat, chatId, chatIds, bitmap);
                                    }
                                });

                            }
                            result.confirm();
                            break;
                        default:
                            result.cancel();
                            break;
                    }
                } catch (Exception ex) {
                    // Any exception thrown by a branch, such as a missing key or a null jo,
                    // cancels the prompt so the page is not left waiting.
                    result.cancel();
                    ex.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mActivity != null) {
                    TextView web_tv_title = (TextView) mActivity.findViewById(R.id.web_tv_title);
                    // A page title containing "app" blanks the title text; the title view is
                    // looked up in the host activity, and nothing happens if it is absent.
                    if(title.contains("app")){
                        if(web_tv_title != null){
                            web_tv_title.setText("");
                        }
                    }else{
                        if (web_tv_title != null) {
                            web_tv_title.setText( title );
                        }
                    }
                }
            }
        });
    }
    /**
     * Writes the bitmap as a full-quality JPEG into Pictures/test and then sends it. The name
     * takes one random digit, e.g. nextInt(10) = 7 gives JPEG_down7.jpg, so only ten names exist
     * and later images overwrite earlier ones. If the folder cannot be made nothing is sent and no
     * chat opens; if writing fails the chat still opens without the image.
     */
    private void saveImage(boolean groupChat155, String chatId155, String chatIds155, Bitmap bitmap) {
        String fileName = "JPEG_down"+ new Random().nextInt(10) + ".jpg";
        File mPath = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), "test");

        boolean exist = true;
        if( !mPath.exists() ){
            exist = mPath.mkdirs();
        }
        if( exist ) {
            File fPath = new File( mPath, fileName); // 保存文件名
            String fileUrl = fPath.getAbsolutePath(); // 文件的物理路径
            try {
                //通过io流的方式来压缩保存图片
                OutputStream fos = new FileOutputStream(fPath);
                //把位图的压缩信息写入到一个指定的输出流中
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                //将输出流关闭
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                startP2P(groupChat155, chatId155);
                return;
            }
            galleryAddPic(groupChat155, chatId155, chatIds155, fileUrl);
        }
    }
    /**
     * Sends the saved file to the chat recipients, then opens the chat.
     */
    private void galleryAddPic(boolean groupChat155, String chatId155, String chatIds155, String fUrl) {
        File f = new File(fUrl); // 文件的物理路径
        sendImage(groupChat155, chatId155, chatIds155, f);
        startP2P(groupChat155, chatId155);
    }

    /**
     * Compresses the bitmap at JPEG quality 50 into memory, then copies it into temp.jpg at the
     * external storage root in reads of up to 100 KB. Errors are only printed and the File is
     * returned either way, so it may be empty or partial; each call overwrites the same file.
     */
    public File getFile(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // compress
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        File file = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            // create a buffer
            byte[] buffer = new byte[1024*100];
            while (true) {
                // get data
                int numBytesRead = is.read(buffer);
                if (numBytesRead != -1) {
                    // write data
                    fos.write(buffer, 0, numBytesRead);
                } else {
                    break;
                }
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * For a group, each non-empty entry of chatIds gets its own text message, so "a,,b" sends to a
     * and b; otherwise only chatId receives it.
     */
    private void send(boolean groupChat, String contents, String chatId, String chatIds) {
        if(groupChat){
            if(!TextUtils.isEmpty(chatIds)){
                String[] arr = chatIds.split(",");
                for (String aArr : arr) {
                    if (!TextUtils.isEmpty(aArr)) {
                        sendMsg(aArr , contents);
                    }
                }
            }
        }else{
            sendMsg(chatId, contents);
        }
    }

    private void sendMsg(String account, String contents) {
        if (TextUtils.isEmpty(contents)) {
            // 不能发空消息
            return;
        }
        // Every recipient, group member or not, is addressed as a P2P session.
        IMMessage msg = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, contents);
        NIMClient.getService(MsgService.class).sendMessage(msg, false);
    }

    /**
     * Same fan-out over chatIds as send, but each recipient gets an image message built from the
     * file and its name.
     */
    private void sendImage(boolean groupChat, String chatId, String chatIds, File file) {
        if(groupChat){
            if(!TextUtils.isEmpty(chatIds)){
                String[] arr = chatIds.split(",");
                for (String aArr : arr) {
                    if (!TextUtils.isEmpty(aArr)) {
                        sendImageMsg(aArr, file);
                    }
                }
            }
        }else{
            sendImageMsg(chatId, file);
        }
    }

    private void sendImageMsg(String account, File file) {
        IMMessage msg = MessageBuilder.createImageMessage(account, SessionTypeEnum.P2P, file, file.getName());
        NIMClient.getService(MsgService.class).sendMessage(msg, false);
    }

    /**
     * After 200 ms, finishes every tracked activity except MainActivity.activity, broadcasts
     * BuildHome.News and, for a one-to-one chat only, opens the session with chatId. Handler()
     * binds to the calling thread's looper, so this must be called from a looper thread such as
     * the UI thread, and it needs mActivity set.
     */
    private void startP2P(final boolean groupChat, final String chatId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityManager.getInstance().finishAllOtherActivity( MainActivity.activity );
                Intent intent=new Intent();
                intent.setAction("BuildHome.News");
                mActivity.sendBroadcast(intent);
                if (!groupChat) {
                    SessionHelper.startP2PSession(mActivity, chatId);
                }
            }
        }, 200);
    }

    /**
     * Host activity, null until setActivity; navigateTo falls back to mContext and navigateBack
     * and takePhoto skip their work without it, while the logout, share, choiceCity, turnHome and
     * chat branches use it directly.
     */
    private Activity mActivity;

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * js 回调
     */

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void evaluateJsAsyncEvent(String eventName, String eventType, String result) {
        // Example: eventName request, eventType fail and result {"error":1} run
        // window.hqevn.request_fail({"error":1}); result is pasted in as a script expression, so
        // it must already be valid JavaScript.
        String jsmethodStr = "window.hqevn." + eventName + "_" + eventType + "(" + result + ")";
        evaluateJavascript(jsmethodStr, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Holds objID and objType from the latest takePhoto request.
     */
    private Map<String, Object> cache_args=new HashMap<>();

    //h5统一请求get
    private void requestH5Get(String url, Map<String, Object> params) throws Exception {

        CoreHandler.httpLinker.getRequest(url, params, new MStringCallback() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onResult(int code, String result, KyException error) {
                if (code == 0) {
                    // The body is wrapped without parsing: a body [1,2] becomes {'data':[1,2]},
                    // which is valid as a script object literal though not as strict JSON.
                    result = "{'data':"+result+"}";
                    evaluateJsAsyncEvent("request", "success", result);
                } else {
                    JSONObject jsonstr = new JSONObject();
                    // On failure the page gets the numeric error code and the message from the
                    // KyException.
                    jsonstr.put("error", Integer.valueOf(error.getError()));
                    jsonstr.put("msg", error.getMessage());
                    evaluateJsAsyncEvent("request", "fail", jsonstr.toString());
                }

            }
        });
    }
    //h5统一请求post
    private void requestH5Post(String url, Map<String, Object> params) throws Exception {
        // Same reply path as requestH5Get, with the parameters sent as a form body.
        CoreHandler.httpLinker.postForm(url, params, new MStringCallback() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onResult(int code, String result, KyException error) {

                if (code == 0) {
                    result = "{'data':"+result+"}";
                    Log.d("",""+result);
                    evaluateJsAsyncEvent("request", "success", result);
                } else {
                    JSONObject jsonstr = new JSONObject();
                    jsonstr.put("error", Integer.valueOf(error.getError()));
                    jsonstr.put("msg", error.getMessage());
                    Log.d("",""+jsonstr.toJSONString());
                    evaluateJsAsyncEvent("request", "fail", jsonstr.toString());
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here. Code 99 passes the data extra, wrapped
        // in double quotes, to window.hqevn.onSuccess; -1 is Activity.RESULT_OK.
        if (requestCode == 99) {
            if (resultCode == -1) {
                String json = data.getStringExtra("data");
                evaluateJavascript("window.hqevn.onSuccess(\"" + json + "\")", null);
            }
        }
        // Code 199, the permission request code, reports the data extra as takePhoto_fail on an OK
        // result and returns before the other branches.
        if (requestCode == 199) {
            if(resultCode==-1){
                Map<String, Object> returnParams = new HashMap<>();
                returnParams.put("msg", data.getStringExtra("data"));
                evaluateJsAsyncEvent("takePhoto", "fail", JSON.toJSONString(returnParams));
            }
            return;
        }
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the first selected path is uploaded; an empty or missing list ends without
                // telling the page.
                final ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");

                if (pathList == null || pathList.size() <= 0) {
                    return;
                }

                imageFile = new File(pathList.get(0));
                GetQiNiuToken();
            }
        }else if (requestCode == 1100) {
            if(resultCode == Activity.RESULT_OK){
                Uri uri = data.getData();
                if (uri == null) {
                    ToastsKt.toast(mActivity,"视频错误，请重新选择");
                    return;
                }
                // The file path comes from VideoUtils.getVideoInfo; a null info map ends without
                // telling the page.
                Map<String,Object> mapVideo= VideoUtils.getVideoInfo(mActivity,uri);
                if(mapVideo!=null){
                    String videoPath = (String) mapVideo.get("videoPath");
                    imageFile = new File(videoPath);
                    GetQiNiuToken();
                }
            }
        }else if( requestCode == 1001) {
            //city
            if (resultCode != Activity.RESULT_CANCELED) {
                Gson gson = new Gson();
                CityModel cityModel = gson.fromJson(data.getStringExtra("data"), CityModel.class);
                JsonObject jo=new JsonObject();
                jo.addProperty("cityId",""+cityModel.getCityId() );
                jo.addProperty("title", cityModel.getCityName());
                //13-h5选择城市回调
                evaluateJsAsyncEvent("choiceCity", "success", jo.toString());
            }

        }

    }

    /**
     * Second step of the upload chain: posts to URL with no parameters, reads the data field of
     * the reply as JSON text and passes the resulting QiNiuModel to UpLoad. Parse and network
     * failures are both reported as takePhoto_fail, even when the file is a video.
     */
    private void GetQiNiuToken() {
        // 获取七牛上传凭证
        CoreHandler.httpLinker.postForm(URL, null, new MStringCallback() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onResult(int code, String result, KyException error) {
                NLog.e("TAG",result);
                if (code == 0) {
                    try {
                        org.json.JSONObject jo=new org.json.JSONObject(result);
                        String data=jo.getString("data");
                        Gson gson = new Gson();
                        QiNiuModel qiNiuModel= gson.fromJson(data, QiNiuModel.class);
                        UpLoad(qiNiuModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Map<String, Object> returnParams = new HashMap<>();
                        returnParams.put("msg", e.getMessage());
                        evaluateJsAsyncEvent("takePhoto", "fail", JSON.toJSONString(returnParams));
                    }
                } else {
                    JSONObject jsonstr = new JSONObject();
                    jsonstr.put("error", Integer.valueOf(error.getError()));
                    jsonstr.put("msg", error.getMessage());
                    Log.d("",""+jsonstr.toJSONString());
                    evaluateJsAsyncEvent("takePhoto", "fail", jsonstr.toString());
                }


            }
        });
    }
    /**
     * Uploads imageFile under the key and token from the server; on success the page gets fileUrl
     * as domain + "/" + key, so domain d and key k give d/k, and on failure the SDK's error text.
     */
    private void UpLoad(QiNiuModel qiNiuModel) {
        uploadManager.put(imageFile, qiNiuModel.key, qiNiuModel.token,
                new UpCompletionHandler() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
                            if(info.isOK()) {
                                Map<String, Object> returnParams = new HashMap<>();
                                returnParams.put("fileUrl", qiNiuModel.domain+"/"+qiNiuModel.key);
                                evaluateJsAsyncEvent("takePhoto", "success", JSON.toJSONString(returnParams));
                            } else {
                                Map<String, Object> returnParams = new HashMap<>();
                                returnParams.put("msg", info.error);
                                evaluateJsAsyncEvent("takePhoto", "fail", JSON.toJSONString(returnParams));
                            }
                        }
                }, null);

    }

    /**
     * Takes effect at the next onPageFinished, so call it before loading the page that should
     * receive the data.
     */
    public void doInitData(String msgData) {
        this.initData = msgData;
    }
    /**
     * Opens the picker with its camera option from the host activity; the chosen path returns
     * under request code 1000 and a crop is written under Constants.getImagePath().
     */
    @AfterPermissionGranted(_RequestCode_Permiss_Camera)
    private void takePhoto(int pickMode) {
        // 裁剪模式(2)用0，其他用3
        int cameraPicker = 3;
        if (pickMode == 2) {
            cameraPicker = 0;
        }
        SImagePicker
                .from( mActivity)
                .pickText( R.string.common_confirm)
                .pickMode( pickMode)
                .scaleType( cameraPicker)
                .showCamera(true)
                .cropFilePath(Constants.getImagePath())
                .forResult(_RequestCode_Image);
    }

    /**
     * Opens the system content chooser for any video type; the choice returns under request code
     * 1100.
     */
    @AfterPermissionGranted(_RequestCode_Permiss_Camera)
    private void takeVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mActivity.startActivityForResult(intent, _RequestCode_Video);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // At each touch-down while at the top, the content is moved to scroll position 1
                // before the event is handled; every event still reaches the normal WebView
                // handling.
                if (this.getScrollY() <= 0) {
                    this.scrollTo(0, 1);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

}
