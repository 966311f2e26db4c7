/*
 * Lists filter groups (DesignerRightModel), each with a name and a TagFlowLayout of single-choice
 * chips built from its item_names. Selecting a chip writes the choice back into the shared
 * IdsModel list by setting isSel on one item, or on none when the chip is deselected. cleanList
 * asks for every group's selection to be cleared on the next redraw, and the flag is reset once
 * the last group has been bound. OnItemClick applies the same single-selection rule to a grid
 * driven by DesignerItemAdapter.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.DesignerRightModel;
import com.lordenor.buildhome.model.IdsModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DesignerRightAdapter extends android.widget.BaseAdapter {
    private Context mContext;
    private List<DesignerRightModel> datas;
    private LayoutInflater mInflater;
    /**
     * This field is replaced on every getView call, so it only refers to the adapter of the group
     * bound most recently.
     */
    private TagAdapter tagAdapter;
    /**
     * Set by cleanList and cleared inside getView once the last position has been bound.
     */
    private boolean isClean;

    public DesignerRightAdapter(Context context, List<DesignerRightModel> mlist) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
        datas = mlist;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertview, ViewGroup viewgroup) {
        final Honlder honlder;
        if (convertview == null) {
            honlder = new Honlder();
            convertview = View.inflate(mContext, R.layout.item_designer_right, null);

            honlder.id_region =  convertview.findViewById(R.id.id_region);
            honlder.right_name = convertview.findViewById(R.id.right_name);
            honlder.right_name2 =  convertview.findViewById(R.id.right_name2);

            convertview.setTag(honlder);
        } else {
            honlder = (Honlder) convertview.getTag();
        }

        honlder.right_name.setText(datas.get(position).name);

        // Only the group named 设计费 shows the secondary label right_name2. All other groups hide
        // it, which also resets recycled rows.
        if ("设计费".equals(datas.get(position).name)) {
            honlder.right_name2.setVisibility(View.VISIBLE);
        } else {
            honlder.right_name2.setVisibility(View.GONE);
        }


        // Each bind creates a fresh TagAdapter that wraps the group's item_names. Each chip is
        // inflated from item_label_sel against id_region without attaching it, so the layout adds
        // it itself.
        tagAdapter = new TagAdapter<IdsModel>(datas.get(position).item_names) {
            @Override
            public View getView(FlowLayout parent, int i, IdsModel o) {
                TextView tvChip = (TextView) mInflater.inflate(R.layout.item_label_sel, honlder.id_region, false);
                tvChip.setText(o.title);
                return tvChip;
            }
        };

        // The flag is reset only after the last group is bound, so every visible group gets an
        // empty selection in the same redraw. If the last position is never bound, the flag stays
        // set.
        if(isClean){
            tagAdapter.setSelectedList(new HashSet<>());//清空选中项
            if(position == datas.size()-1){
                isClean = false;
            }
        }

        honlder.id_region.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Because at most one chip can be selected, the first index in the set is the
                // choice. An empty set leaves index at -1, which matches no item, so every isSel
                // in the group is cleared.
                int index = -1;
                Iterator it = selectPosSet.iterator();//取第一个选中项
                if (it.hasNext()) {
                    index = (Integer) it.next();
                }
                for (int i = 0; i < datas.get(position).item_names.size(); i++) {
                    if(index ==i){
                        datas.get(position).item_names.get(i).isSel = true;
                    }else {
                        datas.get(position).item_names.get(i).isSel = false;
                    }
                }
            }
        });
        honlder.id_region.setAdapter(tagAdapter);
        honlder.id_region.setMaxSelectCount(1);//设置可选则个数——1
        return convertview;
    }

    /**
     * Marks all groups for clearing and redraws; the actual reset happens in getView.
     */
    public void cleanList(){
        isClean = true;
        notifyDataSetChanged();
    }

    class Honlder {
        TagFlowLayout id_region;
        TextView right_name;
        TextView right_name2;
    }

   /**
    * Turns a click in the grid of group GroupPosition into a single selection: the clicked
    * position gets isSel true, all others get false, and then the grid adapter redraws. For
    * example, clicking position 2 in a five-item group leaves only item 2 selected.
    */
   public class OnItemClick implements AdapterView.OnItemClickListener{
        private int GroupPosition;
        private DesignerItemAdapter adapter;

        public OnItemClick(DesignerItemAdapter adapter, int groupPosition){
            this.GroupPosition = groupPosition;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
            List<IdsModel> mlist = datas.get(GroupPosition).item_names;
            for (int i = 0; i < mlist.size(); i++) {
                if(position==i){
                    mlist.get(i).isSel = true;
                }else {
                    mlist.get(i).isSel = false;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

}
