/*
 * Fills a list of menu rows, one per MineModel, each showing the model's name and icon resource.
 * Each row view caches its holder in the view tag, so the views are looked up once per inflated
 * view. Row 0 also gets a red-dot badge attached to its name and stored in the public
 * ycRedDotView6 field.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ycbjie.ycreddotviewlib.YCRedDotView;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.MineModel;

import java.util.List;

public class MineAdapter extends BaseAdapter {
    private Context mContext;
    private List<MineModel> datas;
    public MineAdapter(Context context, List<MineModel> datas){
        this.mContext=context;
        this.datas=datas;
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
/**
 * Replaced with a new badge, starting at count 0, on every draw of row 0.
 */
public YCRedDotView ycRedDotView6;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Honlder h;
        // A null convertView means a fresh row; a recycled row reuses the holder saved in its tag.
        if(convertView==null){
            h=new Honlder();
            // Inflated with no parent, so the row's root layout params from XML are not applied.
            convertView=View.inflate(mContext, R.layout.item_case_mine,null);
            h.dot= (ImageView) convertView.findViewById(R.id.dot);
            h.icon= (ImageView) convertView.findViewById(R.id.icon);
            h.name= (TextView) convertView.findViewById(R.id.name);
            h.content=convertView.findViewById(R.id.content);

            convertView.setTag(h);
        }else{
            h= (Honlder) convertView.getTag();
        }
        h.name.setText(datas.get(position).name);
        h.icon.setImageResource(datas.get(position).icon);
        if(position==0){
            ycRedDotView6 = new YCRedDotView(mContext);
            ycRedDotView6.setTargetView(h.name);
            ycRedDotView6.setBadgeCount(0);
            ycRedDotView6.setRedHotViewGravity(Gravity.END);
            ycRedDotView6.setBadgeMargin(0,0,0,0);

        }

        return convertView;
    }
 class  Honlder{
        ImageView icon;
        TextView name;
        View content;
        ImageView dot;
    }
}
