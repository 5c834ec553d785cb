/*
 * Retries the socket connection through a server restart and, on failure, shows a toast and
 * reports an install start without uploading anything. Unlike the other controllers, it registers
 * its listener and connects without checking Wi-Fi first.
 */
package com.ym.jitv.control;

import android.os.Handler;
import android.widget.Toast;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.connection.session.StateListener;

public class ToastRetryController extends ActiveConnection {
    private String host;

    public ToastRetryController(String host) {
        this.host = host;
    }

    @Override
    public void connectIfWifi() {
        // The listener is removed on the first ERROR, so only one restart and one toast come from
        // each connectIfWifi call.
        ConnectionManager.getInstance().addStateListener(new StateListener() {

            @Override
            public void onStateChanged(SocketConnection.ConnectionState state) {
                if (state == SocketConnection.ConnectionState.ERROR) {
                    // 再重启服务,重新连接
                    ConnectionManager.getInstance().removeStateListener(this);

                    TvConnector.getInstance().openServer(SearchDeviceManager.currentBox.getIp(), SearchDeviceManager.currentBox.getBoxId());

                    // After 6.5 seconds the toast and callback fire only if no session has opened
                    // in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AppConfig.isSessionOpen) {
                                return;
                            }
                            Toast.makeText(BaseApplication.getInstance(), "正在安装9i看点电视组件", Toast.LENGTH_SHORT).show();
                            launchControl();
                        }
                    }, 6500);
                }
            }
        });
        ConnectionManager.getInstance().connect(SearchDeviceManager.currentBox.getIp(), TvConnector.serverPort);
    }

    @Override
    public void launchControl() {
        if (installCallback != null) {
            installCallback.onInstallStart();
        }
    }
}
