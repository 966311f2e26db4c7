/*
 * Shows featured case cards in a RecyclerView from a list of HomeCaseModel. Each card gets the
 * author's avatar and name, a cover image, a title and text, a recommend badge shown only when
 * isRecommend is 1, and a tap that opens the case detail page for its sid. The constructor works
 * out one cover size from the screen width, and the inner ViewHolder applies it to every inflated
 * cover so all covers share it. The static convert1 binds the same item layout for a
 * BaseQuickAdapter, looking views up on each call and leaving the cover at its layout size, since
 * it cannot reach the adapter's width and height.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.HomeCaseModel;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.DensityUtil;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.List;

public class MainJXALAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<HomeCaseModel> datas;

    /**
     * Cover size in pixels, fixed at construction and not recomputed if the screen width changes
     * later.
     */
    private int width, height;

    /**
     * Works out the cover size once; integer division rounds the height down. At 1080px wide, with
     * 40dp as 120px, width is 960 and height is 960*170/335 = 487.
     */
    public MainJXALAdapter(Context mContext, List<HomeCaseModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
        inflater = LayoutInflater.from(mContext);

        //整体宽度为屏幕的宽度减去两边的20dp的距离
        width = DensityUtil.getWidthPixels(mContext) - DensityUtil.dip2px(40);
        //图片的比例为 335:170
        height = width * 170 / 335;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_main_jxal, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HomeCaseModel model = datas.get(position);

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        ViewHolder viewHolder = (ViewHolder) holder;

        Glide.with(mContext)
                .load(model.userImage)
                .apply(options)
                .into(viewHolder.head_icon);

        Glide.with(mContext)
                .load(model.coverPic)
                .apply(options)
                .into(viewHolder.image);

        viewHolder.name.setText(model.userName);

        viewHolder.title.setText(model.title);

        viewHolder.content.setText(model.contents);

        //卡片点击事件
        viewHolder.card_radier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到案例详情
                AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/case/caseDetail?sid=") + model.sid,
                        1,true, true, "");
            }
        });

        // The badge is set both ways on every bind because a recycled row keeps whatever
        // visibility the previous item left.
        if (model.isRecommend == 1){
            viewHolder.layout_Recommend.setVisibility(View.VISIBLE);
        }else{
            viewHolder.layout_Recommend.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Inner rather than static so its constructor can read the adapter's width and height.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView card_radier;
        SelectableRoundedImageView head_icon, image;
        TextView name, title, content;
        RelativeLayout layout_Recommend;

        public ViewHolder(View itemView) {
            super(itemView);

            card_radier = itemView.findViewById(R.id.card_radier);
            head_icon = itemView.findViewById(R.id.head_icon);
            layout_Recommend = itemView.findViewById(R.id.layout_Recommend);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);

            // Each new holder sizes its cover to the precomputed width and height, so Glide draws
            // into a box of the 335:170 shape. The new params carry only that size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            image.setLayoutParams(params);
        }
    }

    // BaseQuickAdapter方法布局
    public static void convert1(BaseViewHolder helper, final HomeCaseModel model, final int position, final boolean node, final int type, final BaseQuickAdapter adapter) {
        // The context comes from the holder, since this static method has no adapter fields.
        final Context context = helper.getContext();

        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(context)
                .load(model.userImage)
                .apply(options)
                .into((ImageView) helper.itemView.findViewById(R.id.head_icon));

        Glide.with(context)
                .load(model.coverPic)
                .apply(options)
                .into((ImageView) helper.itemView.findViewById(R.id.image));

        // Views are found by id on every bind because no holder caches them here. These are the
        // same ids the ViewHolder looks up.
        TextView name = helper.itemView.findViewById(R.id.name);
        TextView title = helper.itemView.findViewById(R.id.title);
        TextView content = helper.itemView.findViewById(R.id.content);
        View layout_card = helper.itemView.findViewById(R.id.card_radier);
        View layout_Recommend = helper.itemView.findViewById(R.id.layout_Recommend);

        name.setText(model.userName);

        title.setText(model.title);

        content.setText(model.contents);

        layout_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到案例详情
                AppletHandler.navigateTo(context, WebConstants.getUrl("/pages/case/caseDetail?sid=") + model.sid,
                        1,true, true, "");
            }
        });

        // Both branches are needed for the same reason as in onBindViewHolder: the view may be
        // reused for another item.
        if (model.isRecommend == 1){
            layout_Recommend.setVisibility(View.VISIBLE);
        }else{
            layout_Recommend.setVisibility(View.GONE);
        }


    }

}
