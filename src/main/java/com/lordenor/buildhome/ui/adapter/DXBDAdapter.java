/*
 * Lists design requests as cards showing city, style, house type, area, budget, creation time and
 * a viewed or view label. Tapping a card asks the server to mark it read, and when the success
 * callback runs the model's isRead becomes 1 and the list redraws. The same tap then opens either
 * a web page for the request or a design-form screen, depending on the type passed to the
 * constructor.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class DXBDAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<DXBDModel.ListBean> datas;
    private LayoutInflater inflater;

    // 0 opens the web page and marks the requirement read; otherwise opens the design form
    private int type = 0;

    public DXBDAdapter(Context mContext, List<DXBDModel.ListBean> datas, int type) {
        this.mContext = mContext;
        this.datas = datas;
        this.type = type;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.fragment_main_dxbd_item1, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DXBDModel.ListBean model = datas.get(position);
        TextView v1 = holder.itemView.findViewById(R.id.textView1);
        TextView v2 = holder.itemView.findViewById(R.id.textView2);
        TextView v3 = holder.itemView.findViewById(R.id.textView3);
        TextView v4 = holder.itemView.findViewById(R.id.textView4);
        TextView v5 = holder.itemView.findViewById(R.id.textView5);
        v1.setText(model.cityName + "·" + model.styleClassName);
        v2.setText(model.houseClassName + "·" + model.areaClassName);
        v3.setText("预算·" + model.priceClassName);
        v5.setText(model.createTime);
        // Only isRead equal to 1 counts as viewed; that label gets a transparent background, while
        // any other value shows the button drawable.
        if (model.isRead == 1) {
            v4.setText("已查看");
            v4.setBackgroundColor(0);
        } else {
            v4.setText("查看");
            v4.setBackgroundResource(R.drawable.shape_ask_next_btn);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRead changes only inside setRead's success callback, not at this point.
                setRead(model, type);
                // This CaseModel copy is passed on only in the else branch below; the web page
                // path uses just model.sid.
                CaseModel m = new CaseModel();
                m.petClassName = model.petClassName;
                m.priceClassSid = model.priceClassSid;
                m.cityName = model.cityName;
                m.houseClassName = model.houseClassName;
                m.areaClassSid = model.areaClassSid;
                m.houseClassSid = model.houseClassSid;
                m.housingClassSid = model.houseClassSid;
                m.priceClassSid = model.priceClassSid;
                m.cityId = model.cityId;
                m.cityName = model.cityName;
                m.phone = model.phone;
                m.remark = model.remark;
                m.houseStatusClassSid = model.houseStatusClassSid;
                m.name = model.realName;
                m.styleClassSid = model.styleClassSid;
                m.styleClassName = model.styleClassName;
                m.permanentClassName = model.permanentClassName;
                m.permanentClassSid = model.permanentClassSid;
                // The adapter's own type field picks the destination, and the same value was also
                // passed to setRead.
                if (DXBDAdapter.this.type == 0)
                    AppletHandler.navigateTo(mContext, WebConstants.BuildHome() + "/pages/person/designerMyNeed?sid=" + model.sid, 1, false, false, "");
                else
                    SimpleFragmentActivity.start(mContext, new DesignrequirementsSJXQFragment(), "设计需求", m);
            }
        });
    }

    /**
     * Type 0 sends model.id to UpdateRequirement, and any other type sends model.sid to
     * UpdateDesignFormStatus; both set isRead in their callbacks.
     */
    private void setRead(final DXBDModel.ListBean model, int type) {
        if (type == 0) {
            // getInstance's result is discarded, and the static ApiService.service field is read
            // right after it.
            ApiService.getInstance();
            ApiService.service.UpdateRequirement(App.getInstance().getToken(), model.id, new ApiResponHandler() {

                @Override
                public void onData(JSONObject res) throws JSONException {
                    model.isRead = 1;
                    // A full refresh redraws this card with the viewed label and transparent
                    // background.
                    notifyDataSetChanged();
                }
            });
        } else {
            ApiService.getInstance();
            ApiService.service.UpdateDesignFormStatus(App.getInstance().getToken(), model.sid, new ApiResponHandler() {

                @Override
                public void onData(JSONObject res) throws JSONException {
                    model.isRead = 1;
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
