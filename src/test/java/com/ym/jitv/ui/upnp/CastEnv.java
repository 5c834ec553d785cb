package com.ym.jitv.ui.upnp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.upnp.UPnP;
import com.ym.jitv.upnp.UPnPManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the cast tests share: the phone's media library in MediaStore, the phone without a box,
 * the renderer's state as the native stand-in reports it, and the shared UPnPManager brought back
 * to rest after a test.
 */
final class CastEnv {

    static final String CAMERA = "/storage/emulated/0/DCIM/Camera/";
    static final String SCREENSHOTS = "/storage/emulated/0/Pictures/Screenshots/";
    static final String MOVIES = "/storage/emulated/0/Movies/";
    static final String MUSIC = "/storage/emulated/0/Music/";
    static final String DOWNLOAD = "/storage/emulated/0/Download/";

    private CastEnv() {
    }

    /**
     * MediaStore as a phone's media scanner fills it: four pictures in Camera and Screenshots,
     * three videos in Camera and Movies, three short songs in Music and Download.
     */
    static void fillPhoneMedia() {
        Robolectric.buildContentProvider(PhoneMedia.class).create(MediaStore.AUTHORITY);
        long day = 24L * 3600 * 1000;
        long t = 1780000000000L;
        picture(CAMERA + "IMG_20260501_101500.jpg", t - 2 * day);
        picture(CAMERA + "IMG_20260502_183000.jpg", t - day);
        picture(CAMERA + "IMG_20260430_081000.jpg", t - 3 * day);
        picture(SCREENSHOTS + "Screenshot_20260420.jpg", t - 10 * day);
        video(CAMERA + "VID_20260503_090000.mp4", t - day, 4000);
        video(MOVIES + "旅行.mp4", t - 5 * day, 3000);
        video(MOVIES + "birthday.mp4", t - 6 * day, 3000);
        song(MUSIC + "晴天.mp3", "晴天", "周杰伦", t - 3 * day, 5000);
        song(MUSIC + "Yesterday.mp3", "Yesterday", "The Beatles", t - 2 * day, 3000);
        song(DOWNLOAD + "稻香.mp3", "稻香", "周杰伦", t - day, 3000);
    }

    private static void picture(String path, long taken) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        v.put(MediaStore.Images.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        v.put(MediaStore.Images.Media.SIZE, 2400000);
        v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static void video(String path, long taken, int durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        v.put(MediaStore.Video.Media.SIZE, 12000000);
        v.put(MediaStore.Video.Media.DATE_TAKEN, taken);
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static void song(String path, String title, String artist, long added, int durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, path);
        v.put(MediaStore.Audio.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        v.put(MediaStore.Audio.Media.DATE_ADDED, added / 1000);
        v.put(MediaStore.Audio.Media.DURATION, durationMs);
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static void insert(Uri uri, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /** No box picked: what the app holds before the user connects one. */
    static void noBox() throws Exception {
        TestEnv.wifiOn();
        SearchDeviceManager.currentBox = new DeviceInfo();
    }

    /** The renderer's state as the native stand-in reports it: render, state, url, position... */
    static Map<String, String> renderer() {
        Map<String, String> state = new HashMap<String, String>();
        for (String pair : new UPnP().GetDeviceInfo().split(";")) {
            int eq = pair.indexOf('=');
            state.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return state;
    }

    /** Runs the main looper until the renderer plays this URL (in this state). */
    static boolean awaitRenderer(final String url, final String state, long ms) throws Exception {
        return TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, String> r = renderer();
                return url.equals(r.get("url")) && state.equals(r.get("state"));
            }
        }, ms);
    }

    /**
     * Ends the cast the app left running: the playback thread is told to stop and its current
     * item cleared, then it is waited for; the renderer and media server are stopped.
     */
    static void stopCast() throws Exception {
        UPnPManager manager = UPnPManager.getInstance();
        Thread thread = ReflectionHelpers.getField(manager, "thread");
        manager.stop();
        manager.stopThread();
        manager.requestClear();
        if (thread != null) {
            thread.join(5000);
        }
        manager.slideshow = false;
        manager.sequential = false;
        manager.shuffle = false;
        manager.setImageDuration(5);
        manager.stopDmcAndDms();
    }

    /**
     * The platform's media provider (authority "media") as a phone holds it: one table per kind,
     * queried with the projection, selection and order the caller gives.
     */
    public static class PhoneMedia extends ContentProvider {

        private SQLiteOpenHelper helper;

        @Override
        public boolean onCreate() {
            helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String table : new String[]{"images", "video", "audio"}) {
                        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + " _data TEXT, _display_name TEXT, _size INTEGER, datetaken INTEGER,"
                                + " date_added INTEGER, duration INTEGER, title TEXT, artist TEXT,"
                                + " mime_type TEXT, is_music INTEGER)");
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            return true;
        }

        /** content://media/external/images/media gives "images", .../video/media "video"... */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(table(uri));
            return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                    null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = helper.getWritableDatabase().insert(table(uri), null, values);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Holds the cast tab (FragmentUpnpPhone) as MainActivity's second tab does, in a frame of its
     * own: MainActivity itself does not start here yet (its home tab fails under Robolectric).
     */
    public static class TabHost extends android.support.v7.app.AppCompatActivity {

        FragmentUpnpPhone tab;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            android.widget.FrameLayout frame = new android.widget.FrameLayout(this);
            frame.setId(R.id.content_main);
            setContentView(frame);
            tab = new FragmentUpnpPhone();
            getSupportFragmentManager().beginTransaction().add(R.id.content_main, tab, "酷").commit();
        }
    }
}
