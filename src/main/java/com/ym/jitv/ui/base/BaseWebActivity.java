/*
 * Hosts a subclass-supplied ProgressWebView, configures it and lays loading, error and no-network
 * overlays over the page. initView runs setupLayout, then initWebView, then the connectivity
 * check, so the subclass has set up its layout before the web view is created and before any
 * overlay is added. Page callbacks switch image blocking, reset loadedFlag and retrying, and
 * either show the error overlay or hide it after a delay; tapping that overlay hands control to
 * onRetry. When the device is offline at start, a receiver hides the no-network view, calls
 * onNetworkRestored once a mobile or Wi-Fi link is up, and then unregisters itself.
 */
package com.ym.jitv.ui.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.util.AppStorage;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;

public abstract class BaseWebActivity extends BaseActivity {

  protected ProgressWebView webView;
  /**
   * Both handlers are created with the activity and post to the main looper; this one delays
   * loading-overlay changes and hideHandler delays hiding the error overlay.
   */
  private Handler mHandler = new Handler();
  private Handler hideHandler = new Handler();
  private NetworkReceiver netReceiver;
  private View errorView;
  private View loadingView;
  private View noNetView;
  private ImageView errorIcon;
  private ProgressBar pbLoading;
  private TextView errorText;
  /**
   * Set when the error overlay is tapped and cleared in onPageFinished, so repeated taps trigger
   * onRetry only once per reload.
   */
  private boolean retrying;
  /**
   * Reset to false in onPageStarted and later overwritten by the flag that the title listener
   * reports.
   */
  private boolean loadedFlag;

  /**
   * Runs at the end of initWebView, after settings and both clients are installed; it is skipped
   * when createWebView returns null.
   */
  protected abstract void onWebViewReady(ProgressWebView web);

  protected abstract void setupLayout();

  /**
   * May return null; initWebView then logs and leaves the view unconfigured.
   */
  protected abstract ProgressWebView createWebView();

  /**
   * Backs shouldOverrideUrlLoading; returning true stops the WebView from loading the URL itself.
   */
  protected abstract boolean shouldOverrideUrl(WebView view, String url);

  /**
   * Called at most once, from the receiver, when a connection comes back after an offline start.
   */
  protected abstract void onNetworkRestored();

  /**
   * Invoked from a tap on the error overlay while no retry is pending; the pending state ends at
   * the next onPageFinished.
   */
  protected abstract void onRetry();

  /**
   * Receives every progress value from the web view's listener, after images have been unblocked
   * at 100.
   */
  protected abstract void onWebProgress(WebView view, int progress);

  /**
   * Called with a fixed 100 from onPageFinished.
   */
  protected abstract void onPageProgress(WebView view, int progress);

  @Override
  protected void initView() {
    setupLayout();
    initWebView();
    registerNetworkReceiver();
  }


  /**
   * The receiver is registered only when offline at start; if the app starts online, later drops
   * are not reported here.
   */
  private void registerNetworkReceiver() {
    if (!NetworkUtils.isNetworkConnected(this)) {
      netReceiver = new NetworkReceiver();
      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      this.registerReceiver(netReceiver, filter);
      showNoNetView();
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    webView = createWebView();
    if (webView == null) {
      Logger.e(LOG_TAG, "WebView is Null !");
      return;
    }
    WebSettings webSettings = webView.getSettings();
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDefaultTextEncodingName("utf-8");
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setDatabaseEnabled(true);

    // Network images stay blocked while a page loads; they are unblocked at progress 100 or in
    // onPageFinished.
    webSettings.setBlockNetworkImage(true);

    webSettings.setPluginState(WebSettings.PluginState.ON);
    //设置渲染优先级
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    //加载缓存模式
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    //html5的缓存功能
    webSettings.setAppCacheEnabled(true);

    // When the cache directory is null, the WebView keeps its default database and app-cache
    // paths.
    if (AppStorage.getInstance().getCacheDir() != null) {
      webSettings.setDatabasePath(AppStorage.getInstance().getCacheDir().getAbsolutePath());
      webSettings.setAppCachePath(AppStorage.getInstance().getCacheDir().getAbsolutePath());
    }

    webView.requestFocus();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      //使用软件渲染
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    webView.setProgressChanged(new ProgressWebView.ProgressListener() {
      @Override
      public void onProgressChanged(final WebView web, int progress) {
        if (progress == 100) web.getSettings().setBlockNetworkImage(false);
        BaseWebActivity.this.onWebProgress(web, progress);
      }

      @Override
      public void onTitleChanged(WebView web, String title, boolean flag) {
        loadedFlag = flag;
      }
    });

    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        //还原标记
        loadedFlag = false;
        // Re-block images for each new navigation, because the previous page left them unblocked.
        webView.getSettings().setBlockNetworkImage(true);

      }

      @Override
      public void onPageFinished(WebView web, String url) {
        BaseWebActivity.this.onPageProgress(web, 100);

        webView.getSettings().setBlockNetworkImage(false);
        retrying = false;

        // A title containing "error" in any case, such as "404 Error", shows the overlay; a null
        // title counts as empty.
        String title = web.getTitle() == null ? "" : web.getTitle().toLowerCase();
        if (title.contains("error")) {
          showErrorView();
        } else if (errorView != null){
          hideErrorViewLater();
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return BaseWebActivity.this.shouldOverrideUrl(view, url);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are handled; failed subresources such as images are ignored.
        if (!request.isForMainFrame()) return;
        String errorHtml = "";
        view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
      }
    });

