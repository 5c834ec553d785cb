package com.ym.jitv.control;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.packet.MemoryInfoPacket;
import com.ym.jitv.ui.NewControlActivity;

/**
 * Entry point for talking to a box: getConnection gives the session controller for its box type,
 * forBox the commands sent over the session.
 */
public class BoxConnector {

    private static final String TAG = "BoxConnector";

    /**
     * One controller at a time, for the last box asked for; a different box id or IP replaces it.
     */
    private static ActiveConnection connection;
    private static int connectionBoxId = -1;
    private static String connectionIp;

    private final int boxId;
    private final String ip;

    private BoxConnector(int boxId, String ip) {
        this.boxId = boxId;
        this.ip = ip;
    }

    /**
     * Null when no box is given (id -1 or an empty IP). Call on the main thread: the controllers
     * bind their handlers to the creating thread.
     */
    public static synchronized ActiveConnection getConnection(int boxId, String ip) {
        if (boxId == -1 || TextUtils.isEmpty(ip)) {
            return null;
        }
        if (connection == null || connectionBoxId != boxId || !ip.equals(connectionIp)) {
            connection = createConnection(boxId, ip);
            connectionBoxId = boxId;
            connectionIp = ip;
        }
        return connection;
    }

    /**
     * 11 (视佳/移动魔百和, found by its UDP reply) is driven over its UDP protocol, 12 (AmLogic)
     * takes the TV service as an APK upload, every other box type gets the service started through
     * the device SDK.
     */
    private static ActiveConnection createConnection(int boxId, String ip) {
        switch (boxId) {
            case 11:
                return new ShiJiaController(ip);
            case 12:
                return new ApkUploadController(ip);
            default:
                return new ToastRetryController(ip);
        }
    }

    public static BoxConnector forBox(int boxId, String ip) {
        return new BoxConnector(boxId, ip);
    }

    /**
     * Asks the box to clean its memory; it shows the result itself. With openControl the remote
     * control page opens, as after the other box commands.
     */
    public void cleanMemory(boolean openControl) {
        if (!isCurrentBox()) {
            Log.w(TAG, "cleanMemory: not the current box " + boxId + " " + ip);
            return;
        }
        ConnectionManager.getInstance().send(new MemoryInfoPacket());
        if (openControl) {
            Activity activity = BaseApplication.getInstance().getActivity();
            if (activity != null && !(activity instanceof NewControlActivity)) {
                activity.startActivity(new Intent(activity, NewControlActivity.class));
                activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
            }
        }
    }

    private boolean isCurrentBox() {
        return SearchDeviceManager.currentBox.getBoxId() == boxId
                && TextUtils.equals(SearchDeviceManager.currentBox.getIp(), ip);
    }
}
