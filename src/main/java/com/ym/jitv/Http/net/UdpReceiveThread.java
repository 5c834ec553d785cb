/*
 * Listens on a local UDP port for JSON replies from the TV service and, when one names that
 * service and comes from the current box, records its server port in TvConnector and opens a
 * ConnectionManager connection if no session is open. stopReceiving closes the socket, which ends
 * the loop in run.
 */
package com.ym.jitv.Http.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Model.TvReceiveInfo;
import com.ym.jitv.connection.ConnectionManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * UDP接收数据的线程
 *
 */
public class UdpReceiveThread extends Thread {

	private final String LOG_TAG = "UDPReceiveThread";

	private String message = "";
	private byte[] buffer = new byte[1024 * 16];// 容量：16kb
	private DatagramSocket socket;
	private DatagramPacket packet;
	private int len = 0;
	private boolean running = false;
	private boolean keepReceiving = false;
	private Gson gson;

	public UdpReceiveThread(int port) {
		try {
			socket = new DatagramSocket(port);
			packet = new DatagramPacket(buffer, buffer.length);
			gson = new Gson();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否正在执行线程任务
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Returns -1 for null, non-numeric or outside 1 to 65535; e.g. "8080" gives 8080, "70000"
	 * gives -1.
	 */
	private static int parsePort(String value) {
		if (value == null) {
			return -1;
		}
		try {
			int p = Integer.parseInt(value);
			return (p > 0 && p <= 65535) ? p : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 停止接收数据
	 */
	public void stopReceiving() {
		keepReceiving = false;
		// Closing unblocks socket.receive in run with an exception, which clears the flags and
		// ends the thread.
		if (socket != null) {
			socket.disconnect();
			socket.close();
		}
		socket = null;
	}

	/**
	 * 无需调用此方法，由start()方法自动触发
	 */
	@Override
	public void run() {
		try {
			running = true;
			keepReceiving = true;
			while (keepReceiving) {
				socket.receive(packet);
				len = packet.getLength();
				if (len > 0) {
					message = new String(buffer, 0, len);
					// Messages containing "#" are skipped; only those mentioning the service
					// package are parsed.
					if (!message.contains("#") && message.contains("com.rendara.tvservice")) {
						TvReceiveInfo info = null;
						try {
							info = gson.fromJson(message, TvReceiveInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							info = null;
						}
						// return leaves run, so a matching datagram that fails to parse stops this
						// thread from receiving further messages.
						if (info == null) {
							return;
						}
						String pkgName = info.getPackageName();
						String ip = info.getIp();
						String serverPort = info.getServerPort();
						String controlPort = info.getControlPort();
						String boxMac = info.getMac().toUpperCase();
						String boxId = info.getBoxId();

						if ("com.rendara.tvservice".equals(pkgName)
								&& SearchDeviceManager.currentBox.getIp().equals(ip)) {
							int port = parsePort(serverPort);
							// A port of -1 from parsePort leaves TvConnector.serverPort and the
							// connection untouched.
							if (port > 0) {
								TvConnector.serverPort = port;
								if (!AppConfig.isSessionOpen) {
									ConnectionManager.getInstance().connect(SearchDeviceManager.currentBox.getIp(), port);
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			keepReceiving = false;
			running = false;
		}
	}
}
