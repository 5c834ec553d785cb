/*
 * A DataListener that receives the connect flag as a Boolean and handles it on the thread whose
 * looper the constructor captured. When the flag is true, the search screen is not the current
 * activity and a box is connected, it looks up that box's ActiveConnection and restores it. A
 * false flag does nothing.
 */
package com.ym.jitv.connection.session;

import android.os.Handler;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.control.ActiveConnection;
import com.ym.jitv.control.BoxConnector;
import com.ym.jitv.ui.SearchDevicesActivity;

public class DeviceSearchCallback implements DataListener<Object>  {

    private Handler mHandler;
    public DeviceSearchCallback () {
        mHandler = new Handler();
    }

    @Override
    public void onConnectStateChanged(Object o) {
        // A null or non-Boolean value throws here, before anything is posted.
        boolean result = (boolean) o;
        final boolean connected = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connected && !(BaseApplication.getInstance().getActivity() instanceof SearchDevicesActivity)
                        && SearchDeviceManager.isBoxConnected()) {
                    ActiveConnection connection = BoxConnector
                            .getConnection(SearchDeviceManager.currentBox.getBoxId(),
                                    SearchDeviceManager.currentBox.getIp());
                    if (connection != null) {
                        connection.restoreConnection();
                    }
                }


            }
        });
    }
}
