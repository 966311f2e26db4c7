/*
 * Header for editing a case: a title field and a cover image area. The cover area's height follows
 * the screen width. Typed text is written straight into the CaseNextHeadModel passed to setData.
 * Taps on the cover and focus changes on the title go to the Onclick callback. setData decides
 * whether the cover area offers to add a cover or to change one.
 */
package com.lordenor.buildhome.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.CaseNextHeadModel;
import com.lordenor.buildhome.utils.DensityUtil;

public class CaseNextHeadView extends LinearLayout {
    private int width;
    private EditText head_title;
    private RelativeLayout re_layout;
    private ImageView head_image,head_image_icon;
    private TextView head_image_text;
    private CaseNextHeadModel headModel;
    private Onclick onclick;
    public CaseNextHeadView(Context context) {
        this(context,null);
    }

    public CaseNextHeadView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CaseNextHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
         initView(context);
    }
    private void initView(Context context){
        width = DensityUtil.getWidthPixels(context);
        View.inflate(context, R.layout.view_case_head,this);
        head_image=findViewById(R.id.head_image);
        head_image_icon=findViewById(R.id.head_image_icon);
        head_image_text=findViewById(R.id.head_image_text);
        head_title=findViewById(R.id.head_title);
        re_layout=findViewById(R.id.re_layout);
        // Height is scaled from a 375 by 195 design. A 1080 px wide screen gives 1080 / 375 × 195
        // = 561.6, which the cast truncates to 561 px.
        re_layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)(((float)width)/375.0f*195.0f)));
        head_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit updates the title in the model given to setData. A non-null model must
                // be set before any text changes, or this line throws.
                headModel.title=s.toString();
            }
        });
        head_title.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(onclick != null){
                    // Passes both gaining and losing focus to the owner.
                    onclick.editFocus(hasFocus);
                }
            }
        });
        head_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onclick != null){
                    onclick.headOnclick();
                }
            }
        });
    }

    public void setData(CaseNextHeadModel model){
        this.headModel=model;
        // A null model leaves every view as it was.
        if(headModel == null){
            return;
        }
        // setText fires the text watcher, which writes the same title back into the model.
        head_title.setText(model.title);
        // With no cover, the add icon and the text "添加封面图" (add cover image) are shown.
        if(TextUtils.isEmpty(model.coverPic)){
            head_image_icon.setImageResource(R.drawable.fabu_tjfm_cion);
            head_image_text.setText("添加封面图");
        }else{
            head_image_icon.setImageResource(R.drawable.fabu_xgfm_cion);
            // RESOURCE caches the decoded, transformed image on disk rather than the original
            // download.
            RequestOptions options2 = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(getContext()).load(model.coverPic).apply(options2).into(head_image);
            head_image_text.setText("修改封面图");
        }
    }

    public void setOnclick(Onclick onclick) {
        this.onclick = onclick;
    }

    public interface Onclick{
        void headOnclick();
        void editFocus(boolean flag);
    }
}
