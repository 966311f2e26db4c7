/*
 * Loads and shows one house project and its foreman. InitData posts a JSON body with the project
 * id from WdxjActivity to the GetProjectInfo endpoint, and the reply is parsed into a BaseResponse
 * wrapping ForemanInfoInner. Status 1 fills the picture, avatar, name, title, experience, region
 * and star rating, and adds tap handlers. Any other status shows the server msg, and text that
 * fails JSON parsing is shown raw in a toast. The click and refresh callbacks do nothing, so data
 * loads once per InitData.
 */
package com.lordenor.buildhome.ui.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;
import com.kikt.view.CustomRatingBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.v2.ForemanInfo;
import com.lordenor.buildhome.model.v2.base.BaseResponse;
import com.lordenor.buildhome.ui.activitys.RZGZActivity;
import com.lordenor.buildhome.ui.activitys.WdxjActivity;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.gson.FromJsonUtils;
import com.lordenor.buildhome.utils.viewer.PreviewImagesUtil;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.MediaType;

public class WDXJTab0Fragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser {
    private static final String TAG = "WDXJTab0Fragment";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wdxj_tab0;
    }

    @Override
    public void InitView() {
        TextView content = (TextView)view.findViewById(R.id.yuanshi);

        TextView p = (TextView) view.findViewById(R.id.pingmian);


    }

    @Override
    public void InitData() {
        GetHomePageList();
    }

    private void GetHomePageList() {

        // "time" and "sign" are fixed strings. The project id is spliced between quotes by string
        // concatenation, so the body is valid JSON only if the id contains no quote or backslash.
        String str = "{\n" +
                "  \n" +
                "    \"time\": \"1604\",\n" +
                "    \"sign\": \"3333\",\n" +
                "    \"hProjectId\":\""+ WdxjActivity.getHouseProjdecID()+"\"\n}";

        String host = DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetProjectInfo";

        OkHttpUtils.postString()
                .url(host)
                .content(str)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // Errors are only logged, so a failed request leaves the header views as
                        // laid out, with no toast.
                        Log.i(TAG, "onError: ");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "onResponse: "+response);

                        try {
                            // Only JsonSyntaxException is caught here, and in that case the raw
                            // response text is shown to the user.
                            BaseResponse<ForemanInfo.ForemanInfoInner> baseResponse = FromJsonUtils.fromJson(response, ForemanInfo.ForemanInfoInner.class);

                            System.out.println("tracer"+baseResponse);

                            // Status 1 marks success in this API; any other value falls through to
                            // the msg toast.
                            if (baseResponse.getStatus() == 1) {
                                setHeadData(baseResponse.getData());
                            } else {
                                ToastUtils.showToastLong(mActivity, baseResponse.getMsg());
                            }

                        } catch (JsonSyntaxException e) {

                            ToastUtils.showToastLong(mActivity, response);
                        }

                    }
                });
    }

    private void setHeadData(final ForemanInfo.ForemanInfoInner foremanInfo) {

        ImageView imageView3 = (ImageView) view.findViewById(R.id.imageView3);
        // The same project picture URL is shown here and passed to the preview on tap, with the
        // tapped view given to the preview call.
        Glide.with(this).load(foremanInfo.getHouseProjectInfo().getPicture()).into(imageView3);

        ImageView headImageView = (ImageView)view.findViewById(R.id.headImageView);

        view.findViewById(R.id.imageView3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreviewImagesUtil.display(mActivity, foremanInfo.getHouseProjectInfo().getPicture(),view);
            }
        });

        //设置头像

        final ForemanInfo.ForemanInfoInner.ForemanInfoBean foremanBean = foremanInfo.getForemanInfo();

        Glide.with(this).load(foremanBean.getUserPic()).into(headImageView);


        TextView nameTV = (TextView) view.findViewById(R.id.name);
        nameTV.setText(foremanBean.getRealName());

        TextView tagTV = (TextView) view.findViewById(R.id.tagName);

        tagTV.setText(foremanBean.getPositionalTitles());

        // The title view is hidden when the foreman has no positional title, so the header leaves
        // no empty space for it.
        if(TextUtils.isEmpty(tagTV.getText())){
            tagTV.setVisibility(View.GONE);
        }else{
            tagTV.setVisibility(View.VISIBLE);
        }


        TextView yearTV = (TextView) view.findViewById(R.id.year);
        yearTV.setText("施工经验：" + foremanBean.getWorkingYear() + "年");

        TextView areaTV = (TextView) view.findViewById(R.id.area);
        areaTV.setText("服务地区：" + foremanBean.getParentRegionCodeTitle());

        TextView starTV = (TextView) view.findViewById(R.id.startTex);
        starTV.setText("综合评价：" + foremanBean.getAllStar() +"星");

        CustomRatingBar rb = (CustomRatingBar) view.findViewById(R.id.rb);

        rb.setCanChange(false);

        // The star string must parse as a number, and it is doubled before it reaches the bar; for
        // example, "4.5" is passed as 9.0. setCanChange(false) above makes the bar display-only.
        rb.setStars(Float.parseFloat(foremanBean.getAllStar())*2.0f);

        // 通过反射调用私有的 setView 以刷新星级显示
        Method declaredMethod = null;
        try {
            // Any exception from the lookup or the call is printed and swallowed. The bar then
            // keeps whatever setStars alone produced, and the rest of setup still runs.
            declaredMethod = CustomRatingBar.class.getDeclaredMethod("setView");
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(rb);
        } catch (Exception e) {
            e.printStackTrace();
        }



        view.findViewById(R.id.headImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the avatar opens RZGZActivity with this foreman's user id, taken from
                // the bean captured when the header was filled.
                RZGZActivity.start(getActivity(),foremanBean.getUserId());
            }
        });

    }

    @Override
    public void onClick(View view) {
        // No view ids are handled, so clicks routed to this listener have no effect.
        switch (view.getId()) {

        }
    }

    /**
     * Both refresh callbacks are empty; a refresh does not reload GetProjectInfo.
     */
    @Override
    public void loadrefreshdata() {
    }

    @Override
    public void refreshdata() {
    }

}
