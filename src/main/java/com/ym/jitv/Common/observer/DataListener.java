package com.ym.jitv.Common.observer;

/**
 * 连接状态监听, notified by Notifier.
 */
public interface DataListener<T> {

    /**
     * Called on the main thread.
     *
     * @param data in practice a Boolean, true when the box is connected
     */
    void onConnectStateChanged(T data);
}
