package com.ym.jitv.Http.callback;

import com.litesuits.a.d.c;

/**
 * http请求回调
 * requestCode is the id the caller passed with the request, so one listener can tell its
 * requests apart.
 */
public interface HttpCallback {

    /**
     * 请求成功
     *
     * @param requestCode 请求id
     * @param data        服务器返回的内容
     */
    void onSuccess(int requestCode, String data);

    /**
     * 请求失败
     *
     * @param requestCode 请求id
     * @param exception   失败原因
     * @param statusCode  http状态码
     */
    void onFailure(int requestCode, c exception, int statusCode);
}
