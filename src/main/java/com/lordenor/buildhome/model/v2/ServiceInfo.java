/*
 * Response type for service info (tab, service and remark lists with picture entries), plus a
 * static call that requests it. GetHomePageList builds the JSON body from the region chosen in
 * ZGZActivity and posts it to the GetServiceInfo action. After logging, it forwards the raw reply
 * or the error to the caller's callback, leaving parsing to the caller.
 */
package com.lordenor.buildhome.model.v2;

import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.model.v2.base.BaseResponse;
import com.lordenor.buildhome.ui.activitys.ZGZActivity;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 服务内容API入口
 */

public class ServiceInfo extends BaseResponse<ServiceInfo.ServiceInfoInner> {

    private static final String TAG = "ServiceInfo";

    public static class ServiceInfoInner {
        public List<TabListBean> tabList;
        public List<ServiceListBean> serviceList;
        public List<RemarkListBean> remarkList;

        public static class TabListBean {

            public String keyId;
            public String title;
            public List<PicListBeanX> picList;

            /**
             * Same four string fields as ServiceListBean.PicListBean. Width and height are text,
             * so callers parse them before sizing.
             */
            public static class PicListBeanX {

                public String index;
                public String picUrl;
                public String picWidth;
                public String picHeight;
            }
        }

        public static class ServiceListBean {

            public String keyId;
            public String title;
            public List<PicListBean> picList;

            public static class PicListBean {
                public String index;
                public String picUrl;
                public String picWidth;
                public String picHeight;
            }
        }

        public static class RemarkListBean {

            public String keyId;
            public String title;
        }
    }


    /**
     * ZGZActivity.stepId must not be null, and when it is "0" the App's login user must be set, or
     * this method throws before any request is sent.
     */
    public static void GetHomePageList(final StringCallback callback) {

        // "0" falls back to the logged-in user's city id
        String stepId = ZGZActivity.stepId;
        if (stepId.equals("0")) {
            // Reads the cityId field directly rather than calling getCityId(), so a cityId of 0
            // gives regionId "0". Example: cityId 12 gives "12".
            stepId = App.getInstance().getLoginUser().cityId + "";
        }
        // Requests page 1 with 20 items, using constant time and sign values. The stepId is pasted
        // in unescaped, so it must contain no quote characters.
        String content = "{\n" +
                "    \"pageIndex\": \"1\",\n" +
                "    \"pageSize\": \"20\",\n" +
                "    \"time\": \"1604\",\n" +
                "    \"regionId\": \"" + stepId + "\",\n" +
                "    \"sign\": \"3333\"\n" +
                "}";

        OkHttpUtils.postString().url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetServiceInfo").content(content).mediaType(MediaType.parse("application/json")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG, "onError: ");
                callback.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i(TAG, "onResponse: " + response);
                callback.onResponse(response, id);
            }
        });
    }


}
