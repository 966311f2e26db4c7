/*
 * Stand-in for the Baidu location SDK's LocationClient: no positioning here, so start() gives one fix at the
 * settings setting_location_lat / setting_location_lng, delivered on the main thread to the registered
 * listeners (unless stop() came first). Another fix needs stop() then start().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordenor.buildhome.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final BDLocation location = new BDLocation(
                Double.parseDouble(context.getString(R.string.setting_location_lat)),
                Double.parseDouble(context.getString(R.string.setting_location_lng)));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) {
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
