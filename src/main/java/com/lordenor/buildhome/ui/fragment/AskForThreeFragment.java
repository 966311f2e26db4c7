/*
 * Drives one step of the ask flow. It downloads a dictionary of selectable flow items into
 * checkModel and shows them in a toggle list. Any earlier answer stored as tongchengjson inside
 * ask_data is restored: the price fields and the selected titles. On next it checks the two prices
 * and that at least one item is selected, then stores the result back into ask_data and broadcasts
 * BuildHome.Ask.Next with position 2; prev broadcasts BuildHome.Ask.Prev instead. checkModel stays
 * null until the dictionary response arrives, so next is rejected before then. Custom items added
 * through the dialog are created on the server and appended to the same list.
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
 * 提问-第3个碎片(全屋)
 * 
 */
public class AskForThreeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

  @ViewInject(R.id.prev_btn)
  private TextView prev_btn;
  @ViewInject(R.id.next_btn)
  private TextView next_btn;
  @ViewInject(R.id.show_text)
  private TextView show_text;
  @ViewInject(R.id.add_quanwu)
  private TextView add_quanwu;
  @ViewInject(R.id.quanwuListView)
  private MyListView quanwuListView;
  @ViewInject(R.id.et_price_min)
  private EditText et_price_min;
  @ViewInject(R.id.et_price_max)
  private EditText et_price_max;

  private Context mContext;
  private DesignerCheckModel checkModel;
  private AskCheckAdapter quanwuAdapter;
  private DesignerCheckAddModel addModel;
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
    // mContext is captured here because the network callbacks use it for toasts and for the
    // loading dialog.
    mContext = getContext();

    addModel = new Gson().fromJson(sp.getString("ask_data", ""), DesignerCheckAddModel.class);
    if (addModel == null) {
      addModel = new DesignerCheckAddModel();
    }
    // The request is asynchronous. The list, checkModel and any restored values appear only once
    // it answers.
    GetDesignerCheckDictionaryData();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(View v) {
    // One Intent serves every branch, but only prev, next and skip send it.
    Intent intent = new Intent();
    switch (v.getId()) {
      case R.id.prev_btn:
        intent.putExtra("position", 2);
        intent.setAction("BuildHome.Ask.Prev");
        getActivity().sendBroadcast(intent);
        break;

      case R.id.next_btn:
        // ask_data is read again here instead of reusing the field, so changes that other steps
        // saved after InitData are not overwritten.
        addModel = new Gson().fromJson(sp.getString("ask_data", ""), DesignerCheckAddModel.class);
        quanwuModel = new DesignerJsonModel();
        quanwuModel.priceLevelMin = et_price_min.getText().toString().trim();
        if (TextUtils.isEmpty(quanwuModel.priceLevelMin)) {
          NToast.shortToast(getActivity(), "请输入最低价");
          return;
        }
        quanwuModel.priceLevelMax = et_price_max.getText().toString().trim();
        if (TextUtils.isEmpty(quanwuModel.priceLevelMax)) {
          NToast.shortToast(getActivity(), "请输入最高价");
          return;
        }
        try {
          // A value that Double cannot parse lands in the catch block. Equal prices pass; min
          // "500" with max "300" is rejected.
          if (Double.valueOf(quanwuModel.priceLevelMin) > Double.valueOf(quanwuModel.priceLevelMax)) {
            NToast.shortToast(getActivity(), "最高价不能低于最低价");
            return;
          }
        } catch (NumberFormatException e) {
          NToast.shortToast(getActivity(), "请输入正确的价格");
          return;
        }
        // checkModel is null while the dictionary request is pending or after it failed.
        if (checkModel == null) {
          NToast.shortToast(getActivity(), "请选择设计流程");
          return;
        }
        // Selected titles are joined with "|", e.g. "A|B". The result is empty when nothing is
        // selected.
        quanwuModel.serviceFlow = getItemTitle(checkModel.tongchengClassList, "|");
        if (TextUtils.isEmpty(quanwuModel.serviceFlow)) {
          NToast.shortToast(getActivity(), "请选择设计流程");
          return;
        }
        quanwuModel.setpriceLevel();
        // The step's answer is stored as a JSON string nested inside the outer model's JSON.
        addModel.tongchengjson = new Gson().toJson(quanwuModel);
        editor.putString("ask_data", new Gson().toJson(addModel));
        editor.apply();

        intent.putExtra("position", 2);
        intent.setAction("BuildHome.Ask.Next");
        getActivity().sendBroadcast(intent);
        break;

      case R.id.show_text:// 跳过
        // Skip rewrites the stored data unchanged, so a tongchengjson saved earlier survives.
        addModel = new Gson().fromJson(sp.getString("ask_data", ""), DesignerCheckAddModel.class);
        editor.putString("ask_data", new Gson().toJson(addModel));
        editor.apply();
        intent.putExtra("position", 2);
        intent.setAction("BuildHome.Ask.Next");
        getActivity().sendBroadcast(intent);

        break;

      case R.id.add_quanwu:
        // Type 0 selects the whole-house title in the dialog.
        showLCDialog(0);
        break;
      default:
        break;
    }
  }

  /**
   * On code 200, disCheck dismisses the loading dialog. Other codes show the server msg and
   * dismiss it here. A failure shows the network message only when the device is offline, then
   * dismisses the dialog.
   */
  private void GetDesignerCheckDictionaryData() {
    LoadDialog.show(mContext);
    ApiService.getInstance();
    ApiService.service.GetDesignerCheckDictionaryData(new ApiResponHandler() {
      @Override
      public void onData(JSONObject responseObject) throws JSONException {
        if (responseObject.optInt("code") == 200) {
          String data = responseObject.getString("data");
          checkModel = new Gson().fromJson(data, DesignerCheckModel.class);
          disCheck();
        } else {
          ToastUtils.showToastShort(mContext, responseObject.optString("msg"));
          LoadDialog.dismiss(mContext);
        }
      }

      @Override
      public void onFailure(int statusCode) {
        super.onFailure(statusCode);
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

  /**
   * Builds the adapter over tongchengClassList, so list positions index that same list.
   */
  private void disCheck() {// 展示信息
    quanwuAdapter = new AskCheckAdapter(getActivity(), checkModel.tongchengClassList);
    quanwuListView.setAdapter(quanwuAdapter);

    if (!TextUtils.isEmpty(addModel.tongchengjson)) {
      quanwuModel = new Gson().fromJson(addModel.tongchengjson, DesignerJsonModel.class);
      quanwuModel.setPriceMinandMax();
      et_price_min.setText(quanwuModel.priceLevelMin);
      et_price_max.setText(quanwuModel.priceLevelMax);
      // String.split takes a regular expression, in which a lone "|" matches the empty string. The
      // separator is therefore changed to a comma before setItemTitle splits on it.
      quanwuModel.serviceFlow = quanwuModel.serviceFlow.replace("|", ",");
      // Custom items saved earlier are appended to the dictionary list, so their titles can be
      // marked selected as well.
      checkModel.tongchengClassList.addAll(addModel.tongchengUserFlowList);
      setItemTitle(checkModel.tongchengClassList, quanwuModel.serviceFlow, ",", quanwuAdapter);
    }

    LoadDialog.dismiss(mContext);
  }

  /**
   * Marks every item whose title equals one of the pieces. For "A,B", all items titled A or B get
   * isSel true. Items not named are left as they are, not cleared.
   */
  private void setItemTitle(List<IdsModel> list, String title, String spite, BaseAdapter adapter) {
    String[] titles = title.split(spite);
    for (String id : titles) {
      for (IdsModel itemModel : list) {
        if (itemModel.title.equals(id)) {
          itemModel.isSel = true;
        }
      }
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Toggles selection; getItemTitle later collects every item with isSel set.
    checkModel.tongchengClassList.get(position).isSel = !checkModel.tongchengClassList.get(position).isSel;
    quanwuAdapter.notifyDataSetChanged();
  }

  /**
   * With A and C selected and "|" as separator, the buffer holds "A|C|". The trailing separator is
   * then cut off, giving "A|C".
   */
  private String getItemTitle(List<IdsModel> list, String spite) {
    StringBuffer sb = new StringBuffer();
    for (IdsModel itemModel : list) {
      if (itemModel.isSel) {
        sb.append(itemModel.title + spite);
      }
    }
    if (sb.length() == 0) {
      return "";
    } else {
      return sb.substring(0, sb.length() - spite.length());
    }
  }

  // 添加全屋设计服务流程-0全屋 1软装
  private void showLCDialog(final int type) {
    // Any type other than 0 gets the soft-furnishing title.
    String title = "";
    if (type == 0) {
      title = "添加全屋设计服务流程";
    } else {
      title = "添加软装设计服务流程";
    }

    DialogUtil.showNormalDialog(getContext(), title, new DialogOnClickListenter() {
      @Override
      public void sure(String value) {
        // The text the user typed in the dialog becomes the new item's title.
        AddUserFlow(type, value);
      }

      @Override
      public void cancle() {

      }
    });
  }

  /**
   * On success the server's data.model.sid becomes the sid of a new item titled with the typed
   * content. The item is added to the list only if the dictionary has already loaded. The loading
   * dialog is dismissed in onFinish, not in the individual branches.
   */
  private void AddUserFlow(final int UserFlow, final String content) {
    LoadDialog.show(mContext);
    ApiService.getInstance();
    ApiService.service.AddUserFlow(App.getInstance().getToken(), UserFlow, content, new ApiResponHandler() {
      @Override
      public void onData(JSONObject responseObject) throws JSONException {
        if (responseObject.optInt("code") == 200) {
          JSONObject o = responseObject.getJSONObject("data");
          String sid = o.getJSONObject("model").getString("sid");
          IdsModel bean = new IdsModel();
          bean.title = content;
          bean.sid = sid;
          if (checkModel != null) {
            checkModel.tongchengClassList.add(bean);
            quanwuAdapter.notifyDataSetChanged();
          }
        } else {
          ToastUtils.showToastShort(mContext, responseObject.optString("msg"));
        }
      }

      @Override
      public void onFailure(int statusCode) {
        super.onFailure(statusCode);
        // Other failures show no message here.
        if (!CommonUtils.isNetworkConnected(mContext)) {
          ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
        }
      }

      @Override
      public void onFinish() {
        super.onFinish();
        LoadDialog.dismiss(mContext);
      }
    });
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_ask_three;
  }
}
