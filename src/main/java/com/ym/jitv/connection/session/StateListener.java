/*
 * Callback for ConnectionState changes, which SocketConnection delivers through its handler.
 */
package com.ym.jitv.connection.session;

public interface StateListener {

    public void onStateChanged(SocketConnection.ConnectionState state);
}
