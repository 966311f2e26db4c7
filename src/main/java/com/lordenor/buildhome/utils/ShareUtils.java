/*
 * Opens a share panel for a web link with title, description and thumbnail, limited to QQ, Qzone,
 * WeChat and WeChat Moments, and shows the outcome as a short toast. getInstance must be called
 * first because it stores the activity that both SendComShare and the listener use.
 */
package com.lordenor.buildhome.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.lordenor.buildhome.R;

public class ShareUtils {
    private static Activity mContext;

    private static ShareUtils shareUtils;

    /**
     * Every call replaces the stored activity, even when the singleton already exists, so later
     * shares and toasts use the most recent caller's activity.
     */
    public static ShareUtils getInstance(Activity context) {
        mContext = context;
        if (shareUtils == null) {
            synchronized (ShareUtils.class) {
                shareUtils = new ShareUtils();
            }
        }

        return shareUtils;
    }

    public void SendComShare(String strTitle, String strDescription, String strUrl, String strUrlImg) {
        UMImage image = null;
        // A null or empty image URL falls back to the launcher icon as the thumbnail.
        if (TextUtils.isEmpty(strUrlImg)) {
            image = new UMImage(mContext, R.mipmap.ic_launcher);
        } else {
            image = new UMImage(mContext, strUrlImg);
        }
        //分享网页
        UMWeb user = new UMWeb(strUrl);//分享的链接
        user.setTitle(strTitle);//分享显示标题
        user.setThumb(image);//分享显示图片
        user.setDescription(strDescription);//分享显示的内容
        new ShareAction(mContext)
                .withMedia(user)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * Shared by every share started from the singleton; onStart does nothing, and the other three
     * show a toast, with the error message appended on failure.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            NToast.shortToast(mContext, "成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            NToast.shortToast(mContext, "失败" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            NToast.shortToast(mContext, "取消了");
        }
    };

}
