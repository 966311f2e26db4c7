/*
 * Feeds a grid of option labels (IdsModel), where each cell's background reflects the item's isSel
 * flag. The list is held by reference, so code that changes isSel, such as
 * DesignerRightAdapter.OnItemClick, only needs to call notifyDataSetChanged afterwards.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.IdsModel;

import java.util.List;

public class DesignerItemAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    private List<IdsModel> datas;
    private boolean IsShowAll; //展示全部

    public DesignerItemAdapter(Context context, List<IdsModel> datas) {
        mContext = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // With the show-all flag set, the count is capped at 8; otherwise every item is counted.
        // For example, 12 items give 8 cells with the flag and 12 without it.
        if(datas == null){
            return 0;
        }
        if (IsShowAll){
            if(datas.size()> 8){
                return 8;
            }
        }
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewgroup) {
        Honlder honlder;
        // A new cell is inflated only when no recycled view is offered. Its Honlder is kept in the
        // view tag so later binds skip findViewById.
        if (convertview == null) {
            honlder = new Honlder();
            convertview = View.inflate(mContext, R.layout.item_designer_right_grid, null);

            honlder.name = convertview.findViewById(R.id.name);

            convertview.setTag(honlder);
        } else {
            honlder = (Honlder) convertview.getTag();
        }

        honlder.name.setText(datas.get(position).title);

        // Selected items use item_designer_right_grid and the rest use the _hl variant. Both
        // branches run on every bind, so a recycled cell never keeps a stale background.
        if(datas.get(position).isSel){
            honlder.name.setBackgroundResource(R.drawable.item_designer_right_grid);
        }else {
            honlder.name.setBackgroundResource(R.drawable.item_designer_right_grid_hl);
        }

        return convertview;
    }

    public void setShowAll(boolean isShowAll){
        this.IsShowAll = isShowAll;
    }

   class Honlder {
        TextView name;
    }

}
