/*
 * Bridges a WebView page's JavaScript to the app through @JavascriptInterface methods. Most
 * methods forward their string argument, tagged with the method name, to one JavascriptListener
 * and return it. The rest write shared static state in AppConfig, CoolStartPoint, FragmentMy and
 * UserLoginCache, send messages through ConnectionManager, or start requests through HttpHelper.
 * login checks the cached token and reports a page URL through LoginCallback, while appPlay and
 * appPlayTwo both end in play, which records the playing page URL and posts the play-list request.
 * The setters must run before the page calls in, because a null listener or callback means the
 * event is dropped, and the c_2 given to setLiteHttp is passed to every HttpHelper call.
 */
package com.ym.jitv.Http.JS;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.litesuits.a.c_2;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.DeviceInfo;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseActivity;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.cache.PlayRecordCache;
import com.ym.jitv.Common.cache.UserLoginCache;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Http.callback.IdentifyCallback;
import com.ym.jitv.Http.callback.LoginCallback;
import com.ym.jitv.Http.callback.PublishPostsListener;
import com.ym.jitv.Model.CoolStartPoint;
import com.ym.jitv.Model.HttpParam.PlayListParam;
import com.ym.jitv.Model.JSModel.JSLogin;
import com.ym.jitv.Model.User.UserLogin;
import com.ym.jitv.Model.ValidateTokenResponse;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.a.d.message.AppOpenRequest;
import com.ym.jitv.a.d.message.AppPanelMessage;
import com.ym.jitv.ui.ComWebActivity;
import com.ym.jitv.ui.Fragment.FragmentMy;
import com.ym.jitv.ui.LoginActivity;
import com.ym.jitv.ui.MyAppsActivity;
import com.ym.util.DeviceIdUtil;
import com.ym.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App平台开放接口
 */
public class JitvAppClass {

    /**
     * play() maps type "1" to "select_play"; every other value, including this "0", becomes
     * "com_play".
     */
    private static final String PLAY_TYPE_COM = "0"; // com库播放
    private static final String PLAY_TYPE_SELECT = "1"; // 选集播放

    /**
     * Used by showLoading to find a loading indicator and by toRegister and formMyHtml to start
     * activities.
     */
    Context context;
    c_2 liteHttp;
    HttpCallback httpResponseListener;
    public IdentifyCallback identifyResponse;
    public LoginCallback loginResponse;
    public PublishPostsListener onPublishPostsListener;
    /**
     * Set by openTvApp2 and returned by it; if a later call fails to parse, the value from the
     * previous call is returned.
     */
    String packageName;
    /**
     * userLogin and login hold the state of the latest login() call and are read again by its
     * asynchronous token-check callback.
     */
    private UserLogin userLogin;
    private JSLogin login;
    private String appName = "";
    /**
     * Receives almost every bridge call; while it is null those events are silently dropped.
     */
    private JavascriptListener mJavascriptListener;
    private final String LOG_TAG = JitvAppClass.class.getSimpleName();
    Gson gson;

    /**
     * Only the context, the default response listener and Gson are set here; the c_2 instance and
     * the other callbacks come through setters.
     */
    public JitvAppClass(Context context, HttpCallback httpResponseListener) {
        this.context = context;
        this.httpResponseListener = httpResponseListener;
        gson = new Gson();
    }

    public void setLiteHttp(c_2 liteHttp) {
        this.liteHttp = liteHttp;
    }

    /**
     * Only when identifyResponse is set does this build a JSON string of the device id and the
     * current login's token (sent as "userId"), hand it to the callback and return it; otherwise
     * it returns null.
     */
    @JavascriptInterface
    /**
     * 获取设备Id
     */
    public String getIdentify(String data) {
        String str = null;
        if (identifyResponse != null) {
            String userId = UserLoginCache.getInstance().getCurrentLogin().token;
            str = "{"
                    + "\"id\":\"" + DeviceIdUtil.getDeviceId(context) + "\","
                    + "\"userId\":\"" + userId + "\""
                    + "}";
            identifyResponse.onIdentifyResult(str);
        }
        return str;
    }

