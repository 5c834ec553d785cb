package com.ym.jitv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.storage.FileManager;
import com.ym.jitv.Common.util.AppStorage;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.SplashActivity;
import com.ym.jitv.ui.tiro.TiroRecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: the manifest's launcher activity (SplashActivity, with BaseApplication) hosted by
 * Robolectric against the stand-ins on 127.0.0.1. It grants each permission the app asks for,
 * runs the main looper, follows every activity started and prints what each screen shows.
 * A fresh start ends on TiroRecommendActivity; with tiro.txt in the notes folder on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();

        File tiro = tiroFile();
        tiro.delete();
        System.out.println("=== fresh start (no tiro.txt)");
        assertEquals(TiroRecommendActivity.class, launch().getClass());

        tiro.createNewFile();
        System.out.println("=== start with " + tiro);
        try {
            assertEquals(MainActivity.class, launch().getClass());
        } finally {
            tiro.delete();
        }
    }

    /** The permission sets asked for, in order. */
    public static final List<List<String>> ASKED = new ArrayList<>();

    private static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * The first-run marker in this test's storage. AppStorage keeps the folders it made for the
     * first test of the JVM; making the common folders again (as Splash does) points it at this
     * test's external storage.
     */
    public static File tiroFile() {
        AppStorage.getInstance().createCommonDirs();
        return new File(FileManager.getNotesDir(BaseApplication.getInstance()), "tiro.txt");
    }

    /**
     * The user has said "never remind" for the backend's latest app version (UpdateManager's flag
     * named after the version code), so a main screen made here starts no update download that
     * would finish during a later test.
     */
    public static void noUpdatePrompt() throws Exception {
        java.io.Reader data = new java.io.FileReader("stubs/backend.json");
        try {
            String latest = com.google.gson.JsonParser.parseReader(data).getAsJsonObject()
                    .getAsJsonObject("mobileApp").get("versionCode").getAsString();
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putBoolean(latest, true).commit();
        } finally {
            data.close();
        }
    }

    /** Launches SplashActivity and follows the started activities; returns the last one. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what earlier screens started is not part of this start
        }
        shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Activity activity = controller.get();
        show(activity);
        for (int screens = 0; screens < 8; screens++) {
            ShadowActivity shadow = shadowOf(activity);
            Intent next = null;
            long end = System.currentTimeMillis() + 5000;
            while (next == null && System.currentTimeMillis() < end) {
                runFor(50);
                Intent started = shadow.getNextStartedActivity();
                if (started == null) {
                    continue;
                }
                if (PERMISSION_DIALOG.equals(started.getAction())) {
                    grant(activity, started);
                } else {
                    next = started;
                }
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("--> starts " + next.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            long until = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < until) {
                runFor(50);
            }
            show(activity);
            if (activity instanceof TiroRecommendActivity || activity instanceof MainActivity) {
                break;
            }
        }
        return activity;
    }

    /** Runs the main looper with its clock moved on, then lets background threads work a bit. */
    public static void runFor(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    public static boolean until(java.util.concurrent.Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runFor(30);
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    /**
     * Grants what the permission dialog (an activity the platform starts) asks for and returns its
     * result the way the platform does, so the activity gets onRequestPermissionsResult.
     */
    static void grant(Activity activity, Intent dialog) {
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        System.out.println("    asks for " + Arrays.toString(names) + ": granted");
        ASKED.add(Arrays.asList(names));
        shadowOf(activity.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent();
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names);
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, answer);
    }

    /** Prints the activity's name and the texts it shows. */
    public static void show(Activity activity) {
        List<String> texts = new ArrayList<>();
        visibleTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("[" + activity.getClass().getName() + "] " + texts);
    }

    /** The texts a view and its children show. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        visibleTexts(view, texts);
        return texts;
    }

    static void visibleTexts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                into.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), into);
            }
        }
    }
}
