/*
 * Hosts a web page in a WebView and exposes a JitvAppClass bridge through which the page triggers
 * native actions: memory cleanup on the phone or box, uninstall, screen capture, the search popup
 * and the TV app list. A JsStatusBridge fetches the TV app list into the page after loading
 * finishes, on resume, after download or app-removal messages from ConnectionManager, and 15
 * seconds after a version message. Links leading off the page open NextUrlActivity instead of
 * loading here. onWebViewReady registers the jitvAppClass built in bindViews and creates
 * appListLoader, which onResume and onMessage rely on.
 */
package com.ym.jitv.ui.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.ym.util.Logger;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.storage.JsStatusBridge;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.HomeTitleBar;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.control.BoxConnector;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;
import com.ym.jitv.a.d.download.DownloadRequest;
import com.ym.jitv.ui.DiskCleanupActivity;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.NextUrlActivity;
import com.ym.jitv.ui.SearchActivity;
import com.ym.jitv.ui.UninstallActivity;
import com.ym.jitv.ui.UpdateAppListActivity;
import com.ym.jitv.ui.base.WebWithDevFragment;
import com.ym.jitv.ui.capture.ScreenCaptureActivity;

public class FragmentCool extends WebWithDevFragment implements JitvAppClass.JavascriptListener ,ClickFilter,MessageListener {

    /**
     * This request code is matched in onActivityResult to recognise the cleanup result.
     */
    public static int REQUEST_CLEANUP = 123;
    private   MainActivity mainActivity;
    private JitvAppClass jitvAppClass;
    private HomeTitleBar titleBar;
    private JsStatusBridge appListLoader;
    private  Handler mHandler=new Handler();
    /**
     * Holds the time in ms of the last phone cleanup, taken from the result Intent; a new cleanup
     * within 30 s of it is refused with a toast.
     */
    public long lastCleanTime;

