/*
 * Hosts the home web page in a WebView and turns every navigation away from the index page into a
 * native activity launch, chosen by substrings of the URL. The page talks back through a bridge
 * registered as "JitvAppClass". handleEvent records the last tab the page reports. When child
 * screens return, onActivityResult hands a tab back to the page's returnSign function. Once the
 * index page finishes loading, the device id is pushed to the page if phone-state permission was
 * granted. A two-page playing pager is inflated on first use and shown from onStart.
 */
package com.ym.jitv.ui.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.HomeTabModel;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.View.titlebar.HomeTitleBar;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.MovieDetailActivity;
import com.ym.jitv.ui.NextUrlActivity;
import com.ym.jitv.ui.PlayDetailActivity;
import com.ym.jitv.ui.base.WebWithDevFragment;
import com.ym.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends WebWithDevFragment implements JitvAppClass.JavascriptListener, HttpCallback {

	private final String LOG_TAG = "FragmentHome";
	private final String SIGN_ON = "1";
	private final String SIGN_OFF = "0";

	private MainActivity mainActivity;
	private ViewPager playingPager;
	private FragmentPagerAdapter playingAdapter;
	/**
	 * Tab last reported by the getHomeTab or getRedianTab events. These stay null until the page
	 * reports one, are sent back through returnSign for request codes 2 and 14, and mName is
	 * compared in changeHomeTab.
	 */
	private String mName,tabMid,tabBid,tabDataid;

	public ProgressWebView getProgressWebView(){
		return webView;
	}
	/**
	 * Adds 0.5 before the int cast so the result rounds to the nearest pixel instead of
	 * truncating; for example 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
	 */
	public static int dpToPx(Context c, float dp) {
		float density = c.getResources().getDisplayMetrics().density;
		return (int) (density * dp + 0.5f);
	}

	
	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {
		
		Log.i(LOG_TAG, "Home onOverrideUrl url: " + url);

		boolean overrided = false;
		// The unique id is appended before the index check and before the Bundle is filled, so
		// launched activities receive the modified URL.
		url = ImageUtils.appendUniqueId(url);
		// Only URLs that are not the index page are intercepted; returning false lets the WebView
		// load the index page itself.
		if (!url.contains("https://www.tvportal.example/jitvui/index2.html")) {
			overrided = true;
			
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			
			// Detail links with nextPage=1 go to PlayDetailActivity with show false when they
			// carry selectchannel=zhibotai, otherwise to MovieDetailActivity; request code 14
			// routes the result to the returnSign call with '0'.
			if (url.contains("nextPage=1")) {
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
				bundle.putBoolean("show", true);
				bundle.putString("from", "homePlayDetailUrl");
				// The first match wins, so a URL containing both "Columns" and allchannel1.html
				// takes request code 1. Codes 1 and 2 pick different branches in onActivityResult.
				// newVideoDetails.html starts without a result, and any other URL goes to
				// NextUrlActivity through ActivityUtils.
				if(url.contains("Columns")){
					Intent intent = new Intent();
					intent.setClass(mainActivity, NextUrlActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);//1
					mainActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			    }else if(url.contains("allchannel1.html")){
					Log.e(LOG_TAG, "allchannel1.html");
					Intent intent = new Intent();
					intent.setClass(mainActivity, NextUrlActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
					mainActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}else if(url.contains("newVideoDetails.html")) {
					Intent intent = new Intent(mainActivity, MovieDetailActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				else {
					ActivityUtils.startActivityWithBundle(mainActivity, NextUrlActivity.class, bundle, false);
				}

			}
		}
		return overrided;
	}

	@Override
	protected void onWebViewReady(ProgressWebView webView) {
		// This fragment is both the callback and the JavascriptListener. The interface name passed
		// to addJavascriptInterface is the object name page scripts call.
		JitvAppClass JS = new JitvAppClass(mainActivity, this);
		JS.setLiteHttp(liteHttp);
		JS.setJavascriptListener(this);
		webView.addJavascriptInterface(JS, "JitvAppClass");
		String indexUrl = ApiUrls.indexPageUrl;
		indexUrl = ImageUtils.appendUniqueId(indexUrl);
		// The modified URL is written back, so onProgressComplete's contains check compares
		// against the same string the WebView loaded.
		ApiUrls.indexPageUrl = indexUrl;
		webView.loadUrl(indexUrl);
	}

	@Override
	protected void onNetworkRestored() {

	}

	@Override
	public void onStart() {
		// An empty playingPageUrl means nothing plays. hidePlayingPager resets it to "".
		if (!"".equals(AppConfig.playingPageUrl)) {
			// showPlayingPager also requires AppConfig.isBoxConnected, so a non-empty URL alone
			// does not show the pager.
			showPlayingPager();
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
	}

	@Override
	protected void onRetry() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String mid,name,bid,dataid;
		// Code 1 with result 2 reads the chosen tab from the "colums_data" extra and sends it with
		// '1'. Code 2 resends the stored tab with '1' whatever the result. Code 14 resends the
		// stored tab with '0' only on result 2.
		if (requestCode == 1) {
			if (resultCode == 2) {
				HomeTabModel homeTabModel = JsonUtils.fromJson(
						data.getStringExtra("colums_data"), HomeTabModel.class);
			    name=homeTabModel.getName();
			    mid=homeTabModel.getMID();
			    bid=homeTabModel.getBID();
			    dataid=homeTabModel.getDataid();
	            webView.loadUrl("javascript: returnSign(" + jsString(name) + ","+ jsString(mid)+","+jsString(bid)+","+jsString(dataid)+",'1')");
				
			}
		} else if (requestCode == 2) {
			           webView.loadUrl("javascript: returnSign(" + jsString(mName) + ","+ jsString(tabMid)+","+jsString(tabBid)+","+jsString(tabDataid)+",'1')");
			
		}else if (requestCode == 14) {
			if (resultCode == 2 ) {
			           webView.loadUrl("javascript: returnSign(" + jsString(mName) + ","+ jsString(tabMid)+","+jsString(tabBid)+","+jsString(tabDataid)+",'0')");
			}
		}
	}

	/**
	 * String.valueOf turns null into the text null, and JSONObject.quote wraps the value in double
	 * quotes and escapes it; for example ab"c becomes "ab\"c", so the value cannot end the
	 * script's string literal early.
	 */
	private static String jsString(String value) {
		return JSONObject.quote(String.valueOf(value));
	}

	private void injectUserId() {
		// Builds an object literal with id set to PhoneInfo.deviceId and an empty userId, passed
		// unquoted as the argument of setLocalHostUserId.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"id\":");
		sb.append("\"");
		sb.append(PhoneInfo.deviceId);
		sb.append("\"");
		sb.append(",");
		sb.append("\"userId\":");
		sb.append("\"");
		sb.append("");
		sb.append("\"");
		sb.append("}");
		String ret = sb.toString();
		Log.i(LOG_TAG, "indexUrl 加载 json: " + ret);
		webView.loadUrl("javascript:setLocalHostUserId(" + ret + ")");
	}

	@Override
	public void onSuccess(int status, String data) {
		
	}

	@Override
	public void onFailure(int what, c error, int rc) {
		
	}

	@Override
	public Object handleEvent(String event, String data) {
		// Every event returns null. A JSONException from the getRemindState parse is printed and
		// swallowed, so the page gets no returnState call for that event.
		try {
			if("getHomeTab".equals(event)||"getRedianTab".equals(event)){
				final HomeTabModel model = JsonUtils.fromJson(data, HomeTabModel.class);
				mName=model.getName();
				tabMid=model.getMID();
				tabBid=model.getBID();
				tabDataid=model.getDataid();
			}else if("getRemindState".equals(event)){
				JSONObject json = new JSONObject(data);
				// optString yields an empty string for a missing key, so absent fields reach
				// returnState as "".
				final String resourceId = json.optString("resourceId");
				final String type = json.optString("type");
				final String part = json.optString("part");
				final String remindState = RemindStatePrefs.getRemindState(BaseApplication.getInstance());
				// loadUrl is posted through runOnUiThread because a WebView must be called on the
				// UI thread.
				mainActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						        // The argument order the page expects is resourceId, type, stored
						        // remind state, 'Android', an empty string, then part.
						        webView.loadUrl("javascript:returnState(" + jsString(resourceId) + ","+ jsString(type)+","+jsString(remindState)+",'Android',''," + jsString(part) + ")");
						        Logger.i("FragmentHome", "jdoe: " + "javascript:returnState('" + resourceId + "','"+ type+"','"+remindState+"')");
					}
				});
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	protected void showPlayingPager() {
		// The isBoxConnected flag is reset to false on entry, so each setting of the flag shows
		// the pager at most once. The first call inflates the sb_playing stub into a two-page
		// ViewPager and opens it on page 1. Later calls drop the old child views, reattach the
		// same adapter and return to page 1.
		if (AppConfig.isBoxConnected) {
			AppConfig.isBoxConnected = false;
			if (playingPager == null) {
				ViewStub stub = (ViewStub) findView(R.id.sb_playing);
				playingPager = (ViewPager) stub.inflate();
				playingPager.setVisibility(View.VISIBLE);
				playingAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

					@Override
					public Fragment getItem(int position) {
						return PlayingFragment.newInstance(position);
					}

					@Override
					public int getCount() {
						return 2;
					}
				};
				playingPager.setAdapter(playingAdapter);
				
				playingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
						// Swiping fully to page 0 reports position 0 with zero pixel offset, which
						// hides the pager.
						if (position == 0 && positionOffsetPixels == 0) {
							hidePlayingPager();
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {}
				});
				playingPager.setCurrentItem(1);
			} else {
				playingPager.removeAllViews();
				playingPager.setVisibility(View.VISIBLE);
				playingPager.setAdapter(playingAdapter);
				playingPager.setCurrentItem(1);
			}
		}
	}

	/**
	 * Clearing playingPageUrl keeps onStart from showing the pager again until a page is set.
	 */
	protected void hidePlayingPager() {
		// Before the pager is inflated this does nothing, and playingPageUrl keeps its value.
		if (playingPager != null) {
			AppConfig.playingPageUrl = "";
			playingPager.setVisibility(View.GONE);
		}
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
		return new HomeTitleBar.Builder(mainActivity).build();
	}
	
	@Override
	protected ProgressWebView createWebView() {
		return (ProgressWebView) findView(R.id.web);
	}

	@Override
	protected void bindViews() {
		// The cast throws ClassCastException if the host is not a MainActivity. mainActivity is
		// used by the launches, the bridge and the title bar, so this must run before them.
		mainActivity =  (MainActivity) getActivity();
	}
	
	@Override
	protected void onPageProgress(WebView webView, int progress) {	}

	@Override
	protected void onProgressComplete(WebView webView, int progress) {
		// User-id injection happens only for the index page, and the permission is rechecked on
		// every completed load.
		String url = webView.getUrl();
		if (url != null && url.contains(ApiUrls.indexPageUrl)) {
			if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED){	
		 		injectUserId();
			}
		}
		

	}
	
	/**
	 * Nothing is sent until a tab has been stored. returnSign with '0' fires only when the new
	 * name differs from mName, and mName itself is not updated here.
	 */
	public void changeHomeTab(final String data) {
		final HomeTabModel model = JsonUtils.fromJson(data, HomeTabModel.class);
		final String name = model.getName();
		if (mName == null) {
			Logger.e(LOG_TAG, "changeHomeTab mName is null");
		} else if (!mName.equals(name)){
			String mid = model.getMID();
			String bid = model.getBID();
			String dataid = model.getDataid();
			webView.loadUrl("javascript: returnSign(" + jsString(name) + ","+ jsString(mid)+","+jsString(bid)+","+jsString(dataid)+",'0')");
		}
	}
}
