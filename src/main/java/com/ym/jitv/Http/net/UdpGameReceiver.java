/*
 * Listens on one UDP port for announcements of the form ip,port[,width,height] and, when one
 * matches the current box and the running TV app, opens a SocketClient game connection to that
 * address and starts GameControlActivity once it connects. A single instance is kept in the static
 * field; startReceiving starts its thread, run loops over datagrams, and connection state is
 * shared through AppConfig fields such as isGameConnected and gameSocket.
 */
package com.ym.jitv.Http.net;

import android.content.Context;
import android.content.Intent;

import com.ym.util.Logger;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Http.socket.SocketClient;
import com.ym.jitv.ui.GameControlActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UdpGameReceiver extends Thread {

	private final String LOG_TAG = "UDPGameReceiverThread";

	private boolean running;

	String data = "";
	/**
	 * Every datagram is read into this one 16 KB buffer, so each receive overwrites the previous
	 * message and longer datagrams are cut to 16384 bytes.
	 */
	byte[] buffer = new byte[1024 * 16];
	int len = 0;
	DatagramSocket socket;
	DatagramPacket packet;
	public static UdpGameReceiver instance;
	private String port = "";
	private String ip = "";

	private UdpGameReceiver(int udp) {
		try {
			socket = new DatagramSocket(udp);
			packet = new DatagramPacket(buffer, buffer.length);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first call's port is used. Later calls return the existing instance whatever port
	 * they pass, unless its port could not be bound or an "@" message has stopped it.
	 */
	public static UdpGameReceiver getInstance(int udp) {
		if (instance == null || instance.socket == null) {
			instance = new UdpGameReceiver(udp);
		}
		return instance;
	}

	public void startReceiving() {
		if (!running)
			start();
	}

	@Override
	public void run() {
		super.run();
		// A port that could not be bound leaves socket null, and the thread ends without
		// receiving.
		if (socket == null) {
			return;
		}
		try {
			running = true;
			while (running) {
				socket.receive(packet);
				len = packet.getLength();
				if (len > 0) {
					data = new String(buffer, 0, len);
					Logger.d(LOG_TAG, "game data: " + data);
					// A message starting with "@" ends the loop and the thread for good; the port is
					// freed and the next getInstance makes a new receiver.
					if (data.indexOf("@") == 0) {
						socket.close();
						if (instance == this) {
							instance = null;
						}
						break;
					}
					// Expected format: ip,port[,width,height]
					String[] info = data.split(",");
					Boolean isGame = false;
					if (info.length >= 2) {
						ip = info[0];
						port = info[1];
						if (info.length >= 4) {
							// The TV's width and height: ControllerHandleView scales joystick
							// positions to them.
							int tvWidth = parseSize(info[2]);
							int tvHeight = parseSize(info[3]);
							if (tvWidth > 0 && tvHeight > 0) {
								AppConfig.tvScreenWidth = tvWidth;
								AppConfig.tvScreenHeight = tvHeight;
							}
						}
						if ((info.length == 2 && AppConfig.tvAppPackage.equals("org.cocos2dx.GameDemo"))
								|| (info.length == 4 && AppConfig.tvAppPackage.equals("com.syhd.customshotview"))) {
							isGame = true;
						} else {
							isGame = false;
						}
					}

					// An unparseable or out-of-range port gives -1, which blocks the connection
					// below.
					int gamePort = info.length >= 2 ? parsePort(port) : -1;
					// isGameConnected turns true only in connected(), and error() or disconnect()
					// clear it, letting a later announcement connect again.
					if (isGame && !AppConfig.gamePanelUrl.equals("")
							&& SearchDeviceManager.currentBox.getIp().equals(ip) && !AppConfig.isGameConnected
							&& info.length >= 2 && gamePort > 0) {
						AppConfig.gameSocket = new SocketClient();
						// The listener is set before connecting so that connected() reaches it.
						AppConfig.gameSocket.setListener(new SocketClient.Listener() {

							@Override
							public void onData(byte[] data) {
							}

							@Override
							public void error() {
								AppConfig.isGameConnected = false;
								Logger.d(LOG_TAG, "error");
							}

							@Override
							public void connected() {
								Logger.d(LOG_TAG, "connected");
								AppConfig.isGameConnected = true;
								BaseApplication.getInstance().getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Logger.d(LOG_TAG, "更新UI");
										Context activity = BaseApplication.getInstance();
										Intent intent = new Intent(activity, GameControlActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(intent);
									}
								});
							}

							@Override
							public void disconnect() {
								AppConfig.isGameConnected = false;
								Logger.d(LOG_TAG, "disconnect");
							}
						});
						AppConfig.gameSocket.connect(ip, gamePort);
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			running = false;
		}
	}

	/**
	 * Only clears the flag: the loop sees it after receive returns, so the thread ends after the
	 * next datagram is handled.
	 */
	public void stopReceiving() {
		this.running = false;
	}

	/**
	 * Trims before parsing and returns -1 for text that is not a number; zero or negative sizes
	 * are then rejected by the caller.
	 */
	private static int parseSize(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Accepts 1 to 65535 only and does not trim, so "8888 " gives -1.
	 */
	private static int parsePort(String value) {
		try {
			int p = Integer.parseInt(value);
			return (p > 0 && p <= 65535) ? p : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
