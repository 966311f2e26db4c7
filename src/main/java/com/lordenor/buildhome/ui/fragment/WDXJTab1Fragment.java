/*
 * Shows a house project's progress report. InitData sets up an empty designer list on the
 * RecyclerView, then posts a JSON request for the project's report page. A successful response
 * drives two steps in order: the named steps become a horizontal step indicator, and each report
 * becomes an inflated card with a date, a title and a photo grid that opens a full preview when
 * tapped. The refresh callbacks share pageIndex: refreshdata resets it to 1 and loadrefreshdata
 * moves it forward before each call to GetDesignerList.
 */
package com.lordenor.buildhome.ui.fragment;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyachi.stepview.HorizontalStepView;
import com.baoyachi.stepview.VerticalStepView;
import com.baoyachi.stepview.bean.StepBean;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.DesignerCheckModel;
import com.lordenor.buildhome.model.DesignerModel;
import com.lordenor.buildhome.model.DesignerRightModel;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.model.v2.ProjectReport;
import com.lordenor.buildhome.model.v2.base.BaseResponse;
import com.lordenor.buildhome.ui.activitys.WdxjActivity;
import com.lordenor.buildhome.ui.adapter.DesignerListAdapter;
import com.lordenor.buildhome.ui.adapter.DesignerRightAdapter;
import com.lordenor.buildhome.ui.adapter.PhotoAdapterV;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.gson.FromJsonUtils;
import com.lordenor.buildhome.utils.viewer.PreviewImagesUtil;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class WDXJTab1Fragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser {

    /**
     * Tag for the request logging in GetHomePageList.
     */
    private static final String TAG = "WDXJTab1Fragment";
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    View button;
    public static final int UPNUMBER = 1;
    public static final int DOWNNUMBER = 2;
    public static final int COUNTNUMBER = 3;
    private int orderType;
    private int pageSize = 10;
    /**
     * One-based page counter: reset to 1 by refreshdata and incremented by loadrefreshdata before
     * each fetch.
     */
    private int pageIndex = 1;
    private JsonObject typeJson;
    /**
     * The same list instance is handed to DesignerListAdapter in initdata, so the adapter reads
     * whatever this list holds.
     */
    private List<DesignerModel> datas;
    private List<DesignerRightModel> rightModels;
    private DesignerListAdapter adapter;
    private DesignerRightAdapter designerRightAdapter;
    private int selPrice = 1;
    private DesignerCheckModel checkModel;
    public WDXJTab1Fragment() {
    }

    /**
     * initdata must run before any refresh callback can use datas or adapter; GetHomePageList
     * returns at once and its results arrive later through the HTTP callback.
     */
    @Override
    public void InitData() {
        initrefresh();
        initdata();
        GetHomePageList();
    }

    @ViewInject(R.id.step)
    private HorizontalStepView setpview5;
    @ViewInject(R.id.stepv)
    private VerticalStepView setpviewv;
    /**
     * Only steps with a non-empty name become StepBeans. The count sent to the host activity goes
     * up once per kept step, so with five steps where one has an empty name the activity receives
     * 1, 2, 3, 4 and ends at 4.
     */
    private void initStepView(ProjectReport.ProjectReportInner projectReportInners) {
        List<StepBean> stepsBeanList = new ArrayList<>();
        int count = 0;
        for (ProjectReport.ProjectReportInner.HouseProjectStepInfoBean step : projectReportInners.getHouseProjectStepInfo()) {
            if(!TextUtils.isEmpty(step.getStepName())){
                // The step state is parsed as an int; a null or non-numeric state throws
                // NumberFormatException, which escapes this loop and the response callback.
                stepsBeanList.add(new StepBean(step.getStepName(),Integer.parseInt(step.getState())));
                // The cast fails when the host is not a WdxjActivity; the exception is caught and
                // printed so the remaining steps are still collected.
                try {
                    ((WdxjActivity)mActivity).setTotalCount(++count);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The horizontal indicator gets the server steps; completed and uncompleted text both use
        // holo_blue_dark, so only the line colour and icons tell them apart.
        setpview5.setStepViewTexts(stepsBeanList)//总步骤
                .setTextSize(10)//set textSize
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_dark))//设置StepsViewIndicator完成线的颜色
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(getActivity(), android.R.color.darker_gray))//设置StepsViewIndicator未完成线的颜色
                .setStepViewComplectedTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_dark))//设置StepsView text完成线的颜色
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_blue_dark))//设置StepsView text未完成线的颜色
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(getActivity(), R.drawable.step_succeed_v))//设置StepsViewIndicator CompleteIcon
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(getActivity(), R.drawable.step_status_failed))//设置StepsViewIndicator DefaultIcon
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(getActivity(), R.drawable.step_status_failed));//设置StepsViewIndicator AttentionIcon

        // The vertical view is filled with fixed sample texts that do not depend on the response.
        List<String> stepsBeanv = new ArrayList<>();
        stepsBeanv.add("接已提交定案，等待系统确认");
        stepsBeanv.add("您的商品需要从外地调拨，我们会尽快处理，请耐心等待");
        stepsBeanv.add("您的订单已经进入亚洲第一仓储中心1号库准备出库");
        stepsBeanv.add("您的订单预计6月23日送达您的手中，618期间促销火爆，可能影响送货时间，请您谅解，我们会第一时间送到您的手中");
        stepsBeanv.add("您的订单已打印完毕");
        stepsBeanv.add("您的订单已拣货完成");
        stepsBeanv.add("扫描员已经扫描");
        stepsBeanv.add("打包成功");
        stepsBeanv.add("配送员【包牙齿】已出发，联系电话【130-0000-0000】，感谢您的耐心等待，参加评价还能赢取好多礼物哦");
        stepsBeanv.add("感谢你在京东购物，欢迎你下次光临！");
        // With ten fixed entries the in-progress position is 10 - 2 = 8, the ninth entry.
        setpviewv.setStepsViewIndicatorComplectingPosition(stepsBeanv.size() - 2)
                .reverseDraw(false)
                .setStepViewTexts(stepsBeanv)
                .setLinePaddingProportion(0.85f)
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(getActivity(), android.R.color.white))
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(getActivity(), R.color.uncompleted_text_color))
                .setStepViewComplectedTextColor(ContextCompat.getColor(getActivity(), android.R.color.white))
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(getActivity(), R.color.uncompleted_text_color))
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(getActivity(), R.drawable.complted))
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(getActivity(), R.drawable.default_icon))
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(getActivity(), R.drawable.attention));
        // The vertical view is configured and then hidden, so only the horizontal indicator is
        // shown.
        setpviewv.setVisibility(View.GONE);
    }

    /**
     * Builds fresh lists and adapters; calling it again replaces the adapter and drops any loaded
     * rows.
     */
    private void initdata() {
        typeJson = new JsonObject();
        datas = new ArrayList<>();
        adapter = new DesignerListAdapter(getActivity(), datas);
        // The adapter is attached before the layout manager; rows appear only once both are set.
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        rightModels = new ArrayList<>();
        designerRightAdapter = new DesignerRightAdapter(getActivity(), rightModels);
    }

    @Override
    public void refreshdata() {
        // A pull-to-refresh starts over from the first page.
        pageIndex = 1;
        GetDesignerList();
    }

    @Override
    public void loadrefreshdata() {
        // The index is incremented before the fetch, so a load-more after page 1 asks for page 2.
        pageIndex++;
        GetDesignerList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wdxj_tab1;
    }

    @Override
    public void InitView() {
    }
    @Override
    public void onClick(View v) {
    }
    private void GetDesignerList() {

    }

    private void initrefresh() {
    }

    /**
     * The request body is assembled by string concatenation. The house project id from
     * WdxjActivity goes in verbatim between quotes, and page 1 with size 20 is always requested,
     * whatever pageIndex and pageSize hold.
     */
    private void GetHomePageList() {
        String json = "{\n" +
                "    \"hProjectId\": \""+WdxjActivity.getHouseProjdecID()+"\",\n" +
                "    \"pageIndex\": \"1\",\n" +
                "    \"pageSize\": \"20\",\n" +
                "    \"time\": \"1604\",\n" +
                "    \"sign\": \"3333\"\n" +
                "}";
        // The body is posted as application/json; the action name in the query string picks the
        // server operation.
        OkHttpUtils.postString().url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetProjectReportPageList")
                .content(json).mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged; nothing on screen changes.
                        Log.i(TAG, "onError: ");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "onResponse: "+response);
                        // The raw string is parsed into a BaseResponse whose data is a
                        // ProjectReportInner.
                        BaseResponse<ProjectReport.ProjectReportInner> pBaseResponse = FromJsonUtils.fromJson(response, ProjectReport.ProjectReportInner.class);
                        if(pBaseResponse.isSucceed()){
                            // Both view builders read the same data object; the step view is built
                            // first, then the report cards.
                            initStepView(pBaseResponse.getData());
                            initReportPicList(pBaseResponse.getData());
                        }else{
                            // When the call does not succeed, the server's message is shown to the
                            // user as a long toast.
                            ToastUtils.showToastLong(mActivity,pBaseResponse.getMsg());
                        }

                    }
                });

    }

    @ViewInject(R.id.underline)
    private LinearLayout underLineLinearLayout;

    /**
     * An empty or missing report list only changes the section title and returns. Otherwise each
     * report adds one card to underLineLinearLayout. Cards are appended and the container is not
     * cleared here, so a second successful response adds a second set of cards.
     */
    private void initReportPicList(ProjectReport.ProjectReportInner data) {
        List<ProjectReport.ProjectReportInner.HouseProjectReportBean> houseProjectReportBeans = data.getHouseProjectReport();
        // The title view is looked up in the fragment's root view, not in a card.
        TextView titleTV = (TextView) view.findViewById(R.id.gcbb);
        if(houseProjectReportBeans == null || houseProjectReportBeans.size() == 0){
            titleTV.setText("工程播报(暂无播报信息)");
            return;
        }
        for(final ProjectReport.ProjectReportInner.HouseProjectReportBean houseProjectReport : houseProjectReportBeans){
            // Inflating with a null parent drops the layout params from the item's XML root, so
            // explicit params are set below.
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_wdxj_tab1, null);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    //主要注意一下宽和高如果不指定内部空间可能就看不到，外面动态是否写了宽和高
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Margins are raw pixels, 50 on the left and right, not density-scaled.
            layoutParams.setMargins(50, 0, 50, 0);
            item.setLayoutParams(layoutParams);
            TextView reportDate = item.findViewById(R.id.reportDate);
            reportDate.setText(houseProjectReport.getReportDate());
            TextView reportTitle = item.findViewById(R.id.reportTitle);
            reportTitle.setText(houseProjectReport.getTitle());
            // The card is added to the container before its grid gets an adapter; the grid fills
            // in once the adapter is set.
            underLineLinearLayout.addView(item);

            MyGridView myGridView = item.findViewById(R.id.myGridView);

            List<PhotoModel> photoModels = new ArrayList<>();
            // Each picture URL becomes one PhotoModel, in list order, so grid position i shows
            // picture i.
            for(int i=0;i<houseProjectReport.getReportPicList().size();i++){
                PhotoModel photo = new PhotoModel();
                photo.imgUrl = houseProjectReport.getReportPicList().get(i).getPicture();
                photoModels.add(photo);
            }
            PhotoAdapterV photoAdapterV = new PhotoAdapterV(getActivity(), photoModels);
            photoAdapterV.setViewerClick(new PhotoAdapterV.PhotoDel() {
                @Override
                public void Del(int position) {
                    // The URL list is rebuilt from the same report's pictures on every tap, so the
                    // tapped position indexes the same order that the grid shows.
                    List<ProjectReport.ProjectReportInner.HouseProjectReportBean.ReportPicListBean> reportPicListBeans =houseProjectReport.getReportPicList();
                    ArrayList<String> imgStrUrlList = new ArrayList<>();
                    for(ProjectReport.ProjectReportInner.HouseProjectReportBean.ReportPicListBean reportPicListBean : reportPicListBeans){
                        imgStrUrlList.add(reportPicListBean.getPicture());
                    }
                    // The preview opens at the tapped image, with the grid view passed along to
                    // the preview helper.
                    PreviewImagesUtil.display(mActivity,imgStrUrlList,position,myGridView);
                }
            });
            photoAdapterV.setDistance(40);
            photoAdapterV.setMaxNumber(9);
            myGridView.setAdapter(photoAdapterV);
        }

    }

    /**
     * A plain Java entry point that prints a fixed string; Android does not call it when the
     * fragment runs.
     */
    public static void main(String[] args)
    {
        System.out.println("luocaca");
    }

}
