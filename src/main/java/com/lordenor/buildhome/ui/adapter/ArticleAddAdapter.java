/*
 * Shows an article being composed as a RecyclerView of rich-text rows and image rows, built from a
 * shared list of ArticleAddModel whose viewType picks the row kind. Key listeners on the edit rows
 * change that list directly. Deleting in an empty row moves focus up and removes the row, and
 * Enter in a title row inserts a body row below it. Each change is followed by
 * notifyDataSetChanged. The fields focusPosition and isRight carry a pending focus target from the
 * listeners to the next bind, where that row requests focus. Each edit row's tag holds its latest
 * index, toolbar and text watcher, and the listeners and setTitleBold read them from there. Focus
 * changes broadcast the bold state under the FOCUSBOLD action, and losing focus stores the row's
 * HTML in the model's span.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;
import com.chinalwb.are.styles.toolitems.IARE_ToolItem;
import com.chinalwb.are.styles.toolitems.styles.ARE_Style_Bold;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.ArticleAddModel;
import com.lordenor.buildhome.model.ArticleEditTagModel;
import com.lordenor.buildhome.ui.widget.ARENEditText;
import com.lordenor.buildhome.ui.widget.areBold.ARE_ToolItem_Bold;
import com.lordenor.buildhome.utils.DensityUtil;

import java.util.List;

//文章新增的适配器
public class ArticleAddAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Held by reference, not copied: the key and delete listeners add and remove entries in this
     * same list, so its owner sees every edit.
     */
    private List<ArticleAddModel> datas;
    private LayoutInflater inflater;
    //屏幕的宽度
    private int widthPicels;
    //标题加粗
    private ARE_Style_Bold bold;
    //输入框的Tag数据
    private ArticleEditTagModel tagModel;
    //需要focus焦点的位置
    private int focusPosition = -1;
    //回退到上一项时是否将光标移到末尾
    private boolean isRight;

    public ArticleAddAdapter(Context mContext, List<ArticleAddModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
        inflater = LayoutInflater.from(mContext);
        // Read once here, so every image row is laid out this many pixels wide for the adapter's
        // lifetime.
        widthPicels = DensityUtil.getWidthPixels(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType 0 builds a text row; any other value, including the 1 that the delete check
        // tests for, builds an image row.
        if (viewType == 0) {
            return new EditHolder(inflater.inflate(R.layout.item_article_edit, viewGroup, false));
        } else {
            return new ImageHolder(inflater.inflate(R.layout.item_article_image, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder parentHolder, final int position) {
        if (parentHolder instanceof EditHolder) {
            final ArticleAddModel model = datas.get(position);
            final EditHolder editHolder = (EditHolder) parentHolder;
            //加粗
            List<IARE_ToolItem> list_toolItem = editHolder.areToolbar.getToolItems();
            // Keeps the bold style of this row's toolbar in the field; with several edit rows the
            // field ends up holding the style of the last row bound.
            for (IARE_ToolItem item : list_toolItem) {
                if (item instanceof ARE_ToolItem_Bold) {
                    bold = (ARE_Style_Bold) item.getStyle();
                }
            }
            // Only a list with a single row gives row 0 the taller minimum height of 200; every
            // other edit row gets 50.
            if (this.datas.size() == 1 && position == 0) {
                editHolder.content_edit.setMinHeight(200);
            } else {
                editHolder.content_edit.setMinHeight(50);
            }
            if (model.isTitle) {
                editHolder.content_edit.setHint("请输入小标题");
                editHolder.content_edit.setTextSize(20);
            } else {
                editHolder.content_edit.setHint("请输入正文");
                editHolder.content_edit.setTextSize(16);
            }
            //按键监听（删除、换行）
            editHolder.content_edit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    //删除向上移动
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The index is read from the tag, not from the bound position, because the
                        // tag is rewritten on every bind and so follows rows as the list shifts.
                        int index = ((ArticleEditTagModel) v.getTag()).index;
                        // Row 0 has nothing above it, so deleting in an empty first row does
                        // nothing here.
                        if (index != 0) {
                            if (editHolder.content_edit.length() == 0) {
                                // Example: for rows [text, image, text] with the cursor in empty
                                // row 2, the row above is an image and row 2 is last, so both
                                // tests fail and false is returned. With a text row above, or an
                                // image above a row that is not last, focus moves up.
                                if ((datas.get(index - 1).viewType != 1) || (index != datas.size() - 1)) {
                                    focusPosition = index - 1;
                                    onclick.onFocus(focusPosition);
                                    // Makes the next bind of index - 1 put the cursor at the end
                                    // of that row's text, where typing continues naturally after
                                    // the delete.
                                    isRight = true;
                                    Log.e("TAG", "执行了回退Down");
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                        int index = ((ArticleEditTagModel) v.getTag()).index;
                        // An empty row whose index differs from focusPosition is removed. After the down
                        // handler moved focus to index - 1, this is the emptied row.
                        if (index != focusPosition && editHolder.content_edit.length() == 0) {
                            // Runs on key-up, after the key-down branch has already retargeted
                            // focusPosition. notifyDataSetChanged rebinds every row, so each tag's
                            // index is rewritten to match the shorter list.
                            datas.remove(index);
                            notifyDataSetChanged();
                        } else if (datas.get(index).isTitle && editHolder.content_edit.length() == 0) {
                            setTitleBold(v);
                            Log.e("TAG", "执行了回退UP");
                        }
                    }
                    //换行
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        int index = ((ArticleEditTagModel) v.getTag()).index;
                        // Only a title row inserts a new body row below itself and consumes the
                        // key by returning true, so no newline enters the title. In a body row,
                        // false lets the editor handle Enter itself.
                        if (datas.get(index).isTitle) {
                            ArticleAddModel info = new ArticleAddModel();
                            info.viewType = 0;
                            info.isTitle = false;
                            datas.add(index + 1, info);
                            // The target is set before notifyDataSetChanged, so the rebind of the
                            // new row at index + 1 requests focus.
                            setFocusPosition(index + 1);
                            notifyDataSetChanged();
                            return true;
                        }
                    }
                    return false;
                }
            });
            //焦点改变监听
            editHolder.content_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Records the focused row so that the delete key-up check can tell the
                        // focused row from an emptied one.
                        focusPosition = ((ArticleEditTagModel) v.getTag()).index;
                        // An empty title forces bold on but broadcasts false as data. Otherwise
                        // the broadcast carries the toolbar's bold checked state after
                        // setTitleBold, which also forces bold on for title rows.
                        if (datas.get(focusPosition).isTitle && TextUtils.isEmpty(datas.get(focusPosition).span)) {
                            setTitleBold(v);
                            Intent intent = new Intent();
                            intent.putExtra("data", false);
                            intent.setAction("com.lordenor.buildhome.FOCUSBOLD");
                            mContext.sendBroadcast(intent);
                        } else {
                            ARE_Style_Bold bold = setTitleBold(v);
                            Intent intent = new Intent();
                            intent.putExtra("data", bold.getIsChecked());
                            intent.setAction("com.lordenor.buildhome.FOCUSBOLD");
                            mContext.sendBroadcast(intent);
                        }
                        if (onclick != null) {
                            onclick.onFocus(focusPosition);
                        }
                    } else {
                        // Saves the row's HTML into the model captured when this listener was set;
                        // fromHtml restores it from span on the next bind.
                        model.span = ((ARENEditText) v).getHtml();
                    }
                }
            });
            //监听文本变化
            if (editHolder.content_edit.getTag() instanceof ArticleEditTagModel) {
                //如果当前Tag不为空，则移除Watcher
                editHolder.content_edit
                        .removeTextChangedListener(((ArticleEditTagModel) editHolder.content_edit.getTag()).textWatcher);
            }
            // Removing the watcher recorded in the old tag first keeps a recycled view from
            // collecting one extra copy per bind; the same watcher is then recorded in the new
            // tag.
            editHolder.content_edit.addTextChangedListener(editHolder.content_edit.getmTextWatcher());
            // A fresh tag on every bind keeps index equal to the latest bound position, which the
            // listeners rely on instead of the captured position.
            tagModel = new ArticleEditTagModel();
            tagModel.index = position;
            tagModel.aDefault = editHolder.areToolbar;
            tagModel.textWatcher = editHolder.content_edit.getmTextWatcher();
            editHolder.content_edit.setTag(tagModel);
            // setText("") runs in both branches, so a recycled view drops the previous row's text
            // before this model's span is loaded.
            if (TextUtils.isEmpty(model.span)) {
                editHolder.content_edit.setText("");
            } else {
                editHolder.content_edit.setText("");
                editHolder.content_edit.fromHtml(model.span);
            }
            // The pending target is used once and reset to -1, so later binds of the same position
            // do not take focus again.
            if (position == focusPosition) {
                focusPosition = -1;
                editHolder.content_edit.requestFocus();
                if(isRight){
                    isRight = false;
                    editHolder.content_edit.setSelection(editHolder.content_edit.length());
                }
            }
        } else if (parentHolder instanceof ImageHolder) {
            final ImageHolder mHolder = (ImageHolder) parentHolder;
            showImage(position, mHolder);
            mHolder.image_del_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; notifyDataSetChanged rebinds every
                    // row, which replaces this listener with one holding the new position.
                    datas.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Every image row is widthPicels wide, and its height is widthPicels divided by the image's
     * width/height ratio. A model with width 0 is measured from the loaded bitmap; otherwise the
     * stored width and height size the view before loading.
     */
    private void showImage(final int position, final ImageHolder mHolder) {
        Log.e("TAG", "position=" + position + ",image=" + datas.get(position).image);
        final ArticleAddModel boundModel = datas.get(position);
        // Records which model this holder shows. The async callback compares it and drops a bitmap
        // that arrives after the holder was rebound to another row.
        mHolder.boundModel = boundModel;
        if (datas.get(position).width == 0) {
            Glide.with(mContext)
                    .asBitmap()
                    .load(datas.get(position).image)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (mHolder.boundModel != boundModel) {
                                return;
                            }
                            int mWidth = resource.getWidth();
                            int mHeight = resource.getHeight();
                            double width = mWidth;
                            double height = mHeight;
                            mHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                            mHolder.image.setImageBitmap(resource);
                            ViewGroup.LayoutParams mParams = mHolder.image.getLayoutParams();
                            mParams.width = widthPicels;
                            // Example: a 800×600 bitmap gives d = 1.333, so with widthPicels 1080
                            // the height is 1080 / 1.333 = 810.
                            double d = ((double) width / height);
                            mParams.height = (int) ((double) mParams.width / d);
                            mHolder.image.setLayoutParams(mParams);
                        }
                    });
        } else {
            Glide.with(mContext)
                    .asBitmap()
                    .load(datas.get(position).image)
                    .into(mHolder.image);
            // Same ratio in float. A stored width of 1200 and height of 900 with widthPicels 1080
            // gives 1080 / 1.333 = 810.
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(widthPicels,
                    (int) ((float) widthPicels / ((float) datas.get(position).width / (float) datas.get(position).height)));
            mHolder.image.setLayoutParams(mParams);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (datas == null) {
            return 0;
        } else {
            return datas.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).viewType;
    }

    /*************************EditView******************************/
    public class EditHolder extends RecyclerView.ViewHolder {
        public ARE_ToolbarDefault areToolbar;
        public ARENEditText content_edit;

        /**
         * Each holder gets its own toolbar with an ARE_ToolItem_Bold added, and the editor is
         * linked to it. The bind loop and setTitleBold find the bold style by scanning this
         * toolbar's items.
         */
        public EditHolder(@NonNull View view) {
            super(view);
            areToolbar = view.findViewById(R.id.areToolbar);
            ARE_ToolItem_Bold mBold = new ARE_ToolItem_Bold();//调用加粗
            areToolbar.addToolbarItem(mBold);
            content_edit = view.findViewById(R.id.content_edit);
            content_edit.setToolbar(areToolbar);
        }
    }

    /**
     * Receives the index of a row that gains focus, or of the row above when an empty row is
     * deleted.
     */
    public interface Onclick {
        void onFocus(int position);
    }

    private Onclick onclick;

    public void setOnclick(Onclick onclick) {
        this.onclick = onclick;
    }

    /**
     * Takes effect only at the next bind of that position, so callers follow it with a notify
     * call.
     */
    public void setFocusPosition(int position) {
        this.focusPosition = position;
    }

    /*****************************图片**********************************/
    public class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView image, image_del_icon;
        /**
         * Compared in the Glide callback in showImage to reject loads for a model this holder no
         * longer shows.
         */
        private ArticleAddModel boundModel;

        public ImageHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.image);
            image_del_icon = view.findViewById(R.id.image_del_icon);
        }
    }

    /**
     * Sends the same FOCUSBOLD broadcast as the non-empty branch of the focus listener, carrying
     * the toolbar's bold checked state.
     */
    private void sendStatus(View view) {
        ARE_Style_Bold bold = setTitleBold(view);
        Intent intent = new Intent();
        intent.putExtra("data", bold.getIsChecked());
        intent.setAction("com.lordenor.buildhome.FOCUSBOLD");
        mContext.sendBroadcast(intent);
    }

    //设置标题加粗
    private ARE_Style_Bold setTitleBold(View view) {
        // Returns the bold style found in the toolbar stored in the view's tag, or null if there
        // is none. For title rows it also checks bold and applies it to the current selection
        // range.
        ARE_Style_Bold bold = null;
        ARENEditText editText = ((ARENEditText) view);
        List<IARE_ToolItem> list_toolItem = ((ArticleEditTagModel) view.getTag()).aDefault.getToolItems();
        for (IARE_ToolItem item : list_toolItem) {
            if (item instanceof ARE_ToolItem_Bold) {
                bold = (ARE_Style_Bold) item.getStyle();
                if (datas.get(((ArticleEditTagModel) view.getTag()).index).isTitle) {
                    bold.setChecked(true);
                    bold.applyStyle(editText.getEditableText(), editText.getSelectionStart(), editText.getSelectionEnd());
                }
            }
        }
        return bold;
    }
}
