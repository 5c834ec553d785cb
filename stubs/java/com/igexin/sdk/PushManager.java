// Stand-in for the Getui push SDK (com.igexin.sdk), which no Maven repository serves: only the
// members this app calls. There is no push service behind it: it gives the app a client id through
// the broadcast the app's receiver (ui.Service.MyPushReceiver) listens for, and keeps the alias.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * The push client. After initialize it broadcasts, once per process, the client id as action
 * 10002 ("clientid" extra) with the action name below, to the app's own package; pass-through
 * messages come the same way as action 10001 with a "payload" byte array.
 */
public class PushManager {

    /**
     * The broadcast action the app's push receiver is registered for in the manifest.
     */
    private static final String ACTION = "com.igexin.sdk.action.pushmessage";
    private static final int ACTION_GET_CLIENT_ID = 10002;
    private static final String PREFS_NAME = "igexin_push";

    private static PushManager instance;

    private String clientId;
    private String alias;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Registers the device: the client id is made once and kept in the app's preferences.
     */
    public synchronized void initialize(Context context) {
        if (clientId != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }

        Bundle extras = new Bundle();
        extras.putInt("action", ACTION_GET_CLIENT_ID);
        extras.putString("clientid", clientId);
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    /**
     * Names this device by alias; false before initialize or for an empty alias.
     */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (clientId == null || alias == null || alias.length() == 0) {
            return false;
        }
        this.alias = alias;
        return true;
    }
}