    onWebViewReady(webView);
  }

//-----------------------------------------------------
// loading control

  private void setLoadingVisible(boolean visible) {

    // Created lazily and added to the window on first use, then only toggled afterwards.
    if (loadingView == null) {
      createLoadingView();
    }
    if (visible) {
      loadingView.setVisibility(View.VISIBLE);
    } else {
      loadingView.setVisibility(View.GONE);
    }
  }

  public void showLoading(final boolean visible) {
    // Each call posts with the same 200 ms delay, so calls run in order and the last one decides
    // the final visibility.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        BaseWebActivity.this.setLoadingVisible(visible);
      }
    }, 200);
  }

  private void createLoadingView() {
    loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
    // -1 is MATCH_PARENT in both directions, so the overlay covers the whole window.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);

    getWindow().addContentView(loadingView, params);
  }

//-----------------------------------------------------
// no-net control

  private void showNoNetView() {

    // Inflated and added on every call; it is called only from registerNetworkReceiver, once per
    // initView.
    noNetView = LayoutInflater.from(this).inflate(R.layout.com_no_net, null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    containerLayout.addView(noNetView, params);

    noNetView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //跳转网络设置界面
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
      }
    });
  }

  private void showErrorView() {
    // The first call inflates the overlay, which shows its default layout; later calls swap the
    // spinner back to the error icon.
    if (errorView == null) {
      createErrorView();
    } else {
      errorIcon.setVisibility(View.VISIBLE);
      pbLoading.setVisibility(View.GONE);
      errorView.setVisibility(View.VISIBLE);
    }
    errorText.setText("网络不给力，请点击页面重试");
  }

  /**
   * Requires errorView to exist; it is only reached from the overlay's own click listener.
   */
  private void showLoadingState() {
    errorIcon.setVisibility(View.GONE);
    pbLoading.setVisibility(View.VISIBLE);
    errorView.setVisibility(View.VISIBLE);
    errorText.setText("玩命加载中...");
  }

  private void hideErrorViewLater() {
    hideHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Runs 500 ms after a good page finishes; a retry that fails again in that window shows
        // the overlay again first.
        if (errorView.getVisibility() == View.VISIBLE) {
          errorView.setVisibility(View.GONE);
        }
      }
    }, 500);
  }

  private void createErrorView() {
    errorView = LayoutInflater.from(this).inflate(R.layout.com_web_error, null);
    errorIcon = (ImageView) errorView.findViewById(R.id.iv_error_web_error_com);
    pbLoading = (ProgressBar) errorView.findViewById(R.id.pb_loading_web_error_com);
    errorText = (TextView) errorView.findViewById(R.id.tv_info_web_error_com);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    containerLayout.addView(errorView, params);

    errorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps are ignored when no web view was created or a retry is still pending.
        if (webView == null) return;
        if (!retrying) {
          retrying = true;
          showLoadingState();
          onRetry();
        }
      }
    });
  }
//-----------------------------------------------------
// network receiver

  private void unregisterNetworkReceiver() {
    // The field is cleared only after a successful unregister; an IllegalArgumentException from a
    // receiver that is not registered is logged instead.
    if (netReceiver != null) {
      try {
        unregisterReceiver(netReceiver);
        netReceiver = null;
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onDestroy() {
    // Unregister before super.onDestroy so the receiver cannot outlive the activity.
    unregisterNetworkReceiver();
    super.onDestroy();
  }

  private class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
          context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobNetInfo = connectivityManager
          .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager
          .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Either a mobile or a Wi-Fi connection counts as restored.
        if ((mobNetInfo != null && mobNetInfo.isConnected())
            || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
          // 有网络
          // 隐藏无网络的提示
          if (noNetView != null) {
            noNetView.setVisibility(View.GONE);
            onNetworkRestored();
            BaseWebActivity.this.unregisterNetworkReceiver();
          }
        }
      }
    }
  }
}
