/*
 * Lists the images of one case section, scaling each loaded bitmap to a fixed width while keeping
 * its aspect ratio, and deletes an image when its delete icon is tapped. CaseNextAdapter creates
 * it per row and passes in that row's image list, the screen width and the shared
 * CaseNextAdapter.Onclick. A deletion removes the entry from that shared list, informs the
 * callback and then refreshes this list.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CaseNextListModel;

import java.util.List;

public class CaseNextListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CaseNextListModel> datas;
    private LayoutInflater inflater;
    private int widthPicels;
    private CaseNextAdapter.Onclick onclick;

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public CaseNextListAdapter(Context mContext, List<CaseNextListModel> datas, int widthPicels) {
        this.datas = datas;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.widthPicels = widthPicels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_case_next_list, parent, false);
        return new Holder(view);
    }

    /**
     * The divider is hidden only under the last image, so a list of three shows lines under rows 0
     * and 1.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, final int position) {
        final Holder holder = (Holder) h;
        if (position == datas.size() - 1) {
            holder.bottom_line.setVisibility(View.GONE);
        } else {
            holder.bottom_line.setVisibility(View.VISIBLE);
        }
        showImage(position, holder);
        holder.image_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // datas is the caller's own list, so the removal also shrinks the section model's
                // images; imageDel then lets the owner react before this list redraws.
                CaseNextListAdapter.this.datas.remove(position);
                if(onclick!=null)  onclick.imageDel();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (datas == null) return 0;
        return datas.size();
    }

    /**
     * Glide loads the bitmap at its original size so the real aspect ratio is known when the
     * target sizes the view.
     */
    private void showImage(final int position, final Holder holder) {
        Log.e("TAG", "position=" + position + ",image=" + datas.get(position).image);
        Glide.with(mContext)
                .asBitmap()
                .load(datas.get(position).image)
                .apply(RequestOptions.overrideOf(Target.SIZE_ORIGINAL))
                .into(new BitmapImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        double a = width;
                        double b = height;
                        // Width over height is used as the ratio; for an 800x600 bitmap i is about
                        // 1.333, so on a 1080-pixel-wide screen the view becomes 1080 by 810.
                        double i = a / b;
                        // FIT_XY together with the computed height stretches the bitmap exactly
                        // into a box of the same proportions, so it is not distorted.
                        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.image.setImageBitmap(resource);
                        ViewGroup.LayoutParams para = holder.image.getLayoutParams();
                        para.width = widthPicels;
                        para.height = (int) (para.width / i);
                        holder.image.setLayoutParams(para);
                    }
                });
    }

    public void setOnclick(CaseNextAdapter.Onclick onclick) {
        this.onclick = onclick;
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView image, image_del;
        View bottom_line;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            image_del = view.findViewById(R.id.image_del);
            bottom_line = view.findViewById(R.id.bottom_line);
        }
    }


    public interface ImageOnclick {
        void ImageOnclick();
    }
}
