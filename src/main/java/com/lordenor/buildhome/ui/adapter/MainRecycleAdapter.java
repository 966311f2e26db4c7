/*
 * Builds the home feed for a staggered grid, picking a layout from each MainModel's type and
 * filling it from fields of that same model. onCreateViewHolder turns the type into one of five
 * holder classes, and every type except cases is stretched across all columns. onBindViewHolder
 * then dispatches on the holder's class to helpers that fill it. Topic, case and designer rows
 * open mini-program pages through AppletHandler, and the designer title opens
 * DesignerListActivity. Case rows share two pieces of adapter state, mHeights and otherSize, so
 * setPosition must run before case rows are bound if their numbering is to start at zero.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.model.HomeCaseModel;
import com.lordenor.buildhome.model.HomeTalkSubJectModel;
import com.lordenor.buildhome.model.MainModel;
import com.lordenor.buildhome.ui.activitys.DesignerListActivity;
import com.lordenor.buildhome.ui.views.MainDesignerView;
import com.lordenor.buildhome.ui.views.MainHeadView;
import com.lordenor.buildhome.ui.views.MainTitleHeadView;
import com.lordenor.buildhome.ui.views.MainTopicView;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;
import com.lordenor.buildhome.utils.DensityUtil;
import com.lordenor.buildhome.webLib.core.AppletHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:    首页数据展示
 */

public class MainRecycleAdapter extends RecyclerView.Adapter {
    //默认视图
    private static final int TYPE_TOP = 1;  //顶部滚动视图
    /**
     * These values are compared with MainModel.type via getItemViewType, and any value other than
     * 1 to 5 is inflated as a case card.
     */
    private static final int TYPE_TITLE_TOPIC = 2;  //话题标题
    private static final int TYPE_TOPIC = 3;    //话题视图
    private static final int TYPE_TITLE_DESIGNER = 4;    //设计师标题
    private static final int TYPE_DESIGNER = 5;    //设计师视图
    private static final int TYPE_TITLE_CASES = 6;    //精选案例标题
    private static final int TYPE_CASES = 7;    //案例视图


    private List<MainModel> datas; //Adapter的数据源
    /**
     * Cover heights for case cards, indexed by position minus otherSize; entries are appended when
     * bitmaps arrive and are never removed here.
     */
    List<Integer> mHeights = new ArrayList<>();
    /**
     * Stays 0 until setPosition runs, in which case case cards are indexed by their raw adapter
     * position.
     */
    private int otherSize;
    private Context mContext;    //上下文
    private LayoutInflater inflater;  //布局转化器
    private int widthPicels;  //加载的图片宽度，适应屏幕显示宽度，等分两列