    /** 登录 */
    @JavascriptInterface
    public String login(String json) {
        Logger.e(json);
        // The page's JSON supplies hasToken, noToken, changeaccounts and showLogin, all read below
        // and in the callback.
        login = gson.fromJson(json, JSLogin.class);
        // The hasToken path is stored ending in "?userToken=" so that a validated token can simply
        // be appended in onSuccess.
        AppConfig.cachedPlayUrl = "https://www.portal.example/webui" + login.hasToken + "?userToken=";
        userLogin = UserLoginCache.getInstance().getCurrentLogin();
        String token = userLogin.token;
        Logger.d("token === " + (TextUtils.isEmpty(token) ? "" : "***"));
        // changeaccounts == 1 returns right after cachedPlayUrl is set, so no token check or login
        // URL is reported.
        if (login.changeaccounts == 1) {
            return json;
        }
        //自动登录
        if (!TextUtils.isEmpty(token)) {
            // The loading indicator is hidden again in both onSuccess and onFailure.
            showLoading(true);
            // The result goes to this anonymous callback (typeCode6), not to httpResponseListener.
            HttpHelper.requestGet(liteHttp, "https://www.portal.example/webui/action/user/validateToken.action?userToken=" + token, ApiUrls.typeCode6,
                    new HttpCallback() {
                        @Override
                        public void onSuccess(int requestCode, String result) {
                            showLoading(false);
                            Logger.d("token验证结果");
                            ValidateTokenResponse entity = gson.fromJson(result, ValidateTokenResponse.class);
                            // A null parse result returns before anything is saved; the loading
                            // indicator is already hidden.
                            if (entity == null) return;

                            // An empty userToken means the stored token was rejected: the login is
                            // marked logged out and, unless showLogin is 1, the page is sent to
                            // the noToken URL.
                            if (TextUtils.isEmpty(entity.userToken)) {
                                userLogin.login = false;
                                if (login.showLogin != 1 && loginResponse != null) {
                                    loginResponse.onLoginUrl("https://www.portal.example/webui" + login.noToken);
                                }
                            } else {
                                // The returned token replaces the stored one, and the URL is
                                // cachedPlayUrl plus that token, e.g. "...?userToken=" + "abc"
                                // gives "...?userToken=abc"; cachedPlayUrl is static, so a newer
                                // login() call may have changed it.
                                userLogin.token = entity.userToken;
                                if (loginResponse != null) {
                                    loginResponse.onLoginUrl(AppConfig.cachedPlayUrl + entity.userToken);
                                }
                            }
                            // Saved in both branches, including the logged-out one.
                            UserLoginCache.getInstance().saveLogin(userLogin);
                        }

                        @Override
                        public void onFailure(int requestCode, com.litesuits.a.d.c error, int state) {
                            showLoading(false);
                        }
                    });
        } else {
            // With no stored token, no request is made; the noToken page is reported only when
            // showLogin is not 1.
            if (login.showLogin != 1 && loginResponse != null) {
                loginResponse.onLoginUrl("https://www.portal.example/webui" + login.noToken);
            }
        }
        return json;
    }

