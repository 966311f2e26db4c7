/*
 * Builds an image carousel inside a given container. autoPager clears the container, hands the
 * image list and listener to a new ImageCycleView, and adds it sized to fill the container.
 */
package com.lordenor.buildhome.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lordenor.buildhome.ui.widget.ImageCycleView;

import java.util.ArrayList;

public class AdcolumnUtil {

    public static void autoPager(Context context, ViewGroup group, ArrayList<String> imgs, ImageCycleView.ImageCycleViewListener listener) {
        // Clearing first means each call replaces any earlier carousel instead of adding a second
        // one.
        group.removeAllViews();
        ImageCycleView image_scroll = new ImageCycleView(context);
        image_scroll.setImageResources(imgs, listener);
        group.addView(image_scroll, new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
