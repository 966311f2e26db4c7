/*
 * Shows the user's draft cases as a paged list with pull-to-refresh and load-more, and lets each
 * draft be edited or deleted from a popup. Every load goes through GetMyHalfCaseList, which reads
 * the shared pageIndex: refresh sets it to 1 and the list is cleared when the reply arrives, while
 * load-more raises it and appends. A draft's more button stores its index and opens the popup. The
 * popup's edit choice opens CaseHouseActivity for that draft; delete calls the API and reloads
 * page 1 on success.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.model.CaseDraftsModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.adapter.CaseDraftsAdapter;
import com.lordenor.buildhome.utils.LoadDialog;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaseDraftsAvtivity extends BaseActivity implements RefreshUtils.RefreshListenser, View.OnClickListener {
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    private CaseDraftsAdapter caseDraftsAdapter;
    private List<CaseDraftsModel> datas;
    private RefreshUtils refreshUtils;
    @ViewInject(R.id.mMaterialRefreshLayout)
    private MaterialRefreshLayout mMaterialRefreshLayout;
    private PopupWindow popupWindow;
    private View button;
    /**
     * 1-based page number shared by every load; page 1 replaces the list, higher pages append.
     */
    private int pageIndex = 1;
    /**
     * Page size sent to the API; a shorter page means there are no more pages.
     */
    private int pageSize = 10;
    /**
     * Index of the draft whose popup was opened last; the edit and delete choices read it.
     */
    private int SelPositon;

    @Override
    public int getLayoutId() {
        return R.layout.activity_case_drafts;
    }

    @Override
    public void InitView() {
    }

    @Override
    public void InitData() {
        setTitle("草稿箱");
        initrefresh();
        initdata();
        // Only the first load shows the dialog here; the refresh callbacks don't, and onFinish
        // closes it either way.
        LoadDialog.show(mContext);
        GetMyHalfCaseList();
    }

    private void initrefresh() {
        refreshUtils = new RefreshUtils();
        // Load-more is on, and this activity receives the refreshdata and loadrefreshdata
        // callbacks.
        refreshUtils.newBuilder(mContext).setRefreshLayout(mMaterialRefreshLayout).setLoadMore(true).build(this);
    }

    private void initdata() {
        datas = new ArrayList<>();
        caseDraftsAdapter = new CaseDraftsAdapter(mContext, datas);
        // Each draft's more button reports its position. The position is saved before the popup
        // opens so the popup's actions know which draft to act on.
        caseDraftsAdapter.setOnClick(new CaseDraftsAdapter.OnClick() {
            @Override
            public void MoreClick(View view, int position) {
                SelPositon = position;
                showPopup(view);
            }
        });
        mRecyclerView.setAdapter(caseDraftsAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    //点击编辑按钮的popupwindow
    public void showPopup(View view) {
        // A new popup is built on each tap and kept in popupWindow so onClick can dismiss it.
        View popupView = View.inflate(this, R.layout.popup_case_drafts, null);
        TextView edit_text = (TextView) popupView.findViewById(R.id.edit_text);
        TextView del_text = (TextView) popupView.findViewById(R.id.del_text);
        edit_text.setOnClickListener(this);
        del_text.setOnClickListener(this);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景
        int[] location = new int[2];
        // A background together with outside-touchable and focusable lets a tap outside the popup,
        // or Back, close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);        //设置外部可触摸
        popupWindow.setFocusable(true);
        view.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.AnimTools);
        popupWindow.showAsDropDown(view);
    }

    @Override
    public void refreshdata() {
        pageIndex = 1;
        GetMyHalfCaseList();
    }

    @Override
    public void loadrefreshdata() {
        pageIndex++;
        GetMyHalfCaseList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_text:
                popupWindow.dismiss();
                // Both actions use the draft at SelPositon.
                DeleteEditCaseInfo(datas.get(SelPositon).sid);
                break;
            case R.id.edit_text:
                popupWindow.dismiss();
                // The editor gets the draft's sid and EDITTYPE 11.
                startActivity(new Intent(this, CaseHouseActivity.class).putExtra("SID", datas.get(SelPositon).sid).putExtra("EDITTYPE", 11));
                break;
        }
    }

    //获取草稿箱
    private void GetMyHalfCaseList() {
        ApiService.getInstance().service.GetMyHalfCaseList(App.getInstance().getToken(), pageIndex, pageSize, new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (object.optInt("code") == 200) {
                    String data = object.getJSONObject("data").optString("list");
                    Type type = new TypeToken<List<CaseDraftsModel>>() {
                    }.getType();
                    if (pageIndex == 1) {
                        datas.clear();
                    }
                    List<CaseDraftsModel> temp = new Gson().fromJson(data, type);
                    datas.addAll(temp);
                    // Fewer items than pageSize means this was the last page: 7 of 10 turns
                    // load-more off, a full 10 keeps it on.
                    if (temp.size() < pageSize) {
                        refreshUtils.setCanLoadMode(false);
                    } else {
                        refreshUtils.setCanLoadMode(true);
                    }
                    // The empty view appears only when the first page has no drafts; showEmptyText
                    // creates it first, so button is set there. Any other result hides it if it
                    // has been created.
                    if (temp.size() == 0 && pageIndex == 1) {
                        showEmptyText();
                        button.setVisibility(View.VISIBLE);
                    } else {
                        if (button != null)
                            button.setVisibility(View.GONE);
                    }
                    caseDraftsAdapter.notifyDataSetChanged();
                } else {
                    // A refused page rolls pageIndex back so the next load-more asks for the same
                    // page again: failing on page 3 sets it to 2, and the next load requests 3.
                    if (pageIndex > 1) pageIndex--;
                    ToastUtils.showToastShort(mContext, object.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                if (pageIndex > 1) pageIndex--;
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadDialog.dismiss(mContext);
                // Stops the refresh or load-more animation whatever the outcome.
                refreshUtils.finishrefresh();
            }
        });
    }

    //显示空视图
    private void showEmptyText() {
        // The empty view is inflated once and added to the refresh layout; later calls reuse it.
        if (button == null) {
            button = LayoutInflater.from(mContext).inflate(R.layout.empty_show, null);
            mMaterialRefreshLayout.addView(button);
        }
    }

    //删除草稿箱
    private void DeleteEditCaseInfo(String sid) {
        // Shows the dialog for the delete call, and onFinish closes it. A successful delete then
        // starts a page 1 reload through refreshdata.
        LoadDialog.show(mContext);
        ApiService.getInstance().service.DeleteEditCaseInfo(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject object) throws JSONException {
                if (object.optInt("code") == 200) {
                    // The draft is removed from the list only after the server confirms the
                    // deletion, using the position saved when the popup was opened. Page 1 is then
                    // reloaded so that later pages skip no draft.
                    datas.remove(SelPositon);
                    caseDraftsAdapter.notifyDataSetChanged();
                    refreshdata();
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
                LoadDialog.dismiss(mContext);
            }
        });
    }
}
