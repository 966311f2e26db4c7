/*
 * Fills a RecyclerView with discussion-topic rows from a list of TalkSubjectModel.
 * onCreateViewHolder inflates item_main_hthd and caches its views in ViewHolder. onBindViewHolder
 * loads the cover with Glide, sets the title and a count line, and wires a tap that opens the
 * activity detail page for the row's sid. The adapter reads the list passed to its constructor, so
 * the caller owns that list and must call a notify method after changing it.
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
import com.lordenor.buildhome.model.TalkSubjectModel;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.List;

public class MainHTHDAdapter extends RecyclerView.Adapter{

    private List<TalkSubjectModel> datas;
    private Context mContext;
    private LayoutInflater inflater;

    public MainHTHDAdapter(Context context, List<TalkSubjectModel> datas){
        this.mContext = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_main_hthd, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The model is final so the click listener below can capture it. A new listener replaces
        // the old one on each bind, so a recycled row always opens the item it currently shows.
        final TalkSubjectModel model = datas.get(position);

        // RESOURCE keeps only the decoded, transformed image in Glide's disk cache, not the
        // downloaded source.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // The cast holds because onCreateViewHolder only ever returns this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;

        Glide.with(mContext)
                .load(model.coverPic)
                .apply(options)
                .into(viewHolder.head_icon);

        viewHolder.title.setText(model.title);

        // For beAnswerNum 3 and beFollowNum 12 this shows "回答 3   关注 12", with the two counts
        // split by three spaces.
        viewHolder.number.setText("回答 "+model.beAnswerNum+"   "+"关注 "+model.beFollowNum);

        viewHolder.layout_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到活动页面
                AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/activity/activityDetail?sid=") + model.sid,
                        1,true, true, "");
            }
        });

    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_card;
        TextView title, number;
        SelectableRoundedImageView head_icon;

        public ViewHolder(View itemView) {
            super(itemView);

            layout_card = itemView.findViewById(R.id.layout_card);
            head_icon = itemView.findViewById(R.id.head_icon);
            title = itemView.findViewById(R.id.title);
            number = itemView.findViewById(R.id.number);
        }
    }

}
