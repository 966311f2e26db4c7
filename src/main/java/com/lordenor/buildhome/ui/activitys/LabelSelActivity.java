/*
 * Lets the user pick region and style tags from two flow layouts and returns the picks to the
 * caller. InitData reads comma-separated preselected titles from the intent, builds both tag
 * adapters over empty lists, then requests the dictionary. The request's callback fills the lists,
 * refreshes the adapters and preselects tags whose titles match. On submit, the selected positions
 * of each layout are mapped back to their IdsModel items and returned as JSON in the result
 * intent, unless nothing is selected at all.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CaseDictionaryModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.NToast;
import com.lordenor.buildhome.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelSelActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.id_region)
    private TagFlowLayout id_region;
    @ViewInject(R.id.id_style)
    private TagFlowLayout id_style;

    /**
     * Intent extra keys, used both for the incoming comma-separated preselected titles and for the
     * JSON arrays returned in the result.
     */
    public static final String REGION = "REGION";
    public static final String STYLE = "STYLE";
    @ViewInject(R.id.tv_left)
    private TextView tvLeft;
    @ViewInject(R.id.submit_text)
    private TextView submit_text;
    private TagAdapter<IdsModel> idRegionAdatper;
    private TagAdapter<IdsModel> idStyleAdatper;
    /**
     * Backing lists handed to the adapters when they are built; the dictionary response refills
     * them in place rather than reassigning them, so the adapters keep seeing the same objects.
     */
    private List<IdsModel> idsRegionModels;
    private List<IdsModel> idsStyleModels;
    private List<IdsModel> idsRegionSelModels;
    private List<IdsModel> idsStyleSelModels;

    /**
     * Comma-separated titles read from the launching intent, matched against item titles to
     * preselect tags once the data arrives.
     */
    private String regionName;
    private String styleName;

    /**
     * Sorted sets of selected positions, so results are built in list order; they are fields, and
     * each submit tap adds to them.
     */
    Set<Integer> regionTree = new TreeSet<>();
    Set<Integer> styleTree = new TreeSet<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_label_sel;
    }

    @Override
    public void InitView() {
        tvLeft.setOnClickListener(this);
        submit_text.setOnClickListener(this);
    }

    @Override
    public void InitData() {
        // The loading dialog shown here is dismissed in the request's onFinish. initAdapter must
        // run before GetPicInfoDic because the response callback fills the lists and notifies the
        // adapters it creates.
        setHeadVisibility(View.GONE);
        styleName = getIntent().getStringExtra(STYLE);
        regionName = getIntent().getStringExtra(REGION);
        LoadDialog.show(this);
        initAdapter();
        GetPicInfoDic();

    }

    private void initAdapter() {

        final LayoutInflater mInflater = LayoutInflater.from(mContext);
        idsRegionModels = new ArrayList<>();
        // Each tag is a TextView inflated from the item layout with the model's title; the region
        // and style adapters differ only in their list and parent.
        idRegionAdatper = new TagAdapter<IdsModel>(idsRegionModels) {
            @Override
            public View getView(FlowLayout parent, int position, IdsModel idsModel) {

                TextView textView = (TextView) mInflater.inflate(R.layout.item_label_sel, id_region, false);
                textView.setText(idsModel.title);
                return textView;
            }
        };
        idsStyleModels = new ArrayList<>();
        idStyleAdatper = new TagAdapter<IdsModel>(idsStyleModels) {
            @Override
            public View getView(FlowLayout parent, int position, IdsModel idsModel) {

                TextView textView = (TextView) mInflater.inflate(R.layout.item_label_sel, id_style, false);
                textView.setText(idsModel.title);
                return textView;
            }
        };

        id_region.setAdapter(idRegionAdatper);
        id_style.setAdapter(idStyleAdatper);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.submit_text:
                // Selected positions pass through regionTree to get ascending order, then map back
                // to models; for example, a selection of {3,0} yields the models at 0 and then 3.
                idsRegionSelModels = new ArrayList<>();
                for (Integer item : id_region.getSelectedList()) {
                    regionTree.add(item);
                }
                for (Integer item : regionTree) {
                    idsRegionSelModels.add(idsRegionModels.get(item));
                }
                idsStyleSelModels = new ArrayList<>();
                for (Integer item : id_style.getSelectedList()) {
                    styleTree.add(item);
                }
                for (Integer item : styleTree) {
                    idsStyleSelModels.add(idsStyleModels.get(item));
                }
                // At least one tag from either group is required; otherwise a toast is shown and
                // the screen stays open.
                if (idsStyleSelModels.size() == 0 && idsRegionSelModels.size() == 0) {
                    NToast.shortToast(mContext, "请选择标签");
                } else {
                    Intent mIntent = new Intent();
                    mIntent.putExtra(REGION,new Gson().toJson(idsRegionSelModels));
                    mIntent.putExtra(STYLE,new Gson().toJson(idsStyleSelModels));
                    // Result code 1 carries both groups as JSON arrays of IdsModel, and either
                    // array may be empty.
                    setResult(0x01, mIntent);
                    finish();
                }
                break;
        }
    }

    private void GetPicInfoDic() {
        ApiService.getInstance().service.GetPicInfoDic(new ApiResponHandler() {
            @Override
            public void onData(JSONObject jsonObject) throws JSONException {
                if (jsonObject.optInt("code") == 200) {
                    CaseDictionaryModel model = new Gson().fromJson(jsonObject.getString("data"), CaseDictionaryModel.class);
                    // Clearing and refilling the existing lists keeps the adapters bound to them,
                    // and notifyDataChanged redraws the tags before the preselection below is
                    // applied.
                    idsRegionModels.clear();
                    idsStyleModels.clear();
                    idsRegionModels.addAll(model.areaClassList);
                    idsStyleModels.addAll(model.styleClassList);
                    idRegionAdatper.notifyDataChanged();
                    idStyleAdatper.notifyDataChanged();
                    // Each name from the intent is compared with every title, so names with no
                    // match are ignored and every item sharing a title is selected; for example,
                    // "A,C" against titles [A,B,C] selects {0,2}.
                    if (!TextUtils.isEmpty(regionName)) {
                        String[] split = regionName.split(",");

                        Set<Integer> integers = new HashSet<>();
                        for (int i = 0; i < split.length; i++) {
                            for (int j = 0; j < idsRegionModels.size(); j++) {
                                if (idsRegionModels.get(j).title.equals(split[i])) {
                                    integers.add(j);
                                }
                            }
                        }
                        idRegionAdatper.setSelectedList(integers);
                    }
                    if (!TextUtils.isEmpty(styleName)) {
                        String[] split = styleName.split(",");
                        Set<Integer> integers = new HashSet<>();
                        for (int i = 0; i < split.length; i++) {
                            for (int j = 0; j < idsStyleModels.size(); j++) {
                                if (idsStyleModels.get(j).title.equals(split[i])) {
                                    integers.add(j);
                                }
                            }
                        }
                        idStyleAdatper.setSelectedList(integers);
                    }


                } else {
                    ToastUtils.showToastShort(mContext, jsonObject.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                // Only a lost connection gets a message here; other failures are left to the base
                // handler.
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadDialog.dismiss(LabelSelActivity.this);
            }
        });
    }
}
