/*
 * Loads the native screenProjectionClient library when the class is first used and exposes its
 * functions as native instance methods. The static callBack methods take string values and keep
 * playback state in static fields shared by all instances. position is what UPnPManager.playMedia
 * parses each second, and volumeParams holds the last volume string.
 */
package com.ym.jitv.upnp;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UPnP 
{
	static 
	{
	    System.loadLibrary("screenProjectionClient");
	}
	
	public static String TAG = UPnP.class.getName();
	public static String volumeParams;
	public static int isPlay ;
	public static String position = "0";
	
	public static void callBack( String sting )
	{
		// "Restart" restarts the manager instead of being stored. Any other value becomes
		// position, which playMedia reads with Integer.parseInt: -1 means no report since its last
		// request, -10 ends the item, and any other number is a playback position compared with
		// the item's duration.
		if( sting.equals("Restart") )
		{
			Log.e( "UPnP", "======>>>>>>>received Restart" );
			UPnPManager.getInstance().restartUpnp();
		}
		else
		{
			Log.e("UPnP", "callBack" + sting);
			position = sting;
		}
	}
	
	public static void callBack_RestartUPnP()
	{
		Log.e( "UPnP", "call callBack_RestartUPnP" );
		//stop the UPnP first
		//wait a little time
		//start the UPnP again
		UPnPManager.getInstance().restartUpnp();
	}

	public static void callBack_getVolumeParams(String sting )
	{	
		
		volumeParams = sting;
		Log.e("UPnP", "receive volumeAndMaxVolume is " + volumeParams);
		
		String input = "10.1010";
		Pattern p = Pattern.compile("(\\d+).(\\d+)", Pattern.MULTILINE);
		Matcher m = p.matcher(input);
		
		while (m.find()){
		String group1 = m.group(1);
		String group2 = m.group(2);
		System.out.println(group1 +" " +group2 + " ");
       }
	}
	
	public static int isPlay() 
	{
		return isPlay;
	}

	public static void setIsPlay(int plays) 
	{
		UPnP.isPlay = plays;
	}

	public static String getPosition() 
	{
		return position;
	}
	
	public static void setPosition(String positions) 
	{
		UPnP.position = positions;
	}
	
	/**
	 * These methods need the library loaded by the static block above.
	 */
	public native boolean SetUid(String uuid);
	public native void StartDMS(String dms_path);
	public native boolean StartDMC(String render_uuid);
	public native int GetDMSPort();
	public native int Push(String str );
	public native void Next();
	public native void Previous();
	public native void PlayStop();
	public native void Pause();
	public native void rePlay( String str );
	public native void SetVolume( int volume );
	public native void setMute();
	public native void Seek( String str );
	public native int GetVolumeRange();
	public native int GetVolume();
	public native boolean GetMute();
	
	public native void ClearCache();
	public native String GetDeviceInfo();
	
	public native long GetPositionInfo();
	public native boolean IsStarted();
	public native void StopDMCAndDMS();
	public native boolean IsConnectRender();
	public native boolean IsMiniWebStarted();
}
