/*
 * Builds the stage-acceptance tab of a project. GetHomePageList posts the project id, parses the
 * reply into ProjectStepInfo and hands it to initStepView, which inflates one row per step into
 * underLineLinearLayout. Each row's buttons are set by hide3个评价延迟验收按钮 from the step state and from
 * pingState, stepState and getTotalCount on the host WdxjActivity, so the fragment works only
 * inside that activity. Accepting or delaying a step goes through the instance 确认验收, which posts
 * the decision and, on success, runs the button setup again on the same row.
 */
package com.lordenor.buildhome.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.DesignerCheckModel;
import com.lordenor.buildhome.model.DesignerModel;
import com.lordenor.buildhome.model.DesignerRightModel;
import com.lordenor.buildhome.model.PhotoModel;
import com.lordenor.buildhome.model.v2.ProjectStepInfo;
import com.lordenor.buildhome.model.v2.base.BaseResponse;
import com.lordenor.buildhome.ui.activitys.PingJiaActivity;
import com.lordenor.buildhome.ui.activitys.WdxjActivity;
import com.lordenor.buildhome.ui.adapter.DesignerListAdapter;
import com.lordenor.buildhome.ui.adapter.DesignerRightAdapter;
import com.lordenor.buildhome.ui.adapter.PhotoAdapterV;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.ui.widget.dialog.DialogManager;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.utils.gson.FromJsonUtils;
import com.lordenor.buildhome.utils.viewer.PreviewImagesUtil;
import com.lordenor.buildhome.wangyiyun.config.DemoServers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

//阶段验收
public class WDXJTab2Fragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser {
    private static final String TAG = "WDXJTab2Fragment";

    /**
     * Backing list for adapter, created empty in initdata; it is the list mRecyclerView displays.
     */
    private List<DesignerModel> datas;

    private DesignerListAdapter adapter;
    private DesignerRightAdapter designerRightAdapter;
    private List<DesignerRightModel> rightModels;
    /**
     * Paging state: pageIndex is 1-based, reset to 1 by refreshdata and raised by one on each
     * loadrefreshdata.
     */
    private int pageSize = 10;
    private int pageIndex = 1;

    private int orderType;
    private DesignerCheckModel checkModel;

    private JsonObject typeJson;
    private int selPrice = 1;
    public static final int UPNUMBER = 1;
    public static final int DOWNNUMBER = 2;
    public static final int COUNTNUMBER = 3;

    /**
     * Used directly in initdata, so it must be bound before InitData runs.
     */
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    /**
     * Holds the step rows; initStepView inserts each new row at index 0, so later steps appear
     * above earlier ones.
     */
    @ViewInject(R.id.underline)
    private LinearLayout underLineLinearLayout ;

    /**
     * Order matters: initdata creates the list and adapter before GetHomePageList starts the
     * request whose reply builds the step rows.
     */
    @Override
    public void InitData() {
        initrefresh();
        initdata();
        GetHomePageList();
    }

