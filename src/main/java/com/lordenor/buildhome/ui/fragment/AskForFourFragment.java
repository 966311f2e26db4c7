/*
 * One step of a multi-step form that collects a price range and a set of service-flow items. Both
 * are restored from the JSON stored under ask_data. The flow list comes from the designer-check
 * dictionary request plus the user's own flows from the saved model. More flows can be added
 * through a dialog that registers them on the server. Next validates prices and selection, packs
 * them into a DesignerJsonModel, nests its JSON in the model's yuanchengjson field, saves ask_data
 * and broadcasts BuildHome.Ask.Next. Every broadcast carries position 3.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.DesignerCheckAddModel;
import com.lordenor.buildhome.model.DesignerCheckModel;
import com.lordenor.buildhome.model.DesignerJsonModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.AskCheckAdapter;
import com.lordenor.buildhome.ui.widget.MyListView;
import com.lordenor.buildhome.utils.DialogOnClickListenter;
import com.lordenor.buildhome.utils.DialogUtil;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第四页Fragment
 */
public class AskForFourFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.et_price_min)
    private EditText et_price_min;//最低价输入
    @ViewInject(R.id.et_price_max)
    private EditText et_price_max;//最高价输入
    @ViewInject(R.id.show_text)
    private TextView show_text;
    @ViewInject(R.id.quanwuListView)
    private MyListView quanwuListView;//显示设计流程
    private AskCheckAdapter quanwuAdapter;
    @ViewInject(R.id.add_quanwu)
    private TextView add_quanwu;//添加设计流程

    @ViewInject(R.id.prev_btn)
    private TextView prev_btn;
    @ViewInject(R.id.next_btn)
    private TextView next_btn;

    private Context mContext;
    /**
     * Saved answers. They are reloaded from ask_data before each save, so other steps' fields are
     * preserved.
     */
    private DesignerCheckAddModel addModel;
    /**
     * Dictionary from the server; null until loaded. The isSel flags on yuanchengClassList are the
     * live selection.
     */
    private DesignerCheckModel checkModel;
    /**
     * Holds price and flow values: first as restored in disCheck, then rebuilt fresh on each Next
     * tap.
     */
    private DesignerJsonModel quanwuModel;

    @Override
    public void InitView() {
        prev_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        show_text.setOnClickListener(this);
        add_quanwu.setOnClickListener(this);
        quanwuListView.setOnItemClickListener(this);
    }

    @Override
    public void InitData() {
        mContext = getContext();
        String data = sp.getString("ask_data", "");
        addModel = new Gson().fromJson(data, DesignerCheckAddModel.class);
        if (addModel == null) {
            addModel = new DesignerCheckAddModel();
        }
        GetDesignerCheckDictionaryData();//获取全部数据
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ask_four;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.prev_btn:
                intent.putExtra("position", 3);
                intent.setAction("BuildHome.Ask.Prev");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.show_text:
                // Round-trips the stored model through Gson and writes it back without reading the
                // price or flow inputs, then advances. On this path nothing on this page is
                // validated or saved.
                String data = sp.getString("ask_data", "");
                addModel = new Gson().fromJson(data, DesignerCheckAddModel.class);
                editor.putString("ask_data", new Gson().toJson(addModel));
                editor.apply();

                intent.putExtra("position", 3);
                intent.setAction("BuildHome.Ask.Next");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.next_btn: //提交编辑
                // Reuses the data variable declared in the show_text case, since all cases of a
                // Java switch share one scope.
                data = sp.getString("ask_data", "");
                addModel = new Gson().fromJson(data, DesignerCheckAddModel.class);

                // A new model is built on every Next tap, so only what is on screen now gets
                // saved.
                quanwuModel = new DesignerJsonModel();
                quanwuModel.priceLevelMin = et_price_min.getText().toString().trim();//最低价
                if (TextUtils.isEmpty(quanwuModel.priceLevelMin)) {
                    NToast.shortToast(getActivity(), "请输入最低价");
                    return;
                }
                quanwuModel.priceLevelMax = et_price_max.getText().toString().trim();//最高价
                if (TextUtils.isEmpty(quanwuModel.priceLevelMax)) {
                    NToast.shortToast(getActivity(), "请输入最高价");
                    return;
                }
                // Prices are parsed only for checking; the trimmed strings are what get saved.
                // E.g. min '100' with max '50' fails the order check, 'abc' fails parsing, and
                // equal values pass.
                double min;
                double max;
                try {
                    min = Double.valueOf(quanwuModel.priceLevelMin);
                    max = Double.valueOf(quanwuModel.priceLevelMax);
                } catch (NumberFormatException e) {
                    NToast.shortToast(getActivity(), "请输入正确的价格");
                    return;
                }
                if (min > max) {
                    NToast.shortToast(getActivity(), "最高价不能低于最低价");
                    return;
                }
                // If the dictionary never loaded there is no list to choose from, so the same
                // message as for an empty selection is shown.
                if (checkModel == null) {
                    NToast.shortToast(getActivity(), "请选择设计流程");
                    return;
                }
                // Selected items are joined by title, not sid, with '|' between them; e.g. titles
                // A and B give 'A|B'.
                quanwuModel.serviceFlow = getItemTitle(checkModel.yuanchengClassList, "|");//设计流程
                if (TextUtils.isEmpty(quanwuModel.serviceFlow)) {
                    NToast.shortToast(getActivity(), "请选择设计流程");
                    return;
                }

                quanwuModel.setpriceLevel();//合成priceLevel

                // The flow data is nested as a JSON string inside the saved model, and then the
                // whole model is stored under ask_data.
                addModel.yuanchengjson = new Gson().toJson(quanwuModel);
                editor.putString("ask_data", new Gson().toJson(addModel));
                editor.apply();

                intent.putExtra("position", 3);
                intent.setAction("BuildHome.Ask.Next");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.add_quanwu:
                // This button always passes type 1, so the second dialog title is shown and 1 is
                // sent to the server.
                showLCDialog(1);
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
                // The loading dialog is dismissed by disCheck on success and by this callback's
                // other branches; onFinish leaves it alone.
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
        quanwuAdapter = new AskCheckAdapter(getActivity(), checkModel.yuanchengClassList);
        quanwuListView.setAdapter(quanwuAdapter);

        // Restoring runs only after an earlier Next saved yuanchengjson; otherwise the fields stay
        // blank and nothing is preselected.
        if (!TextUtils.isEmpty(addModel.yuanchengjson)) {
            quanwuModel = new Gson().fromJson(addModel.yuanchengjson, DesignerJsonModel.class);
            // Runs before the price fields are filled, which then read priceLevelMin and
            // priceLevelMax from the restored model.
            quanwuModel.setPriceMinandMax();
            et_price_min.setText(quanwuModel.priceLevelMin);
            et_price_max.setText(quanwuModel.priceLevelMax);

            // String.split treats its argument as a regex, and a lone '|' matches the empty
            // string, which would split between every character. So the saved separator is changed
            // to a comma first.
            quanwuModel.serviceFlow = quanwuModel.serviceFlow.replace("|", ",");//分割符修改

            // The user's own flows are appended before matching, so their saved titles can be
            // reselected too.
            checkModel.yuanchengClassList.addAll(addModel.yuanchengUserFlowList);//添加用户自定义流程
            setItemTitle(checkModel.yuanchengClassList, quanwuModel.serviceFlow, ",", quanwuAdapter);
        }

        LoadDialog.dismiss(mContext);
    }

    //选中后布局改变
    private void setItemTitle(List<IdsModel> ids, String serviceFlow, String splitString, BaseAdapter adapter) {
        // Matching is by title, so every entry whose title equals a saved one is marked,
        // duplicates included.
        for (String dir : serviceFlow.split(splitString)) {
            for (IdsModel model : ids)
                if (model.title.equals(dir))
                    model.isSel = true;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles with no upper limit, unlike the five-item cap in AskForFiveFragment.
        checkModel.yuanchengClassList.get(position).isSel = !checkModel.yuanchengClassList.get(position).isSel;
        quanwuAdapter.notifyDataSetChanged();
    }

    //获取选中的所有title
    private String getItemTitle(List<IdsModel> ids, String string) {
        // Same join-and-trim as getItemSid, but with titles. An empty selection returns an empty
        // string, which Next treats as missing.
        StringBuffer buffer = new StringBuffer();
        for (IdsModel model : ids) {
            if (model.isSel)
                buffer.append(model.title + string);
        }
        if (buffer.length() == 0)
            return "";
        return buffer.substring(0, buffer.length() - string.length());
    }

    /**
     * 添加设计服务流程
     *
     * @param type 0-全屋设计  1-软装设计
     */
    private void showLCDialog(final int type) {
        // Any non-zero type gets the second title. Both dialogs pass the entered text to
        // AddUserFlow, and cancel does nothing.
        if (type == 0) {
            DialogUtil.showNormalDialog(getContext(), "添加全屋设计服务流程", new DialogOnClickListenter() {
                @Override
                public void sure(String content) {
                    AddUserFlow(type, content);//添加用户的服务流程
                }

                @Override
                public void cancle() {
                }
            });
        } else {
            DialogUtil.showNormalDialog(getContext(), "添加软装设计服务流程", new DialogOnClickListenter() {
                @Override
                public void sure(String content) {
                    AddUserFlow(type, content);//添加用户的服务流程
                }

                @Override
                public void cancle() {
                }
            });
        }
    }

    //添加用户的服务流程
    private void AddUserFlow(final int type, final String content) {
        LoadDialog.show(mContext);
        ApiService.getInstance();
        ApiService.service.AddUserFlow(App.getInstance().getToken(), type, content, new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (object.optInt("code") == 200) {
                    // The sid the server returns at data.model.sid becomes the new item's sid,
                    // with the entered text as its title.
                    String who = object.getJSONObject("data").getJSONObject("model").getString("sid");

                    IdsModel model = new IdsModel();
                    model.title = content;
                    model.sid = who;
                    // If the dictionary is not loaded yet, the new flow is registered on the
                    // server but not shown in the list.
                    if (checkModel != null) {
                        checkModel.yuanchengClassList.add(model);

                        quanwuAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showToastShort(mContext, object.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Unlike the dictionary request, this request dismisses its loading dialog in
                // onFinish.
                LoadDialog.dismiss(mContext);
            }
        });
    }
}
