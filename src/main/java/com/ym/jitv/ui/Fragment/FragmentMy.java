/*
 * Shows the "my" web page with the saved token appended to its URL, and routes every link the page
 * opens: my.html and logout.html reload in place, and the others launch native activities chosen
 * by URL substrings. Between onCreate and onDestroy it observes ObservableSubject and, only while
 * resumed, loads each URL published there; login URLs from the bridge are loaded on the main
 * looper. Other code can steer it through static fields: pendingUrl is loaded on the next resume,
 * and reinitOnResume reruns page setup. onStart asks the page to refresh its record and count.
 */
package com.ym.jitv.ui.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.ObservableSubject;
import com.ym.jitv.Common.util.Observer;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.LoginCallback;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.ui.AboutActivity;
import com.ym.jitv.ui.CollectDramaActivity;
import com.ym.jitv.ui.FeedbackActivity;
import com.ym.jitv.ui.LoginActivity;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.MovieDetailActivity;
import com.ym.jitv.ui.NextUrlActivity;
import com.ym.jitv.ui.PlayDetailActivity;
import com.ym.jitv.ui.PlayRecordActivity;
import com.ym.jitv.ui.PushMessageActivity;
import com.ym.jitv.ui.RecruitmentActivity;
import com.ym.jitv.ui.SetActivity;
import com.ym.jitv.ui.base.WebWithDevFragment;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;

public class FragmentMy extends WebWithDevFragment implements Observer, LoginCallback {

	private final String LOG_TAG = "FragmentMy";
	public static final int REQUEST_CODE_RECORD = 101;
	private MainActivity mainActivity;

