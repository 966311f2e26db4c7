/*
 * Binds a feed of RecommendItemModel cards into a RecyclerView. Each card is sized from its
 * image's dimensions and shows the author, title, description and a collect toggle. Tapping the
 * toggle updates the model at once and sends one of three collect requests, chosen by the model's
 * type. A code-200 reply redraws the list. Any other reply, or a failed call, restores the entry
 * through RecommendItemModel.revertCollect and redraws. A banner carousel is configured from
 * setBannerList when a Banner view is held.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.RecommendItemModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.DensityUtil;
import com.lordenor.buildhome.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RZGZAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<RecommendItemModel> datas;
    /**
     * View type constants. getItemViewType returns type_menu for position 0, but
     * onCreateViewHolder does not read the type.
     */
    final int type_menu = 51;
    final int type_banner = 52;
    /**
     * The adapter keeps its own list. setBannerList copies into it, so later changes to the
     * caller's list do not reach the banner.
     */
    private List<String> bannerList = new ArrayList<>();
    private OnBannerListener onClickListener;

    /**
     * Replaces the banner images and click listener. The carousel is started only when mBanner is
     * set, with Glide loading each path and pages advancing every 2000 ms.
     */
    public void setBannerList(List<String> bannerList, OnBannerListener onClickListener) {
        this.bannerList.clear();
        this.bannerList.addAll(bannerList);
        this.onClickListener = onClickListener;
        if (mBanner != null) {
            mBanner.setImages(this.bannerList)
                    .setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            Glide.with(context).load(path).into(imageView);
                        }
                    })
                    .setOnBannerListener(this.onClickListener)
                    .isAutoPlay(true).setDelayTime(2000)
                    .start();
        }
    }

    private Banner mBanner;
    private int widthPicels;

    public RZGZAdapter(Context mContext, List<RecommendItemModel> datas) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(this.mContext);
        this.datas = datas;

        // Card image width: half the screen width in pixels minus 15. For example, a 1080 px
        // screen gives 540 - 15 = 525.
        widthPicels = DensityUtil.getWidthPixels(mContext) / 2 - 15;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every view type is inflated from view_main_tj into a TypeImagesHolder, so
        // onBindViewHolder's cast holds for every position.
        return new TypeImagesHolder(inflater.inflate(R.layout.view_main_tj, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        TypeImagesHolder holder = (TypeImagesHolder) viewHolder;
        initrefreshdata(holder, datas.get(i));
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return type_menu;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Holder for the menu layout: five entry views plus a Banner whose corners are rounded on API
     * 21 and above.
     */
    static class TypeMenuHolder extends RecyclerView.ViewHolder {
        View text1, text2, text3, text4, text5;
        Banner banner;

        public TypeMenuHolder(View view) {
            super(view);
            text1 = (View) view.findViewById(R.id.al_layout);
            text2 = (View) view.findViewById(R.id.tp_layout);
            text3 = (View) view.findViewById(R.id.zsjs_layout);
            text4 = (View) view.findViewById(R.id.wz_layout);
            text5 = (View) view.findViewById(R.id.zgz_layout);
            banner = (Banner) view.findViewById(R.id.banner);
            // ViewOutlineProvider and setClipToOutline exist only from API 21. Older devices show
            // the banner with square corners.
            if (Build.VERSION.SDK_INT >= 21) {
                banner.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Rounds the clip outline to a 10 px radius over the view's current size,
                        // computed each time the outline is requested.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 10f);
                    }
                });
                banner.setClipToOutline(true);
            }
        }
    }

    static class TypeImagesHolder extends RecyclerView.ViewHolder {
        ImageView homeReadPivIv;
        TextView home_read_title;
        TextView home_read_content;
        CardView card_radier;
        TextView name;
        LinearLayout sc_layout;
        ImageView sc_icon;
        TextView sc_text;
        SelectableRoundedImageView head_icon;

        public TypeImagesHolder(View view) {
            super(view);
            card_radier = (CardView) view.findViewById(R.id.card_radier);
            homeReadPivIv = (ImageView) view.findViewById(R.id.home_read_piv_iv);
            home_read_title = (TextView) view.findViewById(R.id.home_read_title);
            home_read_content = (TextView) view.findViewById(R.id.home_read_content);
            head_icon = (SelectableRoundedImageView) view.findViewById(R.id.head_icon);
            name = (TextView) view.findViewById(R.id.name);
            sc_layout = (LinearLayout) view.findViewById(R.id.sc_layout);
            sc_icon = (ImageView) view.findViewById(R.id.sc_icon);
            sc_text = (TextView) view.findViewById(R.id.sc_text);

        }
    }

    /**
     * Fills one card from the model and binds the collect toggle. This runs on every bind, so
     * every field is set or hidden explicitly to clear what a recycled holder showed.
     */
    private void initrefreshdata(final TypeImagesHolder holder, final RecommendItemModel model) {
        // Caches only the transformed resource on disk. This is used for the small avatar image.
        RequestOptions opts = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        ViewGroup.LayoutParams params = holder.homeReadPivIv.getLayoutParams();
        params.width = widthPicels;
        // A zero height falls back to a fixed ratio. With width 525, the height is (int) (525 /
        // 1.5087719) = 347.
        if (model.imgHeight == 0) {
            params.height = (int) ((float) params.width / 1.5087719f);
        } else {
            // Height is width divided by the model's width-to-height ratio, so a portrait image
            // gives a taller card.
            params.height = (int) ((float) params.width / (model.imgWidth / model.imgHeight));
        }
        holder.homeReadPivIv.setLayoutParams(params);

        Glide.with(mContext).load(model.image).into(holder.homeReadPivIv);
        Glide.with(mContext).load(model.userImage).apply(opts).into(holder.head_icon);
        // Names longer than six characters break after the sixth. For example, "abcdefgh" is shown
        // as "abcdef" on one line and "gh" on the next.
        if (model.userName.length() > 6) {
            holder.name.setText(model.userName.substring(0, 6) + "\n" + model.userName.substring(6));
        } else {
            holder.name.setText(model.userName);
        }
        if (TextUtils.isEmpty(model.title)) {
            holder.home_read_title.setVisibility(View.GONE);
        } else {
            holder.home_read_title.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(model.desc)) {
            holder.home_read_content.setVisibility(View.GONE);
        } else {
            holder.home_read_content.setVisibility(View.VISIBLE);
        }
        holder.home_read_title.setText(model.title);
        holder.home_read_content.setText(model.desc);
        // hasCollection 0 means not collected. Any other value shows the collected icon.
        if (model.hasCollection == 0) {
            holder.sc_icon.setImageResource(R.drawable.hd_sc01_icon);
        } else {
            holder.sc_icon.setImageResource(R.drawable.hd_sc02_icon);
        }
        holder.sc_text.setText("" + model.beCollectionNum);
        // The count text is hidden at zero, so a newly uncollected item with no other collectors
        // shows only the icon.
        if (model.beCollectionNum == 0) {
            holder.sc_text.setVisibility(View.GONE);
        } else {
            holder.sc_text.setVisibility(View.VISIBLE);
        }

        holder.card_radier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.sc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The model is flipped and its count adjusted before the request; it is flipped
                // back when the server does not answer code 200.
                if (model.hasCollection == 0) {
                    model.hasCollection = 1;
                    model.beCollectionNum = model.beCollectionNum + 1;
                } else {
                    model.hasCollection = 0;
                    model.beCollectionNum = model.beCollectionNum - 1;
                }
                // Sends the request for the new state. Types 0, 1 and 2 go to the case, article
                // and picture endpoints. Any other type sends nothing.
                DealCollectEvent(model.type, model.sid);

            }
        });

        // For types 0 to 2 the description is shown even when it is empty, overriding the earlier
        // hide for those types.
        switch (model.type) {
            case 0:
                holder.home_read_content.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.home_read_content.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.home_read_content.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Routes by model type to the matching endpoint. Each handler later reverts with the same type
     * so the right entry is found.
     */
    private void DealCollectEvent(int type, String sid) {
        switch (type) {
            case 0:
                DealCollectCaseEvent(sid);
                break;
            case 1:
                DealCollectArticleEvent(sid);
                break;
            case 2:
                DealCollectPicInfoEvent(sid);
                break;
        }
    }

    /**
     * Passes the whole list with type and sid to RecommendItemModel.revertCollect, then redraws
     * every row so the restored icon and count appear.
     */
    private void revertCollect(int type, String sid) {
        RecommendItemModel.revertCollect(datas, type, sid);
        notifyDataSetChanged();
    }

    private void DealCollectPicInfoEvent(final String sid) {
        // The returned instance is dropped. The request is made through the static
        // ApiService.service.
        ApiService.getInstance();
        ApiService.service.DealCollectPicInfoEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject body) throws JSONException {
                // Code 200 redraws the list with the already-updated model; any other code shows
                // the server's msg and restores the model.
                if (body.optInt("code") == 200) {
                    RZGZAdapter.this.notifyDataSetChanged();
                } else {
                    revertCollect(2, sid);
                    ToastUtils.showToastShort(mContext, body.optString("msg"));
                }
            }

            @Override
            public void onFailure(int n) {
                super.onFailure(n);
                // A failed call also restores the entry. The network message appears only when no
                // connection is detected, so other failures revert without a toast.
                revertCollect(2, sid);
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, mContext.getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void DealCollectArticleEvent(final String sid) {
        ApiService.getInstance();
        // Same flow as the picture handler, for type 1: code 200 redraws, and any other reply or a
        // failure reverts entry type 1 with this sid.
        ApiService.service.DealCollectArticleEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject body) throws JSONException {
                if (body.optInt("code") == 200) {
                    RZGZAdapter.this.notifyDataSetChanged();
                } else {
                    revertCollect(1, sid);
                    ToastUtils.showToastShort(mContext, body.optString("msg"));
                }
            }

            @Override
            public void onFailure(int n) {
                super.onFailure(n);
                revertCollect(1, sid);
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, mContext.getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void DealCollectCaseEvent(final String sid) {
        ApiService.getInstance();
        // Same flow for cases, type 0. The sid captured at click time is what revertCollect uses
        // to find the entry.
        ApiService.service.DealCollectCaseEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject body) throws JSONException {
                if (body.optInt("code") == 200) {
                    RZGZAdapter.this.notifyDataSetChanged();
                } else {
                    revertCollect(0, sid);
                    ToastUtils.showToastShort(mContext, body.optString("msg"));
                }
            }

            @Override
            public void onFailure(int n) {
                super.onFailure(n);
                revertCollect(0, sid);
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, mContext.getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
