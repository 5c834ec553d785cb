package com.ym.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * http文件上传
 */
public class HttpUtil {

    private static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_READ_TIMEOUT = 60 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Sends the whole stream as the body of one POST (application/octet-stream, chunked) and
     * blocks until the server has answered. The stream is closed afterwards.
     *
     * @param headers        extra request headers, or null
     * @param connectTimeout connect timeout in ms, 0 for the default (10 s)
     * @param readTimeout    read timeout in ms, 0 for the default (60 s)
     * @param chunkSize      size of the body chunks, 0 for the default
     * @param in             data to upload
     * @param url            upload address
     * @return the response body
     * @throws IOException if the upload fails or the server answers with a status other than 2xx
     */
    public static String upload(Map<String, String> headers, int connectTimeout, int readTimeout,
                                int chunkSize, InputStream in, String url) throws IOException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout > 0 ? connectTimeout : DEFAULT_CONNECT_TIMEOUT);
            conn.setReadTimeout(readTimeout > 0 ? readTimeout : DEFAULT_READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setChunkedStreamingMode(chunkSize > 0 ? chunkSize : BUFFER_SIZE);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            OutputStream out = conn.getOutputStream();
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("upload to " + url + " failed: HTTP " + code);
            }
            InputStream response = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = response.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                return body.toString("UTF-8");
            } finally {
                response.close();
            }
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
