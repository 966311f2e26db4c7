/*
 * Builds one full-screen ImageView per URL from the launching Intent, each loaded by Glide, and
 * hands the list to the ImagePager adapter. The pager then opens at the requested index. A tap on
 * any page finishes the activity.
 */
package com.lordenor.buildhome.utils.viewer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.ui.adapter.ImagePager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures (extra URLS) in a pager opened at extra POSITION; a tap closes it.
 */
public class PreviewImagesActivity extends AppCompatActivity {
    /**
     * The keys are package-private so PreviewImagesUtil, in the same package, fills the Intent
     * under these names.
     */
    static final String URLS = "urls";
    static final String POSITION = "position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_images);
        // Without the extra the page list stays empty, and the pager is set up with no pages.
        List<String> urls = getIntent().getStringArrayListExtra(URLS);
        List<ImageView> pages = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                Glide.with(this).load(url).into(image);
                pages.add(image);
            }
        }
        ViewPager pager = (ViewPager) findViewById(R.id.preview_pager);
        pager.setAdapter(new ImagePager(this, pages));
        // Without a POSITION extra, the default 0 opens the first page.
        pager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
    }
}
