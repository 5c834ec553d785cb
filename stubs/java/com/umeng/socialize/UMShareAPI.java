// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the SDK's
// entry point as the app (BaseApplication) calls it. It keeps the application context, which the
// stand-in's cache paths use.
package com.umeng.socialize;

import android.content.Context;

/**
 * 分享SDK入口
 */
public class UMShareAPI {

    private static UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    /** Creates the single instance on the first call; later calls return it. */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The context given to get(), or null before the first get(). */
    static synchronized Context context() {
        return instance == null ? null : instance.context;
    }

    /** Cache folder of the SDK: the app's cache dir once get() ran, else the JVM temp dir. */
    public static java.io.File cacheDir() {
        Context ctx = context();
        java.io.File dir = ctx != null ? ctx.getCacheDir() : new java.io.File(System.getProperty("java.io.tmpdir"));
        return new java.io.File(dir, "umeng_share");
    }
}
