/*
 * Drives playback on a UPnP renderer as a lazily created singleton around one UPnP native wrapper.
 * start runs StartDMS at "/storage" when needed and StartDMC for renderUuid on a short-lived
 * thread, passing the result to the ConnectionListener. startThread runs this object on a
 * low-priority thread. Once setPlaylist or setCurrentItem gives that thread an item, it pushes the
 * item's HTTP URL and blocks in playImage or playMedia until the item ends or requestClear is
 * called. After each item, slideshow mode moves on sequentially or at random; otherwise the same
 * item is pushed again.
 */
package com.ym.jitv.upnp;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.util.Log;

import android.text.TextUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Model.IconifiedText;

import java.util.ArrayList;
import java.util.Random;

public class UPnPManager implements Runnable {
   	
	private static UPnPManager instance;
	private UPnP upnp;
	private String serverAddress;
	private boolean starting = false;
   	final String TAG = UPnPManager.class.getName();
	
   	private String renderUuid = null;
	private ConnectionListener connectionListener = null;
	
	private boolean clearRequested = false;
	private String baseUrl = null;
	private boolean ready = false;
	private boolean stopped = false;
	private Thread thread = null;
	private ArrayList<IconifiedText> playlist;
	private IconifiedText currentItem;
	private int currentIndex;
	
	IconifiedText buffer = new IconifiedText();
	public boolean slideshow = false;
	public boolean sequential = false;
	public boolean shuffle = false;
	private int imageDurationSec = 5;
	private boolean skipRequested = false;
	
	private int count;
	private PlaybackListener playbackListener;
	
	private UPnPManager(){
		upnp = new UPnP();
	}
	
	public static UPnPManager getInstance(){
		if(instance == null){
			instance = new UPnPManager();
		}
		
		return instance;
	}
   
