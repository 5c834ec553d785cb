/*
 * Blocking HTTP helpers that send a request with HttpURLConnection and return the whole response
 * body as a byte array, or null when anything fails; both requests drain the response through
 * copyStream.
 */
package com.ym.jitv.Http.net;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtils {

	private static final int BUFFER_SIZE = 1024 * 4;

	public static byte[] post(String url, String content) {
		byte[] result = null;
		// A null or empty URL skips the request and returns null.
		if (url == null || url.length() == 0) {
		} else {
			try {
				URL urlConnection = new URL(url);
				HttpURLConnection client = (HttpURLConnection) urlConnection.openConnection();
				client.setDoOutput(true);
				client.connect();
				try {
					// The body is written in the platform default charset, and the writer is
					// closed before the response is read.
					OutputStreamWriter out = new OutputStreamWriter(client.getOutputStream());
					if (content != null)
						out.write(content);
					out.close();
					InputStream in = client.getInputStream();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					OutputStream bos = new BufferedOutputStream(outStream, BUFFER_SIZE);
					copyStream(in, bos);
					// Flushing pushes the last buffered bytes (up to 4096) into outStream; without
					// it toByteArray could miss the end of the body.
					bos.flush();
					result = outStream.toByteArray();
				} finally {
					client.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static byte[] get(String url) {
		byte[] result = null;
		try {
			final URL conn = new URL(url);
			HttpURLConnection client = (HttpURLConnection) conn.openConnection();
			client.connect();
			try {
				InputStream in = client.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				OutputStream bos = new BufferedOutputStream(outStream, BUFFER_SIZE);
				copyStream(in, bos);
				bos.flush();
				result = outStream.toByteArray();
			} finally {
				client.disconnect();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Copies until read returns -1, in 4096-byte chunks; neither stream is closed here.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		for (int read = -1; (read = is.read(buffer)) != -1;) {
			os.write(buffer, 0, read);
		}
	}
}
