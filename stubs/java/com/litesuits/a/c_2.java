// Stand-in for the LiteHttp client (obfuscated com.litesuits.a.c_2), which is not served by any
// package registry: a small working HTTP client over HttpURLConnection. BaseApplication builds it
// with c_2.a(config); HttpHelper adds headers and sends requests through execute(), which blocks,
// so HttpHelper calls it off the main thread. A status outside 2xx, no network, no connection or a
// timeout throws com.litesuits.a.d.c with the status (0 when no answer arrived).
package com.litesuits.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.litesuits.a.d.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

public class c_2 {

    private static final String TAG = "LiteHttp";

    private final b_2 config;

    private c_2(b_2 config) {
        this.config = config;
    }

    /**
     * A client that uses the given config; a null config gets the defaults.
     */
    public static c_2 a(b_2 config) {
        return new c_2(config != null ? config : new b_2(null));
    }

    public b_2 getConfig() {
        return config;
    }

    public void addHeader(String name, String value) {
        config.addHeader(name, value);
    }

    /**
     * Sends one request and returns the answer's body.
     *
     * @param method      "GET" or "POST"
     * @param url         full URL, query included
     * @param body        request body, or null for none
     * @param contentType type of the body, or null
     */
    public String execute(String method, String url, byte[] body, String contentType) throws c {
        if (config.isDetectNetwork() && !isNetworkConnected(config.getContext())) {
            throw new c("network unavailable", 0, null);
        }
        HttpURLConnection connection = null;
        int status = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            status = connection.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : readText(in, charsetOf(connection.getContentType()));
            if (config.isDebugged()) {
                Log.d(TAG, method + " " + url + " -> " + status);
            }
            if (!ok) {
                throw new c("HTTP " + status + " for " + url + ": " + text, status, null);
            }
            return text;
        } catch (IOException ex) {
            if (config.isDebugged()) {
                Log.d(TAG, method + " " + url + " failed: " + ex);
            }
            throw new c(ex.getClass().getSimpleName() + ": " + ex.getMessage(), status, ex);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // unknown charset: fall back to UTF-8
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static String readText(InputStream in, Charset charset) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
