package com.ym.jitv.Common.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接状态通知者
 * Hands each value to every registered DataListener on the main thread, because the listeners
 * update views. A value sent from the main thread is delivered at once; from another thread it is
 * posted to the main looper.
 */
public class Notifier {

    private static Notifier instance;

    private final List<DataListener> listeners = new ArrayList<DataListener>();

    private Handler mainHandler;

    private Notifier() {
    }

    public static synchronized Notifier getInstance() {
        if (instance == null) {
            instance = new Notifier();
        }
        return instance;
    }

    /**
     * A listener registered twice is notified once.
     */
    public void registerObserver(DataListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterObserver(DataListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners(final Object data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(data);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(data);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object data) {
        // A copy, so a listener may unregister itself (or others) while being notified.
        List<DataListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<DataListener>(listeners);
        }
        for (DataListener listener : copy) {
            listener.onConnectStateChanged(data);
        }
    }

    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
