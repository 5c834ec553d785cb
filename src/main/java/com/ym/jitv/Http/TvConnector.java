/*
 * Connects to a TV box through TvHelper, running each call as an AsyncTask off the main thread and
 * reacting to its result on the main thread. A connect queues connect and init tasks; a successful
 * init starts the heartbeat Timer, and a failed one connects again. The heartbeat publishes
 * AppConfig.isConnected and, on a change or the first tick, records the box's MAC or cancels
 * itself and reconnects over Wi‑Fi, notifying Notifier listeners either way. A failed key send
 * triggers reconnect, which queues connect, init and a resend of that key. Boxes with id 100 skip
 * this path and take keys through ConnectionManager.
 */
package com.ym.jitv.Http;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.ym.util.Logger;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.device.IpMacTable;
import com.ym.jitv.Common.device.MacListReader;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.a.d.message.KeyEventMessage;
import com.rendara.tvhelper.TvHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Single shared connector to a TV box. Public calls store ip, boxId and key in fields, then queue
 * TvTask jobs that read ip and boxId only when they run; each task takes the key when queued.
 */
public class TvConnector {
    private final String LOG_TAG;
    private static TvConnector instance;
    public static int serverPort = 25852;
    /**
     * At most one heartbeat Timer is live: startHeartbeat cancels the old one before creating
     * another, and the disconnect task and a lost heartbeat cancel it too.
     */
    private Timer heartbeatTimer;

    /**
     * runTask and handleResult dispatch by comparing the task name with these keys through equals,
     * so every key must stay distinct.
     */
    private String connectTaskKey;
    private String initTaskKey;
    private String reconnectTaskKey;
    private String reinitTaskKey;
    private String sendOrderTaskKey;
    private String resendOrderTaskKey;

    private String openServerTaskKey;
    private String disconnectTaskKey;

    private String ip;
    private int boxId;
    private boolean retryOnFail;
    private int key;
    /**
     * Static and shared across heartbeat timers; startHeartbeat sets it and it is cleared after
     * the first tick has been handled.
     */
    public static boolean firstBeat = true;

    private TvConnector() {
        LOG_TAG = TvConnector.class.getSimpleName();
        connectTaskKey = "conncetTask";
        initTaskKey = "initTask";
        reconnectTaskKey = "reConncetTask";
        reinitTaskKey = "reInitTask";
        sendOrderTaskKey = "sendOrderTask";
        resendOrderTaskKey = "reSendOrderTask";
        openServerTaskKey = "openServerTask";
        disconnectTaskKey = "disconnect";
    }

    /**
     * Created on first call and reused afterwards, so all callers share its fields, task keys and
     * heartbeat Timer.
     */
    public static TvConnector getInstance() {
        if (instance == null) {
            instance = new TvConnector();
        }
        return instance;
    }

    /**
     * Entry point for TV boxes; it is also reached again from a failed init and from the heartbeat
     * after a lost connection. It always connects with retryOnFail false.
     */
    public void connectBox(String ip, int boxId) {
        this.ip = ip;
        this.boxId = boxId;
        startConnection(ip, boxId, false);
    }

    public void startConnection(String ip, int boxId, boolean retryOnFail) {
        // Box id 100 returns without queuing anything and leaves the fields untouched; such boxes
        // are reached through ConnectionManager, as sendKey shows.
        if (boxId != 100) {
            this.ip = ip;
            this.boxId = boxId;
            this.retryOnFail = retryOnFail;
            // execute on the default serial executor runs tasks one at a time in submission order,
            // so init starts only after connect has returned.
            new TvTask().execute(connectTaskKey);
            new TvTask().execute(initTaskKey);
        }
    }

