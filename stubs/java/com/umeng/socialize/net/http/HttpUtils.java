// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// plain GET the app's WeixinAuthHelper calls. Only loopback hosts are asked (no other address may
// be reached from here): for any other host it returns "" without sending anything, as for a failed
// request.
package com.umeng.socialize.net.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /** The answer body as UTF-8 text, or "" on any failure or a non-loopback host. */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            String host = target.getHost();
            if (!("localhost".equalsIgnoreCase(host) || host.startsWith("127.") || "[::1]".equals(host)
                    || "::1".equals(host))) {
                return "";
            }
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
