/*
 * Asks the current box over UDP to install the service package, then polls the box's HTTP app list
 * every two seconds until that package appears. run builds the JSON command and calls
 * sendUdpCommand, which sends it to port 9900 and then loops; each poll's reply reaches onSuccess,
 * which clears isRunning and opens the TvConnector connection once the package is listed.
 */
package com.ym.jitv.Http.net;

import android.os.SystemClock;

import com.google.gson.Gson;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.LeAppList;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageInstallThread extends Thread implements HttpCallback {
	public boolean isRunning;
	private String url;

	public PackageInstallThread(int port) {
		url="http://" +SearchDeviceManager.currentBox.getIp() + ":" + port + "/GetAppList";
	}

	@Override
	public void run() {
		JSONObject json = new JSONObject();
		try {
			JSONObject installObj = new JSONObject();
			installObj.put("app_name","9i看点");
			installObj.put("apk_url", AppConfig.HIGH_TV_URL);
			installObj.put("apk_package","com.rendara.tvservice");
			json.put("CONTROL_ACTION", "install_package");
			// The command sent is {"CONTROL_ACTION":"install_package","InstallId":{app_name,
			// apk_url, apk_package}}.
			json.put("InstallId",installObj);
			sendUdpCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void sendUdpCommand(String command){
		try {
			isRunning = true;
			DatagramSocket udpSocket = new DatagramSocket();
			byte []buffer = command.getBytes();
			DatagramPacket packet= new DatagramPacket(buffer,buffer.length, InetAddress.getByName(SearchDeviceManager.currentBox.getIp()), 9900);
			udpSocket.send(packet);
			udpSocket.close();
			// Poll the box's app list until the service package shows up
			while(isRunning){
				SystemClock.sleep(2000);
				// The request id is url.hashCode(), which onSuccess checks to pick out these
				// replies.
				HttpHelper.request(BaseApplication.getInstance().getLiteHttp(),url,url.hashCode(),this);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed poll changes nothing, so the loop keeps polling.
	 */
	@Override
	public void onFailure(int requestId, com.litesuits.a.d.c error, int statusCode) {
		
	}

	@Override
	public void onSuccess(int requestId, String response) {
		if(requestId==url.hashCode()){
			Type listType = new com.google.gson.reflect.TypeToken<List<LeAppList>>() {
			}.getType();
			Gson gson = new Gson();
			List<LeAppList> list = gson.fromJson(response.toString(), listType);
			// Only an exact package-name match stops polling; a list without it leaves isRunning
			// true for the next round.
			if(!list.isEmpty()){
				for(int i=0;i<list.size();i++){
					if(list.get(i).getPkgname().equals("com.rendara.tvservice")){
						AppConfig.isBoxScanning = true;
						isRunning = false;
						TvConnector.getInstance().openServer(SearchDeviceManager.currentBox.getIp(), 4);
						break;
					}
				}
			}
		}
	}
}
