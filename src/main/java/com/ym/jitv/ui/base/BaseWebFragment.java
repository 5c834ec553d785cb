/*
 * Turns a BaseFragment into a WebView page with offline and error overlays. initView binds
 * subclass views, configures the WebView from createWebView, then registers a connectivity
 * receiver only if the device is offline. The WebView client blocks network images when a page
 * starts and unblocks them at 100 percent progress. When a page finishes, an error overlay is
 * shown if its title contains "error"; otherwise an existing overlay is hidden after half a
 * second. Tapping the error overlay shows a loading state and calls onRetry once until the next
 * page finishes, and subclasses get hooks for progress, URL interception, retry and network
 * restore.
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
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.Common.util.AppStorage;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;

public abstract class BaseWebFragment extends BaseFragment {
	private final String LOG_TAG = "BaseWebFragment";
	/** 监听网络禁用状态 */
	private BaseWebFragment.NetworkReceiver networkReceiver;
	/** 无网络 */
	private View noNetView;
	private Context mContext;
	protected ProgressWebView webView;
	/** 加载等 */
	private View errorView;
	private ProgressBar pbLoading;
	private ImageView errorIcon;
	private TextView errorText;
	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper; the delayed
	 * hide runs there.
	 */
	private Handler handler = new Handler();
	/** 是否正在重试 */
	private boolean isRetrying;
	/**
	 * Written from title callbacks and page starts, but never read in this class.
	 */
	private boolean pageLoading;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	protected void initView() {
		// bindViews must run first, so that createWebView can return a view bound there.
		bindViews();
		initWebView();
		registerNetworkReceiver();
	}

	/** 注册网络状态监听 */
	private void registerNetworkReceiver() {
		// The receiver is registered only when offline at view creation; no listener is active
		// otherwise.
		if (!NetworkUtils.isNetworkConnected(getActivity())) {
			networkReceiver = new BaseWebFragment.NetworkReceiver();
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(networkReceiver, intentFilter);
			showNoNetView();
		}
	}

	/** 监听网络禁用状态 */
	private class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo gprs = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// 无移动网络的设备上gprs为null
				if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())) {
					// noNetView is created by showNoNetView right after registration, so this
					// holds while the receiver is active.
					if (noNetView != null) {
						noNetView.setVisibility(View.GONE);
						onNetworkRestored();
						// After the first reconnect the receiver is removed, so onNetworkRestored
						// fires once per offline start.
						unregisterNetworkReceiver();
					}
				}
			}
		}
	}

	protected abstract void onNetworkRestored();

	private void unregisterNetworkReceiver() {
		if (networkReceiver != null) {
			try {
				mContext.unregisterReceiver(networkReceiver);
				networkReceiver = null;
			} catch (IllegalArgumentException e) {
				// Thrown when the receiver is not registered; it is logged and the field is left
				// unchanged.
				e.printStackTrace();
			}
		}
	}

	/** 提供WebView */
	protected abstract ProgressWebView createWebView();

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = createWebView();
		// With no WebView, settings and listeners are skipped and onWebViewReady is never called.
		if (webView == null) {
			Logger.e(LOG_TAG, "WebView is Null !");
			return;
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		//优先加载可视页面
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		//开启 DOM storage API 功能
		settings.setDomStorageEnabled(true);
		//开启 database storage API 功能
		settings.setDatabaseEnabled(true);
		//开启 Application Caches 功能
		settings.setAppCacheEnabled(true);
		//-1: LOAD_DEFAULT
		settings.setCacheMode(-1);
		// Database and app cache paths are set only when AppStorage has a cache directory;
		// otherwise the WebView defaults are kept.
		if (AppStorage.getInstance().getCacheDir() != null) {
			settings.setDatabasePath(AppStorage.getInstance().getCacheDir().getAbsolutePath());
			settings.setAppCachePath(AppStorage.getInstance().getCacheDir().getAbsolutePath());
		}
		webView.requestFocus();
		webView.requestFocusFromTouch();

		webView.setProgressChanged(new ProgressWebView.ProgressListener() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				BaseWebFragment.this.onPageProgress(view, newProgress);
				// Progress 100 unblocks network images that onPageStarted blocked, so text renders
				// before images download.
				if (newProgress == 100) {
					onProgressComplete(view, newProgress);
					WebSettings settings = view.getSettings();
					settings.setBlockNetworkImage(false);
				}
			}

			@Override
			public void onTitleChanged(WebView view, String title, boolean isLoading) {
				pageLoading = isLoading;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageLoading = false;
				//阻止图片加载
				WebSettings settings = webView.getSettings();
				settings.setBlockNetworkImage(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true from the subclass stops the WebView from loading that URL itself.
				return shouldOverrideUrl(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isRetrying = false;
				// A title such as "Error 404" matches, because the check lowercases the title
				// first.
				if (view.getTitle() != null && view.getTitle().toLowerCase().contains("error")) {
					showErrorView();
				} else {
					if (errorView != null) {
						// Only an overlay that already exists is hidden; none is created on a
						// successful load.
						hideErrorViewDelayed();
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Errors from subresources such as images or scripts are ignored; only a failing
				// main page is handled.
				if (!request.isForMainFrame()) {
					return;
				}
				//隐藏出错的页面
				String data = "";
				// Injects JavaScript that sets the page body's HTML to data, covering the
				// WebView's own error page.
				view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
			}
		});

		// Called only after settings and both clients are in place, so the subclass can start
		// loading here.
		onWebViewReady(webView);
	}

	private void showNoNetView() {
		noNetView = LayoutInflater.from(getActivity()).inflate(R.layout.com_no_net, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
				.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// MATCH_PARENT parameters make the overlay cover the whole container on top of the
		// content.
		containerLayout.addView(noNetView, params);
		noNetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
	}

	/** WebView准备就绪 */
	protected abstract void onWebViewReady(ProgressWebView webView);

	/** 是否拦截url加载 */
	protected abstract boolean shouldOverrideUrl(WebView view, String url);

	/** 加载进度百分比 */
	protected abstract void onPageProgress(WebView view, int newProgress);

	/** 加载完毕 */
	protected abstract void onProgressComplete(WebView view, int newProgress);

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterNetworkReceiver();
		// true also clears the disk cache, which is shared by all WebViews in the app.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
	}

	/** 绑定view */
	protected abstract void bindViews();

	/** 重加载 */
	protected abstract void onRetry();

	/** 显示加载错误页面,重试 */
	private void showErrorView() {
		// On the first call the overlay is inflated and added, which leaves it visible; later
		// calls switch it back from the loading state.
		if (errorView == null) {
			createErrorView();
		} else {
			errorIcon.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
		errorText.setText("网络不给力，请点击页面重试");
	}

	/** 显示加载中页面 */
	private void showLoadingView() {
		// Only reached from the error view's click listener, so errorView and its children exist
		// here.
		errorIcon.setVisibility(View.GONE);
		pbLoading.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.VISIBLE);
		errorText.setText("玩命加载中...");
	}

	private void hideErrorViewDelayed() {
		//隐藏错误页面
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked when the 500 ms delay ends, so an overlay already hidden is left as it
				// is.
				if (errorView.getVisibility() == View.VISIBLE) {
					errorView.setVisibility(View.GONE);
				}
			}
		},500);
	}

	private void createErrorView() {
		errorView = LayoutInflater.from(getActivity()).inflate(R.layout.com_web_error, null);
		errorIcon = (ImageView) errorView.findViewById(R.id.iv_error_web_error_com);
		pbLoading = (ProgressBar) errorView.findViewById(R.id.pb_loading_web_error_com);
		errorText = (TextView) errorView.findViewById(R.id.tv_info_web_error_com);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
				.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		containerLayout.addView(errorView, params);

		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a retry is pending, until onPageFinished resets
				// isRetrying.
				if (webView != null && !BaseWebFragment.this.isRetrying) {
					isRetrying = true;
					showLoadingView();
					onRetry();
				}
			}
		});
	}
}