    /**
     * Builds rows in list order and breaks after the first step whose state is empty, "0" or "99".
     * That step is still added, but none after it. For example, states "1","1","99","" give rows
     * for steps 1 to 3, shown top to bottom as 3, 2, 1 because each row is inserted at index 0.
     */
    private void initStepView(ProjectStepInfo projectStepInfo) {
        List<ProjectStepInfo.ProjectStepInfoInner.StepInfoBean> list = projectStepInfo.getData().getStepInfo();
        for (final ProjectStepInfo.ProjectStepInfoInner.StepInfoBean stepInfoBean : list) {
            final View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.item_wdxj_tag2, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView stepReportTitleTextView = inflate.findViewById(R.id.reportStatusStr);

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("0","待进行");
            hashMap.put("99","待审核");
            hashMap.put("1","审核通过");

            ((TextView) inflate.findViewById(R.id.stepReportTitle)).setText(stepInfoBean.getStepReportTitle());

            stepReportTitleTextView.setText(stepInfoBean.getStepName());

            // The review button opens PingJiaActivity. The callback passed along, when run,
            // relabels this row's button, turns it yellow and removes its listener so it cannot be
            // pressed again.
            inflate.findViewById(R.id.pingjia).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PingJiaActivity.start(mActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView pingjia = inflate.findViewById(R.id.pingjia);
                            pingjia.setText("已评价");
                            pingjia.setOnClickListener(null);
                            pingjia.setBackgroundColor(getResources().getColor(R.color.yellow01));
                        }
                    });
                }
            });

            // Confirming in the dialog calls 确认验收 with the accept flag set, so the server receives
            // state "1" and the remark "通过验收".
            inflate.findViewById(R.id.queren).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.确认验收(mActivity, v1 -> 确认验收(inflate, v1, "已验收", stepInfoBean, true, "通过验收", stepInfoBean)).show();

                }
            });
            // Only the delay dialog's second listener acts. It toasts the step id, then calls 确认验收
            // with accept false. That sends state "-1" and, as the remark, the clicked view's tag
            // turned into text (a null tag becomes "null").
            inflate.findViewById(R.id.yanchi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.延迟验收(mActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showToastLong(mActivity, "延迟验收" + stepInfoBean.getStepId());

                            确认验收(inflate, v, "不能通过", stepInfoBean, false, v.getTag() + "", stepInfoBean);
                        }
                    }).show();
                }
            });

            // pingShow is true only when the last step in the list has state "1" and this row's
            // step id equals the list size as text. For example, with 4 steps and the last one
            // accepted, only step id "4" qualifies.
            hide3个评价延迟验收按钮(inflate, stepInfoBean.getState(), "1"
                    .equals(list.get(list.size() - 1).getState()) && stepInfoBean.getStepId().equals("" + list.size()), stepInfoBean);
            inflate.setLayoutParams(lp);


            underLineLinearLayout.addView(inflate, 0);
            final MyGridView myGridView = inflate.findViewById(R.id.myGridView);
            // Photo models keep the order of getStepReportPic, so a grid position is also an index
            // into that list.
            List<PhotoModel> photoModelList = new ArrayList<>();

            for (int i = 0; i < stepInfoBean.getStepReportPic().size(); i++) {
                PhotoModel photoModel = new PhotoModel();
                photoModel.imgUrl = stepInfoBean.getStepReportPic().get(i).getPicture();
                photoModelList.add(photoModel);

            }
            final PhotoAdapterV photoAdapterV = new PhotoAdapterV(getActivity(), photoModelList);
            photoAdapterV.setDistance(40);
            photoAdapterV.setMaxNumber(9);

            myGridView.setAdapter(photoAdapterV);

            // Tapping a picture previews all of this step's picture URLs, starting at the tapped
            // position; the list is read from the bean at tap time.
            photoAdapterV.setViewerClick(new PhotoAdapterV.PhotoDel() {
                @Override
                public void Del(int postion) {
                    List<ProjectStepInfo.ProjectStepInfoInner.StepInfoBean.StepReportPicBean> stepReportPic = stepInfoBean.getStepReportPic();

                    ArrayList<String> strings = new ArrayList<>();

                    for (ProjectStepInfo.ProjectStepInfoInner.StepInfoBean.StepReportPicBean stepReportPicBean : stepReportPic) {
                        strings.add(stepReportPicBean.getPicture());
                    }
                    PreviewImagesUtil.display(mActivity, strings, postion, myGridView);
                }
            });
            // Steps after one that is not yet accepted are not shown
            if (stepInfoBean.getState().equals("") ||
                    stepInfoBean.getState().equals("0") || stepInfoBean.getState().equals("99")) {
                break;
            }
        }
    }

    /**
     * Sets the confirm, delay and review buttons of one row. state is passed apart from the bean
     * because, after a decision, 确认验收 sets the bean to "1" but passes the real outcome here. State
     * "0" gives a fixed red label, "" a fixed label, "99" keeps confirm and delay active, and "1"
     * a fixed yellow label; any other value leaves the buttons as inflated.
     */
    private void hide3个评价延迟验收按钮(View inflate, String state, boolean pingShow, ProjectStepInfo.ProjectStepInfoInner.StepInfoBean stepInfoBean) {
        // The cast fails if the host is not a WdxjActivity; pingState and stepState are read once
        // per call.
        final WdxjActivity activity = (WdxjActivity) getActivity();
        String pingState = activity.pingState;
        String stepState = activity.stepState;


        TextView pingjia = inflate.findViewById(R.id.pingjia);
        TextView queren = inflate.findViewById(R.id.queren);
        TextView yanchi = inflate.findViewById(R.id.yanchi);


        // This visibility lasts only for the last step when pingState is not "0" and state is not
        // "0"; every other path below overrides it.
        pingjia.setVisibility(pingShow && stepState.equals("1") ? View.VISIBLE : View.GONE);

        // "99" is the only known state that leaves the confirm and delay listeners in place.
        if (state.equals("0")) {
            queren.setVisibility(View.VISIBLE);
            queren.setText("拒收状态");
            queren.setBackgroundColor(getResources().getColor(R.color.red02));
            queren.setOnClickListener(null);
            queren.setTextColor(Color.WHITE);
            yanchi.setVisibility(View.GONE);

        } else if (state.equals("")) {
            queren.setVisibility(View.VISIBLE);
            yanchi.setVisibility(View.GONE);
            queren.setText("尚未进行");
            queren.setOnClickListener(null);
        } else if (state.equals("99")) {
            queren.setVisibility(View.VISIBLE);
            yanchi.setVisibility(View.VISIBLE);

        } else if (state.equals("1")) {
            yanchi.setVisibility(View.GONE);
            queren.setText("已验收");
            queren.setOnClickListener(null);
            queren.setBackgroundColor(getResources().getColor(R.color.yellow01));
        }

        // The review button is decided only for the last step, found by comparing totalCount as
        // text with the step id, e.g. 5 matches only stepId "5".
        int totalCount = ((WdxjActivity) mActivity).getTotalCount();


        if ((totalCount+"").equals(stepInfoBean.getStepId())) {
            // With pingState "0", an accepted last step gets an active review button and the
            // invite dialog opens at once. This happens on every call that reaches here, including
            // the one after a successful 确认验收.
            if (pingState.equals("0")) {
            try {
            // Repeats the step id test and also needs both the bean state and the state argument
            // to be "1", so a rejection posted through 确认验收 hides the button.
            if ((totalCount+"").equals(stepInfoBean.getStepId())&&stepInfoBean.getState().equals("1")&&state.equals("1")) {
                pingjia.setVisibility(View.VISIBLE);
                pingjia.setText("评价");
                pingjia.setBackgroundResource(R.drawable.shape_round_all_border);

                DialogManager.邀请评价(mActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingJiaActivity.start(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pingjia.setText("已评价");
                                pingjia.setOnClickListener(null);
                                pingjia.setBackgroundColor(getResources().getColor(R.color.yellow01));
                            }
                        });

                    }
                }).show();
            }else {
                pingjia.setVisibility(View.GONE);
            }}catch (Exception e){
                e.printStackTrace();
            }
            }else {
                if (state.equals("0")) {
                    pingjia.setVisibility(View.GONE);
                }else {
                    pingjia.setText("已评价");
                }
                pingjia.setBackgroundColor(getResources().getColor(R.color.yellow01));
                pingjia.setOnClickListener(null);
            }
        }else {
            pingjia.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the accept or reject decision for one step. inflate is the row to refresh, v the view
     * handed over by the dialog (cast to TextView, so it must be one), 已验收 the text v gets on
     * success, b the accept flag and s the remark. stepInfoBean supplies the id and stepInfoBean1
     * is updated; both call sites pass the same bean for the two.
     */
    private void 确认验收(View inflate, View v, String 已验收, ProjectStepInfo.ProjectStepInfoInner.StepInfoBean stepInfoBean, boolean b, String s, ProjectStepInfo.ProjectStepInfoInner.StepInfoBean stepInfoBean1) {
        final TextView teamName = (TextView) v;

        Map userData = new HashMap();
        userData.put("hProjectId", WdxjActivity.getHouseProjdecID());
        userData.put("stepId", stepInfoBean.getStepId());
        // The server gets "1" to accept and "-1" to reject, while the row refresh below uses "0"
        // for a rejection.
        userData.put("state", b ? "1" : "-1");
        userData.put("remark", s);
        userData.put("time", "1");
        userData.put("sign", "1");
        OkHttpUtils.postString().url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=CheckHouseProjectStep").content(new Gson().toJson(userData))
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    // Failures are only logged: no toast, and the row keeps its active buttons, so
                    // the user can try again.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, "onError: ");
                    }

                    @Override
                    public String parseNetworkResponse(Response response, int id) throws IOException {
                        Log.i(TAG, "parseNetworkResponse: " + response);
                        return super.parseNetworkResponse(response, id);
                    }

                    @Override
                    public void onResponse(String strData, int id) {
                        Log.i(TAG, "onResponse: " + strData);
                        // The server message is toasted on both outcomes; only success changes the
                        // row.
                        BaseResponse<String> baseResponse = FromJsonUtils.fromJson(strData, String.class);

                        boolean success = baseResponse.isSucceed();
                        final String getmsg = baseResponse.getMsg();
                        if (!success) {
                            ToastUtils.showToastLong(mActivity, getmsg);

                        } else {
                            ToastUtils.showToastLong(mActivity, getmsg);
                            teamName.setText(已验收);
                            // Set to "1" for either outcome, so inside hide3个评价延迟验收按钮 only the
                            // state argument tells a rejection apart.
                            stepInfoBean1.setState("1");
                            hide3个评价延迟验收按钮(inflate, b ? "1" : "0", true, stepInfoBean1);
                        }
                    }

                });
    }

    private void initrefresh() {

    }


    @Override
    public void InitView() {

    }

    /**
     * Attaches the empty list's adapter to mRecyclerView with a LinearLayoutManager in its default
     * vertical orientation; it must run before anything touches datas or adapter.
     */
    private void initdata() {
        typeJson = new JsonObject();
        datas = new ArrayList<>();
        adapter = new DesignerListAdapter(getActivity(), datas);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rightModels = new ArrayList<>();

        designerRightAdapter = new DesignerRightAdapter(getActivity(), rightModels);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wdxj_tab2;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void refreshdata() {
        pageIndex = 1;
        GetHomePageList();
    }

    @Override
    public void loadrefreshdata() {
        pageIndex += 1;
        GetHomePageList();
    }

    /**
     * Requests the project's step info. The body is a literal JSON string with fixed paging, time
     * and sign values; only the project id comes from WdxjActivity.
     */
    private void GetHomePageList() {

        String jsonInfo = "{\n" +
                "    \"hProjectId\": \"" + WdxjActivity.getHouseProjdecID() + "\",\n" +
                "    \"pageIndex\": \"1\",\n" +
                "    \"pageSize\": \"20\",\n" +
                "    \"time\": \"1604\",\n" +
                "    \"sign\": \"3333\"\n" +
                "}";

        OkHttpUtils.postString().url(DemoServers.getApiServer() + "/API/ZhuJiaWebApi.ashx?action=GetProjectStepInfo").content(jsonInfo)
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, "onError: ");
                    }

                    @Override
                    public String parseNetworkResponse(Response response, int id) throws IOException {
                        Log.i(TAG, "parseNetworkResponse: " + response);
                        return super.parseNetworkResponse(response, id);
                    }

                    @Override
                    public void onResponse(String strData, int id) {
                        // Any failure while parsing or building rows, including a reply that does
                        // not fit ProjectStepInfo, ends in the catch, which toasts the raw reply.
                        // Rows added before the failure stay in place.
                        try {
                            Log.i(TAG, "onResponse: " + strData);
                            GsonBuilder gsonb = new GsonBuilder();
                            Gson gson = gsonb.create();
                            ProjectStepInfo projectStepInfo = new Gson().fromJson(strData, ProjectStepInfo.class);
                            Log.i(TAG, "onResponse: " + projectStepInfo);
                            initStepView(projectStepInfo);

                        } catch (Exception e) {
                            ToastUtils.showToastLong(mActivity, strData);

                        }
                    }

                });
    }

    /**
     * Static builder for the delay dialog from dialog_yanchi. Tapping any of its three option
     * views toasts that view's text, submit has no action, and the window background is made
     * transparent.
     */
    public static Dialog 延迟验收(Activity activity, boolean teamName, String hired, String single) {
        final Dialog dialog = new Dialog(activity);

        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_yanchi, null);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView hobbyNotice = (TextView) v;
                ToastUtils.showToastLong(activity, hobbyNotice.getText().toString());

            }
        };
        layout.findViewById(R.id.city).setOnClickListener(onClickListener);
        layout.findViewById(R.id.phone).setOnClickListener(onClickListener);
        layout.findViewById(R.id.name).setOnClickListener(onClickListener);

        dialog.setContentView(layout);
        //dialog设置背景色透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        layout.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return dialog;
    }

    /**
     * Static builder for a confirm dialog from dialog_queren, with a transparent window and a
     * submit button that does nothing. It is a separate overload from the instance 确认验收, told
     * apart by its parameter types.
     */
    public static Dialog 确认验收(Activity activity, boolean teamName, String hired, String single) {
        final Dialog dialog = new Dialog(activity);

        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_queren, null);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TextView hobbyNotice = (TextView) v;
                ToastUtils.showToastLong(activity, hobbyNotice.getText().toString());

            }
        };

        dialog.setContentView(layout);
        //dialog设置背景色透明
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        layout.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return dialog;
    }


}
