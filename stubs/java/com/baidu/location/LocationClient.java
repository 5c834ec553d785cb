// Stand-in for the Baidu location SDK (com.baidu.location), which no Maven repository serves: only
// the members this app calls, under the names it calls them by. Location is not rebuilt here.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and stops locating for its listeners. The phone's position is the setting jitv.location
 * (a Java system property, "latitude,longitude"): each start() hands it, as a GPS fix, to the
 * registered listeners from the client's own thread, as the SDK does. Unset, there is no fix.
 */
public class LocationClient {

    private final Context context;
    private final List<b_2> listeners = new ArrayList<b_2>();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public synchronized void registerLocationListener(b_2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void start() {
        started = true;
        String position = System.getProperty("jitv.location");
        if (position == null || position.trim().isEmpty()) {
            return;
        }
        String[] latLon = position.split(",");
        final BDLocation fix = new BDLocation(Double.parseDouble(latLon[0].trim()),
                Double.parseDouble(latLon[1].trim()));
        final List<b_2> receivers = new ArrayList<b_2>(listeners);
        new Thread("LocationClient") {
            @Override
            public void run() {
                for (b_2 listener : receivers) {
                    if (started) {
                        listener.a(fix);
                    }
                }
            }
        }.start();
    }

    public void stop() {
        started = false;
    }
}
