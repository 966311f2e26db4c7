/*
 * A picker that shows IdsModel options in a grid and lets the user choose one. Builder creates it,
 * and construction inflates the layout. setPicker must then supply the options before any item can
 * be tapped, and setSelectOptions can mark earlier choices. Tapping an item clears every isSel
 * flag, marks the tapped item and replaces ids with it. Pressing submit passes ids, plus the sid
 * and title values joined by commas, to the CallBack and then dismisses.
 */
package com.lordenor.buildhome.ui.widget.pickerview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.IdsModel;
import com.lordenor.buildhome.ui.adapter.DesignerItemAdapter;
import com.lordenor.buildhome.ui.widget.pickerview.listener.CustomListener;
import com.lordenor.buildhome.ui.widget.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.List;

public class StylePickerView<T> extends BasePickerView implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG_SUBMIT = "submit";


    private TextView btnSubmit, btnCancel;
    private TextView tvTitle;
    private RelativeLayout rv_top_bar;
    private GridView pickerGridView;
    private DesignerItemAdapter adapter;
    // 自定义布局
    private CustomListener customListener;

    private CallBack listener;
    private Context mContext;
    private List<IdsModel> optionsItems;

    /**
     * The current selection starts empty. A grid tap replaces it with a one-item list, and
     * setSelectOptions replaces it with the caller's list.
     */
    private List<IdsModel> ids = new ArrayList<>();
    private int layoutRes;

    /**
     * Arguments arrive as the selected items, then their sid values joined by commas (as path),
     * then their titles joined by commas (as title).
     */
    public interface CallBack{
          void returnString(List<IdsModel> ids,String path,String title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("TAG",optionsItems.get(position).isSel+"...................");
        // A fresh list, so any list passed to setSelectOptions is not modified. A tap always
        // leaves exactly one item selected.
        ids = new ArrayList<IdsModel>();
        for (IdsModel item : optionsItems){
          item.isSel = false;
        }
        optionsItems.get(position).isSel = true;
        ids.add(optionsItems.get(position));
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // Only btnSubmit is registered with this listener, and it carries TAG_SUBMIT.
        String tag = (String) v.getTag();
        if (tag.equals(TAG_SUBMIT)) {
            Log.e("TAG",returnData());
            dismiss();
        }
    }

    /**
     * Joins the titles and sids with commas and trims the trailing comma; e.g. (sid 3, title A)
     * and (sid 7, title B) give "3,7" and "A,B". With no listener nothing is joined and "" is
     * returned. An empty ids list sends two empty strings to the callback.
     */
    public String returnData(){
        StringBuffer ids_str = new StringBuffer();
        StringBuffer pick_str = new StringBuffer();
        if(listener != null){
            for (IdsModel item : ids){
                pick_str.append(item.title).append(",");
                ids_str.append(item.sid).append(",");
            }
            if(ids_str.length() > 0){
                ids_str = ids_str.delete(ids_str.length()-1,ids_str.length());
            }
            if(pick_str.length() > 0){
                pick_str = pick_str.delete(pick_str.length()-1,pick_str.length());
            }
            listener.returnString(ids,ids_str.toString(),pick_str.toString());
        }
        return pick_str.toString();
    }

    /**
     * Only context and listener can be set, so layoutRes stays pickerview_style and customListener
     * stays null, and build always takes the default layout path.
     */
    public static class Builder {

        private Context context;

        private int layoutRes = R.layout.pickerview_style;
        private CustomListener customListener;
        private CallBack listener;

        public Builder(Context context,CallBack listener) {

            this.context = context;
            this.listener = listener;
        }

        public StylePickerView build() {

            return new StylePickerView(this);
        }
    }

    public StylePickerView(Builder builder) {
        super(builder.context);
        this.customListener = builder.customListener;
        this.layoutRes = builder.layoutRes;
        this.listener = builder.listener;
        this.mContext = builder.context;
        initView(mContext);
    }

    private void initView(Context context) {
        // Base-class setup runs before the layout is inflated into contentContainer.
        initViews(0);
        init();
        initEvents();
        if (customListener == null) {
            LayoutInflater.from(context).inflate(layoutRes, contentContainer);
            btnSubmit = (TextView) findViewById(R.id.btnSubmit);
            btnCancel = (TextView) findViewById(R.id.btnCancel);
            btnSubmit.setTag(TAG_SUBMIT);
            pickerGridView = (GridView) findViewById(R.id.pickerGridView);
            btnSubmit.setOnClickListener(this);
            pickerGridView.setOnItemClickListener(this);
        } else {
            // Hands the inflated view to customListener, and the grid and button fields stay
            // unset.
            customListener.customLayout(LayoutInflater.from(context).inflate(layoutRes, contentContainer));
        }
    }

    /**
     * 设置选项列表
     */
    public void setPicker(List<IdsModel> optionsItems) {
        // Keeps the caller's list itself, and the isSel flags of its items are changed on taps and
        // in setSelectOptions.
        this.optionsItems = optionsItems;
        adapter = new DesignerItemAdapter(mContext,optionsItems);
        pickerGridView.setAdapter(adapter);
    }
    /**
     * 设置选中的选项
     */
    public void setSelectOptions(List<IdsModel> ids) {
        // Null or empty input leaves the current selection and flags unchanged.
        if(ids == null || ids.size() == 0){
            return;
        }
        this.ids = ids;
        // Items are matched by sid equality, so each sid in ids must be non-null. Flags are only
        // set, never cleared here, so earlier marks remain. Before setPicker, ids is stored but
        // nothing is marked.
        if(optionsItems != null){
            for (IdsModel item : ids){
                 for (IdsModel items : optionsItems){
                     if(item.sid.equals(items.sid)){
                         items.isSel = true;
                     }
                 }
            }
            adapter.notifyDataSetChanged();
        }

    }

}
