/*
 * Binds image cards: each card shows a photo sized from half the screen width and the image's
 * aspect ratio, the poster's avatar and name, an optional description, and a collection toggle
 * with its count. Two entry points share this binding logic: the adapter's own onBindViewHolder
 * through initrefreshdata, and the static convert1 for a BaseQuickAdapter. Each keeps image
 * heights by position in its own list, per instance in mHeights or in the static mHeightsS. A
 * toggle tap flips the model at once and then sends the request; code 200 redraws the list, while
 * any other code or a failure flips the model back by sid.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.HomeImageModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.DensityUtil;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caller's list rather than a copy, so models changed by the collection toggle are the
 * same objects the caller sees.
 */
public class MainTPAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<HomeImageModel> datas;
    /**
     * Per-position image heights for this adapter; a null entry means that position has not been
     * bound yet.
     */
    List<Integer> mHeights = new ArrayList<>();
    /**
     * Static, so it is shared by every convert1 call across all BaseQuickAdapter lists, and
     * ClearHeight does not reset it.
     */
    public static List<Integer> mHeightsS = new ArrayList<>();
    private int widthPicels;

    public MainTPAdapter(Context mContext, List<HomeImageModel> datas) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(this.mContext);
        this.datas = datas;
        // Card image width in pixels: half the screen less 15, so a 1080-pixel screen gives 540 -
        // 15 = 525.
        widthPicels = DensityUtil.getWidthPixels(mContext) / 2 - 15;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every position uses the same card layout; viewType is ignored.
        View view = inflater.inflate(R.layout.view_main_card, parent, false);
        TypeImagesHolder holder = new TypeImagesHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final TypeImagesHolder h = (TypeImagesHolder) holder;
        // A null datas list gives a count of 0, so binding is never reached with a null list.
        final HomeImageModel model = datas.get(position);
        initrefreshdata(h, position, model);
    }

    @Override
    public int getItemCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    /**
     * Sizes the image, loads both pictures, fills the text and icon, and attaches both click
     * listeners for one card.
     */
    private void initrefreshdata(TypeImagesHolder h, int position, final HomeImageModel model) {
        // Caches only the final decoded resource on disk; it is applied to the avatar load and not
        // to the main image.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        ViewGroup.LayoutParams lp = h.homeReadPivIv.getLayoutParams();
        lp.width = widthPicels;
        // The cast to double prevents integer division, which would make 1000/2000 come out as 0
        // instead of 0.5.
        double aspectRatio = model.imgWidth / (double) model.imgHeight;
        // Heights are cached per position the first time it is bound, so a rebind reuses that
        // height even if the model at that position has changed. For example, a width of 525 and a
        // 1000x2000 image give an aspect ratio of 0.5 and a height of 1050.
        lp.height = cachedHeight(mHeights, position, (int) (lp.width / aspectRatio));
        h.homeReadPivIv.setLayoutParams(lp);
        // The layout params are set before the load, so the image is fitted into the height
        // already fixed for this position.
        Glide.with(mContext).load(model.img).into(h.homeReadPivIv);
        Glide.with(mContext).load(model.userImage).apply(requestOptions).into(h.head_icon);
        // userName must be non-null; a name longer than 6 characters breaks after the sixth, so
        // "ABCDEFGH" shows as "ABCDEF" and "GH" on two lines.
        if (model.userName.length() > 6) {
            h.name.setText(model.userName.substring(0, 6) + "\n" + model.userName.substring(6));
        } else {
            h.name.setText(model.userName);
        }
        // Visibility is set in both branches because holders are recycled and may still carry the
        // state of an earlier item.
        if (TextUtils.isEmpty(model.desc)) {
            h.home_read_title.setVisibility(View.GONE);
        } else {
            h.home_read_title.setVisibility(View.VISIBLE);
        }
        h.home_read_title.setText(model.desc);
        // A hasCollection of 0 means not collected; any other value shows the collected icon.
        if (model.hasCollection == 0) {
            h.sc_icon.setImageResource(R.drawable.hd_sc01_icon);
        } else {
            h.sc_icon.setImageResource(R.drawable.hd_sc02_icon);
        }
        // The count stays hidden at zero, but the text is still set, so it is current when shown.
        if (model.beCollectionNum == 0) {
            h.sc_text.setVisibility(View.GONE);
        } else {
            h.sc_text.setVisibility(View.VISIBLE);
        }
        h.sc_text.setText(model.beCollectionNum + "");
        h.card_radier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the photo page with the model's sid added to the end of the path.
                AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/photo/photo?sid=") + model.sid, Integer.valueOf(1), true, true, "");
            }
        });
        // The model is flipped before the request, but the views are not redrawn here; they change
        // only when the request succeeds and the list is refreshed.
        h.sc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.hasCollection == 0) {
                    model.hasCollection = 1;
                    model.beCollectionNum++;
                } else {
                    model.hasCollection = 0;
                    model.beCollectionNum--;
                }
                DealCollectPicInfoEvent(model.sid);
            }
        });
    }

    /**
     * Empties only this instance's height cache so every position is measured again on its next
     * bind; mHeightsS is not touched.
     */
    public void ClearHeight() {
        mHeights.clear();
    }

    static class TypeImagesHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView head_icon;
        ImageView homeReadPivIv, sc_icon;
        TextView name, home_read_title, sc_text;
        LinearLayout sc_layout;
        CardView card_radier;

        public TypeImagesHolder(View view) {
            super(view);
            card_radier = (CardView) view.findViewById(R.id.card_radier);
            homeReadPivIv = (ImageView) view.findViewById(R.id.home_read_piv_iv);
            home_read_title = (TextView) view.findViewById(R.id.home_read_title);
            head_icon = (SelectableRoundedImageView) view.findViewById(R.id.head_icon);
            name = (TextView) view.findViewById(R.id.name);
            sc_layout = (LinearLayout) view.findViewById(R.id.sc_layout);
            sc_icon = (ImageView) view.findViewById(R.id.sc_icon);
            sc_text = (TextView) view.findViewById(R.id.sc_text);
        }
    }

    /**
     * 按图片宽高比缓存imageView的高度: the height cached for this position, stored first when the
     * position has none yet. Positions not yet bound hold null until their first bind.
     */
    private static int cachedHeight(List<Integer> heights, int position, int height) {
        // Pads with nulls up to the position: with two cached heights, a first bind of position 4
        // adds nulls at 2, 3 and 4, then stores the height at 4.
        while (heights.size() <= position) {
            heights.add(null);
        }
        // Only the first height is kept, so a later call with a different height for the same
        // position returns the stored one.
        if (heights.get(position) == null) {
            heights.set(position, height);
        }
        return heights.get(position);
    }

    /**
     * Undoes an optimistic toggle by flipping collection state and count on the model with the
     * given sid; a null list does nothing.
     */
    private static void revertCollection(List<?> list, String sid) {
        if (list == null) {
            return;
        }
        for (Object o : list) {
            // The match is made by sid instead of by the clicked object, so the model is found
            // even though the callback only holds the sid.
            if (o instanceof HomeImageModel && TextUtils.equals(((HomeImageModel) o).sid, sid)) {
                HomeImageModel m = (HomeImageModel) o;
                if (m.hasCollection == 0) {
                    m.hasCollection = 1;
                    m.beCollectionNum++;
                } else {
                    m.hasCollection = 0;
                    m.beCollectionNum--;
                }
                // Stops at the first match, so only one model is flipped back when several share a
                // sid.
                return;
            }
        }
    }

    /**
     * Sends the collection request for one sid with the app's token; it is called after the model
     * has already been flipped.
     */
    private void DealCollectPicInfoEvent(final String sid) {
        ApiService.getInstance();
        ApiService.service.DealCollectPicInfoEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                if (response.optInt("code") == 200) {
                    // The full refresh is what makes the flipped icon and count appear on screen.
                    notifyDataSetChanged();
                } else {
                    // Flips the model back and shows the server's msg; no redraw is needed because
                    // the views were never changed.
                    revertCollection(datas, sid);
                    ToastUtils.showToastShort(mContext, response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                // Every failure reverts the model, but a toast is shown only when there is no
                // network connection.
                revertCollection(datas, sid);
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
     * Static form of initrefreshdata for a BaseQuickAdapter: views are found through findViewById
     * on each call, and i is the position used as the height cache key in mHeightsS.
     */
    public static void convert1(BaseViewHolder holder, final HomeImageModel model, final int i, boolean b, int index, final BaseQuickAdapter adapter) {
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        final Context mContext = holder.getContext();
        ViewGroup.LayoutParams lp = holder.itemView.findViewById(R.id.home_read_piv_iv).getLayoutParams();
        // Uses the same width rule as the constructor, but it is recomputed on each call because
        // no instance field is available.
        lp.width = DensityUtil.getWidthPixels(mContext) / 2 - 15;
        double aspectRatio = model.imgWidth / (double) model.imgHeight;
        // As mHeightsS is shared, two lists bound through convert1 reuse each other's height at
        // the same position.
        lp.height = cachedHeight(mHeightsS, i, (int) (lp.width / aspectRatio));
        holder.itemView.findViewById(R.id.home_read_piv_iv).setLayoutParams(lp);
        Glide.with(mContext).load(model.img).into((ImageView) holder.itemView.findViewById(R.id.home_read_piv_iv));
        Glide.with(mContext).load(model.userImage).apply(requestOptions).into((ImageView) holder.itemView.findViewById(R.id.head_icon));
        TextView name = (TextView) holder.itemView.findViewById(R.id.name);
        TextView home_read_title = (TextView) holder.itemView.findViewById(R.id.home_read_title);
        TextView sc_text = (TextView) holder.itemView.findViewById(R.id.sc_text);
        ImageView sc_icon = (ImageView) holder.itemView.findViewById(R.id.sc_icon);
        View card_radier = holder.itemView.findViewById(R.id.card_radier);
        View sc_layout = holder.itemView.findViewById(R.id.sc_layout);
        if (model.userName.length() > 6) {
            name.setText(model.userName.substring(0, 6) + "\n" + model.userName.substring(6));
        } else {
            name.setText(model.userName);
        }
        if (TextUtils.isEmpty(model.desc)) {
            home_read_title.setVisibility(View.GONE);
        } else {
            home_read_title.setVisibility(View.VISIBLE);
        }
        home_read_title.setText(model.desc);
        if (model.hasCollection == 0) {
            sc_icon.setImageResource(R.drawable.hd_sc01_icon);
        } else {
            sc_icon.setImageResource(R.drawable.hd_sc02_icon);
        }
        if (model.beCollectionNum == 0) {
            sc_text.setVisibility(View.GONE);
        } else {
            sc_text.setVisibility(View.VISIBLE);
        }
        sc_text.setText(model.beCollectionNum + "");
        card_radier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/photo/photo?sid=") + model.sid, Integer.valueOf(1), true, true, "");
            }
        });
        // Same optimistic flip as in initrefreshdata; the redraw or revert is carried out against
        // the passed adapter and its data.
        sc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.hasCollection == 0) {
                    model.hasCollection = 1;
                    model.beCollectionNum++;
                } else {
                    model.hasCollection = 0;
                    model.beCollectionNum--;
                }
                DealCollectPicInfoEvent1(model.sid, adapter);
            }
        });
    }

    /**
     * Static counterpart of DealCollectPicInfoEvent that works on the given adapter and its data
     * list.
     */
    private static void DealCollectPicInfoEvent1(final String sid, final BaseQuickAdapter adapter) {
        ApiService.getInstance();
        ApiService.service.DealCollectPicInfoEvent(App.getInstance().getToken(), sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject response) throws JSONException {
                if (response.optInt("code") == 200) {
                    // Redraws the BaseQuickAdapter so the flipped state appears.
                    adapter.notifyDataSetChanged();
                } else {
                    // Reverts within adapter.getData(), the list the clicked model was bound from.
                    revertCollection(adapter.getData(), sid);
                    // The application context is used because this static method holds no view
                    // context.
                    ToastUtils.showToastShort(App.getInstance(), response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int code) {
                super.onFailure(code);
                // As in the instance version, the model is always flipped back, with a toast only
                // when the network is down.
                revertCollection(adapter.getData(), sid);
                if (!CommonUtils.isNetworkConnected(App.getInstance())) {
                    ToastUtils.showToastShort(App.getInstance(), App.getInstance().getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public void setPosition(){

    }

}
