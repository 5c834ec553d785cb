package com.ym.jitv.Http.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SocketClient {

	public interface Listener {
		public void connected();

		public void onData(byte[] data);

		public void error();
		
		public void disconnect();
	}

	// Set by the connect thread, read by the writer thread.
	private volatile Socket socket;
	private Listener listener;
	private boolean receiving = false;
	private final int BUFFER_SIZE = 1024;
	private boolean autoReceive;
	/**
	 * Writes and the close run here, one at a time in call order: callers are mostly on the UI
	 * thread (every touch of the game pad), where Android refuses network use. The single thread
	 * ends after 30 s without work and is started again by the next write.
	 */
	private final Executor writer = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public SocketClient(boolean autoReceive) {
		this.autoReceive = autoReceive;
	}
	
	public SocketClient(){
		this(true);
	}

	/**
	 * Opens the socket on a new thread and returns at once. The listener is read only after the
	 * socket opens, so it must be set by then to get connected(). Connect failures reach error(),
	 * never disconnect().
	 */
	public void connect(final String ip, final int port) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					socket = new Socket(ip, port);
					if (listener != null)
						listener.connected();
					if (autoReceive) {
						startReceiving();
					}
				} catch (UnknownHostException e) {
					onError();
					e.printStackTrace();
				} catch (IOException e) {
					onError();
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 开始接收数据
	 */
	private void startReceiving() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream inStream = socket.getInputStream();
					byte[] buffer = new byte[BUFFER_SIZE];
					int len = 0;
					receiving = true;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while (receiving) {
						// Bytes build up until a read returns fewer than 1024. A 2500-byte reply
						// read as 1024+1024+452 arrives as one 2500-byte onData. A reply of
						// exactly 1024 waits for the next read. With no listener nothing is
						// delivered or cleared.
						if (((len = inStream.read(buffer, 0, buffer.length)) != -1)) {
							bos.write(buffer, 0, len);
							// A short read marks the end of a message
							if (len < BUFFER_SIZE && listener != null) {
								listener.onData(bos.toByteArray());
								bos.reset();
							}
						} else {
							onDisconnect();
							receiving = false;
							break;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					onDisconnect();
				}
			}
		}).start();
	}

	/**
	 * Returns -1 on end of stream or IOException. With autoReceive on, the receiving thread reads
	 * this same stream.
	 */
	public int read2(byte[] buffer2) {
		int len = -1;
		InputStream inStream;
		try {
			inStream = socket.getInputStream();
			len = inStream.read(buffer2, 0, buffer2.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 关闭
	 */
	public void close() {
		// The socket open now is closed after the writes queued before it (a later connect's
		// socket is left alone).
		final Socket current = socket;
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (current != null && current.isConnected()) {
						current.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		// disconnect() fires here even if the socket never connected. It may fire again from the
		// receiving thread when its read fails on the closed socket.
		onDisconnect();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private void onError() {
		if (listener != null)
			listener.error();
	}

	private void onDisconnect() {
		if (listener != null)
			listener.disconnect();
	}

	/**
	 * 发送数据
	 */
	public void send(final byte[] buffer) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				// Nothing to write to before the socket has opened.
				if (socket == null) {
					return;
				}
				try {
					OutputStream outputStream = socket.getOutputStream();
					if (outputStream != null) {
						outputStream.write(buffer);
						outputStream.flush();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}


}
