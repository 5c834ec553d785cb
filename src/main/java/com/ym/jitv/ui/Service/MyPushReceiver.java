/*
 * Handles broadcasts from the push SDK. A byte payload is parsed as JSON and dispatched on its
 * "type" field, and a client id triggers binding the device id as the push alias. A "system"
 * payload becomes a custom film-update notification: a worker thread parses it, downloads and
 * scales its image and fills the RemoteViews, then posts to mHandler, which picks the target
 * activity, draws a unique id and posts the notification. A "cleanCookies" payload clears the
 * saved token and WebView cookies and raises a flag on FragmentMy. The HttpCallback methods only
 * log.
 */
package com.ym.jitv.ui.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RemoteViews;

import com.igexin.sdk.PushManager;
import com.ym.util.ImageUtil;
import com.ym.util.Logger;
import com.ym.jitv.Common.cache.UserLoginCache;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.base.JsonUtils;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.SwitchPrefs;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.FilmNotificationModel;
import com.ym.jitv.R;
import com.ym.jitv.ui.Fragment.FragmentMy;
import com.ym.jitv.ui.MovieDetailActivity;
import com.ym.jitv.ui.PlayDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver implements HttpCallback {
  /**
   * Static, so it outlives any one receiver instance. Each payload that parsed as JSON is appended
   * here with a newline after it has been handled.
   */
  public static StringBuilder payloadLog = new StringBuilder();

  private final String LOG_TAG = MyPushReceiver.class.getSimpleName();
  /**
   * Application context, used for the notification, the activity intents and the cookie sync, so
   * none of them depend on the context handed to onReceive.
   */
  private Context mContext = BaseApplication.getInstance();
  /**
   * Created without a Looper argument, so it posts to the Looper of the thread that constructs the
   * receiver. The notification step is posted here from the worker thread.
   */
  private Handler mHandler = new Handler();
  private int notificationId;
  /**
   * Ids already issued by this instance; a random id is redrawn until it is not in this list.
   */
  private List<Integer> notificationIds = new ArrayList<>();

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();
    Logger.d(" onReceive() action=" + bundle.getInt("action"));

    // Any action other than the two handled below falls to default and is ignored.
    switch (bundle.getInt("action")) {
      case 10001: {
        // 获取透传数据
        byte[] payload = bundle.getByteArray("payload");

        if (payload != null) {
          // Decoded with the platform default charset.
          String data = new String(payload);

          Logger.d("receiver payload : " + data);

          try {
            JSONObject jsonObject = new JSONObject(data);
            // The whole text is passed on because the "system" branch parses it again into a
            // model. A missing type gives an empty string from optString, which matches no branch
            // and is ignored.
            handlePushPayload(data, jsonObject.optString("type"));
            // Reached only when the JSON parsed; a malformed payload is logged by printStackTrace
            // and not recorded.
            payloadLog.append(data);
            payloadLog.append("\n");
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        break;
      }
      case 10002: {
        // 获取 ClientID(CID)
        String cid = bundle.getString("clientid");
        Logger.print("cid == " + cid);

        String mobile = UserLoginCache.getInstance().getCurrentLogin().mobile;

        boolean bindResult;
        // The alias is the device id, not the cid just received, and the result only goes to the
        // log.
        bindResult = PushManager.getInstance().bindAlias(context, PhoneInfo.deviceId);

        Log.e(LOG_TAG, "bindAlias: " + bindResult);
        break;
      }
      default: {
        break;
      }

    }
  }

  /**
   * 处理推送过来的数据
   */
  private void handlePushPayload(final String payload, String type) {
    Log.e(LOG_TAG, "push data: " + payload);
    if (!TextUtils.isEmpty(payload)) {
      if ("system".equals(type)) {
        // A worker thread is used because showFilmNotification downloads the image over the
        // network, which Android does not allow on the main thread.
        new Thread(new Runnable() {
          @Override
          public void run() {
            showFilmNotification(payload);
          }
        }).start();
      }
      else if ("cleanCookies".equals(type)) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).edit();
        // The token is overwritten with an empty string rather than removed, and commit() writes
        // it synchronously before the cookies are cleared.
        editor.putString("token", "");
        editor.commit();
        CookieManager.getInstance().removeAllCookie();
        // getInstance() throws until createInstance has run once in the process; createInstance
        // makes it the first time and returns the same manager after that.
        CookieSyncManager.createInstance(mContext).sync();

        // Raised last, once the token and cookies are already gone.
        FragmentMy.reinitOnResume = true;
      }
    }
  }

  /**
   * 下载Json参数中的图片, 显示影片更新通知
   */
  private void showFilmNotification(final String msgJsonData) {
    // Runs on the worker thread started by handlePushPayload; of the fields read here, only imgUrl
    // and url are checked before use.
    FilmNotificationModel response = JsonUtils.fromJson(msgJsonData,
            FilmNotificationModel.class);
    // 电影名称
    final String title = response.getName();
    // 更新信息
    final String info = response.getInfo();
    // 网络图片
    final String imgUrl = response.getImg();

    final String url = response.getUrl();

    final String ticker = response.getTicker();

    Bitmap notifyIconImg = null;
    // Without an image URL, or when the download or decoding fails, the icon view in the layout is
    // left unset.
    if (!TextUtils.isEmpty(imgUrl)) {
      byte[] imgBytes = downloadImageBytes(imgUrl);
      if (imgBytes != null) {
        notifyIconImg = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
      }

      if (notifyIconImg != null) {
        // Scaled to 124 by 104 before being placed in the RemoteViews, which carry the bitmap
        // inside the notification.
        notifyIconImg = ImageUtil.resizeBitmap(notifyIconImg, 124, 104);
      }
    }

    // Arrival time as hours and minutes, for example 09:05.
    String eventTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    final RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_film);
    // %S upper-cases the name, so a title of "abc" shows as 《ABC》.
    remoteViews.setTextViewText(R.id.tv_title_film_notification, String.format("《%S》", title));
    remoteViews.setTextViewText(R.id.tv_info_film_notification, info);
    remoteViews.setTextViewText(R.id.tv_time_film_notification, eventTime);

    if (notifyIconImg != null) {
      remoteViews.setImageViewBitmap(R.id.iv_icon_film_notification, notifyIconImg);
    }

    // Only the intent, id and notification steps run on mHandler; the download and view setup
    // above already ran on the worker thread.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent();
        // Requires a url in the payload; without one no notification is shown.
        if (url == null) {
          return;
        }
        // A url containing selectchannel=zhibotai opens PlayDetailActivity; any other url opens
        // MovieDetailActivity.
        if (url.contains("selectchannel=zhibotai")) {
          intent.setClass(mContext, PlayDetailActivity.class);
        }
        else {
          intent.setClass(mContext, MovieDetailActivity.class);
        }
        intent.putExtra("url", ImageUtils.appendUniqueId(url));
        intent.putExtra("show", false);
        intent.putExtra("from", "homePlayDetailUrl");

        // create notification id
        Random notificationRandom = new Random();
        // nextInt() ranges over every int value, negatives included; the loop rejects any id
        // already in notificationIds.
        notificationId = notificationRandom.nextInt();
        while (notificationIds.contains(notificationId)) {
          notificationId = notificationRandom.nextInt();
        }

        // The id doubles as the request code, so each notification gets its own PendingIntent.
        // With a shared code and flags 0, an intent equal apart from its extras would reuse the
        // earlier PendingIntent and its url.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                notificationId,
                intent,
                0);
        // Recorded only after the PendingIntent exists, so later draws in this instance skip it.
        notificationIds.add(notificationId);

        NotificationManager mNotiManager = (NotificationManager) mContext
                .getSystemService(mContext.NOTIFICATION_SERVICE);

        // Priority 2 is PRIORITY_MAX and visibility 1 is VISIBILITY_PUBLIC; auto-cancel removes
        // the notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(mContext).setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).setTicker(ticker)
                .setSmallIcon(Build.VERSION.SDK_INT > 21
                        ? R.mipmap.ic_launcher_6
                        : R.mipmap.ic_launcher)
                .setPriority(2)
                .setVisibility(1)
                .build();

        // Sound and vibration follow the user's switches and are ORed into the defaults of the
        // already built notification.
        if (SwitchPrefs.isVoiceEnabled()) {
          notification.defaults |= Notification.DEFAULT_SOUND;
        }

        if (SwitchPrefs.isShakeEnabled()) {
          notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        else {
          // An all-zero pattern gives vibrations of zero length, so nothing is felt when shaking
          // is switched off.
          long[] vibrate = {0, 0, 0, 0, 0, 0, 0, 0, 0};
          notification.vibrate = vibrate;
        }

        // Posting under a fresh id adds a new notification instead of replacing an earlier one.
        mNotiManager.notify(notificationId, notification);
      }
    });
  }

  @Override
  public void onSuccess(int requestCode, String data) {
    Logger.print(data);
  }

  @Override
  public void onFailure(int requestID, com.litesuits.a.d.c error, int rspCode) {
    String tag = "null";
    // Only typeCode3 to typeCode5 get a descriptive tag; any other request id is logged with the
    // prefix "null".
    if (requestID == ApiUrls.typeCode3) {
      tag = "requestID:getUser catch error=";
    } else if (requestID == ApiUrls.typeCode4) {
      tag = "requestID:getChat catch error=";
    } else if (requestID == ApiUrls.typeCode5) {
      tag = "requestID:getChatDetail catch error=";
    }

    Logger.e(tag + error.getMessage());
  }

  /**
   * Blocking GET with a 5000 ms read timeout. Returns null on a malformed URL or an I/O failure,
   * and readStream can also return null, so callers must check the result.
   */
  public byte[] downloadImageBytes(String path) {
    byte[] imgBytes = null;
    try {
      URL url = new URL(path);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      conn.setReadTimeout(5000);
      InputStream is = conn.getInputStream();
      // readStream leaves the stream open, so it is closed on the next line.
      imgBytes = readStream(is);
      is.close();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return imgBytes;
  }

  /**
   * Reads in 1 KB chunks until end of stream. On an IOException it returns null.
   */
  public byte[] readStream(InputStream inStream) {
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len = 0;
    try {
      // read returns -1 at end of stream; each pass copies only the len bytes actually read, which
      // can be fewer than 1024.
      while ((len = inStream.read(buffer)) != -1) {
        outStream.write(buffer, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return outStream.toByteArray();

  }

}
