/*
 * Feeds a two-column staggered home list where position 0 is a full-width header and every later
 * position is a card for one recommended item. The header is rebuilt on each bind, and its two
 * banners are kept in fields. That lets setBannerList restart the main banner if data arrives
 * after the header is drawn, or store the data for the next bind. Cards size their image from half
 * the screen width and the item's image ratio, and a tap opens a page chosen by item type. The
 * collect button toggles state before sending the matching request; a rejected or failed request
 * undoes the toggle through revertCollect, and a success redraws the whole list.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.RecommendItemModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.activitys.SimpleFragmentActivity;
import com.lordenor.buildhome.ui.activitys.ZGZActivity;
import com.lordenor.buildhome.ui.fragment.MainJXALFragment;
import com.lordenor.buildhome.ui.fragment.MainTPFragment;
import com.lordenor.buildhome.ui.fragment.MainZSJSFragment;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.DensityUtil;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Staggered-grid adapter. Position 0 is a header with menu entries and two banners. Every other
 * position p is a card built from datas[p - 1], so datas holds only the server's items.
 */
public class MainVAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<RecommendItemModel> datas;

    /**
     * View type for position 0 only; every other position reports the base adapter's default type,
     * which onCreateViewHolder turns into a card.
     */
    final int type_menu = 51;
    final int type_banner = 52;
    /**
     * Banners from the most recently bound header, null until the header is first bound;
     * setBannerList uses them to push late data into the visible header.
     */
    private Banner mBanner;
    private Banner mBanner0;
    /**
     * Adapter-owned list of banner image paths; setBannerList replaces its contents instead of
     * keeping the caller's list.
     */
    private List<String> bannerList=new ArrayList<>();
    /**
     * Listener for the main banner, then the one shared by banner0 and banner2; either may still
     * be null when the header is first bound.
     */
    private OnBannerListener onClickListener;
    private OnBannerListener onClick1;

    /**
     * Pixel width given to every card image, set once in the constructor.
     */
    private int widthPicels = 0;

    public MainVAdapter(Context context, List<RecommendItemModel> datas) {
        mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.datas = datas;
        // Half the screen width less 15 px, so two cards fit side by side; e.g. a 1080 px wide
        // screen gives 1080 / 2 - 15 = 525 px.
        widthPicels = DensityUtil.getWidthPixels(mContext) / 2 - 15;
    }

    /**
     * Stores new banner data and listeners. If the header is already bound, the main banner is
     * reconfigured and restarted at once; otherwise the next header bind reads bannerList and the
     * listeners from the fields.
     */
    public void setBannerList(List<String> bannerList, OnBannerListener onClickListener,OnBannerListener onClick) {
        this.bannerList.clear();
        this.bannerList.addAll(bannerList);
        this.onClickListener = onClickListener;
        this.onClick1 = onClick;
        // banner0 may have been bound before this listener arrived.
        if (mBanner0 != null) mBanner0.setOnBannerListener(onClick);
        if(mBanner!=null){
            // Passes the adapter's own list, so later changes to the caller's list do not reach
            // the banner.
            this.mBanner.setImages(this.bannerList)
                    .setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            // Each path is handed to Glide as given and loaded into the banner's
                            // own image view.
                            Glide.with(context).load(path).into(imageView);
                        }
                    })
                    .setOnBannerListener(this.onClickListener)
                    .isAutoPlay(true)
                    .setDelayTime(2000)
                    .start();

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type_menu gets the header layout; any other value, including the default type from
        // getItemViewType, gets a card.
        if (viewType == type_menu) {
            // Inflated against the parent but not attached, so the layout's own params are kept
            // and RecyclerView attaches the view itself.
            View head = LayoutInflater.from(mContext).inflate(R.layout.fragment_main_new_v_head, parent, false);
            return new TypeMenuHolder(head);
        }
        else{
            View m_v;
            m_v = inflater.inflate(R.layout.view_main_tj, parent, false);
            return new TypeImagesHolder(m_v);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header, matching getItemViewType, so the cast below always receives a
        // TypeMenuHolder.
        if (position == 0) {
            TypeMenuHolder holder1 = (TypeMenuHolder) holder;
            //点击事件
            View.OnClickListener menuClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.al_layout) {
                        SimpleFragmentActivity.start(mContext, new MainJXALFragment(), "精选案例");
                    }
                    if (v.getId() == R.id.tp_layout) {
                        SimpleFragmentActivity.start(mContext, new MainTPFragment(), "图片");
                    }
                    if (v.getId() == R.id.zsjs_layout) {
                        SimpleFragmentActivity.start(mContext, new MainZSJSFragment(), "找设计师");
                    }
                    if (v.getId() == R.id.wz_layout) {
                        ZGZActivity.start(mContext);
                    }
                    if (v.getId() == R.id.zgz_layout) {

                    }
                }
            };
            holder1.text1.setOnClickListener(menuClickListener);
            holder1.text2.setOnClickListener(menuClickListener);
            holder1.text3.setOnClickListener(menuClickListener);
            holder1.text4.setOnClickListener(menuClickListener);
            holder1.text5.setOnClickListener(menuClickListener);

            //初始化banner
            this.mBanner=holder1.banner;
            mBanner.setImages(bannerList)
                    .setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            Glide.with(context).load(path).into(imageView);
                        }
                    })
                    .isAutoPlay(true)
                    .setDelayTime(2000)
                    .start().setOnBannerListener(onClickListener);

            //初始化banner0
            this.mBanner0=holder1.banner0;
            List<String> mlist=new ArrayList<>();
            mlist.add("https://img.luocaca.cn/1606141611000.png");
            mBanner0.setImages(mlist)
                    .setImageLoader(new ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object path, ImageView imageView) {
                            Glide.with(context).load(path).into(imageView);
                        }
                    })
                    .isAutoPlay(true)
                    .setDelayTime(2000)
                    .start().setOnBannerListener(onClick1);
            // banner2 is a plain view that forwards to onClick1 with position 0, the same call a
            // tap on banner0's single image makes.
            holder1.banner2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClick1.OnBannerClick(0);
                }
            });

        }
        else{
            // The header takes position 0, so card p shows datas[p - 1].
            initrefreshdata((TypeImagesHolder) holder, datas.get(position - 1));
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Every position except 0 falls back to the base default, so all cards share one view type
        // and one recycling pool.
        if (position == 0) {
            return type_menu;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // The header row plus one card per item; an empty feed still shows the header.
        return (datas == null ? 0 : datas.size()) + 1;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only StaggeredGridLayoutManager params can span columns. The header at layout position 0
        // is made to span all columns, and every other row is set back to a single column.
        if (null != lp && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) lp;
            layoutParams.setFullSpan(holder.getLayoutPosition() == 0);
        }
    }

    /**
     * Holds the views of one recommendation card, looked up once when the card view is created.
     */
    static class TypeImagesHolder extends RecyclerView.ViewHolder {
        CardView card_radier;

        /*图片*/
        ImageView homeReadPivIv;
        /*标题*/
        TextView home_read_title;
        /*内容*/
        TextView home_read_content;

        /*用户头像*/
        SelectableRoundedImageView head_icon;

        /*用户名*/
        TextView name;
        /*收藏*/
        LinearLayout sc_layout;
        ImageView sc_icon;
        TextView sc_text;

        public TypeImagesHolder(View itemView) {
            super(itemView);
            card_radier=itemView.findViewById(R.id.card_radier);
            homeReadPivIv = (ImageView) itemView.findViewById(R.id.home_read_piv_iv);
            home_read_title = (TextView) itemView.findViewById(R.id.home_read_title);
            home_read_content = (TextView) itemView.findViewById(R.id.home_read_content);
            head_icon = (SelectableRoundedImageView) itemView.findViewById(R.id.head_icon);
            name = (TextView) itemView.findViewById(R.id.name);
            sc_layout = (LinearLayout) itemView.findViewById(R.id.sc_layout);
            sc_icon = (ImageView) itemView.findViewById(R.id.sc_icon);
            sc_text = (TextView) itemView.findViewById(R.id.sc_text);

        }
    }

    /**
     * Holds the header's five menu entries and its three banner views.
     */
    static class TypeMenuHolder extends RecyclerView.ViewHolder {
        View text1;
        View text2;
        View text3;
        View text4;
        View text5;
        Banner banner;
        Banner banner0;
        View banner2;

        public TypeMenuHolder(View itemView) {
            super(itemView);
            this.text1=itemView.findViewById(R.id.al_layout);
            this.text2=itemView.findViewById(R.id.tp_layout);
            this.text3=itemView.findViewById(R.id.zsjs_layout);
            this.text4=itemView.findViewById(R.id.wz_layout);
            this.text5=itemView.findViewById(R.id.zgz_layout);
            this.banner = (Banner) itemView.findViewById(R.id.banner);
            this.banner0 = (Banner) itemView.findViewById(R.id.banner0);
            banner2 = itemView.findViewById(R.id.banner2);
            // On API 21 and above, the banner is clipped to a rounded rectangle with a 10 px
            // radius, sized from the view each time its outline is requested; on older versions it
            // stays square.
            if (Build.VERSION.SDK_INT >= 21) {
                this.banner
                    .setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 10);
                        }
                    });
                this.banner.setClipToOutline(true);
            }
            // Same rounding and clipping for banner0.
            if (Build.VERSION.SDK_INT >= 21) {
                this.banner0
                        .setOutlineProvider(new ViewOutlineProvider() {
                            @Override
                            public void getOutline(View view, Outline outline) {
                                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 10);
                            }
                        });
                this.banner0.setClipToOutline(true);
            }

        }
    }

    /**
     * Binds one card: image size, avatar, name, texts, collect state and two click listeners. It
     * runs on every bind, so most view states are set in both branches to clear what a recycled
     * card showed before.
     */
    private void initrefreshdata(final TypeImagesHolder holder0, final RecommendItemModel model) {
        // Used only for the avatar, so that only the final transformed image is cached on disk;
        // the main image uses Glide's default options.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        ViewGroup.LayoutParams res_lp = holder0.homeReadPivIv.getLayoutParams();
        res_lp.width = widthPicels;
        // With a zero image height the ratio cannot be computed, so a fixed divisor is used
        // instead; e.g. width 525 gives (int) (525 / 1.5087719) = 347 px.
        if (model.imgHeight == 0) {


            res_lp.height = (int) (res_lp.width / 1.5087719f);


        } else {

            // Otherwise height = width / (imgWidth / imgHeight); for an 800 x 600 image with
            // floating-point division, 525 / (800 / 600) = 393 px.
            res_lp.height = (int) (res_lp.width / (model.imgWidth / model.imgHeight));
        }
        holder0.homeReadPivIv.setLayoutParams(res_lp);
        Glide.with(mContext).load(model.image).into(holder0.homeReadPivIv);
        Glide.with(mContext).load(model.userImage).apply(options).into(holder0.head_icon);
        // Names longer than six characters are broken after the sixth onto a second line; e.g.
        // ABCDEFGHI shows as ABCDEF above GHI.
        if (model.userName.length() > 6) {
            holder0.name.setText(model.userName.substring(0, 6) + "\n" + model.userName.substring(6));
        } else {
            holder0.name.setText(model.userName);
        }

        // An empty title or description collapses its view so the card keeps no blank line; the
        // text is still set below, which clears a recycled card's old text.
        if (TextUtils.isEmpty(model.title)) {
            holder0.home_read_title.setVisibility(View.GONE);
        } else {
            holder0.home_read_title.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(model.desc)) {
            holder0.home_read_content.setVisibility(View.GONE);
        } else {
            holder0.home_read_content.setVisibility(View.VISIBLE);
        }
        holder0.home_read_title.setText(model.title);
        holder0.home_read_content.setText(model.desc);
        // hasCollection 0 shows the not-collected icon, and any other value shows the collected
        // one.
        if (model.hasCollection == 0) {
            holder0.sc_icon.setImageResource(R.drawable.hd_sc01_icon);
        } else {
            holder0.sc_icon.setImageResource(R.drawable.hd_sc02_icon);
        }
        // The count is set as text and hidden when zero, so a card never shows the number 0.
        holder0.sc_text.setText("" + model.beCollectionNum);
        if (model.beCollectionNum == 0) {
            holder0.sc_text.setVisibility(View.GONE);
        } else {
            holder0.sc_text.setVisibility(View.VISIBLE);
        }

        // A card tap opens an applet page chosen by type (0 case detail, 1 article, 2 photo) with
        // the item's sid appended; other type values do nothing.
        holder0.card_radier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (model.type) {
                    case 0:
                        AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/case/caseDetail?sid=") + model.sid, 1, true, true, "");
                        break;
                    case 1:
                        AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/article/article?sid=") + model.sid, 1, true, true, "");
                        break;
                    case 2:
                        AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/photo/photo?sid=") + model.sid, 1, true, true, "");
                        break;
                }

            }
        });
        // The toggle is optimistic: the model's flag and count change first, then the request is
        // sent. E.g. hasCollection 0 with 4 collects becomes 1 with 5. A 200 reply redraws the
        // list with the new icon and count, and any other outcome calls revertCollect.
        holder0.sc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.hasCollection == 0) {
                    model.hasCollection = 1;
                    model.beCollectionNum++;
                } else {
                    model.hasCollection = 0;
                    model.beCollectionNum--;
                }
                DealCollectEvent(model.type, model.sid);
            }
        });

        // For types 0, 1 and 2 this overrides the GONE set above for an empty desc, so the content
        // view stays visible; only other types keep that collapse.
        switch (model.type) {
            case 0:
                holder0.home_read_content.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder0.home_read_content.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder0.home_read_content.setVisibility(View.VISIBLE);
                break;
        }
    }

    /*收藏相关事件*/
    private void DealCollectEvent(int type, String sid) {
        // Sends the request matching the item's type: 0 case, 1 article, 2 picture. Any other type
        // sends nothing.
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

    /*撤销本地收藏状态*/
    private void revertCollect(int type, String sid) {
        // Passes the whole list plus type and sid, because the response callbacks know only the
        // sid, not the adapter position.
        RecommendItemModel.revertCollect(datas, type, sid);
    }

    /*收藏图片信息*/
    private void DealCollectPicInfoEvent(final String sid) {
        // Sends the picture collect request with the current login token. Code 200 redraws the
        // list from the already-updated model; any other code undoes the toggle and shows the
        // server's msg.
        ApiService.getInstance().service.DealCollectPicInfoEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") == 200) {
                    notifyDataSetChanged();
                } else {
                    revertCollect(2, sid);
                    ToastUtils.showToastShort(mContext, data.optString("msg"));
                }

            }

            @Override
            public void onFailure(int errCode) {
                // A failed request also undoes the toggle, but the toast appears only when the
                // device reports no network connection.
                super.onFailure(errCode);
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

    /*收藏精选案例信息*/
    private void DealCollectCaseEvent(final String sid) {
        // Same flow as DealCollectPicInfoEvent, undoing with type 0 after a non-200 code or a
        // failure.
        ApiService.getInstance().service.DealCollectCaseEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") == 200) {
                    notifyDataSetChanged();
                } else {
                    revertCollect(0, sid);
                    ToastUtils.showToastShort(mContext, data.optString("msg"));
                }

            }

            @Override
            public void onFailure(int errCode) {
                super.onFailure(errCode);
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

    /*收藏文章信息*/
    private void DealCollectArticleEvent(final String sid) {
        // Same flow as DealCollectPicInfoEvent, undoing with type 1 after a non-200 code or a
        // failure.
        ApiService.getInstance().service.DealCollectArticleEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject data) throws JSONException {
                if (data.optInt("code") == 200) {
                    notifyDataSetChanged();
                } else {
                    revertCollect(1, sid);
                    ToastUtils.showToastShort(mContext, data.optString("msg"));
                }

            }

            @Override
            public void onFailure(int errCode) {
                super.onFailure(errCode);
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
}
