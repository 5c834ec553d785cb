// Stand-in for the Baidu location SDK (com.baidu.location), which no Maven repository serves: only
// the members this app calls, under the names it calls them by. Location is not rebuilt here.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts and stops locating for its listeners. There is no location service behind this
 * stand-in: it keeps its state and listeners but delivers no fix.
 */
public class LocationClient {

    private final Context context;
    private final List<b_2> listeners = new ArrayList<b_2>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(b_2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
