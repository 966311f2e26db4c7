/*
 * Binds rows of design-requirement entries (DXBDModel.ListBean), showing city and style, house and
 * area, budget, creation time and a read marker. The binding is done by the static convert1, which
 * the caller invokes with the holder, the item, a type flag and the adapter to refresh; the
 * overridden convert does nothing. Tapping a row calls setRead to report the item as read and
 * immediately opens a detail screen. Type 0 selects the web page and the requirement-update call,
 * and any other value selects the native fragment and the design-form status call.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.CaseModel;
import com.lordenor.buildhome.model.DXBDModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.ui.activitys.SimpleFragmentActivity;
import com.lordenor.buildhome.ui.fragment.DesignrequirementsSJXQFragment;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的功能描述 设计需求
 */
public class DXBDAdapterQuick extends BaseQuickAdapter<DXBDModel.ListBean, DXBDAdapterQuick.ViewHolder> {

    private Context mContext;
    private List<DXBDModel.ListBean> datas;
    private LayoutInflater inflater;


    /**
     * Chooses between the two server calls and the two detail screens: 0 means the web page route
     * and anything else means the native fragment. The value is copied from the constructor.
     */
    private int type = 0;
    public DXBDAdapterQuick(Context mContext, RecyclerView viewById, List<DXBDModel.ListBean> datas, int type) {
        super(viewById, datas);
        this.mContext = mContext;
        this.datas = datas;
        this.type = type;
    }

    /**
     * Left empty because rows are bound through the static convert1 instead.
     */
    protected void convert(ViewHolder viewHolder, DXBDModel.ListBean item, int i, boolean isSelected) {
    }

    public static class ViewHolder extends BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 绑定条目数据并设置点击事件
     */
    public static void convert1(BaseViewHolder viewHolder, DXBDModel.ListBean model, int model_position, boolean update_Time, int type, BaseQuickAdapter adapter) {
        // Views are looked up on every bind rather than cached in ViewHolder, so the row layout
        // must contain textView1 through textView5.
        final TextView textView1 = (TextView)viewHolder.itemView.findViewById(R.id.textView1);
        final TextView textView2 = (TextView)viewHolder.itemView.findViewById(R.id.textView2);
        final TextView textView3 = (TextView)viewHolder.itemView.findViewById(R.id.textView3);
        final TextView textView4 = (TextView)viewHolder.itemView.findViewById(R.id.textView4);
        final TextView textView5 = (TextView)viewHolder.itemView.findViewById(R.id.textView5);

        textView1.setText(model.cityName + "·" + model.styleClassName);
        textView2.setText(model.houseClassName + "·" + model.areaClassName);
        textView3.setText("预算·"+model.priceClassName);
        textView5.setText(model.createTime);
        // Only isRead equal to 1 counts as viewed, and any other value shows the button style.
        // Colour 0 is fully transparent, which clears the button drawable a recycled row may still
        // carry.
        if (model.isRead==1) {
            textView4.setText("已查看");
            textView4.setBackgroundColor(0);
        } else {
            textView4.setText("查看");
            textView4.setBackgroundResource(R.drawable.shape_ask_next_btn);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read request is sent first but is not awaited, so navigation below goes
                // ahead at once. The row only switches to the viewed label when the server
                // answers.
                setRead(model, type, adapter);
                // CaseModel carries the item's fields to the native fragment. It is built on the
                // type 0 path as well, where only sid is used, through the URL.
                CaseModel caseModel = new CaseModel();
                caseModel.petClassName = model.petClassName;
                caseModel.priceClassSid = model.priceClassSid;
                caseModel.cityName = model.cityName;
                caseModel.houseClassName = model.houseClassName;
                caseModel.areaClassSid = model.areaClassSid;
                caseModel.houseClassSid = model.houseClassSid;
                // The same houseClassSid fills both houseClassSid and housingClassSid, and
                // realName is copied into name.
                caseModel.housingClassSid = model.houseClassSid;
                caseModel.priceClassSid = model.priceClassSid;
                caseModel.cityId = model.cityId;
                caseModel.cityName = model.cityName;
                caseModel.phone = model.phone;
                caseModel.remark = model.remark;
                caseModel.houseStatusClassSid = model.houseStatusClassSid;
                caseModel.name = model.realName;
                caseModel.styleClassSid = model.styleClassSid;
                caseModel.styleClassName = model.styleClassName;
                caseModel.permanentClassName = model.permanentClassName;
                caseModel.permanentClassSid = model.permanentClassSid;

                if (type==0) {
                    AppletHandler.navigateTo(viewHolder.getContext(), WebConstants.BuildHome() + "/pages/person/designerMyNeed?sid=" +model. sid, 1, false, false, "");
                } else {
                    SimpleFragmentActivity.start(viewHolder.getContext(), new DesignrequirementsSJXQFragment(), "设计需求", caseModel) ;
                }
            }
        });
    }

    /**
     * 标记为已读
     */
    private static void  setRead(DXBDModel.ListBean  model, int type, BaseQuickAdapter quickAdapter) {
        // The two branches differ only in the endpoint. Only onData is overridden, so the local
        // flag is set only after a successful response, and the whole adapter is then redrawn so
        // that convert1 rebinds the label.
        if (type==0) {
            ApiService.getInstance().service.UpdateRequirement(App.getInstance().getToken(), model.sid, new ApiResponHandler() {
                @Override
                public void onData(JSONObject result) throws JSONException {
                    model.isRead = 1;
                    quickAdapter.notifyDataSetChanged();
                }
            });
        }
        else {
            ApiService.getInstance().service.UpdateDesignFormStatus(App.getInstance().getToken(), model.sid, new ApiResponHandler() {
                @Override
                public void onData(JSONObject result) throws JSONException {
                    model.isRead = 1;
                    quickAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
