/*
 * Receives the boolean that UPnPManager's start thread gets back from StartDMC.
 */
package com.ym.jitv.upnp;

public interface ConnectionListener {
	abstract void onConnectionChanged( boolean connected );
}