    /**
     * 加载框: both activity bases have one (Common.base.BaseActivity postLoadingVisible,
     * ui.base.BaseWebActivity showLoading); other contexts show none.
     */
    private void showLoading(boolean visible) {
        // Only these two activity types get an indicator; any other context ignores the call.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).postLoadingVisible(visible);
        } else if (context instanceof com.ym.jitv.ui.base.BaseWebActivity) {
            ((com.ym.jitv.ui.base.BaseWebActivity) context).showLoading(visible);
        }
    }

    /**
     * 播放、直接播放
     */
    @JavascriptInterface
    public String appPlay(String playInfo) {
        Logger.verbose("playInfo: " + playInfo);
        if (mJavascriptListener != null) {
            // 监听返回false时不播放，null视为继续播放
            Boolean shouldPlay = (Boolean) mJavascriptListener.handleEvent("appPlay", playInfo);
            // The listener must return a Boolean or null for "appPlay", because any other type
            // fails the cast.
            if (shouldPlay != null && !shouldPlay) {
                return playInfo;
            }
        }
        play(context, playInfo, liteHttp, httpResponseListener, PLAY_TYPE_COM);
        return playInfo;
    }

    /**
     * 播放,选集播放
     */
    @JavascriptInterface
    public String appPlayTwo(String playInfo1) {
        Logger.verbose("appPlayTwoplayInfo: " + playInfo1);
        // The argument must be "<playInfo>,##<type>", e.g. "{...},##1" gives type "1" and so
        // "select_play"; unlike appPlay, the listener's return value is ignored here.
        String[] arr = playInfo1.split(",##");
        String playInfo = arr[0];
        String type = arr[1];
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("appPlayTwo", playInfo);
        }
        play(context, playInfo, liteHttp, httpResponseListener, type);
        return playInfo;
    }

    /**
     * 投稿
     */
    @JavascriptInterface
    public String ltpublish(String data) {
        return null;
    }

    /**
     * The parameters shadow the fields of the same names; the bridge methods pass the fields in.
     */
    public void play(Context context, String playInfo, c_2 liteHttp,
                     HttpCallback httpResponseListener, String type) {
        // Both globals get the raw argument before any parsing, so they are set even if the JSON
        // below is malformed.
        AppConfig.playInfo = playInfo;
        AppConfig.playUrlOverride = playInfo;
        // This is a substring test on the whole text; the actual key is read only after parsing.
        if (playInfo.contains("url")) {
            try {
                JSONObject jsonObject = new JSONObject(playInfo);
                String str = jsonObject.optString("url");
                if (str != null) {
                    AppConfig.playingPageUrl = str;
                    // The marker is appended only when missing, e.g. "p?id=3" becomes
                    // "p?id=3&apppage=window", so calling again does not repeat it.
                    if (!AppConfig.playingPageUrl.contains("apppage=window")) {
                        AppConfig.playingPageUrl = str + "&apppage=window";
                    }
                }
            } catch (JSONException e) {
                // On a parse error, playingPageUrl keeps its earlier value and the request below
                // is still sent.
                e.printStackTrace();
            }
        } else {
            // Without a url, the detail page is reused, and the marker is added only to a
            // non-empty URL.
            AppConfig.playingPageUrl = AppConfig.detailPageUrl;
            if (!"".equals(AppConfig.playingPageUrl) && !AppConfig.playingPageUrl.contains("apppage=window")) {
                AppConfig.playingPageUrl = AppConfig.playingPageUrl + "&apppage=window";
            }
        }
        // homeTitle holds the image URL last set by setImgUrl or postImg.
        AppConfig.homeUrl = AppConfig.homeTitle;
        if (mJavascriptListener != null) {
            // The progress event fires before the request is started.
            mJavascriptListener.handleEvent("showLoadProgress", "");
        }
        String playType = PLAY_TYPE_SELECT.equals(type) ? "select_play" : "com_play";
        // SearchDeviceManager.currentBox must already be set, because its box id goes into the
        // request.
        PlayListParam playListParams = new PlayListParam(SearchDeviceManager.currentBox.getBoxId(), playInfo, playType, null);
        // The response reaches the caller's listener under typeCode1.
        HttpHelper.requestWithBody(liteHttp, "https://www.portal.example/webui/action/mobile/play/list.action", playListParams, ApiUrls.typeCode1, httpResponseListener);
    }

    public void setLoginResponse(LoginCallback loginResponse) {
        this.loginResponse = loginResponse;
    }

    public void setIdentifyResponse(IdentifyCallback identifyResponse) {
        this.identifyResponse = identifyResponse;
    }

    public void setOnPublishPostsListener(PublishPostsListener onPublishPostsListener) {
        this.onPublishPostsListener = onPublishPostsListener;
    }

    public void setJavascriptListener(JavascriptListener listener) {
        this.mJavascriptListener = listener;
    }

    /**
     * JavaScript中的监听事件
     */
    public interface JavascriptListener {
        /**
         * type is the bridge method name (or "showLoadProgress" from play), and data is the raw
         * argument; only appPlay reads the return value.
         */
        Object handleEvent(String type, String data);
    }

    // 截屏功能
    @JavascriptInterface
    public String screenshot(String data) {
        // Like clearup, uninstallapp and pushtv, this only forwards the data and always returns
        // null to the page.
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("screenshot", data);
        }
        return null;
    }

    @JavascriptInterface
    public String clearup(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("clearup", data);
        }
        return null;
    }

    // 卸载应用
    @JavascriptInterface
    public String uninstallapp(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("uninstallapp", data);
        }
        return null;
    }

    @JavascriptInterface
    public String pushtv(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("pushtv", data);
        }
        return null;
    }

    @JavascriptInterface
    public String startup(String data) {
        Log.e(LOG_TAG, "START UP: " + data);
        try {
            // JSON keys map to message fields as follows: pageName to packageName, edition to
            // versionCode, erection to downloadUrl and small to appSize; a missing numeric key
            // gives 0.
            AppPanelMessage message = new AppPanelMessage();
            JSONObject json = new JSONObject(data);
            message.appId = json.optString("id");
            message.appName = json.optString("name");
            message.packageName = json.optString("pageName");
            message.versionCode = json.optInt("edition");
            message.versionName = json.optString("version");
            message.downloadUrl = json.optString("erection");
            message.appSize = json.optLong("small");
            message.panelUrl = json.optString("panelUrl");

            // appName is written only here.
            appName = message.appName;
            AppConfig.tvAppType = json.optString("type");
            String panelUrl = json.optString("panelUrl");
            if (panelUrl == null) {
                AppConfig.gamePanelUrl = "";
                AppConfig.tvAppPackage = "";
            } else {
                AppConfig.gamePanelUrl = panelUrl;
                AppConfig.tvAppPackage = message.packageName;
            }
            // The panel message is sent whether or not a box is connected.
            ConnectionManager.getInstance().send(message);

            // Only with a connected box is the install behaviour also reported: the CoolStartPoint
            // statics are filled first, then its keys and its "start" parameters are posted under
            // typeCode12.
            if (SearchDeviceManager.isBoxConnected()) {
                CoolStartPoint.deviceName = DeviceInfo.deviceName;
                CoolStartPoint.appName = json.optString("name");
                CoolStartPoint.packName = json.optString("pageName");
                CoolStartPoint.deviceCode = DeviceInfo.deviceId;

                CoolStartPoint.httpResponseListener = httpResponseListener;

                String[] keys = CoolStartPoint.getKeys();
                String[] values = CoolStartPoint.getParams("start");
                HttpHelper.requestWithParams(liteHttp, "https://www.portal.example/webui/action/behavior/installApp.action", keys, values,
                        ApiUrls.typeCode12, httpResponseListener);
            }
        } catch (JSONException e) {
            // A malformed argument sends nothing and changes no global, because parsing is the
            // first step that can fail.
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public String collect(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("collect", data);
            // The data is logged only when a listener exists.
            Log.e(LOG_TAG, data);
        }
        return null;
    }

    //点击视频源
    @JavascriptInterface
    public String clickVideoSource(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("clickVideoSource", data);
        }
        return null;
    }

    @JavascriptInterface
    public String windowReady(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("windowReady", data);
        }
        return data;
    }

    @JavascriptInterface
    public String setImgUrl(String imgUrl) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("setImgUrl", imgUrl);
        }
        // A null URL is stored as "", so homeTitle is not left null by this call.
        if (imgUrl == null) {
            AppConfig.homeTitle = "";
        } else {
            AppConfig.homeTitle = imgUrl;
        }
        return imgUrl;
    }

    @JavascriptInterface
    public String postImg(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("postImg", data);
        }
        // 添加背景图片
        try {
            JSONObject object = new JSONObject(data);
            // Both globals take bgImg; on a parse error only homeTitle is cleared, and homeUrl
            // keeps its old value.
            AppConfig.homeTitle = object.optString("bgImg");
            AppConfig.homeUrl = object.optString("bgImg");
        } catch (JSONException e) {
            AppConfig.homeTitle = "";
            e.printStackTrace();
        }
        return data;
    }


    @JavascriptInterface
    public String commonBreak(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("commonBreak", data);
        }
        return data;
    }

    @JavascriptInterface
    public String columsReturn(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("columsReturn", data);
        }
        return data;
    }

    @JavascriptInterface
    public String getHomeTab(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("getHomeTab", data);
        }
        return data;
    }

    @JavascriptInterface
    public String getLiveCollectState(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("getLiveCollectState", data);
        }
        return data;
    }

    @JavascriptInterface
    public String isCollectLive(String data) {
        Log.e(LOG_TAG, "lina isCollectLive: " + data);
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("isCollectLive", data);
        }
        return data;
    }

    @JavascriptInterface
    public String getMyAppInfo(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("getMyAppInfo", data);
        }
        return data;
    }

    @JavascriptInterface
    public String openTvApp(String data) {
        // 此方法不用，请看openTvApp2
        return data;
    }


    @JavascriptInterface
    public String getRemindState(String data) {
       if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("getRemindState", data);
       }
        return data;
    }

    @JavascriptInterface
    public String notRemind(String data) {
        try {
            // The "state" value is saved through RemindStatePrefs with no listener event;
            // malformed JSON saves nothing and the input is still returned.
            JSONObject json = new JSONObject(data);
            String state = json.optString("state");
            RemindStatePrefs.saveRemindState(BaseApplication.getInstance(), state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @JavascriptInterface
    public String toUpdateTvApplist(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("toUpdateTvApplist", data);
        }
        return data;
    }

    @JavascriptInterface
    public String openTvApp2(String data) {
        try {
            AppOpenRequest request = new AppOpenRequest();
            JSONObject json = new JSONObject(data);
            // The package goes into the field, the request and AppConfig, so the page, the box and
            // later panel code all see the same value.
            packageName = json.optString("packageName");
            String appName = json.optString("appName");
            request.packageName = packageName;
            request.appName = appName;

            AppConfig.gamePanelUrl = json.optString("panelUrl");
            AppConfig.tvAppPackage = packageName;
            AppConfig.tvAppType = json.optString("type");
            // tvAppType and gamePanelUrl are set before the open request is sent.
            ConnectionManager.getInstance().send(request);
            CoolStartPoint.appName = json.optString("appName");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.i(LOG_TAG, "open tv app" + data + CoolStartPoint.appName);
        // This returns the package name, not the input; it is null if no call has ever parsed.
        return packageName;
    }

    @JavascriptInterface
    public String toSearchActivity(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("toSearchActivity", data);
        }
        return data;
    }


    @JavascriptInterface
    /**
     * 注册 参数URL
     */
    public String toRegister(String url) {
        // The URL and from="normalChange" are passed to LoginActivity as extras.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("from", "normalChange");
        context.startActivity(intent);
        return url;
    }

    @JavascriptInterface
    /**
     * 传入Token
     */
    public String postToken(String token) {
        // commit() writes synchronously, so the token is stored before the page login becomes
        // current.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.commit();
        switchPageLogin(token, true);
        return token;
    }

    /** 页面登录(无手机号)即当前登录; 登出时以未登录的记录结束它 */
    private static void switchPageLogin(String token, boolean login) {
        UserLogin pageLogin = new UserLogin();
        pageLogin.mobile = "";
        pageLogin.token = token;
        pageLogin.login = login;
        UserLoginCache.getInstance().switchLogin(pageLogin);
    }

    @JavascriptInterface
    /**
     * 登出账号
     */
    public String loginOutUser(String data) {

        // Logging out undoes postToken: the stored token is cleared, a logged-out page login is
        // made current, and all WebView cookies are removed and synced.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", "");
        editor.commit();
        switchPageLogin("", false);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        FragmentMy.reinitOnResume = true;

        // The listener is told last, after all login state has been cleared.
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("loginOutUser", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * 登陆成功后，切换pendingUrl
     */
    public String loginSuccess(String pendingUrl) {
        // The URL is stored in a static FragmentMy field before the listener is told.
        FragmentMy.pendingUrl = pendingUrl;

        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("loginSuccess", pendingUrl);
        }
        return pendingUrl;
    }

    @JavascriptInterface
    /**
     * 删除操作结果
     */
    public String deleteResult(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("deleteResult", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * 历史记录删除结果
     */
    public String  deleteRecordResult(String data) {
        Log.i("recodes", "recodes" + data);
        try {
            JSONObject object = new JSONObject(data);
            String result = object.optString("result");
            String idList = object.optString("id");
            // Records are deleted only when result is "1"; id is a comma list, e.g. "12,15" gives
            // deleteRecordsBy("_id","12") and then ("_id","15").
            if ("1".equals(result)) {
                String[] split = idList.split(",");
                if (split.length > 0) {
                    for (int i = 0; i < split.length; i++) {
                        Log.e("recodes", "recodes" + split[i]);
                        PlayRecordCache.getInstance().deleteRecordsBy("_id", split[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is notified even when nothing was deleted or the JSON failed to parse.
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("deleteRecordResult", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * 修改成功
     */
    public String changeSuccess(String data) {
        // Unlike changeHead, this only sets the flag and sends no listener event.
        FragmentMy.reinitOnResume = true;
        return data;
    }

    @JavascriptInterface
    /**
     * 修改头像成功
     */
    public String  changeHead(String data) {
        FragmentMy.reinitOnResume = true;
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("changeHead", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * h5查询是否有数据
     */
    public String whetherData(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("whetherData", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * h5视频列表
     */
    public String videoInfo(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("videoInfo", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * h5视频列表2
     */
    public String videoInfo2(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("videoInfo2", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * h5 返回键
     */
    public String navGoBack(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("navGoBack", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * h5分享
     */
    public String share(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("share", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * h5 打开主页
     */
    public String toHomePage(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("toHomePage", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * h5 打开原生界面
     */
    public String formMyHtml(String data) {
        //反馈与帮助
        if ("userHelp".equals(data)) {
            Intent intent = new Intent(context, ComWebActivity.class);
            intent.putExtra("extra_url", "https://www.portal.example/webui/page/deviceConnectionUseHelp/useHelp.html");
            intent.putExtra("extra_title_name", context.getString(R.string.title_help_and_feedback));
            context.startActivity(intent);
            //我的应用
        } else if ("myApplication".equals(data)) {
            Intent intent = new Intent(context, MyAppsActivity.class);
            context.startActivity(intent);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * h5 打开底部直播主页tab
     */
    public String gotoTab(String data) {
        // As in the remaining forwarders, the page gets its own argument back after the listener
        // runs.
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("gotoTab", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * h5 我要爆料
     */
    public String askedToChange(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("askedToChange", data);
        }
        return data;
    }

    @JavascriptInterface
    /**
     * h5 定位参数传回互动首页
     */
    public String onTouchBanner(String data) {
        if (mJavascriptListener != null) {
            mJavascriptListener.handleEvent("onTouchBanner", data);
        }
        return data;
    }
}
