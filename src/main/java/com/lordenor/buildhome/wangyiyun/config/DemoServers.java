package com.lordenor.buildhome.wangyiyun.config;

import com.lordenor.buildhome.App;
import com.lordenor.buildhome.R;

/**
 * The second API's address, from the settings (R.string.setting_api_server).
 */
public class DemoServers {

    /** No trailing slash. */
    public static String getApiServer() {
        return App.getInstance().getString(R.string.setting_api_server);
    }
}