    @Override
    protected void createPopup() {

    }
    /**
     * Returns true, opening NextUrlActivity with url and from="normalChange", for any URL not
     * containing "newcoll.html". URLs that do contain it return false and load in this WebView.
     */
    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        Logger.e("加载网址=>" + url);
        boolean result = false;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("from", "normalChange");
        if (!url.contains("newcoll.html")) {
            ActivityUtils.startActivityWithBundle(getActivity(), NextUrlActivity.class, bundle, false);
            result = true;
        }
        return result;
    }


    @Override
    protected void onRetry() {
        webView.loadUrl(ApiUrls.collPageUrl);
    }
    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onWebViewReady(ProgressWebView wv) {
        appListLoader = new JsStatusBridge(wv, 2);
        // The rewritten URL is stored back into the shared ApiUrls field, so onRetry and
        // onNetworkRestored load the same value.
        ApiUrls.collPageUrl = ImageUtils.appendUniqueId(ApiUrls.collPageUrl);
        wv.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        wv.loadUrl(ApiUrls.collPageUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView's cache, history and form data are cleared after the base onDestroy, so
        // webView must still be set at this point.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        Logger.e("FragmentCircles Destroy.");
    }

    /**
     * Posts through mHandler so the toast appears on the thread that created the fragment,
     * whatever thread handleEvent is called on.
     */
    private void showToast(final String prompt){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),prompt,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dispatches on the method name sent by the page and always returns null; unknown names do
     * nothing, and popups are posted through mHandler.
     */
    @Override
    public Object handleEvent(String method, String data) {
        switch (method) {
            case "pushtv":
                Intent intent2 = new Intent(getContext(), FragmentUpnpPhone.class);
                getContext().startActivity(intent2);
                break;
            case "clearup":
                // 清理内存
                if (AppConfig.phoneMode) {
                    // For example, if a cleanup finished at time T, a request at T+20 s is
                    // refused, while one at T+31 s starts DiskCleanupActivity again.
                    if (System.currentTimeMillis() - lastCleanTime < 30 * 1000) {
                        showToast("您刚清理过内存，内存环境良好，请稍后再试！");
                        break;
                    }
                    startActivityForResult(new Intent(getContext(), DiskCleanupActivity.class), REQUEST_CLEANUP);
                } else {
                    // In box mode without a connection, the connect popup is shown instead;
                    // otherwise the box currently held by SearchDeviceManager is asked to clean
                    // memory.
                    if (!SearchDeviceManager.isBoxConnected()){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                titleBar.showConnPopup();
                            }
                        });
                        break;
                    }
                    BoxConnector.forBox(SearchDeviceManager.currentBox.getBoxId(), SearchDeviceManager.currentBox.getIp()).cleanMemory(true);
                }
                break;
            case "uninstallapp":
                Intent intent31 = new Intent(getContext(), UninstallActivity.class);
                getContext().startActivity(intent31);
                break;
            case "screenshot":
                Intent intent4 = new Intent(getContext(), ScreenCaptureActivity.class);
                getContext().startActivity(intent4);
                break;
            case "getMyAppInfo":
                appListLoader.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.typeCode7, webView);
                break;
            case "toUpdateTvApplist":
                // Uses the JSON that appListLoader last received; if there is none yet, a toast
                // says the TV data could not be fetched.
                String appListJson = appListLoader.getJson();
                if (!TextUtils.isEmpty(appListJson)) {
                    Intent intent = new Intent(getActivity(), UpdateAppListActivity.class);
                    intent.putExtra("extra_post_json", appListJson);
                    intent.putExtra("extra_from", 2);
                    startActivity(intent);
                } else {
                    showToast("电视数据获取失败");
                }

                break;
            case "toSearchActivity":
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup();
                    }
                });
                break;
        }
        return null;
    }

    @Override
    public void onStart() {
        ConnectionManager.getInstance().addMessageListener(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        ConnectionManager.getInstance().removeMessageListener(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refreshed on every resume, for example after returning from
        // UninstallActivity or UpdateAppListActivity.
        appListLoader.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.typeCode7, webView);
    }
    @Override
    public boolean allowClick(int viewId) {
        switch (viewId) {
            case 53:
                Intent intent = new Intent(mainActivity, SearchActivity.class);
                intent.putExtra("url", "https://www.app-host.example/jitvui/page/search/search.html");
                intent.putExtra("show", false);
                intent.putExtra("from", "search_data");
                mainActivity.startActivity(intent);
                break;
            case 100:
                titleBar.showConnPopup();
                break;
        }
        return false;
    }

    @Override
    public void onMessage(BasePacket msg) {
        switch (msg.getControlType()) {
            case PacketFactory.DOWNLOAD_REQUEST:
                DownloadRequest download = (DownloadRequest) msg;
                // Only a download with status 1 and type 23 triggers a refresh; other download
                // messages are ignored.
                if (download.status == 1) {
                    if (download.type == 23) {
                        appListLoader.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.typeCode7, webView);
                    }

                }
                break;
            case PacketFactory.APP_REMOVED:
                appListLoader.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.typeCode7, webView);

                break;
            case PacketFactory.VERSION_INFO:
                // After VERSION_INFO the refresh is delayed by 15 s rather than run at once.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appListLoader.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.typeCode7, webView);
                    }
                },15*1000);
                break;
        }
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web);
    }

    @Override
    protected void bindViews() {
        mainActivity = (MainActivity) getActivity();
        jitvAppClass = new JitvAppClass(getActivity(),null);
        jitvAppClass.setLiteHttp(BaseApplication.getInstance().getLiteHttp());
        jitvAppClass.setJavascriptListener(this);
    }


    @Override
    protected View createTitleBarView() {
        titleBar = new HomeTitleBar.Builder(mainActivity).build();
        return titleBar;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onNetworkRestored() {
        webView.loadUrl(ApiUrls.collPageUrl);
    }


    @Override
    protected void onPageProgress(WebView view, int newProgress) {

    }

    @Override
    protected void onProgressComplete(WebView view, int progress) {
        // The loader is told the page has finished loading before the request that follows, so the
        // app list goes into a loaded page.
        appListLoader.setPageLoaded(true);
        appListLoader.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.typeCode7, webView);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A time is recorded only for a DiskCleanupActivity result carrying its own resultCode; if
        // the "time" extra is missing, the current time is used.
        if (requestCode == REQUEST_CLEANUP && resultCode == DiskCleanupActivity.resultCode) {
            lastCleanTime = data.getLongExtra("time", System.currentTimeMillis());
        }
    }
}
