/*
 * Binds a list of RecommendItemModel entries to cards in a two-column layout, each with a sized
 * image, an author avatar and name, a title, a description and a favourite toggle. Tapping the
 * favourite area flips the model's favourite flag and count at once, then sends a request chosen
 * by the model's type. On success the callback redraws all rows; otherwise it undoes the change
 * through RecommendItemModel.revertCollect and may show a message. setBannerList stores banner
 * images and a click listener, and starts an auto-playing banner when mBanner is set. Every row is
 * created as a TypeImagesHolder from view_main_tj, whatever its view type.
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

public class ZXGDAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<RecommendItemModel> datas;
    private int widthPicels;
    private Banner mBanner;
    private LayoutInflater inflater;
    private OnBannerListener onClickListener;
    /**
     * The adapter's own copy of the banner images; setBannerList replaces its contents rather than
     * keeping the caller's list.
     */
    private List<String> bannerList = new ArrayList<>();

    /**
     * type_menu is the view type that getItemViewType reports for position 0.
     */
    final int type_menu = 51, type_banner = 52;

    public ZXGDAdapter(Context context, List<RecommendItemModel> datas) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.datas = datas;
        // Card image width in pixels: half the screen width minus 15, so a 1080-pixel-wide screen
        // gives 1080 / 2 - 15 = 525. initrefreshdata uses it as the width of every card image.
        widthPicels = DensityUtil.getWidthPixels(mContext) / 2 - 15;
    }

    /**
     * @Description 设置banner图片列表
     */
    public void setBannerList(List<String> list, OnBannerListener listener) {
        // The list must not be null, because addAll would throw. Clearing first drops any images
        // from an earlier call.
        bannerList.clear();
        bannerList.addAll(list);
        this.onClickListener = listener;
        // Without a banner view, only the images and listener are kept. The banner is configured
        // and started here only when mBanner is already set.
        if (mBanner != null) {
            // Sets a Glide-based loader, the click listener and auto play with a 2000 ms slide
            // interval, then starts the banner.
            mBanner.setImages(bannerList)
                    .setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            Glide.with(context).load(path).into(imageView);
                        }
                    }).setOnBannerListener(onClickListener)
                    .isAutoPlay(true)
                    .setDelayTime(2000)
                    .start();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Inflating against the parent with attachToRoot false lets the layout's own size params
        // apply. Position 0, whose type is type_menu, gets the same holder as every other row.
        return new TypeImagesHolder(inflater.inflate(R.layout.view_main_tj, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TypeImagesHolder instances.
        initrefreshdata((TypeImagesHolder) holder, datas.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports type_menu and every other position reports the superclass default, so
        // RecyclerView keeps the first row's holder in a separate recycle pool.
        if (position == 0) {
            return type_menu;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * @Description 初始化视图
     */
    private void initrefreshdata(final TypeImagesHolder holder, final RecommendItemModel model) {
        // RESOURCE caches the decoded and transformed avatar on disk. The main image below uses
        // Glide's default strategy.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // The image view's current params are changed in place and then set back below, so the new
        // size takes effect.
        ViewGroup.LayoutParams layoutParams = holder.homeReadPivIv.getLayoutParams();
        layoutParams.width = widthPicels;

        // When there is no stored height, a fixed divisor is used: for a width of 525, 525 /
        // 1.5087719 gives a height of 347 after truncation.
        if (model.imgHeight == 0) {
            layoutParams.height = (int) (layoutParams.width / 1.5087719f);
        } else {
            // Otherwise the height follows the image's proportions. For example, imgWidth 800 and
            // imgHeight 400 give a ratio of 2, so the height is 525 / 2 = 262.
            layoutParams.height = (int) (layoutParams.width / (model.imgWidth / model.imgHeight));
        }
        holder.homeReadPivIv.setLayoutParams(layoutParams);
        Glide.with(mContext).load(model.image).into(holder.homeReadPivIv);

        Glide.with(mContext).load(model.userImage).apply(requestOptions).into(holder.head_icon);
        // Names longer than six characters break after the sixth, so "ABCDEFGHI" shows as "ABCDEF"
        // above "GHI". userName must not be null here.
        if (model.userName.length() > 6) {
            holder.name.setText(model.userName.substring(0, 6) + "\n" + model.userName.substring(6));
        } else {
            holder.name.setText(model.userName);
        }

        // An empty or null title hides the title view; setText below still runs with the same
        // value.
        if (TextUtils.isEmpty(model.title)) {
            holder.home_read_title.setVisibility(View.GONE);
        } else {
            holder.home_read_title.setVisibility(View.VISIBLE);
        }

        // An empty description hides its view here, but the type switch at the end of this method
        // can show it again.
        if (TextUtils.isEmpty(model.desc)) {
            holder.home_read_content.setVisibility(View.GONE);
        } else {
            holder.home_read_content.setVisibility(View.VISIBLE);
        }
        holder.home_read_title.setText(model.title);
        holder.home_read_content.setText(model.desc);

        // hasCollection 0 means not favourited; any other value shows the second icon.
        if (model.hasCollection == 0) {
            holder.sc_icon.setImageResource(R.drawable.hd_sc01_icon);
        } else {
            holder.sc_icon.setImageResource(R.drawable.hd_sc02_icon);
        }

        // Concatenating with an empty string turns the count into text. Passing the int directly
        // would make setText treat it as a string resource id.
        holder.sc_text.setText("" + model.beCollectionNum);
        // A count of zero is hidden rather than shown as 0.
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

        // A new listener is set on each bind, so a recycled holder acts on the model it currently
        // shows. The flipped flag and count appear on screen only once a response callback redraws
        // the list.
        holder.sc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is flipped and the count adjusted before the request is sent. A failure
                // or a code other than 200 flips it back.
                if (model.hasCollection == 0) {
                    model.hasCollection = 1;
                    model.beCollectionNum++;
                } else {
                    model.hasCollection = 0;
                    model.beCollectionNum--;
                }
                // The type selects which collect request is sent. The sid travels with it so that
                // a revert can find the same item.
                DealCollectEvent(model.type, model.sid);
            }
        });


        // Types 0, 1 and 2 always show the description view, overriding the hide applied above for
        // an empty desc. Other types keep that earlier visibility.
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
     * @Description 处理收藏
     */
    private void DealCollectEvent(int type, String sid) {
        // Type 0 maps to the case request, 1 to the article request and 2 to the picture-info
        // request. Each handler passes the same number back to revertCollect.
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
     * Passes the whole list, the type and the sid to RecommendItemModel.revertCollect, then
     * redraws every row so the restored flag and count appear.
     */
    private void revertCollect(int type, String sid) {
        RecommendItemModel.revertCollect(datas, type, sid);
        notifyDataSetChanged();
    }

    /**
     * @Description 处理图文收藏
     */
    private void DealCollectPicInfoEvent(final String sid) {
        // Sends the current user's token and the item id; the callbacks below either keep or undo
        // the change already made to the model.
        ApiService.getInstance().service.DealCollectPicInfoEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                // Code 200 keeps the change and redraws the list. Any other code undoes the change
                // and shows the server's msg; a response with no code field reads as 0 through
                // optInt and counts as a failure.
                if (response.optInt("code") == 200) {
                    notifyDataSetChanged();
                } else {
                    revertCollect(2, sid);
                    ToastUtils.showToastShort(mContext, response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                // A request failure always undoes the change, but a message appears only when no
                // network is connected.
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

    /**
     * @Description 处理案例收藏
     */
    private void DealCollectCaseEvent(final String sid) {
        // Follows the same flow as the picture-info request, using type 0 when reverting.
        ApiService.getInstance().service.DealCollectCaseEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                if (response.optInt("code") == 200) {
                    notifyDataSetChanged();
                } else {
                    revertCollect(0, sid);
                    ToastUtils.showToastShort(mContext, response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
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

    /**
     * @Description 处理文章收藏
     */
    private void DealCollectArticleEvent(final String sid) {
        // Follows the same flow as the picture-info request, using type 1 when reverting.
        ApiService.getInstance().service.DealCollectArticleEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                if (response.optInt("code") == 200) {
                    notifyDataSetChanged();
                } else {
                    revertCollect(1, sid);
                    ToastUtils.showToastShort(mContext, response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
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

    /**
     * Looks up the card's child views once per holder, so binding only has to set their content.
     */
    static class TypeImagesHolder extends RecyclerView.ViewHolder {

        CardView card_radier;
        ImageView homeReadPivIv;
        TextView home_read_title;
        TextView home_read_content;
        SelectableRoundedImageView head_icon;
        TextView name;
        LinearLayout sc_layout;
        ImageView sc_icon;
        TextView sc_text;

        public TypeImagesHolder(View itemView) {
            super(itemView);
            card_radier = itemView.findViewById(R.id.card_radier);
            homeReadPivIv = (ImageView) itemView.findViewById(R.id.home_read_piv_iv);
            home_read_title = (TextView) itemView.findViewById(R.id.home_read_title);
            home_read_content = (TextView) itemView.findViewById(R.id.home_read_content);
            head_icon = itemView.findViewById(R.id.head_icon);
            name = itemView.findViewById(R.id.name);
            sc_layout = itemView.findViewById(R.id.sc_layout);
            sc_icon = itemView.findViewById(R.id.sc_icon);
            sc_text = itemView.findViewById(R.id.sc_text);
        }
    }

    /**
     * Finds five menu entry views and the banner in its item view, and rounds the banner's corners
     * where the platform allows.
     */
    static class TypeMenuHolder extends RecyclerView.ViewHolder {
        View text1;
        View text2;
        View text3;
        View text4;
        View text5;
        Banner banner;

        public TypeMenuHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(R.id.al_layout);
            text2 = itemView.findViewById(R.id.tp_layout);
            text3 = itemView.findViewById(R.id.zsjs_layout);
            text4 = itemView.findViewById(R.id.wz_layout);
            text5 = itemView.findViewById(R.id.zgz_layout);
            banner = itemView.findViewById(R.id.banner);

            // View outlines and clipping to them exist only from API 21; on older versions the
            // banner keeps square corners.
            if (Build.VERSION.SDK_INT >= 21) {
                banner.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The corner radius is 10 pixels and is not scaled by screen density.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 10);  //这里设置圆角
                    }
                });
                banner.setClipToOutline(true);      //超出部分隐藏
            }
        }
    }

}
