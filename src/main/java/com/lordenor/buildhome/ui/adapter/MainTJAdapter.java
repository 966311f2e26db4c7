/*
 * Shows a single kind of recommendation card, with its size, text and click target taken from a
 * RecommendItemModel. Binding sizes the cover from the model's image dimensions, loads the cover
 * and avatar with Glide, and opens a mini-program page chosen by the model's type when the card is
 * tapped. Tapping the collect area changes the shared model object at once, then sends a request
 * chosen by type. The reply handlers either redraw the list or ask RecommendItemModel to undo the
 * change through revertCollect.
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
import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.RecommendItemModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.DensityUtil;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:    首页数据展示
 */

public class MainTJAdapter extends RecyclerView.Adapter {

    private List<RecommendItemModel> datas; //Adapter的数据源
    private Context mContext;    //上下文
    private LayoutInflater inflater;  //布局转化器
    private int widthPicels;  //加载的图片宽度，适应屏幕显示宽度，等分两列


    /**
     * 构造
     *
     * @param mContext 上下文
     * @param datas    数据源
     */
    public MainTJAdapter(Context mContext, List<RecommendItemModel> datas) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(this.mContext);
        this.datas = datas;
        // Half the screen less 15 px, so a 1080 px screen gives 525 px per column.
        widthPicels = DensityUtil.getWidthPixels(this.mContext) / 2 - 15;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //图片视图
        View view = inflater.inflate(R.layout.view_main_tj, parent, false);
        // Every row uses this one layout, since getItemViewType is not overridden.
        return new TypeImagesHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TypeImagesHolder typeCasesHolder = (TypeImagesHolder) holder;
        initrefreshdata(typeCasesHolder, datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    static class TypeImagesHolder extends RecyclerView.ViewHolder {
        public TypeImagesHolder(View view) {
            super(view);
            card_radier = view.findViewById(R.id.card_radier);
            homeReadPivIv = view.findViewById(R.id.home_read_piv_iv);
            home_read_title = view.findViewById(R.id.home_read_title);
            home_read_content = view.findViewById(R.id.home_read_content);
            head_icon = view.findViewById(R.id.head_icon);
            name = view.findViewById(R.id.name);
            sc_layout = view.findViewById(R.id.sc_layout);
            sc_icon = view.findViewById(R.id.sc_icon);
            sc_text = view.findViewById(R.id.sc_text);
        }

        LinearLayout sc_layout;  //收藏布局
        CardView card_radier;
        ImageView homeReadPivIv;
        TextView home_read_content;  //内容
        SelectableRoundedImageView head_icon;
        TextView home_read_title;
        TextView name;
        ImageView sc_icon;
        TextView sc_text;
    }


    private void initrefreshdata(final TypeImagesHolder typeCasesHolder, final RecommendItemModel model) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // The box is sized before Glide loads the image, so the cover fills a fixed column width
        // with a height set by the model.
        ViewGroup.LayoutParams layoutParams = typeCasesHolder.homeReadPivIv.getLayoutParams();
        layoutParams.width = widthPicels;
        if (model.imgHeight == 0) {

            // With no stored height, a fixed ratio is used: 525 / 1.5087719 gives 347 px.
            layoutParams.height = (int) (layoutParams.width / 1.5087719f);
        } else {
            // The column width is divided by the model's width-to-height ratio, so taller images
            // get taller boxes.
            layoutParams.height = (int) (layoutParams.width / (model.imgWidth / model.imgHeight));
        }
        typeCasesHolder.homeReadPivIv.setLayoutParams(layoutParams);
        Glide.with(mContext).load(model.image).into(typeCasesHolder.homeReadPivIv);
        Glide.with(mContext).load(model.userImage).apply(options).into(typeCasesHolder.head_icon);

        // Names longer than six characters break after the sixth, so an eight-character name shows
        // as six characters, a newline, and the last two.
        if (model.userName.length() > 6) {
            typeCasesHolder.name.setText(model.userName.substring(0, 6) + "\n" + model.userName.substring(6));
        } else {
            typeCasesHolder.name.setText(model.userName);
        }
        // Title and description are hidden when empty, and shown again on a reused holder when
        // they have text.
        if (TextUtils.isEmpty(model.title)) {
            typeCasesHolder.home_read_title.setVisibility(View.GONE);
        } else {
            typeCasesHolder.home_read_title.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(model.desc)) {
            typeCasesHolder.home_read_content.setVisibility(View.GONE);
        } else {
            typeCasesHolder.home_read_content.setVisibility(View.VISIBLE);
        }
        typeCasesHolder.home_read_title.setText(model.title);
        typeCasesHolder.home_read_content.setText(model.desc);
        if (model.hasCollection == 0) {
            typeCasesHolder.sc_icon.setImageResource(R.drawable.hd_sc01_icon);
        } else {
            typeCasesHolder.sc_icon.setImageResource(R.drawable.hd_sc02_icon);
        }
        // Appending "" turns the count into a CharSequence, so the text overload of setText is
        // used instead of the resource-id one.
        typeCasesHolder.sc_text.setText(model.beCollectionNum + "");
        // A count of zero is hidden rather than shown as "0".
        if (model.beCollectionNum == 0) {
            typeCasesHolder.sc_text.setVisibility(View.GONE);
        } else {
            typeCasesHolder.sc_text.setVisibility(View.VISIBLE);
        }

        typeCasesHolder.card_radier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Types 0, 1 and 2 open case, article and photo pages; any other type does nothing
                // on click.
                switch (model.type) {
                    case 0:
                        //案列详情 小程序跳转
                        AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/case/caseDetail?sid=") + model.sid, 1, true, true, "");
                        break;
                    case 1:
                        //文章详情 小程序跳转
                        AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/article/article?sid=") + model.sid, 1, true, true, "");
                        break;
                    case 2:
                        //图集详情 小程序跳转
                        AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/photo/photo?sid=") + model.sid, 1, true, true, "");
                        break;
                }

            }
        });

        // The model is flipped in place before the request is sent. The list is redrawn after the
        // reply; a failure or a code other than 200 flips the model back.
        typeCasesHolder.sc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //处理收藏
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


        // Types 0 to 2 show the description view again here, so hiding it for an empty desc lasts
        // only for other types.
        switch (model.type) {
            case 0:
                typeCasesHolder.home_read_content.setVisibility(View.VISIBLE);

                break;
            case 1:
                typeCasesHolder.home_read_content.setVisibility(View.VISIBLE);

                break;
            case 2:
                typeCasesHolder.home_read_content.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 收藏事件
     *
     * @param type
     * @param sid
     */
    private void DealCollectEvent(int type, String sid) {
        // Each type has its own endpoint; other types send no request and the model keeps its
        // flipped values.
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
     * Passes the list, type and sid to RecommendItemModel.revertCollect, then redraws every row
     * whether or not the list exists.
     */
    private void revertCollect(int type, String sid) {
        if (datas != null) {
            RecommendItemModel.revertCollect(datas, type, sid);
        }
        notifyDataSetChanged();
    }

    /**
     * All three collect handlers share one shape. Code 200 redraws every row with the
     * already-toggled models. Any other code shows the reply's msg and flips the model back.
     */
    private void DealCollectPicInfoEvent(String sid) {
        // Sends the app's token with the item's sid; type code 2 is used when reverting.
        ApiService.getInstance().service.DealCollectPicInfoEvent(App.getInstance().getToken(), sid,
                new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject data) throws JSONException {
                        // optInt gives 0 when "code" is missing, so such a reply goes down the
                        // revert path.
                        if (data.optInt("code") == 200) {
                            //数据处理
                            notifyDataSetChanged();
                        } else {
                            revertCollect(2, sid);
                            // optString gives an empty string when "msg" is missing, so an empty
                            // toast can appear.
                            ToastUtils.showToastShort(mContext, data.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        super.onFailure(errorCode);
                        revertCollect(2, sid);
                        // A toast shows only when the device has no network. Every failure flips
                        // the model back.
                        if (!CommonUtils.isNetworkConnected(mContext)) {
                            ToastUtils.showToastShort(mContext, mContext.getString(R.string.network_not_available));
                        }
                    }

                    // Adds nothing beyond the base handler's own finish behaviour.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });


    }


    /**
     * Case collection uses type code 0 for revertCollect, matching case rows in the click routing.
     */
    private void DealCollectCaseEvent(String sid) {
        ApiService.getInstance().service.DealCollectCaseEvent(App.getInstance().getToken(), sid,
                new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject data) throws JSONException {
                        if (data.optInt("code") == 200) {
                            //数据处理
                            notifyDataSetChanged();
                        } else {
                            revertCollect(0, sid);
                            ToastUtils.showToastShort(mContext, data.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        super.onFailure(errorCode);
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
     * Article collection uses type code 1 for revertCollect, matching article rows in the click
     * routing.
     */
    private void DealCollectArticleEvent(String sid) {
        ApiService.getInstance().service.DealCollectArticleEvent(App.getInstance().getToken(), sid,
                new ApiResponHandler() {
                    @Override
                    public void onData(JSONObject data) throws JSONException {
                        if (data.optInt("code") == 200) {
                            //数据处理
                            notifyDataSetChanged();
                        } else {
                            revertCollect(1, sid);
                            ToastUtils.showToastShort(mContext, data.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        super.onFailure(errorCode);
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
