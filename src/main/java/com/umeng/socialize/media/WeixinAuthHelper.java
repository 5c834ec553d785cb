/*
 * Checks a WeChat access token and openid against the WeChat sns/auth endpoint on a new background
 * thread, then hands the outcome to the listener through ThreadUtils.runOnUiThread. The response
 * is parsed as JSON; an errcode of 0 leads to onComplete with the raw JSON under the "result" key.
 * Other outcomes lead to onError, with action code 2 in every callback.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SharePlatform;
import com.umeng.socialize.common.ThreadUtils;
import com.umeng.socialize.net.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeixinAuthHelper {
	public static void verifyAccessToken(String accessToken, String openid, final UMAuthListener listener){
		final String url = "https://api.weixin.qq.com/sns/auth?access_token=" + accessToken + "&openid=" + openid;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = HttpUtils.get(url);
				try {
					final JSONObject jsonObject = new JSONObject(result);
					if(jsonObject != null){
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Map<String,String> retData = new HashMap<String,String>();
								// A response without an errcode field counts as -1, so it is
								// reported as an error rather than a success.
								if(jsonObject.optInt("errcode", -1) == 0){
									retData.put("result", jsonObject.toString());
									listener.onComplete(SharePlatform.WEIXIN, 2, retData);
								} else {
									listener.onError(SharePlatform.WEIXIN, 2, new Throwable(jsonObject.toString()));
								}
							}
						});
					}
				} catch (final Exception e) {
					// A failed request or unparsable body lands here, and the exception itself
					// goes to onError on the UI thread.
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onError(SharePlatform.WEIXIN, 2, e);
						}
					});
				}
				
			}
		}).start();
	}
}
