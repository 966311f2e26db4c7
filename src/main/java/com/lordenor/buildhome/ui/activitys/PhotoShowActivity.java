/*
 * Shows one image, loaded by Glide into the injected ImageView in InitData from the string passed
 * as the IMAGE extra, which Glide may treat as a URL or a file path.
 */
package com.lordenor.buildhome.ui.activitys;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;

public class PhotoShowActivity extends BaseActivity  {

    @ViewInject(R.id.image)
    private ImageView image;
    private String imageString;
    public static final String IMAGE="IMAGE";
    @Override
    public void InitView() {
    }

    @Override
    public void InitData() {
        setTitle("图片预览");
        imageString = getIntent().getStringExtra(IMAGE);
        // DiskCacheStrategy.RESOURCE makes Glide keep the decoded and transformed image on disk,
        // not the original downloaded data.
        RequestOptions options=new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(imageString).apply(options).into(image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_show;
    }
}