	public static boolean refreshOnResume = false;
	public static String cachedUrl = null;
	/**
	 * A URL to load on the next resume; "" means none. It must never be null, because onResume
	 * calls equals on it.
	 */
	public static String pendingUrl = "";
	public static boolean reinitOnResume = false;
	/**
	 * Built in onWebViewReady and reloaded by onNetworkRestored and onRetry.
	 */
	private String mBaseUrl;
	/**
	 * Created in bindViews; it must exist before onWebViewReady registers it with the WebView.
	 */
	private JitvAppClass jsBridge;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ObservableSubject.getInstance().addObserver(this);
	}
	
	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {
		url = ImageUtils.appendUniqueId(url);
		Logger.i(LOG_TAG, "加载网址=>" + url);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("from", "normalChange");
		// The first matching substring wins, so a URL containing both record.html and nextPage=1
		// opens PlayRecordActivity. Every branch returns true, so the WebView never loads a
		// clicked URL on its own.
		if (url.contains("my.html")) {
			webView.loadUrl(url);
		} else if (url.contains("logout.html")) {
			webView.loadUrl(url);
		} else if (url.contains("personalDetail.html")) {
			ActivityUtils.startActivityWithBundle(getActivity(), LoginActivity.class, bundle, false);
		} else if (url.contains("record.html")) {
			Intent intent = new Intent(mainActivity, PlayRecordActivity.class);
			intent.putExtras(bundle);
			// Started through mainActivity rather than the fragment, so the REQUEST_CODE_RECORD
			// result is delivered to the activity.
			mainActivity.startActivityForResult(intent, REQUEST_CODE_RECORD);
		} else if (url.contains("favorite.html")) {
			Intent intent = new Intent(mainActivity, CollectDramaActivity.class);
			intent.putExtras(bundle);
			mainActivity.startActivityForResult(intent, REQUEST_CODE_RECORD);
		} else if (url.contains("push.html")) {
			ActivityUtils.startActivityWithBundle(getActivity(), PushMessageActivity.class, bundle, false);
		} else if (url.contains("feedback.html")) {
			ActivityUtils.startActivityWithBundle(getActivity(), FeedbackActivity.class, bundle, false);
		} else if (url.contains("about.html")) {
			ActivityUtils.startActivityWithBundle(getActivity(), AboutActivity.class, bundle, false);
		} else if (url.contains("recruitment.html")) {
			ActivityUtils.startActivityWithBundle(getActivity(), RecruitmentActivity.class, bundle, false);
		} else if (url.contains("set.html")) {
			startActivity(new Intent(getContext(), SetActivity.class));
		}
		else if (url.contains("nextPage=1")) {
			Intent intent = new Intent();
			if (url.contains("selectchannel=zhibotai")) {
				bundle.putBoolean("show", false);
				bundle.putString("from", "homePlayDetailUrl");
				intent.setClass(mainActivity, PlayDetailActivity.class);
			} else {
				intent.setClass(mainActivity, MovieDetailActivity.class);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 14);
		} else {
			ActivityUtils.startActivityWithBundle(getActivity(), NextUrlActivity.class, bundle, false);
		}
		return true;
	}

	@SuppressLint("AddJavascriptInterface")
	@Override
	protected void onWebViewReady(ProgressWebView webView) {
		ApiUrls.myPageUrl = ImageUtils.appendUniqueId(ApiUrls.myPageUrl);
		SharedPreferences spfDefault = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);  
		// The token comes from default shared preferences, with "" when none is stored.
		mBaseUrl = ApiUrls.myPageUrl+ "&userToken=" + spfDefault.getString("token", "");
		webView.addJavascriptInterface(jsBridge,"JitvAppClass");
		// When offline nothing loads here; onNetworkRestored later loads mBaseUrl.
		if (NetworkUtils.isNetworkConnected(mainActivity)) {
			webView.loadUrl(mBaseUrl);
		}
	}

	@Override
	protected void onNetworkRestored() {
		webView.loadUrl(mBaseUrl);
	}

	/**
	 * True between onResume and onPause; update ignores published URLs while it is false, and they
	 * are not queued.
	 */
	private boolean resumed = false;
	
	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// A pending URL gets the unique id and token appended, is loaded once, and is then cleared
		// so it does not reload on the next resume.
		if (!pendingUrl.equals("")) {
			resumeUrl = ImageUtils.appendUniqueId(pendingUrl);
			
			SharedPreferences spfDefault = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);  
			resumeUrl = resumeUrl + "&userToken=" + spfDefault.getString("token", "");
			
			webView.loadUrl(resumeUrl);
			pendingUrl = "";
			resumeUrl = "";
		}

		
		if (reinitOnResume) {
			// Rerunning setup rereads the token, registers the bridge again and reloads the base
			// page.
			onWebViewReady(webView);
			reinitOnResume = false;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void update(ObservableSubject observable, Object arg) {
		if (resumed) {
			// The published argument is cast to String, so any other type throws
			// ClassCastException.
			onLoginUrl((String) arg);
		}
	}

	@Override
	public void onLoginUrl(final String url) {

		Logger.debug("登陆跳转网址=>" + url);

		// loadUrl is posted to the main looper because the WebView must be called on the UI
		// thread.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removed here, matching onCreate, so a view destroyed and rebuilt keeps getting login URLs.
		ObservableSubject.getInstance().removeObserver(this);
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
	}

	
	@Override
	protected void onRetry() {
		webView.loadUrl(mBaseUrl);
	}
	
	@Override
	public void onStart() {
		// The null check in refreshRecordData covers an onStart that runs before the WebView
		// exists.
		refreshRecordData();
		super.onStart();
	}
	
	@Override
	protected int getBaseLayoutId() {
		return R.layout.fragment_web;
	}

	@Override
	protected void createPopup() {
	}	

	@Override
	protected void initData() {

	}

	@Override
	protected View createTitleBarView() {
		return null;
	}
	
	@Override
	protected ProgressWebView createWebView() {
		return (ProgressWebView) findView(R.id.web);
	}

	@Override
	protected void bindViews() {
	    jsBridge = new JitvAppClass(getActivity(), null);
		jsBridge.setLoginResponse(this);
		jsBridge.setLiteHttp(liteHttp);
		mainActivity = (MainActivity)getActivity();
	}

	@Override
	protected void onPageProgress(WebView webView, int progress) {	}

	@Override
	protected void onProgressComplete(WebView webView, int progress) {

	}
	
	public void refreshRecordData() {
		if (webView != null) {
			webView.loadUrl("javascript: refreshRecord()");
			webView.loadUrl("javascript: flashSum()");
		}
	}

	/**
	 * Used only inside onResume and reset to "" after each load.
	 */
	String resumeUrl = null;

}
