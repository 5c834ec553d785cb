/*
 * Reacts to each socket state change by updating the shared AppConfig session flags. On CONNECTED
 * it marks the session open and sends the version handshake; on DISCONNECT or IDLE it marks the
 * session closed; on IDLE while a box is still recorded as connected it asks that box's
 * ActiveConnection to reconnect. For a current box whose id is 100 it also sets isConnected and
 * notifies Notifier, and after connecting it stores that box's MAC. CONNECTING and ERROR are only
 * logged.
 */
package com.ym.jitv.connection.session;

import android.util.Log;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.device.IpMacTable;
import com.ym.jitv.Common.device.MacListReader;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.control.ActiveConnection;
import com.ym.jitv.control.BoxConnector;

public class ConnectStateHandler implements StateListener {


    @Override
    public void onStateChanged(final SocketConnection.ConnectionState state) {
        if (state == SocketConnection.ConnectionState.CONNECTED) {
            AppConfig.isSessionOpen = true;
            //Socket连接成功后发送握手消息
            ConnectionManager.getInstance().sendHandshake();

            if (SearchDeviceManager.currentBox.getBoxId() == 100) {
                AppConfig.isConnected = true;
                Notifier.getInstance().notifyListeners(true);

                //开启一个读取线程
                Thread readThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The MAC table refresh runs on its own thread, off the handler's thread,
                        // and the MAC found for the current box IP is saved as the last one.
                        IpMacTable macTable = new MacListReader().
                                refreshMacTable(BaseApplication.getInstance());

                        String lastMac = macTable.getMac(SearchDeviceManager
                                .currentBox.getIp());
                        RemindStatePrefs.saveLastMac(BaseApplication.getInstance(), lastMac);
                    }
                });
                readThread.start();
            }
        }

        if (state == SocketConnection.ConnectionState.DISCONNECT
                || state == SocketConnection.ConnectionState.IDLE) {
            AppConfig.isSessionOpen = false;
        }

        if (state == SocketConnection.ConnectionState.IDLE &&
                SearchDeviceManager.isBoxConnected()) {
            /**重连的时候*/
            ActiveConnection connection = BoxConnector.
                    getConnection(SearchDeviceManager.currentBox.getBoxId(),
                            SearchDeviceManager.currentBox.getIp());
            if (connection != null) {
                connection.reconnect(true);
                // Both the connect branch above and this loss branch push the flag through
                // Notifier, so its listeners hear of connect and loss alike.
                if (SearchDeviceManager.currentBox.getBoxId() == 100) {
                    AppConfig.isConnected = false;
                    Notifier.getInstance().notifyListeners(false);
                    }
            }
        }

        Log.i("SuperConnListener", "onConnect: " + state);
    }
}
