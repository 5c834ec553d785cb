/*
 * Runs the in-app update flow: it asks an HTTP endpoint for the latest version, decides from
 * stored preferences whether to prompt, downloads the apk on a background thread and launches the
 * installer. checkLatestVersion feeds handleUpdateInfo. On Wi-Fi, handleUpdateInfo downloads
 * silently and prompts afterwards; on mobile data it prompts first. The dialog buttons,
 * startUpdate and the download thread all end in startDownload or in messages to mHandler, which
 * does the dialog and notification work. Several fields are static, so the context, version, apk
 * file and download address set through one instance are seen by every instance. handleUpdateInfo
 * must run before any dialog, startUpdate or download, because it sets apkFile and
 * downloadAddress.
 */
package com.ym.jitv.Common.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.storage.FileManager;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.download.DownloadListener;
import com.ym.jitv.Common.util.download.DownloadService;
import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.UpdateInfo;
import com.ym.jitv.Model.UpdateModel;
import com.ym.jitv.R;
import com.ym.jitv.View.dialog.ConnectionTimeoutDialog;
import com.ym.jitv.View.dialog.ContinueSearchDialog;
import com.ym.jitv.View.dialog.ForceUpdateDialog;
import com.ym.jitv.View.dialog.UpdateDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateManager {
    public static int pendingState = -1;
    /**
     * Message codes for mHandler; the download listener posts the literal 1, which equals
     * STATE_NOTIFY_DOWNLOAD and reaches the first case of the switch.
     */
    private final int STATE_NOTIFY_DOWNLOAD = 1;
    private final int STATE_NOTIFY_INSTALL = 2;
    private final int STATE_NOTIFY_PROMPT = 3;
    private final int STATE_NOTIFY_ERROR = 4;
    /**
     * Copied from the server's update info in handleUpdateInfo; when true it picks the force
     * dialog, which has no postpone button and cannot be cancelled, over the optional one.
     */
    private boolean mustUpdate=false;
    /**
     * The single dialog reference that the handler dismisses on prompt, error and install
     * messages; it holds whichever of the update, force or progress dialog was shown last.
     */
    private Dialog dialog;
    /**
     * Non-null only after showProgressDialog has run; the install message uses that to decide
     * whether the current dialog is a progress dialog that must be closed.
     */
    private ProgressBar progressBar = null;
    private CheckBox checkBox;
    /**
     * Static, so each new UpdateManager replaces the context for all instances; every preference
     * read and write and every system service lookup goes through it.
     */
    private static Context mContext;
    private boolean downloadInProgress = false;
    /**
     * Percentage from 0 to 100 written by the download thread and read on the handler's thread for
     * the bar, the notification and the error text.
     */
    private int progress = 0;
    private static String latestVersion;
    /**
     * Set by checkLatestVersion from the Wi-Fi check; the handler branches on this field, not on
     * the mode argument passed to handleUpdateInfo.
     */
    private int updateMode = 0;
    private String versionName;
    private DownloadService downloadService;
    /**
     * Assigned by handleUpdateInfo only when the installed version differs from the latest one;
     * startDownload hands it to each new DownloadTask.
     */
    private static String downloadAddress;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Target of the download and source of every validity check and install; it stays null until
     * handleUpdateInfo runs, so the dialogs and startUpdate depend on that call having happened.
     */
    private static File apkFile;
    final int MODE_WIFI_NETWORK = 0;
    final int MODE_MOBILE_NETWORK = 1;
    private static int latestVersionCode;
    private static String updateContent;
    /**
     * Milliseconds of each prompt shown and button pressed; once the apk is ready the first entry
     * is saved as receiveTime and the whole list as times.
     */
    private ArrayList<Long> timestamps;
    private static UpdateInfo updateInfo;
    /**
     * Formatted clock readings used by the download loop to detect a stall; lastCheckTime moves
     * forward only when the downloaded size grows.
     */
    private String lastCheckTime = "";
    private String currentCheckTime = "";
    private int fileSize = 0;
    private Thread downloadThread;
    private final String logTag = "UpdateManager";
    /**
     * One id shared by the progress, error and cancel calls, so they all update the same
     * notification entry.
     */
    private final int NOTIFICATION_ID = 100;
    /**
     * mHandler is built by its field initializer during this constructor, so it binds to the
     * Looper of the constructing thread, which must have one; nothing is fetched until
     * checkLatestVersion or startUpdate is called.
     */
    public UpdateManager(Context context) {
        UpdateManager.mContext = context;
        timestamps = new ArrayList<Long>();
    }


    /**
     * Called with the latest version code as the key to store the never-notify choice; apply
     * writes the value asynchronously.
     */
    public void setBooleanPref(String name, boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    /**
     * Defaults to false, so a version with no stored choice counts as not suppressed.
     */
    public boolean getBooleanPref(String name) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        return settings.getBoolean(name, false);
    }

    /**
     * Checks whether at least the given number of days lies between two time stamps.
     *
     * @param start the later time stamp
     * @param end the earlier time stamp
     * @param days the number of days
     * @return true if start is at least the given number of days after end
     */
    private boolean isDaysPassed(String start, String end, int days) {
        // The format has one-second resolution and is the same one used when the postpone time is
        // saved, so both strings parse the same way.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date beginDate = null;
        Date endDate1 = null;
        boolean result = false;
        try {
            beginDate = formatter.parse(start);
            endDate1 = formatter.parse(end);
            long diff = beginDate.getTime() - endDate1.getTime();
            // Whole days are truncated. A difference of 302,400,000 ms (3.5 days) divides by
            // 86,400,000 to 3 and passes days 3, while 2 days 23 hours gives 2 and fails.
            long day = diff / (24 * 60 * 60 * 1000);
            if (day >= days) {
                result = true;
            } else {
                result = false;
            }
        } catch (ParseException e) {
            // A string that does not match the format leaves result false, so an unparseable time
            // counts as not enough days passed.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same parsing as isDaysPassed but compares whole seconds; since both readings have one-second
     * resolution, readings 12 s apart give 12 and pass a 10-second limit, and 9 s apart give 9 and
     * fail.
     */
    private boolean isSecondsPassed(String time1, String time2, int sec) {
        SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean result = false;
        try {
            Date t1 = simp.parse(time1);
            Date t2 = simp.parse(time2);
            long diff = t1.getTime() - t2.getTime();
            long day = diff / 1000;
            if (day >= sec) {
                result = true;
            } else {
                result = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param versionCode the latest version the choice belongs to
     * @param time        the time the user postponed the update, or "0"
     */
    public void saveUserChoiceTime(String versionCode, String time) {
        // The key joins a fixed prefix with the version code, so each new server version starts
        // with no postpone time on record.
        String refTime = "UserChoiceFor3DaysUpdate_" + versionCode;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(refTime, time);
        editor.apply();
    }

    /**
     * @param ver the latest version the choice belongs to
     * @return the time the user postponed the update, or "0"
     */
    public String getUserChoiceTime(String ver) {
        // Returns "0" when nothing was saved, which checkLatestVersion treats as never postponed.
        String refTime = "UserChoiceFor3DaysUpdate_" + ver;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        return settings.getString(refTime, "0");
    }

    /**
     * Records the installed version code just before an install is launched; getOlderVersion
     * returns "0" if none was saved.
     */
    public void saveOlderVersion(String version) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("JITV_Older_SoftwareVersion", version);
        editor.apply();
    }

    public String getOlderVersion() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        return settings.getString("JITV_Older_SoftwareVersion", "0");
    }

    /**
     * Stores the current local time in the same yyyy-MM-dd HH:mm:ss format, under a key that
     * carries the target version.
     */
    public void saveInstallTime(String ver) {
        String refTime = "JITVInstallTime_" + ver;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        editor.putString(refTime, sdfr.format(new Date()));
        editor.apply();
    }

    /**
     * Counts postpones per version; the postpone button and cancel listener increment it, and both
     * update buttons reset it to 0.
     */
    public void saveUserChoiceCount(String ver, int time) {
        String refCount = "UserChoiceFor3Days3TimeUpdate_" + ver;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(refCount, time);
        editor.apply();
    }

    /**
     * Defaults to 0 for a version the user has never postponed.
     */
    public int getUserChoiceCount(String version) {
        String refCount = "UserChoiceFor3Days3TimeUpdate_" + version;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        return settings.getInt(refCount, 0);
    }

    public void checkLatestVersion(final Context context) {
        // The response is acted on only when its result field equals 1; any other value, and any
        // request failure, ends the check without a prompt.
        Log.i("UpdateManager", "InquireServerSoftwareVersion: "+ com.ym.jitv.Common.util.NetworkUtils.isWifiConnected(context));
        HttpHelper.request(BaseApplication.getInstance().getLiteHttp(), "https://www.update-server.example/jitvui/version/getLatestVersion.action", 1, new HttpCallback() {
            @Override
            public void onSuccess(int requestCode, String response) {
                UpdateModel updateVersionInfo = JsonUtils.fromJson(response, UpdateModel.class);
                if (1 == updateVersionInfo.getResult().intValue()) {
                    latestVersionCode = updateVersionInfo.getInfo().getVersionCode();
                    // latestVersion is the decimal string of the code, so 42 becomes "42", and it
                    // is the key or key suffix for every per-version preference.
                    latestVersion = Integer.toString(latestVersionCode);
                    versionName = updateVersionInfo.getInfo().getVersionName();

                    // True means the user ticked never-notify for this exact version, which
                    // suppresses all prompting and downloading below.
                    boolean answer = getBooleanPref(latestVersion);

                    // Any differing code passes this first gate, but only a lower installed code
                    // goes on to handleUpdateInfo further down.
                    if (AppVersion.getVersionCode(mContext) != latestVersionCode &&
                            !answer) {
                        // The postpone count is only logged here; the decision below rests on the
                        // postpone time and the never-notify flag.
                        Log.e(logTag, "=======>>>>>>>>UserChoice3Days3Times is " + getUserChoiceCount(latestVersion));
                        Log.e(logTag, "=======>>>>>>>>userChoice is " + answer);

                        String userChoice3DaysTime = getUserChoiceTime(latestVersion);

                        Log.e(logTag, "=======>>>>>>>>userChoice3DaysTime is " + userChoice3DaysTime);
                        // The "0" sentinel means no postpone is on record, so the check continues
                        // without the three-day test.
                        if (userChoice3DaysTime.equals("0")) {
                            Log.e(logTag, "==========>>>>>>>>>>userChoice3DaysTime is 0");
                        } else {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String now = formatter.format(new Date());
                            // now is passed first so the difference is positive; 71 hours after a
                            // postpone truncates to 2 days, so the method returns and the prompt
                            // stays hidden.
                            boolean postponeOver = isDaysPassed(now, userChoice3DaysTime, 3);
                            Log.e(logTag, "==========>>>>>>>artificial intelligence");
                            // "稍后"之后三天内不再提示
                            if (!postponeOver) {
                                // Returning here skips handleUpdateInfo entirely, so no download
                                // starts during the postpone window either.
                                return;
                            }
                        }
                        Log.e(logTag, "=======>>>>>>>going to updateManager!!!!!!");
                        // only when current version code is lower than version code on the server side,
                        // it will enter the download/update state
                        if (AppVersion.getVersionCode(mContext)  < latestVersionCode) {
                            UpdateInfo info = updateVersionInfo.getInfo();
                            // The network type is sampled once here; it decides whether the apk is
                            // fetched silently before prompting or the user is asked before any
                            // data is spent.
                            if (com.ym.jitv.Common.util.NetworkUtils.isWifiConnected(context)) {
                                updateMode = MODE_WIFI_NETWORK;

                            } else {
                                updateMode = MODE_MOBILE_NETWORK;
                            }

                            handleUpdateInfo(info, updateMode);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int what, com.litesuits.a.d.c e, int code) {
                // Failures are only logged; no dialog or retry follows, so the next check happens
                // only when checkLatestVersion is called again.
                Log.e("UpdateManager", "Fail to reach upgrade website!!!!! return code is " + code);
            }
        });
    }

    public void showUpdateDialog(final int mode) {
        // Records when the prompt appeared, in the list that the install message later saves.
        timestamps.add(System.currentTimeMillis());
        String[] tipsArray;
        String tips = "";
        if (updateContent != null) {
            // The pattern splits on runs of plus signs, so "A++B+C" yields three tips and tips
            // becomes "1.A\n2.B\n3.C\n"; a null updateContent leaves the list empty.
            tipsArray = updateContent.split("\\++");
            int i = 1;
            for (String tip : tipsArray) {
                tips += i + "." + tip + "\n";
                Log.e(logTag, "tips is " + tips);
                i++;
            }
        }
        final UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder(BaseApplication.getInstance().getActivity());
        builder.setTitle("\u53d1\u73b0\u65b0\u7248\u672c").setSecondTitle(String.format("\u65b0\u7248\u672c\uff08%s\uff09", versionName))
                .setMessage1("\u65b0\u7248\u529f\u80fd\u66f4\u5f3a\u5927\uff0c\u8bf7\u53ca\u65f6\u66f4\u65b0\u54e6")
                .setMessage2(tips)
                .setNegativeButton(
                        "\u7a0d\u540e",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                timestamps.add(System.currentTimeMillis());
                                // The never-notify box only adds a flag; the postpone time and
                                // count below are saved either way.
                                if (builder.isNeverNotify()) {
                                    setBooleanPref(latestVersion, true);
                                }

                                SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String currentime = sdfr.format(new Date(System.currentTimeMillis()));
                                saveUserChoiceTime(latestVersion, currentime);

                                // Read, increment and write back, so three postpones of version 42
                                // leave the count at 3.
                                int times = getUserChoiceCount(latestVersion);
                                times += 1;
                                saveUserChoiceCount(latestVersion, times);
                                // dismiss does not fire the OnCancelListener, so a postpone made
                                // through this button is counted once.
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(
                        "\u66f4\u65b0",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Clearing the flag, time and count means a later cancellation of
                                // the install starts the postpone logic from scratch for this
                                // version.
                                timestamps.add(System.currentTimeMillis());
                                // the user chose to update now, so reset the postpone state
                                setBooleanPref(latestVersion, false);
                                saveUserChoiceTime(latestVersion, "0");
                                saveUserChoiceCount(latestVersion, 0);

                                // apk file can be found in local disk, and it is verified successfully
                                if (apkFile.exists()) {
                                    // apkFile must already have been set by handleUpdateInfo; a
                                    // file that exists but fails validation is fetched again.
                                    if (AppVersion.isApkValid(
                                            BaseApplication.getInstance().getActivity(), apkFile)) {
                                        saveInstallTime(latestVersion);
                                        // The version being replaced is stored before the
                                        // installer starts, alongside the install time saved just
                                        // above.
                                        saveOlderVersion("" + AppVersion.getVersionCode(mContext));
                                        dialog.dismiss();
                                        // Without read access to external storage, the installer
                                        // is not started and only a short toast is shown; the
                                        // dialog is already dismissed.
                                        if (android.support.v4.content.ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                            AppVersion.installApk(
                                                    BaseApplication.getInstance().getActivity(), apkFile);
                                        }
                                        else {
                                            Toast.makeText(mContext, "DemoApp\u7248\u672c\u66f4\u65b0\u529f\u80fd\u9700\u8bfb\u53d6SD\u5361\uff0c\u8bf7\u5230\u624b\u673a\u8bbe\u7f6e-\u6743\u9650\u7ba1\u7406\u91cd\u65b0\u6388\u6743", Toast.LENGTH_SHORT).show();
                                        }
                                    } else { // file is broken!!
                                        // An invalid file is downloaded again at once, without the
                                        // mobile-data confirmation and without a progress dialog.
                                        dialog.dismiss();
                                        startDownload();
                                    }
                                }
                                // has not been downloaded before
                                else {
                                    // Only mobile mode has a branch here; in Wi-Fi mode this
                                    // dialog comes from the install message after the file is
                                    // ready, so the file-exists branch applies.
                                    if (mode == MODE_MOBILE_NETWORK) {
                                        dialog.dismiss();
                                        // Asks for a second confirmation before spending mobile
                                        // data; its postpone button just closes it and stores
                                        // nothing, while its update button starts the download.
                                        final ContinueSearchDialog.ContinueSearchBuilder continueSearchDialog = new ContinueSearchDialog.ContinueSearchBuilder(
                                                BaseApplication.getInstance().getActivity());
                                        continueSearchDialog.setTitle("\u6ce8\u610f")
                                                .setMessage1("\u5f53\u524d\u5904\u4e8e2G/3G/4G\u7f51\u7edc\uff0c\u4e0b\u8f7d\u5c06\u8017\u8d39\u6d41\u91cf\uff0c\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d\uff1f")
                                                .setNegativeButton(
                                                        "\u7a0d\u540e",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .setPositiveButton(
                                                        "\u66f4\u65b0",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                                startDownload();
                                                            }
                                                        });
                                        // Dims the screen behind the window to 30 percent and uses
                                        // the same window animation as the other update dialogs.
                                        final Dialog continueSearchDialog2 = continueSearchDialog.create();
                                        WindowManager.LayoutParams params2 = continueSearchDialog2.getWindow().getAttributes();
                                        params2.dimAmount = 0.3f;
                                        continueSearchDialog2.getWindow().setAttributes(params2);
                                        continueSearchDialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                        continueSearchDialog2.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
                                        continueSearchDialog2.show();
                                    }
                                }
                            }
                        });
        Dialog versionUpdateDialog = builder.create();
        // Back or an outside touch counts as a postpone, with the same flag, time and count
        // updates as the postpone button.
        versionUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                if (builder.isNeverNotify()) {
                    setBooleanPref(latestVersion, true);
                }
                SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentime = sdfr.format(new Date(System.currentTimeMillis()));
                saveUserChoiceTime(latestVersion, currentime);
                int times = getUserChoiceCount(latestVersion);
                times += 1;
                saveUserChoiceCount(latestVersion, times);
            }
        });
        WindowManager.LayoutParams params = versionUpdateDialog.getWindow().getAttributes();
        params.dimAmount = 0.3f;
        versionUpdateDialog.getWindow().setAttributes(params);
        versionUpdateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        versionUpdateDialog.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
        // Kept in the shared field so later handler messages can dismiss it.
        dialog = versionUpdateDialog;
        versionUpdateDialog.show();
        return;
    }



    /**
     * Variant for mandatory updates: there is only the update button and the dialog is not
     * cancelable, so this method never writes a postpone; pressing update only resets that state.
     */
    public void showForceUpdateDialog(final int mode) {
        timestamps.add(System.currentTimeMillis());
        timestamps.add(System.currentTimeMillis());
        String[] tipsArray;
        String tips = "";
        if (updateContent != null) {
            // This pattern splits on a single plus sign, so "A++B" yields an empty middle tip and
            // tips becomes "1.A\n2.\n3.B\n".
            tipsArray = updateContent.split("\\+");
            int i = 1;
            for (String tip : tipsArray) {
                tips += i + "." + tip + "\n";
                Log.e(logTag, "tips is " + tips);
                i++;
            }
        }
        ForceUpdateDialog.ForceUpdateBuilder builder = new ForceUpdateDialog.ForceUpdateBuilder(BaseApplication.getInstance().getActivity());
        // The title and second-title setters receive the reverse texts of those in
        // showUpdateDialog.
        builder.setSecondTitle("\u53d1\u73b0\u65b0\u7248\u672c").setTitle(String.format("\u65b0\u7248\u672c\uff08%s\uff09", versionName))
                .setMessage1("\u65b0\u7248\u529f\u80fd\u66f4\u5f3a\u5927\uff0c\u8bf7\u53ca\u65f6\u66f4\u65b0\u54e6")
                .setMessage2(tips)
                .setPositiveButton(
                        "\u66f4\u65b0",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Same reset as the optional dialog's update button, so a forced
                                // update also clears any earlier postpone of this version.
                                setBooleanPref(latestVersion, false);
                                saveUserChoiceTime(latestVersion, "0");
                                saveUserChoiceCount(latestVersion, 0);

                                // apk file can be found in local disk, and it is verified successfully
                                if (apkFile.exists()) {
                                    if (AppVersion.isApkValid(
                                            BaseApplication.getInstance().getActivity(), apkFile)) {
                                        saveInstallTime(latestVersion);
                                        saveOlderVersion("" + AppVersion.getVersionCode(mContext));
                                        dialog.dismiss();
                                        AppVersion.installApk(
                                                BaseApplication.getInstance().getActivity(), apkFile);
                                    } else { // file is broken!!
                                        dialog.dismiss();
                                        startDownload();
                                    }
                                }
                                // has not been downloaded before
                                else {
                                    if (mode == MODE_MOBILE_NETWORK) {
                                        dialog.dismiss();
                                        final ContinueSearchDialog.ContinueSearchBuilder continueSearchDialog = new ContinueSearchDialog.ContinueSearchBuilder(
                                                BaseApplication.getInstance().getActivity());
                                        continueSearchDialog.setTitle("\u6ce8\u610f")
                                                .setMessage1("\u5f53\u524d\u5904\u4e8e2G/3G/4G\u7f51\u7edc\uff0c\u4e0b\u8f7d\u5c06\u8017\u8d39\u6d41\u91cf\uff0c\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d\uff1f")
                                                .setNegativeButton(
                                                        "\u7a0d\u540e",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .setPositiveButton(
                                                        "\u66f4\u65b0",
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                                startDownload();
                                                            }
                                                        });
                                        final Dialog continueSearchDialog2 = continueSearchDialog.create();
                                        WindowManager.LayoutParams params2 = continueSearchDialog2.getWindow().getAttributes();
                                        params2.dimAmount = 0.3f;
                                        continueSearchDialog2.getWindow().setAttributes(params2);
                                        continueSearchDialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                        continueSearchDialog2.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
                                        continueSearchDialog2.show();
                                    }
                                }
                            }
                        });

        Dialog versionUpdateDialog = builder.create();
        WindowManager.LayoutParams params = versionUpdateDialog.getWindow().getAttributes();
        params.dimAmount = 0.3f;
        versionUpdateDialog.getWindow().setAttributes(params);
        versionUpdateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        versionUpdateDialog.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
        // With cancel disabled, back cannot close the dialog; it goes away only through the update
        // button or a handler dismiss.
        versionUpdateDialog.setCancelable(false);
        dialog = versionUpdateDialog;
        versionUpdateDialog.show();
        return;

    }

    /**
     * Used by startUpdate: shows a non-cancelable dialog holding the progress bar, then starts the
     * download that feeds it.
     */
    private void showProgressDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(BaseApplication.getInstance().getActivity());
        View v = LayoutInflater.from(mContext).inflate(R.layout.progress,
                null);
        // Setting progressBar makes the download thread set its maximum to 100 and the handler
        // update and later dismiss this dialog.
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        builder.setView(v);

        dialog = builder.create();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager m = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // A fixed width in pixels, applied to the window attributes before the dialog is shown.
        p.width = 594;
        dialog.getWindow().setAttributes(p);
        dialog.show();
        // The download starts only after the dialog is shown, so progress messages find the bar in
        // place.
        startDownload();

    }

    // installs the downloaded apk if it is valid, otherwise downloads it with a progress dialog
    public void startUpdate() {
        // Relies on apkFile from an earlier handleUpdateInfo, and validates and installs through
        // mContext rather than the foreground activity used by the dialog buttons.
        timestamps.add(System.currentTimeMillis());

        if (apkFile.exists()) {
            if (AppVersion.isApkValid(mContext, apkFile)) {
                saveInstallTime(latestVersion);
                saveOlderVersion("" + AppVersion.getVersionCode(mContext));
                AppVersion.installApk(mContext, apkFile);
            }else { // file is broken!!
                showProgressDialog();
            }
        }
        // has not been downloaded before
        else {
            showProgressDialog();
        }
    }

    public void handleUpdateInfo(UpdateInfo updateInfo, final int mode) {
        // Stores the server's update details, derives the apk path and picks the flow. On Wi-Fi a
        // valid local file goes to the install message and any other case downloads silently; on
        // mobile data the user is prompted first.
        mustUpdate=updateInfo.getMustUpdate();
        updateContent = updateInfo.getUpdateContent();
        // The server's must-update flag is persisted and the download address taken only when the
        // installed version differs; otherwise the stored flag is cleared.
        if (AppVersion.getVersionCode(mContext) == latestVersionCode) {
            // user has already installed the latest version
            UpdatePrefs.setMustUpdate(mContext,false);
        }
        else {
            UpdatePrefs.setMustUpdate(mContext,mustUpdate);
            updateInfo.getVersionName();
            downloadAddress = updateInfo.getAddress();
        }

        // The name joins the package name and version code, so package com.ym.jitv with code 42
        // gives com.ym.jitv42.apk in the download directory.
        String apkFileName = mContext.getPackageName() + latestVersionCode + ".apk";
        apkFile = new File(FileManager.getDownloadDir(mContext), apkFileName);

        // A mode other than the two constants does nothing beyond the state set above.
        if (mode == MODE_WIFI_NETWORK) {
            // apk file can be found in local disk, and it is verified successfully
            if (apkFile.exists()) {
                // Only a file that exists and passes validation skips the download; the install
                // message it leads to then shows the prompt because updateMode is Wi-Fi.
                if (!AppVersion.isApkValid(mContext, apkFile)) {
                    // file is broken!!
                    startDownload();
                } else {
                    Log.e(logTag, "going to InitialNotificationForUpgrade");
                    // user has already downloaded the apk file but has not upgraded
                    // the version yet
                    mHandler.sendEmptyMessage(STATE_NOTIFY_INSTALL);
                }
            }
            // has not been downloaded before, then start downloading
            else {
                // No progress dialog is shown in this path; on Wi-Fi the progress notification is
                // also skipped, so the download runs unseen until the prompt appears.
                startDownload();
            }
        } else if (mode == MODE_MOBILE_NETWORK) {
            // prompt the user to choose
            if (mustUpdate) {
                // Mustupdate picks the dialog that cannot be postponed; either dialog checks
                // apkFile before downloading.
                showForceUpdateDialog(mode);
            } else {
                showUpdateDialog(mode);
            }
        }
    }

    /**
     * Shows a one-button error dialog; closing it either way sends the prompt message, which
     * dismisses the dialog stored in the shared field.
     */
    private void showNetworkError(String message) {
        ConnectionTimeoutDialog.ConnectionTimeoutBuilder builder = new ConnectionTimeoutDialog.ConnectionTimeoutBuilder(
                BaseApplication.getInstance().getActivity());
        builder.setTitle("\u7f51\u7edc\u6545\u969c").setMessage1(message).setPositiveButton(
                "\u786e\u5b9a",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        // STATE_NOTIFY_PROMPT dismisses the shared dialog field, which holds the
                        // progress or update dialog, not this connection dialog.
                        mHandler.sendEmptyMessage(STATE_NOTIFY_PROMPT);
                    }
                });
        Dialog connectionDialog = builder.create();
        connectionDialog.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
        connectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                // Cancel takes the same path as the button, so the stored dialog is also closed
                // when the user backs out.
                dialog.dismiss();
                mHandler.sendEmptyMessage(STATE_NOTIFY_PROMPT);
            }
        });
        connectionDialog.show();
        return;
    }

    /**
     * Receives every message from the download thread and the dialogs and runs it on the
     * constructing thread's Looper, so dialog, toast and notification work never runs on the
     * download thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Progress update: the bar follows progress whenever it exists, but the
                // notification changes only off Wi-Fi and only after initNotification has built
                // the builder.
                case 1:
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    if (!NetworkUtils.isWifiConnected(mContext) && notificationBuilder != null) {
                        notificationBuilder.setProgress(100, progress, false);
                        notificationBuilder.setTicker("DemoApp\u6700\u65b0\u7248\u672c\u6b63\u5728\u4e0b\u8f7d\u4e2d");
                        notificationBuilder.setContentTitle("DemoApp\u6700\u65b0\u7248\u672c\u6b63\u5728\u4e0b\u8f7d\u4e2d");
                        notificationBuilder
                                .setContentText("已下载" + progress + "%");
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    }
                    break;
                case STATE_NOTIFY_INSTALL:
                    // A non-null progressBar means the progress dialog was shown, so it is the
                    // dialog to close here.
                    if (progressBar !=null) {
                        dialog.dismiss();
                    }
                    saveInstallTime(latestVersion);
                    saveOlderVersion("" + AppVersion.getVersionCode(mContext));
                    // The service is shut down once the file is complete, before the dialogs or
                    // the installer take over.
                    if (downloadService != null) {
                        downloadService.shutdown();
                    }
                    timestamps.add(System.currentTimeMillis());
                    try {
                        String device_id = PhoneInfo.deviceId;
                        // Builds a record such as previouVersionCode, currentVersionCode "42",
                        // receiveTime from the first timestamp, the full times list and deviceId,
                        // then commits it synchronously. Any exception is caught and ignored, so
                        // the steps below still run.
                        JSONArray jsonArray = new JSONArray(timestamps);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("previouVersionCode", AppVersion.getVersionCode(mContext));
                        jsonObject.put("currentVersionCode", latestVersion);
                        jsonObject.put("receiveTime", timestamps.get(0));
                        jsonObject.put("times", jsonArray);
                        jsonObject.put("deviceId", device_id);
                        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = sharedPreference.edit();
                        editor.putString("UPDATE_APP_INFO", jsonObject.toString());
                        editor.commit();
                    } catch (Exception e) {
                    }
                    // The builder is non-null only if startDownload ran, which is the only case
                    // where a progress notification can exist.
                    if (notificationBuilder != null) {
                        notificationManager
                                .cancel(NOTIFICATION_ID);
                    }
                    // On Wi-Fi the file was fetched silently, so the user is asked now; on mobile
                    // data the user already agreed, so the installer starts directly if storage
                    // reading is granted.
                    if ((updateMode) == MODE_WIFI_NETWORK) {
                        if(mustUpdate){
                            showForceUpdateDialog(updateMode);
                        }else{
                            showUpdateDialog(updateMode);
                        }
                    } else {
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            AppVersion.installApk(
                                    BaseApplication.getInstance().getActivity(),apkFile);
                        }
                        else {
                            Toast.makeText(mContext, "权限不足，请到手机设置-权限管理-允许读写存储", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                case STATE_NOTIFY_PROMPT:
                    // Closes whatever update or progress dialog is current; the connection dialog
                    // that triggered this has already dismissed itself.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case STATE_NOTIFY_ERROR:
                    // Error path: the progress or update dialog is closed first so that only the
                    // error dialog remains on screen.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (notificationBuilder != null) {
                        // The resume hint with the last percentage is posted only in mobile mode
                        // while the device is still off Wi-Fi.
                        if (updateMode == MODE_MOBILE_NETWORK && !NetworkUtils.isWifiConnected(mContext)) {
                            notificationBuilder
                                    .setContentText("亲~网络出故障了，下载不了~ 下次将从"
                                            + progress
                                            + "%处继续下载");
                            notificationManager.notify(
                                    NOTIFICATION_ID,
                                    notificationBuilder.build());
                        }
                    }
                    // The error dialog's button and cancel both send STATE_NOTIFY_PROMPT, so the
                    // update flow ends here until it is started again.
                    showNetworkError("亲，网络读取数据失败，请退出软件后再重新尝试更新");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds a fresh notification builder and runs a new DownloadTask on its own thread; each call
     * starts another thread, and progress flows back only through mHandler.
     */
    private void startDownload() {
        initNotification();
        try {
            Log.e(logTag, "going to create new downloadTask.");
            DownloadTask downloadTask = new DownloadTask(downloadAddress);
            new Thread(downloadTask).start();

        } catch (Exception e) {
            // The task constructor declares Exception, and that or a thread-start failure lands
            // here and is reported like a network error.
            Log.e(logTag, "Fail to construct new download task." + "reason is " + e.toString());
            mHandler.sendEmptyMessage(STATE_NOTIFY_ERROR);
            return;
        }

    }

    /**
     * Only prepares the manager and builder; nothing is posted until a progress or error message
     * calls notify.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setAutoCancel(true);
    }

    /**
     * Runs on a background thread. It calls download repeatedly until the reported size reaches
     * the file size and then posts the install message; it posts the error message after a
     * 10-second stall or on any exception.
     */
    private final class DownloadTask implements Runnable {

        private String downloadUrl;

        public DownloadTask(String downloadUrl) throws Exception {
            this.downloadUrl = downloadUrl;
        }

        @Override public void run() {
            try {
                int filedownlength = 0;

                Log.e(logTag, "going to create new DownloadService....");
                // Stored on the outer instance so the install message can shut it down; its
                // fileSize is the reference for both the percentage and the completion test.
                UpdateManager.this.downloadService = new DownloadService(downloadUrl, apkFile, 5, mContext);
                fileSize = downloadService.fileSize;
                // The bar's maximum matches the 0 to 100 scale used for progress.
                if (progressBar != null) {
                    progressBar.setMax(100);
                }
                int count = 0;
                while (true) {
                    Log.e(logTag, "inside the running thread and going to downloadService.download(new DownloadListener(");
                    int downloadSize = downloadService
                            .download(new DownloadListener() {
                                @Override public void onDownloadSize(
                                        long downloaded_size) {
                                    Log.i(logTag, "downloaded_size is " + downloaded_size);
                                    // Multiplying before dividing keeps the percentage exact;
                                    // 2,500,000 of 10,000,000 bytes gives 25.
                                    progress = (int) (100L * downloaded_size / downloadService.fileSize);
                                    Log.i(logTag, "progress is " + progress);
                                    // The literal 1 is STATE_NOTIFY_DOWNLOAD, handled on the
                                    // handler's thread.
                                    mHandler.sendEmptyMessage(1);
                                }

                            });

                    Log.e(logTag, "after downloading, downloadSize is " + downloadSize);

                    // A size at or above the file size counts as finished, and the loop ends after
                    // posting the install message.
                    if (downloadSize >= downloadService.fileSize) {
                        Log.e(logTag, " =====>>>>>>downloadSize is " + downloadSize + "downloadService.fileSize is " + downloadService.fileSize);
                        mHandler.sendEmptyMessage(STATE_NOTIFY_INSTALL);
                        return;
                    }
                    // remember the last time the download made progress
                    SimpleDateFormat simp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The first pass only records a start time; later passes refresh lastCheckTime
                    // only when downloadSize grew past the previous pass.
                    if (count == 0) {
                        lastCheckTime = simp.format(new Date());
                    } else {
                        currentCheckTime = simp.format(new Date());
                        if (downloadSize > filedownlength) {
                            lastCheckTime = currentCheckTime;
                        } else {
                            // A size that did not grow is replaced by the previous one, so
                            // filedownlength never moves backwards.
                            downloadSize = filedownlength;
                        }
                    }
                    count++;
                    // no progress for 10 seconds is treated as a network failure
                    if (count > 1 && isSecondsPassed(currentCheckTime, lastCheckTime, 10)) {
                        // Because count is above 1, currentCheckTime was set in this pass; if the
                        // size last grew 10 or more whole seconds earlier, the loop stops here
                        // with an error.
                        mHandler.sendEmptyMessage(STATE_NOTIFY_ERROR);
                        return;
                    }
                    // The size of this pass becomes the baseline that the next pass must exceed to
                    // count as progress.
                    filedownlength = downloadSize;
                }

            } catch (Exception e) {
                // a failing download is reported as a network error
                mHandler.sendEmptyMessage(STATE_NOTIFY_ERROR);
                // The trace is printed after the error message is queued, so the error dialog
                // appears regardless.
                e.printStackTrace();
            }
        }
    }
}
