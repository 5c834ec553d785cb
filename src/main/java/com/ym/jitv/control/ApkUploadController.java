/*
 * Uploads a bundled server APK to the box over HTTP, then opens the control screen once the socket
 * session is expected. connectIfWifi registers a one-shot ERROR listener before it calls connect,
 * so a failed connect restarts the server through TvConnector. After a 6.5 second delay,
 * launchControl runs unless a session has opened or Wi-Fi has dropped. launchControl does the
 * upload and the later steps on a worker thread and posts the activity switch back through
 * mHandler.
 */
package com.ym.jitv.control;

import android.content.Intent;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.ui.NewControlActivity;
import com.ym.jitv.ui.tiro.TiroConnSuccessActivity;
import com.ym.lib.util.HttpUtil;
import com.ym.jitv.Common.util.NetworkUtils;

import java.io.IOException;

public class ApkUploadController extends ActiveConnection {

	private String uploadUrl;
	private android.os.Handler mHandler = new android.os.Handler();
	
	public ApkUploadController(String host) {
		uploadUrl = String.format("http://%s:%s/%s", host, 7890, "upload");
	}
	
	@Override
    public void connectIfWifi() {
		// Without Wi-Fi nothing is registered or connected, so the install path never starts.
		if (NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
            ConnectionManager.getInstance().addStateListener(new StateListener() {
                @Override
                public void onStateChanged(SocketConnection.ConnectionState state) {
                    if (state == SocketConnection.ConnectionState.ERROR) {
                        // 如果断开wifi，不继续安装投屏组件
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
                            // Returning here leaves the listener registered, so a later ERROR seen
                            // while Wi-Fi is back can still start the restart.
                            return;
                        }

                        // Removing the listener before the restart means only the first qualifying
                        // ERROR schedules a retry.
                        ConnectionManager.getInstance().removeStateListener(this);
                        // 再重启服务,重新连接
                        TvConnector.getInstance().openServer(SearchDeviceManager.currentBox.getIp(), SearchDeviceManager.currentBox.getBoxId());
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A session that opened during the 6.5 second wait means the
                                // restarted server answered, so no upload is done.
                                if (AppConfig.isSessionOpen) {
                                    return;
                                }
                                // 如果断开wifi，不继续安装投屏组件
                                if (NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
                                    launchControl();
                                }
                            }
                        }, 6500);
                    }
                }
            });
            // The listener is registered first so that an ERROR from this very attempt reaches it.
            ConnectionManager.getInstance().connect(SearchDeviceManager.currentBox.getIp(), TvConnector.serverPort);
		}
    }

    @Override
    public void launchControl() {
        if (installCallback != null) {
            installCallback.onInstallStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The asset stream is opened on this worker thread; the four leading arguments
                    // are passed as null and zeros.
                    HttpUtil.upload(null, 0, 0, 0,
                            BaseApplication.getInstance().getAssets().open("tv_server.apk"), uploadUrl);
                    prepareControl();
                    // The activity start is posted to the thread that built this controller, not
                    // run on the worker thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 当前页面还在
                            if (BaseApplication.getInstance().getActivity() instanceof TiroConnSuccessActivity) {
                                Intent intent = new Intent(BaseApplication.getInstance().getActivity(), NewControlActivity.class);
                                intent.putExtra("extra_init", true);
                                BaseApplication.getInstance().getActivity().startActivity(intent);
                            }
                        }
                    });
                    // This runs on the worker thread after the post, whether or not the activity
                    // was started.
                    waitForConnection(15, 5000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
