/*
 * Hosts the favourites and follow-list web page with an edit/cancel toggle in its title bar.
 * initArgs reads the url and from extras and builds the JitvAppClass bridge, with this activity as
 * its JavaScript listener. onWebViewReady registers that bridge, adds the stored token and loads
 * the page. Title-bar taps call the page's toDelete and cancelDelete functions. The page reports
 * back through handleEvent to reset the toggle, show or hide the edit button, or close with a
 * home-tab result. Detail-page links open MovieDetailActivity instead.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.base.BaseWebActivity;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.a.d.message.PlayListMessage;
import com.ym.util.Logger;

/**
 * 剧集收藏和追剧
 */
public class CollectDramaActivity extends BaseWebActivity implements JitvAppClass.JavascriptListener, HttpCallback {

    private final String LOG_TAG = CollectDramaActivity.class.getSimpleName();

    private JitvAppClass jitvAppClass;
    private TextView editButton;
    /**
     * true means the next tap on the edit button enters delete mode; the click filter flips it and
     * the deleteResult event forces it back to true.
     */
    private boolean editMode = true;
    private String title;
    private RelativeLayout noNetworkLayout;

    /**
     * onWebViewReady appends the token to this value right before loading it.
     */
    String pageUrl = null;
    /**
     * Overwritten in initArgs by the from extra, which is null when the intent lacks it.
     */
    String sourceFrom = "homePlayDetailUrl";

    @Override
    public void initArgs(Bundle bundle) {

        inflateStub(R.layout.activity_web);

        pageUrl = getIntent().getStringExtra("url");
        pageUrl = ImageUtils.appendUniqueId(pageUrl);
        sourceFrom = getIntent().getStringExtra("from");
        Logger.d("url is CollectDramaActivity = " + pageUrl);

        // Built here so it already exists when onWebViewReady registers it with the web view.
        jitvAppClass = new JitvAppClass(this , this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The views are looked up on every start and the refresh listener is set again each time;
        // a reload happens only when there is a connection.
        noNetworkLayout = (RelativeLayout) findViewById(R.id.network_no_access);
        //检查网络
        if (com.ym.jitv.Common.util.NetworkUtils.isNetworkConnected(this)) {
            noNetworkLayout.setVisibility(View.GONE);
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }

        Button refreshButton = (Button) findViewById(R.id.network_refresh);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (com.ym.jitv.Common.util.NetworkUtils.isNetworkConnected(CollectDramaActivity.this)) {
                    webView.reload();
                    noNetworkLayout.setVisibility(View.GONE);
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void initViews() {
       // The title bar with the edit button is built only for favorite.html pages; for any other
       // URL no title bar is set up here and editButton stays null.
       if (pageUrl.contains("favorite.html")) {
           editButton = new TextView(this);
           editButton.setGravity(Gravity.CENTER);
           editButton.setTextColor(Color.WHITE);
           editButton.setText("编辑");
           // Stays hidden until the page reports data through the whetherData event.
           editButton.setVisibility(View.GONE);

           if (pageUrl.contains("favorite.html")) {
               title = "收藏与追剧";
           }

           TitleBar titleBar = new TitleBar.Builder(this)
                   .addTaggedView(editButton, "TV")
                   .withBackground(R.color.titlebar_bg)
                   .withTitle(title)
                   .withClickFilter(new ClickFilter() {
                       @Override
                       public boolean allowClick(int id) {
                           // Returns false after handling the edit button and true for every other
                           // id.
                           boolean passThrough = false;
                           if (editButton.getId() == id) {
                               // Example: the first tap with editMode true shows "取消", calls
                               // toDelete() and sets editMode to false; the next tap restores
                               // "编辑", calls cancelDelete() and sets it back to true.
                               if(editMode){
                                   editButton.setText("取消");
                                   webView.loadUrl("javascript:toDelete()");
                               }else{
                                   editButton.setText("编辑");
                                   webView.loadUrl("javascript:cancelDelete()");
                               }
                               editMode = editMode ? false : true;
                           }else {
                               passThrough = true;
                           }
                           return passThrough;
                       }
                   })
                   .build();

           onStateChanged(titleBar);
       }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onWebViewReady(WebView view) {
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        // An absent token leaves an empty value after "&userToken=".
        pageUrl += "&userToken=" + sharedPreferences.getString("token", "");
        webView.loadUrl(pageUrl);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String overrideUrl) {

        //剧情详情页面
        if(overrideUrl.contains("VideoDetails.html")){
            // Returns true for every URL; only VideoDetails.html links are acted on, by starting
            // MovieDetailActivity with the URL in its url extra.
            Intent intent = new Intent(CollectDramaActivity.this, MovieDetailActivity.class);
            intent.putExtra("url", overrideUrl);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onPageProgress(WebView webView, int newProgress) {

    }

    @Override
    public void onTitleReceived(String title) {
    }

    @Override
    public void onSuccess(int type, String content) {

        // The loading indicator is hidden for every reply, before its type is checked.
        postLoadingVisible(false);

        if (type == ApiUrls.playRequestType) {
            PlayListMessage message = new PlayListMessage();
            message.playFromJson(content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onFailure(int type, c e, int state) {

        postLoadingVisible(false);

        if (type == ApiUrls.playRequestType) {
            Toast.makeText(CollectDramaActivity.this , "请求服务器数据失败", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public Object handleEvent(String event, final String data) {
        // Each branch does its view and WebView work through runOnUiThread, so that work runs on
        // the main thread whichever thread the bridge calls from. Events other than these three
        // are ignored, and every call returns null.
        if ("deleteResult".equals(event)) {
            // Set outside the UI runnable; resets the toggle so the next tap enters delete mode
            // again.
            editMode = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editButton.setText("编辑");
                    webView.loadUrl("javascript:cancelDelete()");
                }
            });

        }else if("whetherData".equals(event)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Values other than "1" and "0" leave the button's visibility as it is.
                    if("1".equals(data)){
                        editButton.setVisibility(View.VISIBLE);
                    }else if("0".equals(data)){
                        editButton.setVisibility(View.GONE);
                    }
                }
            });

        }else if("toHomePage".equals(event)){  // 从收藏追剧列表页到首页
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("extra_home_tab",data);
                    // Hands the event data back to the caller in extra_home_tab with result code
                    // 102, then closes.
                    setResult(102,intent);
                    finish();
                }
            });
        }
        return null;
    }
}