    /**
     * 构造
     *
     * @param mContext 上下文
     * @param datas    数据源
     */
    public MainRecycleAdapter(Context mContext, List<MainModel> datas) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(this.mContext);
        this.datas = datas;
        // Half the screen less 20 px, so a 1080 px screen gives 520 px per column.
        widthPicels = DensityUtil.getWidthPixels(this.mContext) / 2 - 20;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Casting the params to StaggeredGridLayoutManager.LayoutParams requires the RecyclerView
        // to use that layout manager; setFullSpan makes the row cover every column.
        if (viewType == TYPE_TOP) {
            //响应视图布局
            View view = inflater.inflate(R.layout.view_main_head_root, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
            return new TypeTopHolder(view);
        } else if (viewType == TYPE_TITLE_TOPIC || viewType == TYPE_TITLE_CASES || viewType == TYPE_TITLE_DESIGNER) {
            //响应视图布局
            View view = inflater.inflate(R.layout.view_main_title_head_root, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
            // The viewType is kept in the holder so both binding and the "more" click know which
            // of the three titles this is.
            return new TypeTitleHeadHolder(view, viewType);
        } else if (viewType == TYPE_TOPIC) {
            //响应视图布局
            View view = inflater.inflate(R.layout.view_main_topic, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
            return new TypeHotTopicHolder(view);
        } else if (viewType == TYPE_DESIGNER) {
            //响应视图布局
            View view = inflater.inflate(R.layout.view_main_designer_root, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
            return new TypeDesignerHolder(view);
        } else {
            //案例视图
            View view = inflater.inflate(R.layout.view_main_card, parent, false);
            // Case cards keep their default layout params, so each takes a single column of the
            // grid.
            return new TypeCasesHolder(view);
        }
    }

    /**
     * Records the current row count as the offset subtracted from case positions; called while the
     * list holds only the rows before the cases, the first case gets index 0.
     */
    public void setPosition() {

        this.otherSize = datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TypeTopHolder) {
            TypeTopHolder typeCasesHolder = (TypeTopHolder) holder;
            // The scrolling header gets its picture list from the model at this position.
            typeCasesHolder.mainHeadView.setRunData(datas.get(position).runPicList);
        } else if (holder instanceof TypeTitleHeadHolder) {
            TypeTitleHeadHolder typeCasesHolder = (TypeTitleHeadHolder) holder;
            switch (typeCasesHolder.headType) {
                case TYPE_TITLE_TOPIC:
                    typeCasesHolder.mainTitleHeadView.setTitle(R.string.hot_topic);
                    break;
                case TYPE_TITLE_CASES:
                    typeCasesHolder.mainTitleHeadView.setTitle(R.string.selected_cases);
                    break;
                case TYPE_TITLE_DESIGNER:
                    typeCasesHolder.mainTitleHeadView.setTitle(R.string.hot_designer);
                    break;
            }
        } else if (holder instanceof TypeHotTopicHolder) {
            TypeHotTopicHolder typeCasesHolder = (TypeHotTopicHolder) holder;
            initslider(typeCasesHolder, datas.get(position).talkSubjectList);
        } else if (holder instanceof TypeCasesHolder) {
            TypeCasesHolder typeCasesHolder = (TypeCasesHolder) holder;
            // The case index, not the adapter position, is passed on so it lines up with the
            // entries in mHeights.
            initrefreshdata(typeCasesHolder, position - otherSize, datas.get(position).caseModel);
        } else if (holder instanceof TypeDesignerHolder) {
            TypeDesignerHolder designerHolder = (TypeDesignerHolder) holder;
            // Only the position is passed; initDesigner reads the designer model and its index
            // from datas itself.
            initDesigner(designerHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    @Override
    public int getItemViewType(int position) {
        return datas.get(position).type;
    }

    /**
     * 自定义动态滚动视图
     */
    public class TypeTopHolder extends RecyclerView.ViewHolder {
        MainHeadView mainHeadView;

        public TypeTopHolder(View view) {
            super(view);
            mainHeadView = (MainHeadView) view.findViewById(R.id.mainHead);
        }
    }


    public class TypeTitleHeadHolder extends RecyclerView.ViewHolder {
        int headType;
        MainTitleHeadView mainTitleHeadView;

        public TypeTitleHeadHolder(View view, final int headType) {
            super(view);
            this.headType = headType;
            mainTitleHeadView = (MainTitleHeadView) view.findViewById(R.id.main_title_head);


            // Set once per holder, capturing headType, so a recycled title holder keeps the target
            // it was created with.
            mainTitleHeadView.setMoreclicklistenser(new MainTitleHeadView.MoreclickListenser() {
                @Override
                public void setmoreclicklistenser() {
                    switch (headType) {
                        case TYPE_TITLE_TOPIC:
                            //小程序跳转
                            AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/activity/activityList"), 1, false, false, "");
                            break;
                        case TYPE_TITLE_CASES:
                            //小程序跳转
                            AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/case/caseList"), 1, false, false, "");
                            break;
                        case TYPE_TITLE_DESIGNER:
                            mContext.startActivity(new Intent(mContext, DesignerListActivity.class));
                            break;
                    }

                }
            });
        }
    }

    public class TypeDesignerHolder extends RecyclerView.ViewHolder {
        MainDesignerView mainDesignerView;

        public TypeDesignerHolder(View view) {
            super(view);
            mainDesignerView = view.findViewById(R.id.main_designer);
        }
    }


    public class TypeHotTopicHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_slider;

        public TypeHotTopicHolder(View view) {
            super(view);
            ll_slider = view.findViewById(R.id.ll_slider);
        }
    }

    static class TypeCasesHolder extends RecyclerView.ViewHolder {
        public TypeCasesHolder(View view) {
            super(view);
            card_radier = view.findViewById(R.id.card_radier);
            homeReadPivIv = view.findViewById(R.id.home_read_piv_iv);
            home_read_title = view.findViewById(R.id.home_read_title);
            head_icon = view.findViewById(R.id.head_icon);
            name = view.findViewById(R.id.name);
            sc_icon = view.findViewById(R.id.sc_icon);
            sc_text = view.findViewById(R.id.sc_text);
        }

        CardView card_radier;
        ImageView homeReadPivIv;
        SelectableRoundedImageView head_icon;
        TextView home_read_title;
        TextView name;
        ImageView sc_icon;
        TextView sc_text;
        /**
         * The pending cover request, kept so that a later bind of the same holder can cancel it.
         */
        SimpleTarget<Bitmap> coverTarget;
    }


    private void initslider(TypeHotTopicHolder typeCasesHolder, final List<HomeTalkSubJectModel> datas) {
        final LinearLayout ll_slider = typeCasesHolder.ll_slider;
        // Clearing first stops a recycled holder from collecting topic views from earlier binds.
        ll_slider.removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            MainTopicView mainTopicView = new MainTopicView(mContext);
            mainTopicView.setData(datas.get(i));
            // The loop index is stored as the view's tag and read back on click to find this
            // topic's sid.
            mainTopicView.setTag(i);
            ll_slider.addView(mainTopicView);
            mainTopicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //小程序跳转
                    AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/activity/activityDetail?sid=") + datas.get(((int) mainTopicView.getTag())).sid, 1, true, true, "");
                }
            });
        }
    }


