/*
 * Shows case cards with like, favourite and comment controls in a RecyclerView, from a list of
 * HomeCaseModel. onBindViewHolder draws each row from its model, picking filled or empty icons
 * from the has* flags and showing the be*Num counts. It wires four taps: the card and the comment
 * area open pages for the row's sid, while like and favourite first change the model through
 * flipLike or flipCollect and then send the change with DealLikeCaseEvent or DealCollectCaseEvent.
 * If the server answers with a code other than 200, or the request fails, the same flip runs again
 * to undo the change, so the model ends where it began. Every outcome ends with
 * notifyDataSetChanged, which is what redraws the icons and counts.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.lordenor.buildhome.model.HomeCaseModel;
import com.lordenor.buildhome.service.api.ApiResponHandler;
import com.lordenor.buildhome.service.api.ApiService;
import com.lordenor.buildhome.service.utils.CommonUtils;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.ToastUtils;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainJXALOldAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<HomeCaseModel> datas;

    public MainJXALOldAdapter(Context mContext, List<HomeCaseModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
        inflater = LayoutInflater.from(mContext);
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

        // Each flag treats 0 as off and any other value as on, so the icon always matches what
        // flipLike and flipCollect last wrote.
        if (model.hasCollection == 0){
            //未收藏
            viewHolder.sc_image.setImageResource(R.drawable.hd_sc01_icon);
        }else{
            //已收藏
            viewHolder.sc_image.setImageResource(R.drawable.hd_sc02_icon);
        }

        if (model.hasLikes == 0){
            //未点赞
            viewHolder.likes_image.setImageResource(R.drawable.hd_likes01_icon);
        }else{
            //已点赞
            viewHolder.likes_image.setImageResource(R.drawable.hd_likes02_icon);
        }

        if (model.hasComment == 0){
            //未评论
            viewHolder.pinlun_image.setImageResource(R.drawable.hd_pinlun01_icon);
        }else{
            //已评论
            viewHolder.pinlun_image.setImageResource(R.drawable.hd_pinlun02_icon);
        }

        // Here any non-zero isRecommend shows the badge, whereas MainJXALAdapter requires exactly
        // 1.
        if (model.isRecommend == 0){
            //不是推荐
            viewHolder.image_text.setVisibility(View.GONE);
        }else{
            //是推荐
            viewHolder.image_text.setVisibility(View.VISIBLE);
        }

        //收藏数
        viewHolder.sc_number.setText(String.valueOf(model.beCollectionNum));

        //评论数
        viewHolder.pinlun_number.setText(String.valueOf(model.beCommentNum));

        //点赞数
        viewHolder.likes_number.setText(String.valueOf(model.beLikesNum));

        // Listeners are replaced on each bind and capture this row's model, so a tap on a recycled
        // row acts on the item it now shows.
        viewHolder.layout_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到案例详情
                AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/case/caseDetail?sid=") + model.sid,
                        1,true, true, "");
            }
        });

        viewHolder.likes_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model changes before the request is sent, but nothing is redrawn yet; the
                // new icon and count appear only when a response or a failure calls
                // notifyDataSetChanged. For example, hasLikes 0 and beLikesNum 5 become 1 and 6
                // here.
                flipLike(model);

                //处理点赞
                DealLikeCaseEvent(model);
            }
        });

        viewHolder.pinlun_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment page for the sid; no model state is touched, so no icons or
                // counts change.
                AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/case/caseComment?sid=") + model.sid,
                        1,false, false, "");
            }
        });

        viewHolder.sc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as for likes: flip the favourite in the model, then ask the server to
                // store it.
                flipCollect(model);

                //处理收藏
                DealCollectCaseEvent(model);
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_card, likes_layout, pinlun_layout, sc_layout;
        SelectableRoundedImageView head_icon, image;
        TextView name, title, content, image_text, sc_number, pinlun_number, likes_number;
        ImageView likes_image, pinlun_image, sc_image;

        public ViewHolder(View itemView) {
            super(itemView);

            layout_card = itemView.findViewById(R.id.layout_card);
            likes_layout = itemView.findViewById(R.id.likes_layout);
            pinlun_layout = itemView.findViewById(R.id.pinlun_layout);
            sc_layout = itemView.findViewById(R.id.sc_layout);
            head_icon = itemView.findViewById(R.id.head_icon);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            image_text = itemView.findViewById(R.id.image_text);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            likes_image = itemView.findViewById(R.id.likes_image);
            likes_number = itemView.findViewById(R.id.likes_number);
            pinlun_image = itemView.findViewById(R.id.pinlun_image);
            pinlun_number = itemView.findViewById(R.id.pinlun_number);
            sc_image = itemView.findViewById(R.id.sc_image);
            sc_number = itemView.findViewById(R.id.sc_number);

        }
    }


    //处理点赞操作（点赞和取消点赞）
    private void DealLikeCaseEvent(final HomeCaseModel model) {
        // The request carries only the token and the sid, not the new state, so on success the
        // screen shows the flip already made in the model.
        ApiService.getInstance();
        ApiService.service.DealLikeCaseEvent(App.getInstance().getToken(), model.sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject jo) throws JSONException {
                int resultCode = jo.optInt("code");
                // Success redraws every row, not just the tapped one. Any other code shows the
                // server's msg and flips the model back.
                if (resultCode == 200){
                    //更新数据
                    notifyDataSetChanged();
                }else{
                    // A second flip restores the earlier values exactly; continuing the example, 1
                    // and 6 go back to 0 and 5.
                    flipLike(model);
                    notifyDataSetChanged();
                    ToastUtils.showToastShort(mContext, jo.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // A failed request is undone the same way. The toast appears only when the device
                // has no network, so other failures change the icon back without a message.
                flipLike(model);
                notifyDataSetChanged();
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToastShort(mContext, mContext.getString(R.string.network_not_available));
                }
            }

            @Override
            public void onFinish() {
                // Adds nothing to the base handler's onFinish.
                super.onFinish();
            }
        });
    }


    /** Toggles the like and its count: on a tap, and again to take back one the server did not store. */
    private static void flipLike(HomeCaseModel model) {
        // A hasLikes of 0 counts as not liked; any other value is treated as liked, reset to 0,
        // and the count is lowered by one.
        if (model.hasLikes == 0) {
            model.hasLikes = 1;
            model.beLikesNum++;
        } else {
            model.hasLikes = 0;
            model.beLikesNum--;
        }
    }

    /** Toggles the favourite and its count, as flipLike does the like. */
    private static void flipCollect(HomeCaseModel model) {
        // As with likes, 0 means not a favourite, and a second call always restores both values;
        // for example, 0 and 3 go to 1 and 4 and back.
        if (model.hasCollection == 0) {
            model.hasCollection = 1;
            model.beCollectionNum++;
        } else {
            model.hasCollection = 0;
            model.beCollectionNum--;
        }
    }

    //处理收藏操作（收藏和取消收藏）
    private void DealCollectCaseEvent(final HomeCaseModel model) {
        ApiService.getInstance();
        ApiService.service.DealCollectCaseEvent(App.getInstance().getToken(), model.sid, new ApiResponHandler() {
            @Override
            public void onData(JSONObject jo) throws JSONException {
                int resultCode = jo.optInt("code");
                // Same handling as the like request: 200 redraws with the new state, and any other
                // code flips the favourite back, redraws and shows the server's msg.
                if (resultCode == 200){
                    //更新数据
                    notifyDataSetChanged();
                }else{
                    flipCollect(model);
                    notifyDataSetChanged();
                    ToastUtils.showToastShort(mContext, jo.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                // Failure undoes the favourite and shows a toast only when there is no network, as
                // for likes.
                flipCollect(model);
                notifyDataSetChanged();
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
