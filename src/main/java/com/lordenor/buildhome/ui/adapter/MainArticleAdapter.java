/*
 * Lists home-page articles, each row showing a cover image, author name, title and view count,
 * with the divider hidden on the last row. Tapping the card area opens the article's web page
 * through AppletHandler, using the item's sid. The list is held by reference and must be non-null,
 * because getItemCount reads its size directly.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.HomeArticleModel;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.List;

public class MainArticleAdapter extends RecyclerView.Adapter {
    private List<HomeArticleModel> datas;
    private Context mContext;
    private LayoutInflater inflater;

    public MainArticleAdapter(Context context, List<HomeArticleModel> mlist) {
        mContext = context;
        datas = mlist;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_main_wz,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HomeArticleModel homeArticleModel = datas.get(position);

        // RESOURCE stores the decoded, transformed image on disk rather than the original
        // download, so later binds reuse the already sized result.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(mContext).load(homeArticleModel.coverPic).apply(options).into(viewHolder.image);
        viewHolder.tvName.setText(homeArticleModel.userName);
        viewHolder.tvTitle.setText(homeArticleModel.title);
        // Prefixing an empty string turns the numeric scanNum into text. Passing the int directly
        // would be read as a string resource id.
        viewHolder.tvNumber.setText(""+homeArticleModel.scanNum);

        viewHolder.card_radier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler captures the model from this bind, so the article opened matches the
                // row that was drawn.
                String url = WebConstants.getUrl("/pages/article/article?sid=") + homeArticleModel.sid;
                AppletHandler.navigateTo(mContext, url, 1, true, true, "");
            }
        });

        // Both branches are needed because holders are recycled. A holder last used for the final
        // row would otherwise keep its divider hidden when it is reused for another row.
        if(position == (datas.size()-1)){
            viewHolder.line.setVisibility(View.GONE);
        }else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvName;
        TextView tvNumber;
        SelectableRoundedImageView image;
        LinearLayout card_radier;
        View line;

        public ViewHolder(View view) {
            super(view);

            tvTitle =  view.findViewById(R.id.tv_title);
            tvName = view.findViewById(R.id.tv_name);
            tvNumber =  view.findViewById(R.id.tv_number);
            image =  view.findViewById(R.id.image);
            card_radier = view.findViewById(R.id.card_radier);
            line = view.findViewById(R.id.line);
        }
    }


}
