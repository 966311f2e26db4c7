/*
 * Shows a RecyclerView list of designers, each drawn by a MainDesignerView that is filled from one
 * DesignerModel with prices shown. Every row uses the same layout and holder type. Tapping a row
 * opens that designer's detail page through AppletHandler, using the model's sid. The list is held
 * by reference, so callers must use the usual notify methods after changing it.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.DesignerModel;
import com.lordenor.buildhome.ui.views.MainDesignerView;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.List;

public class DesignerListAdapter extends RecyclerView.Adapter {
    //当前上下文
    private Context mContext;
    private List<DesignerModel> datas;
    private LayoutInflater inflater;

    public DesignerListAdapter(Context context, List<DesignerModel> mDatas) {
        mContext = context;
        datas = mDatas;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the root layout params from the
        // RecyclerView without adding the view to it.
        View root = inflater.inflate(R.layout.view_main_designer_root, parent, false);
        return new TypeDesignerHolder(root);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        TypeDesignerHolder typeDesignerHolder = (TypeDesignerHolder) holder;
        typeDesignerHolder.mainDesignerView.setData(datas.get(position), 1);
        typeDesignerHolder.mainDesignerView.setPriceShow();
        typeDesignerHolder.mainDesignerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built at click time from the item at the bound position, so it uses
                // whatever sid sits at that index when tapped.
                String url =  WebConstants.getUrl("/pages/designer/designerDetail?sid=") + datas.get(position).sid;
                AppletHandler.navigateTo(mContext, url, 1, true, true, "");
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, because its size is read directly
        // here.
        return datas.size();
    }

    public class TypeDesignerHolder extends RecyclerView.ViewHolder {
        MainDesignerView mainDesignerView;

        public TypeDesignerHolder(View itemView) {
            super(itemView);
            mainDesignerView = itemView.findViewById(R.id.main_designer);

        }
    }

}