    private void initrefreshdata(final TypeCasesHolder typeCasesHolder, final int position, final HomeCaseModel model) {
        final RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Cancels the previous cover load and blanks the image, so a late bitmap for another case
        // cannot land in this reused card.
        if (typeCasesHolder.coverTarget != null) {
            Glide.with(mContext).clear(typeCasesHolder.coverTarget);
            typeCasesHolder.homeReadPivIv.setImageDrawable(null);
        }
        typeCasesHolder.coverTarget = Glide.with(mContext).asBitmap().load(model.coverPic).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                int width = resource.getWidth();
                int height = resource.getHeight();

                typeCasesHolder.homeReadPivIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                typeCasesHolder.homeReadPivIv.setImageBitmap(resource);

                ViewGroup.LayoutParams layoutParams = typeCasesHolder.homeReadPivIv.getLayoutParams();
                layoutParams.width = widthPicels;
                // If the cache is no longer than the index, width / 1.8 is appended (520 / 1.8 =
                // 288); the stored value is then used when the index is in range, otherwise the
                // same ratio is computed again.
                if (mHeights.size() <= position) {
                    mHeights.add((int) (layoutParams.width / 1.8));
                }
                if (mHeights.size() > position) {
                    layoutParams.height = mHeights.get(position);
                } else {
                    layoutParams.height = (int) (layoutParams.width / 1.8);
                }
                typeCasesHolder.homeReadPivIv.setLayoutParams(layoutParams);
            }
        });
        // The avatar goes straight into its view, keeping the decoded result in the disk cache.
        Glide.with(mContext).load(model.userImage).apply(options).into(typeCasesHolder.head_icon);

        typeCasesHolder.name.setText(model.userName);
        typeCasesHolder.home_read_title.setText(model.title);
        // A value of 0 shows hd_sc01_icon, and any other value shows hd_sc02_icon.
        if (model.hasCollection == 0) {
            typeCasesHolder.sc_icon.setImageResource(R.drawable.hd_sc01_icon);
        } else {
            typeCasesHolder.sc_icon.setImageResource(R.drawable.hd_sc02_icon);
        }
        typeCasesHolder.sc_text.setText(model.beCollectionNum);

        // Clicking the card opens the case detail page with this model's sid appended to the URL.
        typeCasesHolder.card_radier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //小程序跳转
                AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/case/caseDetail?sid=") + model.sid, 1, true, true, "");
            }
        });

    }

    private void initDesigner(TypeDesignerHolder designerHolder, final int position) {
        designerHolder.mainDesignerView.setData(datas.get(position).designerModel, datas.get(position).index);
        // The click handler looks up datas.get(position) when the click happens, so it reads
        // whatever row sits at that captured position at that time.
        designerHolder.mainDesignerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //小程序跳转
                AppletHandler.navigateTo(mContext, WebConstants.getUrl("/pages/designer/designerDetail?sid=") + datas.get(position).designerModel.sid, 1, true, true, "");
            }
        });
    }
}
