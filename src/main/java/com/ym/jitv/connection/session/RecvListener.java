/*
 * Handles every packet from the box by switching on its control type, and turns each one into
 * changes to the shared AppConfig and CoolStartPoint statics, toasts, screen changes and backend
 * reports sent through HttpHelper. A version packet derives the box's HTTP base URL and asks the
 * backend to compare versions. The answer picks a mismatch handler, an app update check, or
 * resending the packet ConnectionManager held while disconnected. An install event reports the
 * play and turns AppConfig.playInfo into a stored play record. The class is also the HttpCallback
 * for that play report, which it recognises by a request id equal to the hashCode of the report's
 * address string.
 */
package com.ym.jitv.connection.session;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.ValidTypeFilter;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.base.AppVersion;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.base.UpdateManager;
import com.ym.jitv.Common.cache.PlayRecordCache;
import com.ym.jitv.Common.storage.FileManager;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.CoolStartPoint;
import com.ym.jitv.Model.HttpParam.CompVerParam;
import com.ym.jitv.Model.User.PlayRecord;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.control.ActiveConnection;
import com.ym.jitv.control.BoxConnector;
import com.ym.jitv.packet.AppInfoPacket;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.VersionInfoPacket;
import com.ym.jitv.packet.PacketFactory;
import com.ym.jitv.ui.Fragment.CtrlSlideFragment;
import com.ym.jitv.a.d.download.AppInstallEvent;
import com.ym.jitv.a.d.download.AppRemovedEvent;
import com.ym.jitv.a.d.download.DownloadRequest;
import com.ym.jitv.a.d.download.DownloadTask;
import com.ym.jitv.a.d.download.PlaybackEvent;
import com.ym.jitv.ui.LockScreen.LockScreenActivity;
import com.ym.jitv.ui.NewControlActivity;
import com.ym.util.DeviceIdUtil;
import com.ym.util.Logger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecvListener implements HttpCallback,
        MessageListener {

    private final String TAG = "SuperRecvListener";
    /**
     * Bound to the looper of the thread that creates this listener, which is the thread running
     * ConnectionManager's constructor; the delayed version actions run there.
     */
    private Handler mHandler = new Handler();
    private final String LOG_TAG = TAG;


    @Override
    public void onMessage(final BasePacket message) {
        // A null packet is skipped without logging.
        if (message != null) {
            Log.i(LOG_TAG, message.toString());
            switch (message.getControlType()) {
                case PacketFactory.VERSION_INFO://盒子版本信息
                    final VersionInfoPacket p = (VersionInfoPacket) message;
                    AppConfig.isTvPlaying = p.isPlayActivity;
                    AppConfig.isSessionOpen = true;
                    ApiUrls.cachedBaseUrl = "http://" + SearchDeviceManager.currentBox.getIp() + ":" + p.httpPort;
                    // Pairs the box's version code with this app's own version code for the
                    // comparison request below.
                    CompVerParam param = new CompVerParam(p.versionCode, AppVersion.getVersionCode(BaseApplication.getInstance()));
                    HttpHelper.postParam(BaseApplication.getInstance().getLiteHttp(), "https://www.tvbox.example/jitvui/version/selectByTVAndMobile.action", param, 0, new HttpCallback() {
                        @Override
                        public void onSuccess(int requestId, String responseBody) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // optInt gives 0 when "result" is absent or not numeric, so such a
                                // reply takes the resend branch. -1 and 1 each schedule their
                                // action 2 seconds later on mHandler.
                                int hasNew = jsonObject.optInt("result");
                                if (hasNew == -1) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The connection is looked up when the delay ends, so
                                            // if the box changed during those 2 seconds, the new
                                            // box is the one used.
                                            ActiveConnection connection = BoxConnector.getConnection(SearchDeviceManager.currentBox.getBoxId(), SearchDeviceManager.currentBox.getIp());
                                            connection.handleVersionMismatch();
                                        }
                                    }, 2000);
                                } else if (hasNew == 1) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            UpdateManager updater = new UpdateManager(BaseApplication.getInstance().getActivity());
                                            // The update check is given whichever activity is in
                                            // front when the delay ends.
                                            updater.checkLatestVersion(BaseApplication.getInstance().getActivity());
                                        }
                                    }, 2000);
                                } else {
                                    //正常情况，如果有上一次未发送的消息，发送该消息
                                    ConnectionManager.getInstance().resendPending();
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON falls through here and, like the
                                // failure path, still resends the pending message.
                                e.printStackTrace();
                                ConnectionManager.getInstance().resendPending();
                            }
                        }

                        @Override
                        public void onFailure(int requestId, com.litesuits.a.d.c exception, int responseStatusCode) {
                            // A failed version request still lets the held packet go out.
                            ConnectionManager.getInstance().resendPending();
                        }
                    });

                    break;
                case PacketFactory.APP_INSTALL_EVENT:
                    AppInstallEvent event = (AppInstallEvent) message;
                    // The toast text depends only on whether ValidTypeFilter accepts the app id.
                    if (!ValidTypeFilter.isValidType(event.getAppId())) {
                        Toast.makeText(BaseApplication.getInstance(), "准备播放，请观看电视",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BaseApplication.getInstance(), "请用手机遥控电视",
                                Toast.LENGTH_SHORT).show();
                    }

                    File tiroDir = new File(FileManager.getNotesDir(BaseApplication.getInstance()), "tiro.txt");
                    if (!tiroDir.exists()) {
                        tiroDir.mkdirs();
                    }

                    // An empty video type or the literal text "null" gives vType "1" and mutes;
                    // anything else gives "0" and unmutes. savePlayRecord may then override
                    // isMuted from the record's own type.
                    String vType = "0";
                    if (TextUtils.isEmpty(event.getVideoType()) || "null".equals(event.getVideoType())) {
                        vType = "1";
                        AppConfig.isMuted = true;
                    } else {
                        AppConfig.isMuted = false;
                        vType = "0";
                    }
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
                    // An unset token is sent as an empty string.
                    String token = sharedPreferences.getString("token", "");

                    String id = event.getId();
                    String[] names = {"deviceId", "userToken", "id", "vType"};
                    String[] values = {PhoneInfo.deviceId, token, id, vType};

                    // Sent with this listener as callback and the address string's hashCode as
                    // request id, which onSuccess and onFailure below compare against.
                    HttpHelper.postForm(BaseApplication.getInstance().getLiteHttp(),
                            "https://www.tvbox.example/jitvui/action/mobile/play/addplay.action", names, values,
                            "https://www.tvbox.example/jitvui/action/mobile/play/addplay.action".hashCode(), this);
                    // 节目开始播放：把JitvAppClass.play留下的AppConfig.playInfo存入播放记录
                    try {
                        savePlayRecord();
                    } catch (com.google.gson.JsonSyntaxException e) {
                        // playInfo that is not a JSON object leaves no record
                        e.printStackTrace();
                    }
                    // Set after the record step whether or not a record was stored; an exception
                    // other than JsonSyntaxException leaves before reaching it.
                    AppConfig.isBoxConnected = true;
                    break;
                case PacketFactory.APP_INFO://用户打开盒子程序后，盒子通知手机

                    AppInfoPacket appInfoPacket = ((AppInfoPacket) message);
                    // Only resultCode 1 acts; other codes change nothing.
                    if(appInfoPacket.resultCode==1){
                        //如果是软件，则提示
                        if(!TextUtils.isEmpty(appInfoPacket.appName)){
                            Toast.makeText(BaseApplication.getInstance(),
                                    String.format(BaseApplication.getInstance().getString(R.string.start_up_tv_app),
                                            appInfoPacket.appName),Toast.LENGTH_SHORT).show();
                        }

                        // The control screen opens only when the last search key is not "gametype"
                        // and neither the control nor the lock screen is in front or visible.
                        // tvAppType must be non-null.
                        if (!AppConfig.tvAppType.equals("gametype")
                                && !(BaseApplication.getInstance().getActivity() instanceof NewControlActivity)
                                && !(BaseApplication.getInstance().getActivity() instanceof LockScreenActivity)
                                && !(BaseApplication.getInstance().getActivity() instanceof NewControlActivity)
                                && !LockScreenActivity.isVisible)

                        {

                            // Opens the control screen from the current activity with a slide-up
                            // enter animation.
                            BaseApplication.getInstance().getActivity().startActivity(new Intent(BaseApplication.getInstance().getActivity(), NewControlActivity.class));
                            BaseApplication.getInstance().getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
                        }
                        // The shared CoolStartPoint name fields are set first, then getKeys and
                        // getParams("run") are read for the report, which is sent with no
                        // callback.
                        CoolStartPoint.packName =  appInfoPacket.packageName;
                        CoolStartPoint.appName = appInfoPacket.appName;
                        String[] keys = CoolStartPoint.getKeys();
                        String[] params = CoolStartPoint.getParams("run");
                        HttpHelper.postForm(BaseApplication.getInstance().getLiteHttp(),
                                "https://www.tvbox.example/jitvui/action/behavior/installApp.action", keys, params, ApiUrls
                                        .typeCode12, null);
                    }
                    break;
                case PacketFactory.PLAYBACK_EVENT://盒子的播放状态
                    PlaybackEvent pe = (PlaybackEvent) message;
                    // isTvPlaying follows each playback event, as it follows each version packet.
                    AppConfig.isTvPlaying = pe.isPlaying();
                    String appId = pe.getAppId();

                    // appId "4" selects MODE_CHANNEL and any other non-empty id MODE_SEEK. An empty
                    // or null id gives MODE_NONE.
                    if (!TextUtils.isEmpty(appId)) {
                        if (appId.equals("4")) {
                            //  视频
                            AppConfig.playMode = CtrlSlideFragment.MODE_CHANNEL;
                        } else {
                            AppConfig.playMode = CtrlSlideFragment.MODE_SEEK;
                        }
                    } else {
                        AppConfig.playMode = CtrlSlideFragment.MODE_NONE;
                    }
                    break;

                case PacketFactory.DOWNLOAD_TASK:
                    DownloadTask downloadEvent = (DownloadTask) message;
                    int status = downloadEvent.status;
                    // Only status 0 shows the download-started toast, filled in with the app name;
                    // other statuses are ignored.
                    if (status != 2 && status == 0) {
                        String string = BaseApplication.getInstance().getString(R.string.start_download);
                        String format = String.format(string, downloadEvent.appName);
                        Toast.makeText(BaseApplication.getInstance(), format, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PacketFactory.APP_REMOVED://用户删除了

                    AppRemovedEvent removed = (AppRemovedEvent) message;

                    // The removed package's names go into CoolStartPoint before the "uninstall"
                    // report is built, which uses CoolStartPoint's own response listener.
                    CoolStartPoint.packName = removed.getPackageName();
                    CoolStartPoint.appName = removed.getAppName();

                    HttpHelper.postForm(
                            BaseApplication.getInstance().getLiteHttp(),
                            "https://www.tvbox.example/jitvui/action/behavior/installApp.action",
                            CoolStartPoint.getKeys(),
                            CoolStartPoint.getParams("uninstall"), ApiUrls.typeCode12, CoolStartPoint.httpResponseListener);

                    break;
                case PacketFactory.DOWNLOAD_REQUEST://盒子下载包通知手机

                    DownloadRequest request = (DownloadRequest) message;
                    // Status 1 sends two reports, "installed" then "run"; status 0 may send
                    // "downloaded" and open the control screen; any other status does nothing.
                    int success = request.status;
                    // 安装成功
                    if (success == 1) {
                        // Type 1 adds a toast before the two reports.
                        if (request.type == 1) {
                            Toast.makeText(BaseApplication.getInstance(), "初始化完成，精彩节目马上播放", Toast.LENGTH_SHORT).show();
                        }
                        CoolStartPoint.packName = request.packageName;
                        CoolStartPoint.appName = request.appName;
                        HttpHelper.postForm(
                                BaseApplication.getInstance().getLiteHttp(),
                                "https://www.tvbox.example/jitvui/action/behavior/installApp.action",
                                CoolStartPoint.getKeys(),
                                CoolStartPoint.getParams("installed"), ApiUrls.typeCode12, CoolStartPoint.httpResponseListener);
                        // The name fields are set again before the second report, so it carries
                        // the same package and app name as the first.
                        CoolStartPoint.packName = request.packageName;
                        CoolStartPoint.appName = request.appName;
                        HttpHelper.postForm(
                                BaseApplication.getInstance().getLiteHttp(),
                                "https://www.tvbox.example/jitvui/action/behavior/installApp.action",
                                CoolStartPoint.getKeys(),
                                CoolStartPoint.getParams("run"), ApiUrls.typeCode12, CoolStartPoint.httpResponseListener);
                    } else if (success == 0) {
                        // A box id of 100 or a request type of 32 skips this branch altogether.
                        if (SearchDeviceManager.currentBox.getBoxId() != 100 && request.type != 32) {
                            CoolStartPoint.packName = request.packageName;
                            CoolStartPoint.appName = request.appName;
                            // A failure while building or sending the "downloaded" report is
                            // printed and does not stop the screen switch below.
                            try {
                                HttpHelper.postForm(
                                        BaseApplication.getInstance().getLiteHttp(),
                                        "https://www.tvbox.example/jitvui/action/behavior/installApp.action",
                                        CoolStartPoint.getKeys(),
                                        CoolStartPoint.getParams("downloaded"),
                                        ApiUrls.typeCode12, CoolStartPoint.httpResponseListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The control screen opens, with its toast, only when it is not
                            // already in front.
                            if (!(BaseApplication.getInstance().getActivity()
                                    instanceof com.ym.jitv.ui.NewControlActivity))
                                  {
                                BaseApplication.getInstance().getActivity().startActivity(new Intent(BaseApplication.getInstance(),
                                        com.ym.jitv.ui.NewControlActivity.class));
                                BaseApplication.getInstance().getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
                                Toast.makeText(BaseApplication.getInstance(), "请用手机遥控电视", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a record from AppConfig.playInfo and drops any cached record for the same movie and
     * episode. It trims the cache, saves the new record, then clears playInfo. Returns early when
     * the url or playInfo is null; playInfo that does not parse throws JsonSyntaxException.
     */
    private void savePlayRecord() {
        PlayRecord item = JsonUtils.fromJson(AppConfig.playInfo,PlayRecord.class);
        if (AppConfig.url == null || item == null) {
            return;
        }
        // The url and movie name come from AppConfig rather than from playInfo, and replace
        // whatever the JSON held.
        item.setUrl(AppConfig.url); // 放视频的url
        item.movieName = AppConfig.playName;

        // A null playDataBASE is stored as an empty string.
        if (item.playDataBASE == null) {// 第一次观看
            item.playDataBASE = "";
        }
        ArrayList<PlayRecord> allRecords = PlayRecordCache.getInstance().getAllRecords();
        if (item != null) {
            if (allRecords != null && !allRecords.isEmpty()) {
                // A cached record with an empty movieName or videoNum never matches, and neither
                // does any record when the new item has either one empty; only the first match is
                // deleted.
                for (PlayRecord record : allRecords) {
                    if (TextUtils.isEmpty(record.movieName) || TextUtils.isEmpty(record.videoNum) ||
                            TextUtils.isEmpty(item.movieName) || TextUtils.isEmpty(item.videoNum)) {
                        continue;
                    }
                    if (record.movieName.equals(item.movieName)
                            && record.videoNum.equals(item.videoNum)) {
                        PlayRecordCache.getInstance().deleteRecord(record);
                        break;
                    }
                }
            }
            // The size comes from the list fetched above. With 8 records, total is 4 and
            // deleteRecordsInRange is called with 1 and 4; 5 or fewer records leave the cache
            // untrimmed.
            if (allRecords.size() > 5) {
                int total = allRecords.size() - 4;
                PlayRecordCache.getInstance().deleteRecordsInRange(1L, total, null);
            }

            // Record type "1" mutes and anything else unmutes, overriding the flag set from the
            // event's video type.
            if ("1".equals(item.type)) {
                AppConfig.isMuted = true;
            } else {
                AppConfig.isMuted = false;
            }
        }
        PlayRecordCache.getInstance().saveRecord(item);

        //存储完毕后清空当前的拨放信息
        AppConfig.playInfo = null;
        return;
    }

    @Override
    public void onSuccess(int requestCode, String resultBody) {
        // A response with any other request id is ignored.
        if (requestCode == "https://www.tvbox.example/jitvui/action/mobile/play/addplay.action".hashCode()) {
            Logger.i(TAG, "收藏成功: " + resultBody);
        }
    }

    @Override
    public void onFailure(int requestCode, com.litesuits.a.d.c exception, int responseStatusCode) {
        if (requestCode == "https://www.tvbox.example/jitvui/action/mobile/play/addplay.action".hashCode()) {
            Logger.i(TAG, "收藏失败");
        }
    }

}
