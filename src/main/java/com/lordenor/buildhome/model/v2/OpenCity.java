/*
 * Response type for the list of opened cities, plus a static cache and a loader for it.
 * requestCitys answers from the cache when the cache is set. Otherwise it posts an empty JSON
 * object to the GetOpenCity action, parses the reply, stores the city list in the cache and then
 * calls the listener. On failure it shows a long toast and does not call the listener.
 */
package com.lordenor.buildhome.model.v2;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.model.v2.base.BaseResponse;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.gson.FromJsonUtils;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 覆盖的城市
 */

public class OpenCity extends BaseResponse<OpenCity.OpenCityInner> {

    public static class OpenCityInner {

        private List<CityListBean> cityList;

        public List<CityListBean> getCityList() {
            return cityList;
        }

        public void setCityList(List<CityListBean> cityList) {
            this.cityList = cityList;
        }

    }

    public static class CityListBean {
        private int regionId;
        private String regionCode;
        private String regionCodeTitle;

        public int getRegionId() {
            return regionId;
        }

        public void setRegionId(int regionId) {
            this.regionId = regionId;
        }

        public String getRegionCode() {
            return regionCode;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public String getRegionCodeTitle() {
            return regionCodeTitle;
        }

        public void setRegionCodeTitle(String regionCodeTitle) {
            this.regionCodeTitle = regionCodeTitle;
        }
    }

   //----------------------------- 已开通的城市 ---------------------------------------
    public static List<CityListBean> openCityInnerList;

    public static void requestCitys(OnCitysFind onCitysFind) {
        // A cached list is answered at once with no request. Calls made before the first reply
        // arrives each send their own request.
        if (openCityInnerList != null) {
            onCitysFind.onCitysFind(openCityInnerList);
        } else {
            String url = DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetOpenCity";
            OkHttpUtils.postString().url(url).content("{}").mediaType(MediaType.parse("application/json")).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.showToastLong(App.getInstance(), "城市信息获取失败！");
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        // A missing data object throws here and ends in the catch. A null city
                        // list is cached as null, so the next call requests again.
                        BaseResponse<OpenCity.OpenCityInner> baseResponse = FromJsonUtils.fromJsonList(response, OpenCity.OpenCityInner.class);
                        System.out.println(baseResponse);
                        openCityInnerList = baseResponse.getData().getCityList();
                        // This call sits inside the try, so an exception thrown by the listener
                        // also shows the failure toast.
                        onCitysFind.onCitysFind(openCityInnerList);
                    } catch (Exception e) {
                        ToastUtils.showToastLong(App.getInstance(), "城市信息获取失败！");
                    }

                }
            });
        }
    }

    /**
     * Receives the city list, which may be null if the reply held no city list.
     */
    public interface OnCitysFind {
        void onCitysFind(List<CityListBean> openCityInnerList);
    }
}
