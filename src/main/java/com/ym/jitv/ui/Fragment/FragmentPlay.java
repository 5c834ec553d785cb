/*
 * Shows the game and app web page and keeps the app list on it current through JsStatusBridge. The
 * helper requests the list from cachedBaseUrl + "/applist/test" on start, after each page load, on
 * the page's getMyAppInfo event, and on certain connection packets. It listens to
 * ConnectionManager only between onStart and onStop. Every link except newgame.html opens in
 * NextUrlActivity. Page events arrive through the bridge registered as "JitvAppClass".
 */
package com.ym.jitv.ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.storage.JsStatusBridge;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;
import com.ym.jitv.a.d.download.DownloadRequest;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.NextUrlActivity;
import com.ym.jitv.ui.SearchActivity;
import com.ym.jitv.ui.UninstallActivity;
import com.ym.jitv.ui.UpdateAppListActivity;
import com.ym.jitv.ui.base.WebWithDevFragment;
import com.ym.util.Logger;

public class FragmentPlay extends WebWithDevFragment implements JitvAppClass.JavascriptListener, ClickFilter, MessageListener{

	private JitvAppClass jsBridge;
	private MainActivity mainActivity;
	private TitleBar titleBar;
	private JsStatusBridge appListHelper;
	/**
	 * Bound to the looper of the thread that creates the fragment; the popup and delayed refreshes
	 * run through it.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void onStart() {
		ConnectionManager.getInstance().addMessageListener(this);
		// This relies on onWebViewReady having already created appListHelper.
		appListHelper.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.BID_DOWNLOAD_APP, webView);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		ConnectionManager.getInstance().removeMessageListener(this);
		super.onStop();
	}
	
	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {
		
		boolean overrided = false;
		Logger.debug("加载网址=>" + url);

		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		
		// MobileGame.html?operation links are tagged play_classification; all others are tagged
		// normalChange.
		if (url.contains("MobileGame.html?operation")) {
			bundle.putString("from", "play_classification");
		} else {
			bundle.putString("from", "normalChange");
		}
		
		// newgame.html returns false so the WebView loads it in place.
		if (!url.contains("newgame.html")) {
			ActivityUtils.startActivityWithBundle(getActivity(), NextUrlActivity.class, bundle, false);
			overrided = true;
		}
		
		return overrided;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
	}
	
	@Override
	protected void onRetry() {}
	
	@Override
	public Object handleEvent(String event, String data) {
		// A switch on a null String throws NullPointerException, so event must be non-null.
		// Unknown events fall through and return null.
		switch (event) {
		case "uninstallapp":
			Intent intent = new Intent(getContext(), UninstallActivity.class);
			getContext().startActivity(intent);
			break;
		case "getMyAppInfo":
			appListHelper.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.BID_DOWNLOAD_APP, webView);
			break;
		case "toUpdateTvApplist":
			// When the helper holds no JSON, a toast is shown instead of opening the update
			// screen.
			final String postJson = appListHelper.getJson();
			if (!TextUtils.isEmpty(postJson)) {
				Intent intent2 = new Intent(getActivity(), UpdateAppListActivity.class);
				intent2.putExtra("extra_post_json", postJson);
				intent2.putExtra("extra_from", 1);
				startActivity(intent2);
			} else {
				Toast.makeText(getActivity(), "电视数据获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case "toSearchActivity":
			// showPopup is posted to mHandler instead of being called directly on the caller's
			// thread.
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
	public boolean allowClick(int viewId) {
		switch (viewId) {
		case 53:
			Intent intent = new Intent(mainActivity, SearchActivity.class);
			intent.putExtra("url", "https://www.tvportal.example/jitvui/page/search/search.html");
			intent.putExtra("show", false);
			intent.putExtra("from", "search_data");
			mainActivity.startActivity(intent);
			break;

		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onMessage(BasePacket packet) {
		switch (packet.getControlType()) {
		case PacketFactory.APP_REMOVED:
			appListHelper.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.BID_DOWNLOAD_APP, webView);
			break;
		case PacketFactory.DOWNLOAD_REQUEST:
			DownloadRequest downloadRequest = (DownloadRequest) packet;
			// Only a download packet with status 1 and type 23 triggers a refresh.
			if (downloadRequest.status == 1 && downloadRequest.type == 23) {
				appListHelper.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.BID_DOWNLOAD_APP, webView);
			}
			break;
		case PacketFactory.VERSION_INFO:
			// The refresh after a version-info packet is delayed by 1500 ms.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					appListHelper.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.BID_DOWNLOAD_APP, webView);
				}
			}, 1500);
			break;
		}
	}
	
	@Override
	protected int getBaseLayoutId() {
		return R.layout.fragment_web;
	}

	@Override
	protected void createPopup() {
		// createTitleBarView builds its ImageView from mainActivity, so it depends on this having run
		// first.
		mainActivity = (MainActivity) getActivity(); 
	}	

	@Override
	protected void initData() {}

	@Override
	protected View createTitleBarView() {
		ImageView imgState = new ImageView(mainActivity);
		return titleBar = new TitleBar.Builder(getActivity())
				.withTitle("玩")
				.addView(imgState)
				.withConnStateImage(imgState)
				.withLeftImage(R.mipmap.icon_search)
				.withClickFilter(this)
				.withBackground(R.color.titlebar_bg)
				.build();
	}
	
	@Override
	protected ProgressWebView createWebView() {
		return (ProgressWebView) findView(R.id.web);
	}

	@Override
	protected void bindViews() {}
	
	@Override
	protected void onWebViewReady(ProgressWebView webView) {
		jsBridge = new JitvAppClass(getActivity(), null);
		jsBridge.setJavascriptListener(this);
		jsBridge.setLiteHttp(BaseApplication.getInstance().getLiteHttp());
		// The helper is recreated on each call and keeps this WebView, which requestPage also
		// receives.
		appListHelper = new JsStatusBridge(webView, 1);
		webView.addJavascriptInterface(jsBridge, "JitvAppClass");
		String gamePageUrl = ApiUrls.gamePageUrl;
		gamePageUrl = ImageUtils.appendUniqueId(gamePageUrl);
		// The modified URL is written back to ApiUrls.gamePageUrl before loading.
		ApiUrls.gamePageUrl = gamePageUrl;
		webView.loadUrl(gamePageUrl);
	}
	
	
	@Override
	protected void onNetworkRestored() {}
	
	@Override
	protected void onPageProgress(WebView webView, int progress) {}

	@Override
	protected void onProgressComplete(WebView webView, int progress) {
		// Each completed load first marks the page as loaded on the helper and then requests the
		// list again.
		appListHelper.setPageLoaded(true);
		appListHelper.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.BID_DOWNLOAD_APP, this.webView);
	}
}
