/*
 * Sets up app-wide services when the process starts and holds shared state used by the rest of the
 * app. The constructor registers sharing platform keys, then onCreate stores the static instance
 * and initializes filters, image loading, sound, device connection, config fields and the share
 * SDK, in that order. It also keeps a static list of open FragmentActivity screens, the current
 * Activity, and lazily built image display options and an HTTP client. getLiteHttp builds its
 * client from whichever Activity setActivity last stored, so it is meant to be called after an
 * Activity has been set.
 */
package com.ym.jitv.Common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.litesuits.a.b_2;
import com.litesuits.a.c_2;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SoundPlayer;
import com.ym.jitv.Common.ValidTypeFilter;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.ImageLoaderUtils;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.ConnectStateHandler;
import com.ym.jitv.connection.session.DeviceSearchCallback;
import com.ym.util.Logger;
import com.rendara.tvhelper.TvHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance() returns null to anything called during
     * construction.
     */
    private static BaseApplication instance;

    public static final String FATAL_RESULT_FILE = "fatal_result.txt";  // 奔溃日志
    public static final String RECORD_RESULT_FILE = "record_result.txt"; // 日常日志
    public static final String YDY_RESULT_FILE = "ydy_result.txt";

    // 应用启动标识
    public static int launchFlag = 0;

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * Application.
     */
    private Handler mHandler = new Handler();

    // 保存当前Activity实例
    private Activity currentActivity;

    /**
     * 图片显示设置
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    /**
     * Both timeouts are 10 * 1000 = 10,000 ms (10 seconds), and both are passed together to the
     * config built in getLiteHttp.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    /**
     * Static and built once on the first getLiteHttp() call, then shared by every caller for the
     * life of the process.
     */
    private static c_2 liteHttp;

    /**
     * Holds strong references to each registered activity until removeActivity is called for it.
     */
    private static List<FragmentActivity> activities = new ArrayList<>();

    /**
     * Adds without checking for duplicates, so adding the same activity twice leaves two entries.
     */
    public static void addActivity(FragmentActivity activity) {
        if (activities == null) {
            activities = new ArrayList<FragmentActivity>();
        }

        activities.add(activity);
    }

    /**
     * List.remove drops only the first equal entry, and does nothing if the activity is absent.
     */
    public static void removeActivity(FragmentActivity activity) {
        if (activities == null) {
            activities = new ArrayList<FragmentActivity>();
        }

        activities.remove(activity);
    }

    /**
     * Calls finish() on each entry but leaves the list as it is; entries leave it only through
     * removeActivity.
     */
    public static void finishAllActivities() {
        for (FragmentActivity activity : activities) {
            activity.finish();
        }
    }


    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Runs before onCreate, so keys for three sharing platforms are registered in PlatformConfig
     * before initUmeng calls UMShareAPI.get.
     */
    public BaseApplication() {
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls below, so any of them may call getInstance().
        instance = this;

        // 初始化过滤器
        ValidTypeFilter.init(this);

        // 授权
        TvHelper.auth(this);

        // 初始化图片加载器
        ImageLoaderUtils.init(this);

        // 初始化声音播放器
        SoundPlayer.getInstance(this).init();

        // 设备连接初始化
        ConnectionManager.init();
        ConnectionManager.getInstance().addStateListener(new ConnectStateHandler());  // 设备状态监控者

        // 监听设备搜索
        Notifier.getInstance().registerObserver(new DeviceSearchCallback());   // 设备搜索监听

        // 初始化配置数据
        AppConfig.mContext = getApplicationContext();
        // Both AppConfig fields come from the application context, so they stay valid after any
        // single Activity is destroyed.
        AppConfig.layoutInflater = LayoutInflater.from(this);

        AppManager.getInstance().init(this);

        // Turns off debug output from Logger for the whole process.
        Logger.setDebug(false);
        // Passing false skips writeDebugLogs in initImageLoader.
        initImageLoader(getApplicationContext(), false);

        initUmeng();
    }

    /**
     * 初始化友盟
     */
    private void initUmeng() {
        Config.DEBUG = true;
        // Gets the share API for this context, using the platform keys set in the constructor.
        UMShareAPI.get(this);

        // Sets the redirect address that the share SDK uses for its web authorization callback.
        Config.REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
    }

    /**
     * 异步下载图片初始化
     */
    private void initImageLoader(Context context, boolean isImgDevelopment) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Priority 3 is below Thread.NORM_PRIORITY (5), so image loading threads yield to
        // normal-priority work.
        builder.threadPriority(3);
        // Keeps only one decoded size of each image in the memory cache instead of one per target
        // view size.
        builder.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 hash of the image URI.
        builder.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes, or 50 MB of disk cache.
        builder.diskCacheSize(50 * 1024 * 1024);
        // LIFO runs the most recently queued requests first, so when a list is scrolled quickly
        // the rows now on screen load before the ones scrolled past.
        builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
        if (isImgDevelopment) {
            builder.writeDebugLogs();
        }
        ImageLoader.getInstance().init(builder.build());
    }

    /**
     * 获取 图片显示 Options
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions getDisplayOptions(@android.support.annotation.DrawableRes @Nullable int... placeImageId) {
        // Built once and cached, so only the arguments of the first call count. If the first call
        // passes one id and a later call passes three, the later call still gets options with only
        // a failure image.
        if (displayOptions == null) {
            // EXACTLY scales images to the target size, resetViewBeforeLoading(false) keeps the
            // old image in a reused view until the new one arrives, and the displayer fades in
            // over 60 ms only for images loaded from the network.
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(false)
                    .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(60, true, false, false));

            // The number of ids picks the placeholders in order: 1 sets the failure image, 2 also
            // sets the empty-URI image, and 3 also sets the loading image. Zero ids or more than
            // three set none.
            if (placeImageId != null && placeImageId.length > 0) {
                switch (placeImageId.length) {
                    case 1:
                        builder.showImageOnFail(placeImageId[0]);
                        break;
                    case 2:
                        builder.showImageOnFail(placeImageId[0]);
                        builder.showImageForEmptyUri(placeImageId[1]);
                        break;
                    case 3:
                        builder.showImageOnFail(placeImageId[0]);
                        builder.showImageForEmptyUri(placeImageId[1]);
                        builder.showImageOnLoading(placeImageId[2]);
                        break;
                    default:
                        break;
                }
            }

            displayOptions = builder.build();
        }
        return displayOptions;
    }

    /**
     * 获取LiteHttp
     */
    public c_2 getLiteHttp() {
        // Built from currentActivity at the moment of the first call. A later setActivity does not
        // change the client that already exists.
        if (liteHttp == null) {
            b_2 config = new b_2(currentActivity)
                    .bG(true)
                    .bF(true)
                    .bf(CONNECT_TIMEOUT, READ_TIMEOUT);
            liteHttp = c_2.a(config);
        }

        return liteHttp;
    }

    /**
     * Keeps a strong reference to the activity until another one replaces it.
     */
    public void setActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getActivity() {
        return currentActivity;
    }

    /**
     * Reads the field directly instead of calling getLiteHttp(), so the header goes to whatever
     * client exists when this runs.
     */
    public void addHttpHeader(String key, String value) {
        HttpHelper.addHeader(liteHttp, key, value);
    }
}
