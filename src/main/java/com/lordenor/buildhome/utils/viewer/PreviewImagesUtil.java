package com.lordenor.buildhome.utils.viewer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/**
 * Opens the full-screen, swipeable picture preview.
 */
public class PreviewImagesUtil {

    public static void display(Activity activity, String url, View from) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        display(activity, urls, 0, from);
    }

    /**
     * Shows urls starting at position; from is the tapped view (unused by the preview).
     */
    public static void display(Activity activity, ArrayList<String> urls, int position, View from) {
        Intent intent = new Intent(activity, PreviewImagesActivity.class);
        intent.putStringArrayListExtra(PreviewImagesActivity.URLS, urls);
        intent.putExtra(PreviewImagesActivity.POSITION, position);
        activity.startActivity(intent);
    }
}
