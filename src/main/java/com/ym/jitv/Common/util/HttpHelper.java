package com.ym.jitv.Common.util;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.a.c_2;
import com.litesuits.a.d.c;
import com.litesuits.a.j.b.d;
import com.litesuits.a.j.b.e;
import com.ym.jitv.Http.callback.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * http请求工具
 * Every request runs on a background thread through the given LiteHttp client; the callback then
 * runs on the main thread with the request code the caller passed. The "request*" methods without
 * a body send a GET (parameters go into the query string); the ones with a parameter model or a
 * body string, and all "post*" methods, send a POST. A null callback drops the answer.
 */
public class HttpHelper {

    private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    private static final String TEXT_TYPE = "text/plain; charset=UTF-8";

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpHelper-" + count.incrementAndGet());
            // Daemon threads, so a request still waiting for its timeout does not keep the
            // process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler mainHandler;

    private HttpHelper() {
    }

    /**
     * GET请求
     */
    public static void request(c_2 client, String url, int requestCode, HttpCallback callback) {
        send(client, "GET", url, null, null, requestCode, callback);
    }

    /**
     * GET请求
     */
    public static void requestGet(c_2 client, String url, int requestCode, HttpCallback callback) {
        send(client, "GET", url, null, null, requestCode, callback);
    }

    /**
     * 带参数名和参数值的GET请求, keys[i] goes with values[i] in the query string.
     */
    public static void request(c_2 client, String url, String[] keys, String[] values,
                               int requestCode, HttpCallback callback) {
        send(client, "GET", appendQuery(url, encodeParams(keys, values)), null, null, requestCode, callback);
    }

    /**
     * 带参数名和参数值的GET请求
     */
    public static void requestWithParams(c_2 client, String url, String[] keys, String[] values,
                                         int requestCode, HttpCallback callback) {
        request(client, url, keys, values, requestCode, callback);
    }

    /**
     * 通过body发送参数模型 (POST, form encoded). A null model has nothing to send, so it is a plain
     * GET of the url.
     */
    public static void request(c_2 client, String url, e model, int requestCode, HttpCallback callback) {
        if (model == null) {
            send(client, "GET", url, null, null, requestCode, callback);
        } else {
            send(client, "POST", url, toBytes(encodeModel(model)), FORM_TYPE, requestCode, callback);
        }
    }

    /**
     * 通过body发送参数模型
     */
    public static void requestWithBody(c_2 client, String url, e model, int requestCode,
                                       HttpCallback callback) {
        request(client, url, model, requestCode, callback);
    }

    /**
     * 通过body发送字符串 (POST). A body that starts like JSON goes as JSON, any other as plain text;
     * a null body is a plain GET.
     */
    public static void request(c_2 client, String url, String body, int requestCode, HttpCallback callback) {
        if (body == null) {
            send(client, "GET", url, null, null, requestCode, callback);
        } else {
            String trimmed = body.trim();
            String type = trimmed.startsWith("{") || trimmed.startsWith("[") ? JSON_TYPE : TEXT_TYPE;
            send(client, "POST", url, toBytes(body), type, requestCode, callback);
        }
    }

    /**
     * POST表单
     */
    public static void post(c_2 client, String url, String[] keys, String[] values,
                            int requestCode, HttpCallback callback) {
        send(client, "POST", url, toBytes(encodeParams(keys, values)), FORM_TYPE, requestCode, callback);
    }

    /**
     * POST参数模型
     */
    public static void post(c_2 client, String url, e model, int requestCode, HttpCallback callback) {
        String form = model == null ? "" : encodeModel(model);
        send(client, "POST", url, toBytes(form), FORM_TYPE, requestCode, callback);
    }

    /**
     * POST表单
     */
    public static void postParams(c_2 client, String url, String[] keys, String[] values,
                                  int requestCode, HttpCallback callback) {
        post(client, url, keys, values, requestCode, callback);
    }

    /**
     * POST参数模型
     */
    public static void postParam(c_2 client, String url, e model, int requestCode, HttpCallback callback) {
        post(client, url, model, requestCode, callback);
    }

    /**
     * POST表单
     */
    public static void postForm(c_2 client, String url, String[] keys, String[] values,
                                int requestCode, HttpCallback callback) {
        post(client, url, keys, values, requestCode, callback);
    }

    /**
     * 添加请求头, sent with every later request of this client. Without a client there is nothing
     * to add it to, and it is dropped.
     */
    public static void addHeader(c_2 client, String key, String value) {
        if (client != null && key != null) {
            client.addHeader(key, value == null ? "" : value);
        }
    }

    private static void send(final c_2 client, final String method, final String url, final byte[] body,
                             final String contentType, final int requestCode, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (client == null) {
                        throw new c("no http client", 0, null);
                    }
                    if (url == null) {
                        throw new c("no url", 0, null);
                    }
                    String data = client.execute(method, url, body, contentType);
                    deliverSuccess(requestCode, data, callback);
                } catch (c ex) {
                    deliverFailure(requestCode, ex, callback);
                } catch (RuntimeException ex) {
                    // A malformed url and the like fail through the callback too.
                    deliverFailure(requestCode, new c(String.valueOf(ex.getMessage()), 0, ex), callback);
                }
            }
        });
    }

    private static void deliverSuccess(final int requestCode, final String data, final HttpCallback callback) {
        if (callback == null) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(requestCode, data);
            }
        });
    }

    private static void deliverFailure(final int requestCode, final c exception, final HttpCallback callback) {
        if (callback == null) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(requestCode, exception, exception.getStatusCode());
            }
        });
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * keys[i]=values[i] joined by '&'; a null value is sent empty, keys past the end of values
     * are sent empty too.
     */
    private static String encodeParams(String[] keys, String[] values) {
        StringBuilder form = new StringBuilder();
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == null) {
                    continue;
                }
                String value = values != null && i < values.length ? values[i] : null;
                appendPair(form, keys[i], value);
            }
        }
        return form.toString();
    }

    /**
     * Every instance field of the model and its superclasses, under its @d name or else its field
     * name; null fields are left out.
     */
    private static String encodeModel(e model) {
        StringBuilder form = new StringBuilder();
        List<Class<?>> types = new ArrayList<Class<?>>();
        for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            types.add(0, type);
        }
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(model);
                } catch (IllegalAccessException ex) {
                    continue;
                }
                if (value == null) {
                    continue;
                }
                d name = field.getAnnotation(d.class);
                appendPair(form, name != null ? name.value() : field.getName(), String.valueOf(value));
            }
        }
        return form.toString();
    }

    private static void appendPair(StringBuilder form, String key, String value) {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(encode(key)).append('=').append(encode(value == null ? "" : value));
    }

    private static String appendQuery(String url, String query) {
        if (url == null || query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] toBytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
