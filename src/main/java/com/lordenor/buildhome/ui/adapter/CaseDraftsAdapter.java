/*
 * Lists CaseDraftsModel entries in a RecyclerView of a single row type. Each row shows a title, a
 * description and the author's name, with the avatar and cover image loaded through Glide. Tapping
 * a row's more icon passes the tapped view and the row position to the registered OnClick, which
 * may be absent. A null list shows no rows.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CaseDraftsModel;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;

import java.util.List;

//自建案例数据
public class CaseDraftsAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CaseDraftsModel> datas;
    private OnClick onClick;

    public CaseDraftsAdapter(Context mContext, List<CaseDraftsModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The layout is inflated without a parent, so its root layout params are lost. Holder
        // replaces them with full width and wrap-content height.
        return new Holder(View.inflate(mContext, R.layout.item_case_drafts, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder parentViewHolder, final int position) {
        final Holder viewHolder = (Holder) parentViewHolder;
        viewHolder.title.setText(datas.get(position).title);
        viewHolder.content.setText(datas.get(position).desc);
        // DiskCacheStrategy.RESOURCE stores decoded images on disk rather than the original
        // downloads, and one options object serves both loads.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(mContext).load(datas.get(position).userImage).apply(options).into(viewHolder.head_icon);
        Glide.with(mContext).load(datas.get(position).coverPic).apply(options).into(viewHolder.image);
        viewHolder.user_name.setText(datas.get(position).userName);
        viewHolder.more_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClick != null) {
                    // The position is the one captured at this bind and the view is the icon
                    // itself, so a caller can anchor a popup to it.
                    onClick.MoreClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives.
        if (datas == null) {
            return 0;
        } else {
            return datas.size();
        }
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public interface OnClick {
        void MoreClick(View view, int position);
    }

    class Holder extends RecyclerView.ViewHolder {
        private ImageView more_icon;
        private SelectableRoundedImageView head_icon, image;
        private TextView user_name, title, content;

        public Holder(@NonNull View itemView) {
            super(itemView);
            // Needed because the view was inflated without a parent; without it the row would not
            // be sized to the list width.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            more_icon = itemView.findViewById(R.id.more_icon);
            head_icon = itemView.findViewById(R.id.head_icon);
            image = itemView.findViewById(R.id.image);
            user_name = itemView.findViewById(R.id.user_name);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
        }
    }
}
