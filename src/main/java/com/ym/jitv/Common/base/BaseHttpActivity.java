/*
 * Sends HTTP requests through the HttpHelper.request overloads, all sharing the client taken from
 * BaseApplication in onCreate. Returning null from createTitleView makes BaseActivity use its
 * default title bar.
 */
package com.ym.jitv.Common.base;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.litesuits.a.c_2;
import com.litesuits.a.j.b.e;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.callback.HttpCallback;

/**
 * 有http请求的activity
 */

public class BaseHttpActivity extends BaseActivity {

    /**
     * Static fields, so each instance overwrites them in onCreate and all instances share the
     * latest client and Gson.
     */
    protected static c_2 liteHttp;
    protected static Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liteHttp = BaseApplication.getInstance().getLiteHttp();
        gson = new Gson();
    }

    @Override
    public View createTitleView() {
        return null;
    }

    public void requestGet(final String url, int requestId, HttpCallback listener) {
        HttpHelper.request(liteHttp, url, requestId, listener);
    }

    /**
     * 带参数名和参数值发送请求
     *
     * @param url
     * @param param
     * @param value
     * @param requestId
     * @param listener
     */
    protected void requestWithParams(String url, String[] param,
                                     final String[] value, int requestId, HttpCallback listener) {
        HttpHelper.request(liteHttp, url, param, value, requestId, listener);
    }

    /**
     * 通过body发送数据
     *
     * @param url
     * @param body
     * @param requestId
     * @param listener
     */
    protected void requestWithBody(final String url, final e body, int requestId,
                                   HttpCallback listener) {
        HttpHelper.request(liteHttp, url, body, requestId, listener);
    }

    /**
     * 发送http请求
     *
     * @param url       请求url
     * @param bodystr   请求body
     * @param requestId 请求id
     * @param listener  回调
     */

    protected static void requestStatic(final String url, final String bodystr,
                                        int requestId, HttpCallback listener) {
        // Being static, this relies on some instance's onCreate having set liteHttp; before that
        // it passes null to HttpHelper.
        HttpHelper.request(liteHttp, url, bodystr, requestId, listener);
    }

    @Override
    public boolean allowClick(int id) {
        return false;
    }

}
