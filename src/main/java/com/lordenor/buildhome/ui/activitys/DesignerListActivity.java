/*
 * Shows a paged list of designers fetched from the API, with a filter drawer on the right and a
 * sort dropdown. InitData builds the adapters, then requests the first page and the filter
 * dictionary. The dictionary fills the drawer's option groups through disCheck. Confirm turns the
 * selected options into typeJson, Clear empties it, and choosing a sort entry sets orderType; each
 * of these reloads from page 1. pageIndex is shared by every request: pull-to-refresh resets it to
 * 1, load-more raises it by one, and a failed request steps it back.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CityModel;
import com.lordenor.buildhome.model.DesignerCheckModel;
import com.lordenor.buildhome.model.DesignerModel;
import com.lordenor.buildhome.model.DesignerRightModel;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.DesignerListAdapter;
import com.lordenor.buildhome.ui.adapter.DesignerRightAdapter;
import com.lordenor.buildhome.ui.adapter.DesignerSelAdapter;
import com.lordenor.buildhome.ui.widget.MyListView;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignerListActivity extends BaseActivity implements RefreshUtils.RefreshListenser, View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.screen)
    private LinearLayout screen;
    @ViewInject(R.id.drawerLayout)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.right_layout)
    private LinearLayout right_layout;

    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;

    @ViewInject(R.id.right_confirm)
    private Button right_confirm;
    @ViewInject(R.id.right_clear)
    private Button right_clear;
    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.city_text)
    private TextView city_text;
    @ViewInject(R.id.sort_layout)
    private LinearLayout sort_layout;
    @ViewInject(R.id.sort_title)
    private TextView sort_title;

    @ViewInject(R.id.sort_icon)
    private ImageView sort_icon;

    @ViewInject(R.id.list_layout)
    private LinearLayout list_layout;

    @ViewInject(R.id.myListView)
    private MyListView myListView;
    /**
     * The four sort labels; the position of each label is also the orderType value sent to the
     * server.
     */
    private List<String> selModels;
    private DesignerSelAdapter selAdapter;

    @ViewInject(R.id.line_layout)
    private LinearLayout line_layout;
    @ViewInject(R.id.line_text)
    private TextView line_text;
    @ViewInject(R.id.line_del)
    private ImageView line_del;

    private RefreshUtils refreshUtils;
    private List<DesignerModel> datas;
    private DesignerListAdapter adapter;

    private int pageSize = 10;
    /**
     * One-based page number; a response for page 1 replaces the list, while any later page is
     * appended to it.
     */
    private int pageIndex = 1;

    /**
     * The filter groups shown in the drawer, in the order service range, space, style, fee;
     * Confirm reads each group's name to decide which typeJson key it fills.
     */
    private List<DesignerRightModel> rightModels;
    private DesignerRightAdapter designerRightAdapter;
    private CityModel cityModel;
    private DesignerCheckModel checkModel;
    /**
     * The filter object sent with every list request; an empty object means no filter is applied.
     */
    private JsonObject typeJson;
    /**
     * Index into selModels; 0 is the default sort.
     */
    private int orderType;


    @Override
    public void InitView() {
        screen.setOnClickListener(this);
        right_confirm.setOnClickListener(this);
        right_clear.setOnClickListener(this);
        city_text.setOnClickListener(this);
        line_del.setOnClickListener(this);
        list_layout.setOnClickListener(this);
        sort_layout.setOnClickListener(this);
        myListView.setOnItemClickListener(this);
    }

    @Override
    public void InitData() {
        city_text.setText(App.getInstance().getLoginUser().cityName);
        setTitle("找设计师");
        initrefresh();
        initdata();

        LoadDialog.dismiss(mContext);

        GetDesignerList();
        GetDesignerCheckDictionaryData();
    }

    /**
     * Load-more is enabled, so the helper calls back both refreshdata and loadrefreshdata on this
     * activity.
     */
    private void initrefresh(){
        refreshUtils = new RefreshUtils();
        refreshUtils.newBuilder(this).setRefreshLayout(mMaterialRefreshLayout).setLoadMore(true).build(this);
    }

    private void initdata(){
        typeJson = new JsonObject();
        datas = new ArrayList<>();
        adapter = new DesignerListAdapter(this,datas);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        rightModels = new ArrayList<>();
        designerRightAdapter = new DesignerRightAdapter(this,rightModels);
        listView.setAdapter(designerRightAdapter);

        selModels = new ArrayList<>();
        selModels.add("综合排序");
        selModels.add("价格升序");
        selModels.add("价格降序");
        selModels.add("被咨询次数");
        selAdapter = new DesignerSelAdapter(this,selModels);

        // 0 matches the first label, so the title, the adapter's highlight and the request all
        // agree at start.
        orderType = 0;
        selAdapter.setSelTitle(selModels.get(0));
        sort_title.setText(selModels.get(0));
        myListView.setAdapter(selAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_designer_list;
    }

    @Override
    public void refreshdata() {
        pageIndex =1;
        GetDesignerList();
    }

    @Override
    public void loadrefreshdata() {
        pageIndex++;
        GetDesignerList();
    }

    public void openRightLayout(){
        if (drawerLayout.isDrawerOpen(right_layout)){
            drawerLayout.closeDrawer(right_layout);
        }else{
            drawerLayout.openDrawer(right_layout);
        }
    }

    @Override
    public void onClick(View v) {
        if (list_layout.isShown()){
            list_layout.setVisibility(View.GONE);
            sort_icon.setImageResource(R.drawable.jxal_sxunflod02_icon);
            return;
        }
        switch (v.getId()){
            case R.id.screen:
                openRightLayout();
                break;
            case R.id.right_confirm:
                // The drawer is open when its confirm button is tapped, so this toggle closes it
                // before the filters are applied.
                openRightLayout();
                Confirm();
                break;
            case R.id.right_clear:
                Clear();
                break;
            case R.id.city_text:
                // The picked city comes back through onActivityResult under request code 1001.
                startActivityForResult(new Intent(this,CitiesActivity.class),1001);
                break;
            case R.id.sort_layout:
                list_layout.setVisibility(View.VISIBLE);
                sort_icon.setImageResource(R.drawable.jxal_sxflod02_icon);
                break;
            case R.id.line_del:
                // Removing the filter summary line clears every filter, the same as the drawer's
                // clear button.
                Clear();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0){
            return;
        }

        if (requestCode == 1001){
            // The picked city arrives as a JSON string in the "data" extra.
            cityModel = new Gson().fromJson(data.getStringExtra("data"),CityModel.class);
            city_text.setText(cityModel.getCityName());
        }
    }

    private void GetDesignerList(){
        ApiService.getInstance().service.GetDesignerList(App.getInstance().getToken(),
                orderType,
                typeJson,
                pageIndex,
                pageSize,
                new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject res) throws JSONException {
                        if (res.optInt("code") == 200){
                            String dataStr = res.getJSONObject("data").optString("list");
                            Type type = new TypeToken<List<DesignerModel>>(){}.getType();
                            // Example: a refresh that returns 10 designers leaves 10 rows, and a
                            // following page 2 of 10 brings the list to 20.
                            if (pageIndex == 1){
                                datas.clear();
                            }
                            datas.addAll(new Gson().<List<DesignerModel>>fromJson(dataStr,type));
                            adapter.notifyDataSetChanged();
                        }else{
                            ToastUtils.showToastShort(mContext,res.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        super.onFailure(code);
                        // The decrement undoes loadrefreshdata's increment, and the guard keeps
                        // page 1 from dropping to 0.
                        if (pageIndex > 1){
                            pageIndex--;
                        }
                        if (!CommonUtils.isNetworkConnected(mContext)){
                            ToastUtils.showToastShort(mContext,getString(R.string.network_not_available));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadDialog.dismiss(mContext);
                        refreshUtils.finishrefresh();
                    }
                });
    }

    /**
     * Loads the option lists for the filter drawer; on success disCheck turns them into drawer
     * groups.
     */
    private void GetDesignerCheckDictionaryData(){
        ApiService.getInstance().service.GetDesignerCheckDictionaryData(
                new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject res) throws JSONException {
                        if (res.optInt("code") == 200){
                            String dataStr = res.getString("data");
                            checkModel = new Gson().fromJson(dataStr,DesignerCheckModel.class);
                            disCheck();
                        }else{
                            ToastUtils.showToastShort(mContext,res.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        super.onFailure(code);
                        if (!CommonUtils.isNetworkConnected(mContext)){
                            ToastUtils.showToastShort(mContext,getString(R.string.network_not_available));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                }
        );
    }

    /**
     * The service-range group is built locally with two options that have no sid; Confirm maps
     * them to serviceType by their title. rightModels is never cleared here, so each further call
     * would append the groups again.
     */
    private void disCheck(){
        DesignerRightModel rightModel = new DesignerRightModel();
        rightModel.name = "服务范围";
        List<IdsModel> idsModels = new ArrayList<>();
        IdsModel ids1 = new IdsModel();
        ids1.title = "同城设计";
        idsModels.add(ids1);
        IdsModel ids2 = new IdsModel();
        ids2.title = "远程设计";
        idsModels.add(ids2);
        rightModel.item_names = idsModels;
        rightModels.add(rightModel);

        disPoseClass("擅长空间", checkModel.directionClassList);
        disPoseClass("擅长风格", checkModel.styleClassList);
        disPoseClass("设计费", checkModel.priceClassList);

        designerRightAdapter.notifyDataSetChanged();

    }

    /**
     * Puts a "全部" option with sid "0" ahead of the server's items. Confirm skips it, so choosing
     * it leaves that group's key as an empty string. Selection flags are kept on the added
     * IdsModel objects themselves.
     */
    private void disPoseClass(String title,List<IdsModel> models){
        DesignerRightModel rightModel1 = new DesignerRightModel();
        List<IdsModel> idsModels1 = new ArrayList<>();
        IdsModel ids3 = new IdsModel();
        ids3.sid = "0";
        ids3.title = "全部";
        idsModels1.add(ids3);
        idsModels1.addAll(models);

        rightModel1.name = title;
        rightModel1.item_names = idsModels1;
        rightModels.add(rightModel1);
    }

    private void Clear(){
        // Resets the flag on every option, including "全部" and the service-range entries; cleanList
        // then clears whatever selection the adapter holds itself.
        for (DesignerRightModel rightModel:rightModels){
            for (IdsModel ids:rightModel.item_names){
                ids.isSel = false;
            }
        }
        designerRightAdapter.cleanList();
        line_layout.setVisibility(View.GONE);
        typeJson = new JsonObject();
        pageIndex = 1;
        GetDesignerList();
    }

    /**
     * All four keys start as empty strings, so each request carries every key. A selected option
     * overwrites its group's key, so if several are selected in one group the last one wins, while
     * all of their titles appear in the summary. Space and style send the option's sid, fee sends
     * its title, and service range sends "0" or "1". Example: selecting 远程设计 and a style with sid
     * "3" gives serviceType "1", styleType "3", and spaceType and priceType "".
     */
    private void Confirm(){
        typeJson = new JsonObject();
        typeJson.addProperty("serviceType","");
        typeJson.addProperty("spaceType","");
        typeJson.addProperty("styleType","");
        typeJson.addProperty("priceType","");
        StringBuffer buffer = new StringBuffer();
        for (int k=0;k<rightModels.size();k++){
            DesignerRightModel rightModel = rightModels.get(k);
            for (IdsModel idsModel:rightModel.item_names){
                if (idsModel.isSel){
                    switch (rightModel.name){
                        case "服务范围":
                            buffer.append(idsModel.title+"、");
                            if ("同城设计".equals(idsModel.title)){
                                typeJson.addProperty("serviceType","0");
                            }else {
                                typeJson.addProperty("serviceType","1");
                            }
                            break;
                        case "擅长空间":
                            if (!"全部".equals(idsModel.title)){
                                buffer.append(idsModel.title+"、");
                                typeJson.addProperty("spaceType",idsModel.sid);
                            }
                            break;
                        case "擅长风格":
                            if (!"全部".equals(idsModel.title)){
                                buffer.append(idsModel.title+"、");
                                typeJson.addProperty("styleType",idsModel.sid);
                            }
                            break;
                        case "设计费":
                            if (!"全部".equals(idsModel.title)){
                                buffer.append(idsModel.title+"、");
                                typeJson.addProperty("priceType",idsModel.title);
                            }
                            break;
                    }
                }
            }
        }
        if (buffer.length() >0) {
            // Drops the trailing "、" that follows each title, e.g. "远程设计、现代、" shows as "远程设计、现代".
            line_text.setText(buffer.substring(0, buffer.length() - 1));
            line_layout.setVisibility(View.VISIBLE);
        }else{
            line_layout.setVisibility(View.GONE);
        }

        pageIndex = 1;
        GetDesignerList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        orderType = position;
        sort_title.setText(selModels.get(position));
        selAdapter.setSelTitle(selModels.get(position));
        selAdapter.notifyDataSetChanged();
        list_layout.setVisibility(View.GONE);
        sort_icon.setImageResource(R.drawable.jxal_sxunflod02_icon);

        pageIndex = 1;
        GetDesignerList();
    }

}
