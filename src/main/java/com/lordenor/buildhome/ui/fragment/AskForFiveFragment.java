/*
 * One step of a multi-step form. It loads the designer-check dictionary from the server and shows
 * its direction and style options in two grids. Earlier picks are restored from the JSON stored in
 * shared preferences under ask_data. Taps toggle items, and the driNumber and styNumber counters
 * cap each grid at five. Next joins the selected sids into comma-separated strings and requires at
 * least one of each. It then writes the model back to ask_data and broadcasts BuildHome.Ask.Next.
 * Prev broadcasts BuildHome.Ask.Prev without saving.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.DesignerCheckAddModel;
import com.lordenor.buildhome.model.DesignerCheckModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.AskCheckAdapter;
import com.lordenor.buildhome.ui.widget.MyGridView;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第五页Fragment
 */
public class AskForFiveFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.direction_layout)
    private RelativeLayout direction_layout;
    @ViewInject(R.id.directionGridView)
    private MyGridView directionGridView;
    private AskCheckAdapter directionAdapter;
    @ViewInject(R.id.styleGridView)
    private MyGridView styleGridView;
    private AskCheckAdapter styleAdapter;
    @ViewInject(R.id.prev_btn)
    private TextView prev_btn;
    @ViewInject(R.id.next_btn)
    private TextView next_btn;

    private Context mContext;

    /**
     * Working copy of the saved answers. It is reloaded from ask_data before each save, so fields
     * written by other steps are kept.
     */
    private DesignerCheckAddModel addModel;
    /**
     * Dictionary from the server; null until the request succeeds. The isSel flags on its IdsModel
     * items hold the current grid selections.
     */
    private DesignerCheckModel checkModel;
    /**
     * Counts of selected direction and style items. They are recomputed in disCheck after
     * restoring, then kept in step by onItemClick to enforce the limit of five.
     */
    private int driNumber, styNumber;

    @Override
    public void InitView() {
        prev_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        directionGridView.setOnItemClickListener(this);
        styleGridView.setOnItemClickListener(this);
    }

    @Override
    public void InitData() {
        mContext = getContext();
        // An absent or empty entry makes Gson return null, so a blank model is created instead.
        String data = sp.getString("ask_data", "");
        addModel = new Gson().fromJson(data, DesignerCheckAddModel.class);
        if (addModel == null) {
            addModel = new DesignerCheckAddModel();
        }
        GetDesignerCheckDictionaryData();//获取全部数据
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.prev_btn:
                // Prev and Next both carry position 4, so only the action string tells the
                // direction.
                intent.putExtra("position", 4);
                intent.setAction("BuildHome.Ask.Prev");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.next_btn:
                // Rereads the stored answers so the direction and style strings are merged into
                // whatever other steps saved since InitData.
                String data = sp.getString("ask_data", "");
                addModel = new Gson().fromJson(data, DesignerCheckAddModel.class);

                // Without the dictionary there is no selection to save, so the tap is ignored with
                // no message.
                if (checkModel == null) {
                    return;
                }
                addModel.directionstring = getItemSid(checkModel.directionClassList, ",");
                if (TextUtils.isEmpty(addModel.directionstring)) {
                    NToast.shortToast(mContext, "请选择你擅长的设计方向");
                    return;
                }
                addModel.stylestring = getItemSid(checkModel.styleClassList, ",");
                if (TextUtils.isEmpty(addModel.stylestring)) {
                    NToast.shortToast(mContext, "请选择你擅长的设计风格");
                    return;
                }

                // Reached only when both strings are non-empty. The whole model is serialized back
                // under the same key.
                editor.putString("ask_data", new Gson().toJson(addModel));
                editor.apply();
                intent.putExtra("position", 4);
                intent.setAction("BuildHome.Ask.Next");
                getActivity().sendBroadcast(intent);
                break;
        }
    }

    //获取全部数据
    private void GetDesignerCheckDictionaryData() {
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.GetDesignerCheckDictionaryData(new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                // On success disCheck builds the grids and dismisses the loading dialog. On a
                // non-200 code or a failure the dialog is dismissed in this handler instead,
                // because onFinish does not do it.
                if (object.optInt("code") == 200) {
                    String data = object.getString("data");
                    checkModel = new Gson().fromJson(data, DesignerCheckModel.class);
                    disCheck();
                } else {
                    ToastUtils.showToastShort(mContext, object.optString("msg"));
                    LoadDialog.dismiss(mContext);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
                LoadDialog.dismiss(mContext);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    //处理全部数据
    private void disCheck() {
        directionAdapter = new AskCheckAdapter(mContext, checkModel.directionClassList);
        directionGridView.setAdapter(directionAdapter);
        styleAdapter = new AskCheckAdapter(mContext, checkModel.styleClassList);
        styleGridView.setAdapter(styleAdapter);

        // Saved picks are reapplied by matching sids, so a stored sid that is not in the
        // dictionary is simply skipped.
        if (!TextUtils.isEmpty(addModel.directionstring))
            setItemSid(checkModel.directionClassList, addModel.directionstring, ",", directionAdapter);

        if (!TextUtils.isEmpty(addModel.stylestring))
            setItemSid(checkModel.styleClassList, addModel.stylestring, ",", styleAdapter);

        // Counting from the isSel flags rather than the stored strings keeps the counters matching
        // what the grids show.
        driNumber = 0;
        for (IdsModel model : checkModel.directionClassList)
            if (model.isSel)
                driNumber++;
        styNumber = 0;
        for (IdsModel model : checkModel.styleClassList)
            if (model.isSel)
                styNumber++;

        LoadDialog.dismiss(mContext);
    }

    //选中后布局改变
    private void setItemSid(List<IdsModel> ids, String directionids, String splitString, BaseAdapter adapter) {
        // Marks every item whose sid equals one of the split values. String.split takes a regex,
        // and a plain comma matches itself; e.g. '3,7' selects the items with sid 3 and sid 7.
        for (String dir : directionids.split(splitString)) {
            for (IdsModel model : ids)
                if (model.sid.equals(dir))
                    model.isSel = true;
        }
        adapter.notifyDataSetChanged();
    }

    //获取选中的所有sid
    private String getItemSid(List<IdsModel> ids, String string) {
        // Appends each selected sid plus the separator, then cuts the trailing separator: sids 3
        // and 7 give '3,7,' and then '3,7'. No selection returns an empty string, which the Next
        // checks treat as missing.
        StringBuffer buffer = new StringBuffer();
        for (IdsModel model : ids) {
            if (model.isSel)
                buffer.append(model.sid + string);
        }
        if (buffer.length() == 0)
            return "";
        return buffer.substring(0, buffer.length() - string.length());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.directionGridView:
                if (checkModel.directionClassList.get(position).isSel) {
                    driNumber--;
                    checkModel.directionClassList.get(position).isSel = false;
                    directionAdapter.notifyDataSetChanged();
                } else {
                    // A pick is added only while fewer than five are selected. At five, tapping an
                    // unselected item does nothing, but deselecting always works; e.g. with 5
                    // picked, a new tap leaves the count at 5.
                    if (driNumber < 5) {
                        driNumber++;
                        checkModel.directionClassList.get(position).isSel = true;
                        directionAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.styleGridView:
                if (checkModel.styleClassList.get(position).isSel) {
                    styNumber--;
                    checkModel.styleClassList.get(position).isSel = false;
                    styleAdapter.notifyDataSetChanged();
                } else {
                    if (styNumber < 5) {
                        styNumber++;
                        checkModel.styleClassList.get(position).isSel = true;
                        styleAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ask_five;
    }
}
