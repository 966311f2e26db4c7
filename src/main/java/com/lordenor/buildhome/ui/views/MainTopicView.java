/*
 * Shows one topic entry as a rounded cover image plus a title text, both found in an inflated
 * layout. All constructors end in the three-argument one, which inflates the layout, and setData
 * then fills both views from the model it is given.
 */
package com.lordenor.buildhome.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.model.HomeTalkSubJectModel;
import com.lordenor.buildhome.ui.widget.SelectableRoundedImageView;

public class MainTopicView extends LinearLayout {
    private SelectableRoundedImageView topic_icon;
    private TextView text;
    private HomeTalkSubJectModel model;

    public MainTopicView(Context context) {
        this(context, null);
    }


    public MainTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTopicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initviews(context);
    }

    private void initviews(Context context) {
        inflate(context, R.layout.view_item_main_topic, this);
        topic_icon = ((SelectableRoundedImageView) findViewById(R.id.topic_icon));
        text = ((TextView) findViewById(R.id.text));
    }

    public void setData(HomeTalkSubJectModel model){
        this.model=model;
        // RESOURCE stores the decoded, center-cropped image on disk rather than the original
        // download, so showing the same cover again at the same size skips decoding and cropping.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop();
        // Loading into the image view replaces any earlier request on it, so calling setData again
        // on a reused view ends with the newest cover.
        Glide.with(getContext()).load(model.coverPic).apply(options).into(topic_icon);
        text.setText(model.title);
    }
}
