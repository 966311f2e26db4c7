/*
 * Hosts a web applet in an HQWebView that is set up from Intent extras: data is passed to
 * doInitData, url is loaded, and two booleans hide the close button and the title bar. The
 * activity registers with AppletHandler in InitData and unregisters in onDestroy, and its back,
 * close and finish buttons all defer to that handler. Pull-to-refresh reloads the page, and a long
 * press on an image offers to save it. Activity results are forwarded to the Umeng share API and
 * to the web view.
 */
package com.lordenor.buildhome.webLib.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ruffian.library.widget.RLinearLayout;
import com.ruffian.library.widget.RTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.UMShareAPI;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.ui.activitys.BaseActivity;
import com.lordenor.buildhome.webLib.core.AppletHandler;
import com.lordenor.buildhome.webLib.utils.EPSoftKeyBoardListener;
import com.lordenor.buildhome.webLib.utils.PopupDialogUtil;
import com.lordenor.buildhome.webLib.utils.Url2Bitmap;
import com.lordenor.buildhome.webLib.view.HQWebView;

public class AppletActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.web_applet)
    private HQWebView web_applet;
    @ViewInject(R.id.ll_layout)
    private ConstraintLayout ll_layout;
    @ViewInject(R.id.ll_close)
    private RLinearLayout ll_close;
    @ViewInject(R.id.refresh_applet)
    private SmartRefreshLayout refresh_applet;
    /**
     * Injected from the same view id as web_root; showPopup uses this field as the popup's anchor.
     */
    @ViewInject(R.id.web_root)
    LinearLayout root;
    @ViewInject(R.id.web_root)
    private LinearLayout web_root;
    @ViewInject(R.id.bt_back)
    private ImageButton bt_back;
    @ViewInject(R.id.bt_close)
    private ImageButton bt_close;
    @ViewInject(R.id.tv_finish)
    private RTextView tv_finish;
    private int toType;

    @Override
    public void InitView() {
        /*导航栏*/
        tv_finish.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        bt_close.setOnClickListener(this);

        refresh_applet.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                web_applet.reload();
                // WebView.reload is asynchronous, so the refresh indicator is dismissed straight
                // away rather than when the page finishes loading.
                refresh_applet.finishRefresh();
            }
        });

        /*软键盘隐藏监听—隐藏时让返回按钮重新获取焦点*/
        EPSoftKeyBoardListener.setListener(this,
                new EPSoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {
                    }

                    @Override
                    public void keyBoardHide(int height) {
                        // Moving focus onto the back button takes it away from whatever page input
                        // held it while the keyboard was open.
                        bt_back.setFocusable(true);
                        bt_back.setFocusableInTouchMode(true);
                        bt_back.requestFocus();
                    }
                });
    }

    @Override
    public void InitData() {
        // Paired with AppletHandler.removeActivity in onDestroy; setActivity runs before any data
        // or URL reaches the web view.
        AppletHandler.addActivity(this);
        setHeadVisibility(View.GONE);
        web_applet.setActivity(this);
        Intent intent = getIntent();
        // The data extra goes to doInitData before any url extra is loaded; an intent may carry
        // either, both or neither.
        if (intent.hasExtra("data")){
            String data0=intent.getStringExtra("data");
            if (intent.hasExtra("data")){
                web_applet.doInitData(data0);
            }
        }
        if (intent.hasExtra("url")){
            web_applet.loadUrl(intent.getStringExtra("url"));
        }
        tv_finish.setVisibility(View.GONE);
        // Both flags default to false. INVISIBLE keeps the close group's space in the layout,
        // while the title bar below uses GONE and frees its space.
        boolean hideAppBtn=intent.getBooleanExtra("hideAppBtn",false);
        if (hideAppBtn){
            ll_close.setVisibility(View.INVISIBLE);
        }else {
            ll_close.setVisibility(View.VISIBLE);
        }
        boolean hideTitleBar=intent.getBooleanExtra("hideTitleBar",false);
        if (hideTitleBar){
            ll_layout.setVisibility(View.GONE);
        }else {
            ll_layout.setVisibility(View.VISIBLE);
        }
        web_applet.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hitTestResult = web_applet.getHitTestResult();
                // Matches a plain image or an image inside a link; returning true consumes the
                // long press, and returning false leaves it to the WebView's default handling.
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    //弹出保存图片的对话框
                    showPopup(hitTestResult);
                    return true;
                }
                return false;
            }
        });
        // 禁止上拉
        refresh_applet.setEnableLoadMore(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_applet;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                // Back and finish both go through doActivityFinish and differ only in the tag
                // string, while close calls closeApplet without passing this activity.
                AppletHandler.doActivityFinish(this,"back");
                break;
            case R.id.bt_close:
                AppletHandler.closeApplet();
                break;
            case R.id.tv_finish:
                AppletHandler.doActivityFinish(this,"confirm");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each receiver gets the same request code, result code and data: first the base class,
        // then the Umeng share SDK, then the web view.
        super.onActivityResult(requestCode, resultCode, data);
        /*友盟分享*/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        /*交给WebView处理回调*/
        web_applet.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppletHandler.removeActivity(this);
    }

    public HQWebView getWebView(){
        return web_applet;
    }

    /*图片保存到本地*/
    public void saveImage(final String data) {
        // Called from a worker thread in showPopup; data is the hit test's extra, which for image
        // hits is the image source URL.
        Url2Bitmap.getInstance().saveImage(this,data);
    }

    /*图片保存时弹窗*/
    private void showPopup(final WebView.HitTestResult hitTestResult) {
        PopupDialogUtil.getInstance().showPopup(this,root,new PopupDialogUtil.ClickBack() {
            @Override
            public void cancel() {
            }
            @Override
            public void confirm() {
                // Saving runs off the UI thread; cancelling the popup does nothing.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveImage(hitTestResult.getExtra());
                    }
                }).start();
            }
        });
    }
}
