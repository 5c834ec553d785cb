/*
 * Passes a token from a broadcast into a WebView's page by running the page function tokenReturn
 * with the token as a single-quoted JavaScript string argument. Nothing runs when no WebView was
 * supplied.
 */
package com.ym.jitv.ui.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

/**
 * token广播监听，将token回传给网页
 *
 */
public class TokenReceiver extends BroadcastReceiver {

	private WebView mWebView;

	public TokenReceiver(WebView webView){
		this.mWebView = webView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(mWebView != null){
			String token = intent.getStringExtra("extra_token");
			// A null token gives tokenReturn('null'), because escapeJs returns null and string
			// concatenation turns it into that text.
			String url = "javascript: tokenReturn('" + escapeJs(token) + "')";
			mWebView.loadUrl(url);
		}
	}

	/**
	 * 转义字符串，防止其跳出JavaScript单引号字符串
	 */
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// The backslash is replaced first so the backslashes added for quotes and line breaks are
		// not doubled again. For example, a'b becomes a\'b.
		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
	}
}