	@Override
	public void run() {
		Log.e(TAG, "upnp runing give me gun");
		
		while(!stopped)
		{
			// The lock is held for a whole item, often many seconds; the setters are not
			// synchronized, which is how requestClear and requestSkip reach an item while it
			// plays.
			synchronized(this)
			{
				if(currentItem != null)
				{
					AppConfig.pageSize = 2;
					// advanceTrack runs before the push, so in sequential slideshow a five-item
					// playlist started at index 2 first plays index 3, unless requestSkip was
					// called beforehand, which keeps index 2.
					if(slideshow)
						advanceTrack();
					else
						// Without slideshow the item plays as set. A skip asked for is spent here
						// too; left standing, it would hold the first advance of a later slideshow
						// on the same item.
						skipRequested = false;
							
					if(currentItem.getMimeType().equals("image/jpeg"))
						playImage(currentItem);
					else
						playMedia(currentItem);
				}
				else
				{
					AppConfig.pageSize = 4;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
		Log.e(TAG, "upnp stoped just back ");
	}
	
	/**
	 * Sequential takes precedence over shuffle; with neither set the item stays. Sequential wraps:
	 * with 3 items, index 2 goes to 0. Shuffle draws any index, the current one included. A
	 * pending skip keeps the current item once and is then cleared, and the listener hears the
	 * index every time, even when it is unchanged.
	 */
	private void advanceTrack()
	{
		if(!skipRequested)
		{
			if(sequential)
			{
				currentIndex += 1;
				if(currentIndex < playlist.size())
				{
					currentItem = playlist.get(currentIndex);
				}
				else{
					currentIndex = 0;
					currentItem = playlist.get(currentIndex);
				}
			}
			else if(shuffle)
			{
				currentIndex = new Random().nextInt(playlist.size());
				currentItem = playlist.get(currentIndex);
			}
		}
		skipRequested = false;
		if(playbackListener != null)
			playbackListener.onTrackChanged(currentIndex);
	}
	
	
	
	private void playMedia(IconifiedText item)
	{
		
		int duration;
		// Only paths containing "mp3" anywhere are read from the file; all others use the stored
		// duration.
		if(!item.getPath().contains("mp3"))
		{
			duration = item.getDuration();
			Log.e(TAG, "upnp is playVideo");
		}
		else
		{
			Log.e(TAG, "upnp is playMusic");
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try
			{
				String temp = item.getPath();
				// Reads the length from the file itself. When the file gives none, the length
				// stored with the item (MediaStore's, in ms) is used.
				retriever.setDataSource(temp);
				String duration_temp = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
				duration = duration_temp != null ?  Integer.parseInt(duration_temp) : item.getDuration();
			}catch (Exception ex) {
				duration = item.getDuration();
			ex.printStackTrace();
			}finally {
				try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			}
		}
		
		// "/storage/emulated/0/a.mp4" becomes "emulated/0/a.mp4", so the URL is baseUrl followed
		// by that path under the DMS root.
		String localPath = stripPathPrefix(item.getPath(), "/storage");
		// baseUrl is built once from serverAddress, so setServerAddress must come before the first
		// push; restartUpnp and stopThread reset it so the DMS port is read again.
		if(baseUrl == null)
		{
			baseUrl = "http://" + serverAddress + ":" + upnp.GetDMSPort() + "/";
			Log.e(TAG, "m_PrevPositive is " + baseUrl);
		}
		
		String url = baseUrl + localPath;
		// A clear requested before this push was meant for the item before it (a screen asks for
		// one as it opens); left standing, it would end this item at once.
		clearRequested = false;
		int success = upnp.Push(url);
		Log.e(TAG, "push success is " + success);
		UPnP.setIsPlay(0);
		UPnP.setPosition("-1");
		item.setState(1);
		boolean isRunOne = true;
		boolean needGetDuration = true;
		int count = 1 ;
		
		// Polls once a second. needGetDuration starts true, so the first pass resets position to
		// -1 and requests a report. While position stays -1 the check is skipped except on every
		// fifth pass. A new request goes out only after a check, so the renderer is asked again
		// when a report arrives or every five seconds. -10 ends the item; zero and -1 are ignored
		// after the first check.
		while(true)
		{
			try
			{
				// this is where we check the playback status! //
				if(!clearRequested)
				{
					int current_position = Integer.parseInt(UPnP.getPosition());
					Log.e(TAG, "++++  s_leng=" + current_position + "  duration=" + duration+ " isRunOne=" + isRunOne + " count=" + count);
					if(current_position == -1 && count%5 != 0 )	
					{
					}
					else
					{
						if(current_position ==-10)
						{
							Log.e(TAG, "Received STOP signal, out!");
							break;
						}
						if(isRunOne || ((current_position != 0)&&(current_position != -1)))
						{
							Log.e(TAG, String.format("s_leng is %d duration is %d", current_position, duration ));
							
							// Position and duration must share a unit; with duration 180000, a
							// report of 180500 ends the item.
							if(current_position > duration)
								break;
							else
								if(playbackListener != null)
									playbackListener.onProgress(current_position, duration);
						}
						isRunOne = false;
						needGetDuration = true;
					}

					if(needGetDuration == true) 
					{
						Log.e(TAG, "++++  get duration need == " + needGetDuration);
						needGetDuration = false;
						UPnP.setPosition("-1");
						upnp.GetPositionInfo();
						needGetDuration = false;
					}
					
					
					
					count++;
					SystemClock.sleep(1000);
				}
				else
				{
					clearRequested = false;
					Log.e(TAG, "++++  mClear || mSeek=");
					break;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Each pass sleeps one second, so in slideshow with imageDurationSec 5 the count reaches 5 on
	 * the fifth pass and the sixth pass ends the item. Without slideshow only requestClear ends
	 * it, after which run pushes the same item again.
	 */
	private void playImage( IconifiedText item )
	{
		Log.e(TAG, "upnp is playImage");
			String localPath = stripPathPrefix(item.getPath(), "/storage");	
			if(baseUrl == null)
			{
				baseUrl = "http://" + serverAddress + ":" + upnp.GetDMSPort() + "/";
				Log.e(TAG, "m_PrevPositive is " + baseUrl);
			}
			
			String url = baseUrl + localPath;
			// As in playMedia, a clear requested before the push does not end this item.
			clearRequested = false;
			int success = upnp.Push(url);
			Log.e(TAG, "upnp push success is " + success);
			UPnP.setIsPlay(0);
			UPnP.setPosition("-1");

			item.setState(1);
			// count is the shared field, so enableSlideshow or resetCount restart the image timer
			// mid-display.
			count = 0;
			while(true)
			{
				try
				{
					if(!clearRequested)
					{
						UPnP.setIsPlay(1);
						count++;
						Log.e(TAG,"count" + count);
						
						if(slideshow)
						{
							if(count == imageDurationSec)
							{
								clearRequested = true;
								count = 0;
							}
						}
						
						SystemClock.sleep(1000);
					}
					else
					{
						clearRequested = false;
						break;
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}	
			}
	}
	
	/**
	 * Does nothing while a start thread is running or the native side already reports started.
	 */
	public void start(){		
		if(!starting)
		{
			if(!upnp.IsStarted()){
			}
			
			if(!upnp.IsStarted()){
				Thread thread = new Thread(){
					
					@Override
					public void run() {
						if(!starting)
						{
							starting = true;
							if(!upnp.IsMiniWebStarted()){
								upnp.StartDMS("/storage");
							}				
							boolean dmc = upnp.StartDMC(renderUuid);
							Log.d(TAG, " upnp StartDMC is  " + dmc);
							if(connectionListener != null)
								connectionListener.onConnectionChanged(dmc);
							starting = false;
						}
					}
				};
				thread.start();
			}
		}
	}
	
	public void setRenderUuid(String uuid){
		this.renderUuid = uuid;
	}
	
	public void setConnectionListener(ConnectionListener listener){
		this.connectionListener = listener;
	}

	
	public void seek( String seek )
	{
		upnp.Seek(seek);
	}
	
	public void pause(){
		upnp.Pause();
	}
	
	public void resume(){
		upnp.rePlay("");
	}
	
	public void PlayStop()
	{
		 upnp.PlayStop();
	}

	
	public void stopDmcAndDms(){
		upnp.StopDMCAndDMS();
	}
	
	public void stop(){
		PlayStop();
		clearPlaylist();
	}
	
	private void clearPlaylist(){
		currentItem=null;
		playlist=null;
	}
	
	public void setMute( boolean mute )
	{
		upnp.setMute();
	}
	
	public int getVolume(){
		return upnp.GetVolume();
	}
	
	public int getVolumeRange(){
		return upnp.GetVolumeRange();
	}
	
	public void setVolume( int volume )
	{
		upnp.SetVolume( volume );
	}
	
	public void requestClear()
	{
		clearRequested = true;
	}
	
	/**
	 * Drops prefix.length()+1 characters whenever prefix occurs anywhere, so it relies on the path
	 * starting with prefix and a separator.
	 */
	public String stripPathPrefix( String url, String prefix )
	{
		int retIndex = url.indexOf(prefix);
		return retIndex >= 0 ? url.substring(prefix.length()+1,url.length()) : url;
	}
	
    /**
     * Blocks the caller for three seconds between stopping and starting.
     */
    public  void restartUpnp() {
    	Log.e(TAG, "going to Stop upnp.");
    	ready = false;		
    	stopDmcAndDms();
    	Log.e(TAG, "going to sleep 3 seconds");
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	Log.e(TAG, "going to start UPnP.");
    	start();
    	baseUrl = null;

    }	
	
	public void startWithUid(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            upnp.SetUid(uuid);
        }
        
       	startThread();
        Log.e( TAG, "setUid of uuid is and run " + uuid);
    }
	
 	public void startThread()
 	{
 		if(thread == null)
 		{
 			stopped = false;
 			thread = new Thread(this);
 			thread.setPriority(Thread.MIN_PRIORITY);
 			thread.start();
 		}
 	}
 	
 	/**
 	 * run checks stopped only between items, and the item loops sleep with SystemClock.sleep,
 	 * which ignores interrupts, so an item in progress still runs until it ends or is cleared.
 	 */
 	public void stopThread()
 	{
 		stopped = true;
 		baseUrl = null;
 		if(thread != null)
 			thread.interrupt();
 		thread = null;
 		connectionListener = null;
 	}
 	
 	/**
 	 * Invalid input leaves the previous playlist in place: startAt 3 with 3 items is ignored.
 	 */
 	public void setPlaylist(ArrayList<IconifiedText> list, int startAt)
 	{
 		if(list != null && list.size() != 0 && startAt < list.size() && startAt >= 0)
 		{
	 		playlist = list;
	 		currentIndex = startAt;
	 		currentItem = playlist.get(currentIndex);
 		}
 	}
 	
 	public void setCurrentItem(IconifiedText item, int index)
 	{
 		currentItem = item;
 		currentIndex = index;
 	}
 	
 	public void setServerAddress(String ipAddress, int port){
		serverAddress = ipAddress;
	}
 	
 	public boolean IsStarted(){
 		return upnp.IsStarted();
 	}
 	
	/**
	 * Resetting count restarts the current image's timer.
	 */
	public void enableSlideshow()
	{

		slideshow = true;
		count = 0;
	}
	
	public void disableSlideshow()
	{
		slideshow = false;
		sequential = false;
	}
	
 	public void setImageDuration(int sec)
 	{
 		imageDurationSec = sec;
 	}
 	
 	public interface PlaybackListener
 	{
 		public void onTrackChanged(int index);
 		public void onProgress(int currentPos, int duration);
 	}
 	
 	public void resetCount()
 	{
 		count = 0;
 	}
 	
 	public void requestSkip()
 	{
 		skipRequested = true;
 	}
 	
 	public void setPlaybackListener(PlaybackListener listener)
 	{
 		playbackListener = listener;
 	}
}
