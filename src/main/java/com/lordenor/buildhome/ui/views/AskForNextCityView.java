/*
 * Shows one row per city, each row with a name and a delete area. A tap on a delete area reports
 * that row's list position through the DelBack callback. The owner removes the city from its list
 * and calls setData again.
 */
package com.lordenor.buildhome.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CityModel;

import java.util.List;

public class AskForNextCityView extends LinearLayout {
    private LinearLayout root;
    private TextView title;
    private RelativeLayout del_layout;
    private DelBack delBack;
    public AskForNextCityView(Context context) {
        this(context,null);
    }

    public AskForNextCityView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AskForNextCityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
         initView(context);
    }
    private void initView(Context context){
        View.inflate(context, R.layout.view_ask_for_next_city,this);
        // root points at the layout inflated in initView. That layout is removed from this view by
        // the first setData.
        root= (LinearLayout) findViewById(R.id.root);
    }

    public void setData(List<CityModel> models){
        // All existing rows are dropped before rebuilding, so repeated calls do not stack rows. An
        // empty list leaves the view with no children.
        this.removeAllViews();
        for(int i =0; i < models.size(); i++ ){
            CityModel model=models.get(i);
            View view=View.inflate(getContext(),R.layout.item_ask_for_next_city,null);
            // title and del_layout are reassigned on every pass, so after the loop they refer to
            // the last row's widgets.
            title=view.findViewById(R.id.title);
            title.setText(model.getCityName());
            del_layout=view.findViewById(R.id.del_layout);
            // The tag stores the row's index in the list passed to setData, so one listener body
            // serves every row. A tap on the third row reports del(2).
            del_layout.setTag(i);
            del_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(delBack != null){
                        // Nothing happens until setDelBack has been given a callback.
                        delBack.del((Integer) v.getTag());
                    }
                }
            });
            this.addView(view);
        }
    }

    public void setDelBack(DelBack delBack) {
        this.delBack=delBack;
    }

    public interface DelBack{
        void del(int position);
    }


}
