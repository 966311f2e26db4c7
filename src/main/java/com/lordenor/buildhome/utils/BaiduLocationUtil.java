package com.lordenor.buildhome.utils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lordenor.buildhome.App;

/**
 * One location fix per start(). The fix (or the failure) goes to the listener that is set when it
 * arrives; with no listener yet it is kept and handed to the next setLocation.
 */
public class BaiduLocationUtil {
    private static final BaiduLocationUtil instance = new BaiduLocationUtil();
    private LocationClient client;
    private LocationBack listener;
    private BDLocation pending;
    private boolean pendingError;

    public static BaiduLocationUtil getInstance() {
        return instance;
    }

    public void setLocation(LocationBack back) {
        listener = back;
        if (pending != null || pendingError) {
            deliver(pending);
        }
    }

    public void start() {
        if (client == null) {
            client = new LocationClient(App.getInstance());
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setScanSpan(0);
            client.setLocOption(option);
            client.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    client.stop();
                    // 61 GPS, 161 network and 66 offline fixes are good; other types are failures.
                    int type = location == null ? 0 : location.getLocType();
                    deliver(type == 61 || type == 161 || type == 66 ? location : null);
                }
            });
        }
        client.start();
    }

    /** Hands a fix (null = failure) to the current listener, or keeps it for the next one. */
    private void deliver(BDLocation location) {
        LocationBack back = listener;
        if (back == null) {
            pending = location;
            pendingError = location == null;
            return;
        }
        listener = null;
        pending = null;
        pendingError = false;
        if (location != null) {
            back.BackBd(location);
        } else {
            back.error();
        }
    }

    public interface LocationBack {
        void BackBd(BDLocation bd);

        void error();
    }
}