    public void startHeartbeat(final String address, boolean retryOnFail) {
        // Cancelling first keeps a single polling loop, and resetting firstBeat makes the first
        // tick report the state even if it matches the stored one.
        if (heartbeatTimer != null) heartbeatTimer.cancel();
        firstBeat = true;
        ip = address;
        this.retryOnFail = retryOnFail;
        heartbeatTimer = new Timer();
        // Runs on the Timer's own thread, first after 1000 ms and then every 3500 ms (ticks at 1.0
        // s, 4.5 s, 8.0 s, ...), so the listeners below are notified off the main thread.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int heartbeat = TvHelper.headtBeat();//非阻塞，通过方法返回值判断
                Logger.d("心跳包 : " + heartbeat);
                // -1 means the box did not answer; any other value counts as alive. wasConnected
                // holds the previous state, so the block below runs only when the state flips or
                // on the first beat.
                AppConfig.isConnected = heartbeat != -1;
                //每次请求都会返回一个值，当返回值与上次不一致时（或首次心跳）才处理
                if (AppConfig.isConnected != AppConfig.wasConnected || firstBeat) {
                    AppConfig.wasConnected = AppConfig.isConnected;
                    firstBeat = false;
                    if (AppConfig.isConnected) {
                        // On a switch to connected, rereads the IP-to-MAC table and saves the MAC
                        // of this address as the last box.
                        MacListReader reader = new MacListReader();
                        IpMacTable macTable = reader.refreshMacTable(BaseApplication.getInstance());
                        RemindStatePrefs.saveLastMac(BaseApplication.getInstance(), macTable.getMac(address));
                        firstBeat = false;
                    } else {
                        Log.d(LOG_TAG, "重连");
                        // Cancelling stops further ticks; the link is then dropped and, after one
                        // second, rebuilt only on Wi‑Fi, where a successful init starts a fresh
                        // heartbeat. Without Wi‑Fi, no heartbeat runs until one is started again.
                        heartbeatTimer.cancel();
                        TvHelper.disconnect();
                        SystemClock.sleep(1000);
                        if (NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
                            connectBox(SearchDeviceManager.currentBox.getIp(), SearchDeviceManager.currentBox.getBoxId());
                        }
                    }
                    Notifier.getInstance().notifyListeners(AppConfig.isConnected);
                }
            }
        }, 1000, 3500);
    }

    /**
     * Queues connect, init and a resend of the given key, and the resend's result decides what
     * follows: -1 calls reconnect again, and anything else starts a heartbeat with retryOnFail
     * false.
     */
    public void reconnect(String ip, int boxId, int key) {
        if (boxId != 100) {
            this.ip = ip;
            this.boxId = boxId;
            this.key = key;
            new TvTask().execute(reconnectTaskKey);
            new TvTask().execute(reinitTaskKey);
            new TvTask().execute(resendOrderTaskKey);
        }
    }


    /**
     * The task takes the key when it is queued, so quick calls each send their own key in order.
     */
    public void sendKey(final int keyCode) {
        // Id 100 boxes get a KeyEventMessage through ConnectionManager, and no result is handled
        // here.
        if (SearchDeviceManager.currentBox.getBoxId() == 100) {
            KeyEventMessage message = new KeyEventMessage();
            message.keyCode = keyCode;
            ConnectionManager.getInstance().send(message);
        } else {
            key = keyCode;
            new TvTask().execute(sendOrderTaskKey);
        }
    }

    /**
     * A result other than -1 sets AppConfig.isBoxScanning; a failure leaves it as it was.
     */
    public void openServer(String ip, int boxId) {
        this.ip = ip;
        this.boxId = boxId;
        new TvTask().execute(openServerTaskKey);
    }

    /**
     * The task also cancels the heartbeat Timer from its background thread; handleResult has no
     * branch for it, so nothing follows the result.
     */
    public void disconnect(String ip, int boxId) {
        this.ip = ip;
        this.boxId = boxId;
        new TvTask().execute(disconnectTaskKey);
    }

    /**
     * One-shot job: the name passed to execute selects the TvHelper call in runTask and the
     * follow-up in handleResult.
     */
    private class TvTask extends AsyncTask<String, Void, Integer> {
        String taskName;
        int key = TvConnector.this.key;

        public TvTask() {
            // Placeholder that matches no task key until runTask replaces it with the real name.
            taskName = "DoNot";
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Runs on a background thread; onPostExecute then runs on the main thread, so every
            // follow-up connect, reconnect or heartbeat start is issued from there.
            return runTask(strings);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            handleResult(integer);
        }

        protected Integer runTask(String... strings) {
            taskName = strings[0];//只取第一个参数作为任务名
            Integer result = null;
            if (taskName.equals(connectTaskKey) || taskName.equals(reconnectTaskKey)) {
                // The connect type comes from SearchDeviceManager.currentBox, not from the
                // arguments, so currentBox must be set before any connect task runs.
                result = TvHelper.connect(boxId, ip, SearchDeviceManager.currentBox.getConnectType());
            } else if (taskName.equals(initTaskKey) || taskName.equals(reinitTaskKey)) {
                result = TvHelper.sendInitData();
            } else if (taskName.equals(sendOrderTaskKey) || taskName.equals(resendOrderTaskKey)) {
                result = TvHelper.sendKeyEvent(key);
            } else if (taskName.equals(openServerTaskKey)) {
                result = TvHelper.open9itvServer(boxId, ip);
            } else if (taskName.equals(disconnectTaskKey)) {
                result = TvHelper.disconnect();
                if (heartbeatTimer != null) {
                    heartbeatTimer.cancel();
                }
            }
            return result;
        }

        protected void handleResult(Integer result) {
            if (taskName.equals(connectTaskKey)) {
                Logger.d("开启连接电视结果 : " + result);
            } else if (taskName.equals(initTaskKey)) {
                Logger.d("连接电视初始化数据结果 : " + result);
                // A result of -1 repeats connect and init for the same box until init returns
                // something else, at which point the heartbeat starts.
                if (result == -1) {
                    connectBox(ip, boxId);
                } else {
                    startHeartbeat(ip, retryOnFail);
                }
            } else if (taskName.equals(reconnectTaskKey)) {
                Logger.d("重新开启连接电视结果 : " + result);
            } else if (taskName.equals(reinitTaskKey)) {
                Logger.d("重新连接电视初始化数据结果 : " + result);
            } else if (taskName.equals(resendOrderTaskKey)) {
                Logger.d("重新发送电视指令结果 : " + result);
                if (result == -1) {
                    reconnect(ip, boxId, key);
                } else {
                    startHeartbeat(ip, false);
                }
            } else if (taskName.equals(openServerTaskKey)) {
                Logger.d("打开9I服务结果 : " + result);
                if (result != -1) {
                    AppConfig.isBoxScanning = true;
                }
            } else if (taskName.equals(sendOrderTaskKey)) {
                Logger.d("发送电视指令结果 : " + result);
                // A failed send reconnects only when SearchDeviceManager reports a connected box
                // whose IP contains the prefix NetworkUtils.getSubnetPrefix returns; otherwise the
                // failure is only logged.
                if (result == -1 && SearchDeviceManager.isBoxConnected() && SearchDeviceManager.currentBox.getIp().contains(NetworkUtils.getSubnetPrefix())) {
                    reconnect(SearchDeviceManager.currentBox.getIp(), SearchDeviceManager.currentBox.getBoxId(), key);
                }
            }
        }
    }
}
