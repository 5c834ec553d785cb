package com.ym.jitv.Http.callback;

/**
 * 设备标识回调: JitvAppClass hands over the JSON text {"id":..,"userId":..} that the page asked
 * for.
 */
public interface IdentifyCallback {

    void onIdentifyResult(String result);
}
