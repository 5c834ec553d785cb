/*
 * Waits for a renderer for up to 30 one-second rounds on whatever thread runs it, reporting to the
 * caller's Handler through integer message codes. stopSearch clears shouldSearch, which run checks
 * at the top of each round, so a stop is seen within about a second. If renderFound is set, run
 * starts UPnPManager, waits a second and sends 5, then pendingMessage when positive. If run ends
 * with renderFound unset, including after a stop, it sends 5 and then 1.
 */
package com.ym.jitv.upnp;

import android.os.Handler;
import android.util.Log;

public class AutoConnectTask implements Runnable {

	private String logTag = "AutoConnectForUPnP";
	private Handler handler = null;
	private boolean renderFound = false;
	private static boolean searching = false;
	
	/**
	 * Static, so isSearching reports one flag shared by every instance.
	 */
	private static boolean searchActive = false;
	public boolean shouldSearch = true;
	private AutoConnectTask nextTask = null;
	private static boolean enabled = true;
	private Thread searchThread = null;
	private int pendingMessage = 0;
	
	public AutoConnectTask(Handler handler){
		this.handler = handler;
	}
	
    public boolean isSearching(){
        return searchActive;
    }
    
    @Override
    public void run() {
		searching = false;
		Log.e(logTag, "++++ SearchUpnpDevices run...");
		for (int i = 0; i < 30; i++) {
			if(!shouldSearch) {
				Log.e(logTag, "going to get out of searching in 86.");
				searchActive = false;
				break;
			}
			if (renderFound == true) {
			}
			if (renderFound == false) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}else {
				Log.e(logTag, "++++ SearchUpnpDevices to toupin");
				// An empty uid makes startWithUid skip SetUid and only start the manager's thread.
				UPnPManager.getInstance().startWithUid("");

				if (shouldSearch == false) {
					searchActive = false;
					Log.e(logTag, "going to get out of searching in 114.");
					return;
				}else{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.e(logTag, "going to sendEmptyMessage.");
					handler.sendEmptyMessage(5);
					if(pendingMessage > 0){
						Log.e(logTag, "++++ SearchUpnpDevices to sendMessage ="+pendingMessage);
						handler.sendEmptyMessage(pendingMessage);
					}
				}
				break;
			}
		} // end of searching for a few seconds	
		
		if(renderFound == false){
			Log.e(logTag, "++++ SearchUpnpDevices not find Render ....");
			handler.sendEmptyMessage(5);
			handler.sendEmptyMessage(1);
			searchActive = false;
		}
	}
    
    public void onSearchProgress(int progress) {
    }

    public void stopSearch() {
        shouldSearch = false;
        if (searchThread != null) {
            searchThread.interrupt();
        }
        searchActive = false;
    }
	
}
