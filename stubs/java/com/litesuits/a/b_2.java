// Stand-in for LiteHttp's HttpConfig (obfuscated com.litesuits.a.b_2), which is not served by any
// package registry. It holds what BaseApplication.getLiteHttp sets with
// new b_2(context).bG(true).bF(true).bf(connectTimeout, readTimeout), plus the headers that
// HttpHelper.addHeader adds; the client com.litesuits.a.c_2 reads them for every request.
package com.litesuits.a;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class b_2 {

    /**
     * Application context, or null when the config was made without one (BaseApplication passes
     * the current activity, which may still be null).
     */
    private final Context context;
    private boolean debugged;
    private boolean detectNetwork;
    private int connectTimeout = 20 * 1000;
    private int readTimeout = 20 * 1000;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public b_2(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /**
     * Logs each request and its answer status (tag "LiteHttp").
     */
    public b_2 bG(boolean debugged) {
        this.debugged = debugged;
        return this;
    }

    /**
     * Checks the active network before each request; with none connected the request fails at
     * once with status 0. Needs the context; without one nothing is checked.
     */
    public b_2 bF(boolean detectNetwork) {
        this.detectNetwork = detectNetwork;
        return this;
    }

    /**
     * Connect and read timeouts in milliseconds.
     */
    public b_2 bf(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebugged() {
        return debugged;
    }

    public boolean isDetectNetwork() {
        return detectNetwork;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * A header sent with every later request; the same name again replaces the value.
     */
    public synchronized void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public synchronized Map<String, String> getHeaders() {
        return new LinkedHashMap<String, String>(headers);
    }
}
