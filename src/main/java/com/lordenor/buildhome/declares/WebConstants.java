package com.lordenor.buildhome.declares;

import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;

/**
 * Where the web pages live: the root comes from the settings (R.string.setting_web_root).
 */
public class WebConstants {

    /** The web pages' root, with no trailing slash. */
    public static String BuildHome() {
        return App.getInstance().getString(R.string.setting_web_root);
    }

    public static String getUrl(String path) {
        return BuildHome() + path;
    }
}
