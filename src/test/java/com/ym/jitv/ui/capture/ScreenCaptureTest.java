/*
 * These tests run the screen-capture flow against the box server. The tap in ScreenCaptureActivity
 * asks the box for a screenshot and saves it under an IMG_ date and time name. The capture then
 * shows up in the fake media store, in the pager and in ScreenCaptureGridActivity's grid. setUp
 * starts the hosts, restarts the box server as box 1 and disconnects. It also registers the
 * in-memory MediaProvider under the "media" authority, grants storage access and sets "hasNew" to
 * false. Each test then connects, or picks a box, as it needs. The static helpers tap the capture
 * button and wait for it, find pages, views and grid cells, and lay out the grid.
 */
package com.ym.jitv.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.socialize.ShareOutbox;
import com.umeng.socialize.b.c;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.util.MediaUtils;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.tiro.TiroSearchTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

/** TV screenshots from the Xiaomi box stand-in, shown by the pager and the grid. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.startHosts();
        // Box id 1 is the type these tests treat as able to capture; the dialog test restarts the
        // server with id 7 to get a box that cannot.
        BoxServer.start(1);
        TestEnv.wifiOn();
        // Starts every test disconnected, so the no-box test sees the disconnected page and the
        // others connect only when they choose to.
        TiroSearchTest.leaveBox();
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "hasNew" starts false, so a true value after a capture proves the capture set it, and
        // the failure test can show it stays false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hasNew", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        TiroSearchTest.leaveBox();
        // Restarts the server as box 1, because tests may stop it or switch it to id 7.
        BoxServer.start(1);
    }

    @Test
    public void aCaptureOfTheXiaomiBoxIsSavedAndShownByThePagerAndTheGrid() throws Exception {
        TestEnv.connectBox();
        ScreenCaptureActivity pager = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        // Captures counted before the tap, so the check below proves that exactly one capture
        // request reached the box.
        int boxCaptures = BoxServer.captures();
        BoxServer.clearReceived();

        String path = capture(pager);

        assertEquals("截屏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(boxCaptures + 1, BoxServer.captures());
        // The file name holds the date and time down to the second: 8 digits, underscore, 6
        // digits.
        assertTrue(new File(path).getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        byte[] head = new byte[8];
        FileInputStream in = new FileInputStream(path);
        in.read(head);
        in.close();
        // The first 8 bytes are read; PNG files store the letters "PNG" at offsets 1 to 3, so the
        // saved data is PNG despite the .jpg name.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(pager).getBoolean("hasNew", false));
        assertFalse("the box is pinged", BoxServer.received(37).isEmpty());
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        // The pager has one page per image in the media store, and the newest image is at index 0.
        assertEquals(MediaUtils.getImagePaths().size(), viewPager.getAdapter().getCount());
        assertEquals(0, viewPager.getCurrentItem());
        assertEquals(path, shownPage(pager));

        ShareOutbox.clear();
        pager.findViewById(R.id.icon_qq).performClick();
        // Sharing may finish on another thread, so the test polls for up to 5 seconds instead of
        // checking once.
        assertTrue("the capture is shared", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShareOutbox.last() != null;
            }
        }, 5000));
        assertEquals(c.QQ, ShareOutbox.last().platform);

        pager.findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(pager).getNextStartedActivity();
        assertEquals(ScreenCaptureGridActivity.class.getName(), gallery.getComponent().getClassName());
        // The grid screen is built from the intent the pager started, so any extras in that intent
        // reach the grid screen.
        GridView grid = grid(Robolectric.buildActivity(ScreenCaptureGridActivity.class, gallery).setup().get());
        assertEquals(path, gridPath(grid, 0));
        assertTrue(grid.getChildAt(0) instanceof CaptureGridItem);
    }

    @Test
    public void editingTheGridDeletesACaptureAndATapJumpsThePagerToIt() throws Exception {
        TestEnv.connectBox();
        ScreenCaptureActivity pager = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        String older = capture(pager);
        // Capture names only resolve to whole seconds, so waiting more than one second keeps the
        // second capture from getting the same name as the first.
        Thread.sleep(1100);
        String newer = capture(pager);
        // Counts every image in the store, including captures left by earlier tests in this run.
        int count = MediaUtils.getImagePaths().size();

        pager.findViewById(R.id.gallery).performClick();
        Intent galleryIntent = shadowOf(pager).getNextStartedActivity();
        ScreenCaptureGridActivity gallery = Robolectric.buildActivity(ScreenCaptureGridActivity.class,
                galleryIntent).setup().get();
        GridView grid = grid(gallery);
        Button edit = (Button) withText(gallery.getWindow().getDecorView(), "编辑");
        edit.performClick();
        // Runs the work the edit button posts, so the label change and edit mode are in place
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("完成", edit.getText().toString());
        assertEquals(newer, gridPath(grid, 0));
        // In edit mode a tap on a cell deletes that capture: the file, its media-store row and its
        // cell in the grid.
        grid.getChildAt(0).performClick();
        assertFalse(new File(newer).exists());
        assertFalse(MediaUtils.getImagePaths().contains(newer));
        assertEquals(count - 1, grid.getAdapter().getCount());
        // A second tap leaves edit mode; the store count is checked again after the looper has
        // run.
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count - 1, MediaUtils.getImagePaths().size());

        // The grid is laid out again, so its child views match the adapter after the deletion.
        grid = grid(gallery);
        // The grid's positions follow the media store's order, so the older capture's index in the
        // store is also its cell index.
        int olderAt = MediaUtils.getImagePaths().indexOf(older);
        // performItemClick goes through the item-click listener, which a plain performClick on the
        // cell would not do outside edit mode.
        grid.performItemClick(grid.getChildAt(olderAt), olderAt, olderAt);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
        // The pager is still alive, so the grid's result has moved it to the tapped capture's
        // position.
        assertEquals(olderAt, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(older, shownPage(pager));
    }

    @Test
    public void editingTheGridStillWorksAfterTheScreenIsRecreated() throws Exception {
        TestEnv.connectBox();
        capture(Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get());
        ActivityController<ScreenCaptureGridActivity> gallery =
                Robolectric.buildActivity(ScreenCaptureGridActivity.class).setup();
        // Recreating the screen checks that the edit button still works after the activity is
        // rebuilt.
        gallery.recreate();
        Button edit = (Button) withText(gallery.get().getWindow().getDecorView(), "编辑");
        edit.performClick();
        // Two taps go into edit mode and back out, so the label returns to its starting text.
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("编辑", edit.getText().toString());
    }

    @Test
    public void withNoBoxTheDisconnectedPageAndWithAnotherBoxTypeTheDialog() throws Exception {
        // An empty DeviceInfo means no box is connected, so the tap shows the disconnected page
        // instead of asking for a capture.
        SearchDeviceManager.currentBox = new DeviceInfo();
        ScreenCaptureActivity pager = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        int boxCaptures = BoxServer.captures();
        pager.findViewById(R.id.btn_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = currentPage(pager).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.disconnected).getVisibility());
        // Sharing is disabled while there is nothing to share.
        assertFalse(pager.findViewById(R.id.icon_wechat).isEnabled());

        // Id 7 is a box type that cannot capture; the dialog is expected and the capture count
        // must not change.
        BoxServer.start(7);
        SearchDeviceManager.currentBox = TiroSearchTest.findBox();
        pager.findViewById(R.id.btn_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "亲~目前只支持在小米盒子上进行截屏，以后我们会改进适配其他机型哦~"));
        assertEquals(boxCaptures, BoxServer.captures());
    }

    @Test
    public void aCaptureTheBoxDoesNotAnswerIsReportedAsFailedAndMarksNothingNew() throws Exception {
        TestEnv.connectBox();
        ScreenCaptureActivity pager = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        int before = MediaUtils.getImagePaths().size();
        // With the server stopped, the capture request gets no answer and the task ends in
        // failure.
        BoxServer.stop();

        capture(pager);

        assertEquals("截屏失败", ShadowToast.getTextOfLatestToast());
        assertEquals(before, MediaUtils.getImagePaths().size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(pager).getBoolean("hasNew", false));
        // The capture tips stay hidden because nothing new was saved.
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.capture_tips).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps "截屏" and waits until the task has finished; the newest capture's path. */
    static String capture(ScreenCaptureActivity activity) throws Exception {
        final TextView button = (TextView) activity.findViewById(R.id.btn_capture);
        button.performClick();
        // The button is disabled while the capture task runs, and it being enabled again is the
        // only sign used that the task has finished.
        assertFalse(button.isEnabled());
        assertTrue("capture finished", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        }, 10000));
        List<String> paths = MediaUtils.getImagePaths();
        // Returns null when the store has no images, for example after a failed first capture.
        return paths.isEmpty() ? null : paths.get(0);
    }

    /** The grid of the gallery screen, laid out so its cells exist. */
    /** The pager's page in front. */
    static android.support.v4.app.Fragment currentPage(ScreenCaptureActivity activity) {
        // The fragment manager can hold pages on either side of the current one, so the page in
        // front is found by matching its stored position against the pager's current item.
        ViewPager viewPager = (ViewPager) activity.findViewById(R.id.pager);
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment with no view has no layout to check, so it is skipped even when its
            // position matches.
            if (f instanceof ScreenCaptureFragment && f.getView() != null
                    && f.getArguments().getInt("extra_image_position") == viewPager.getCurrentItem()) {
                return f;
            }
        }
        // Null if no page with a view matches the current position.
        return null;
    }

    /** The capture the pager's page in front shows. */
    static String shownPage(ScreenCaptureActivity activity) {
        // Fails with a NullPointerException if currentPage finds no page.
        return currentPage(activity).getArguments().getString("extra_image_data");
    }

    /**
     * Depth-first search: the first TextView, in child order, whose text equals the given string,
     * or null if none does. contentEquals compares the text even when getText returns a
     * CharSequence other than a String.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static GridView grid(ScreenCaptureGridActivity activity) {
        // Runs pending work first, so the adapter is filled before layout.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Measuring and laying out at exact sizes (720 by 4000) makes the GridView create its cell
        // views; without it getChildAt returns null. A height of 4000 leaves room for many rows,
        // so the cells the tests touch are likely to exist.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    static String gridPath(GridView grid, int position) {
        // The adapter's items are ImageEntry objects; the cast fails if the adapter holds other
        // items.
        return ((com.ym.jitv.Model.ImageEntry) grid.getAdapter().getItem(position)).getPath();
    }

    /**
     * The phone's media store (Robolectric has none): image rows in SQLite under
     * content://media/external/images/media, as MediaStore keeps them.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * One in-memory database for each provider instance; it is lost when the provider is
         * rebuilt in the next test's setUp.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLite open an in-memory database.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                    + " _display_name TEXT, datetaken INTEGER, mime_type TEXT, orientation INTEGER,"
                    + " _data TEXT, _size INTEGER, width INTEGER, height INTEGER, latitude REAL,"
                    + " longitude REAL)");
            return true;
        }

        /**
         * Limits a query to one row when the URI ends in a numeric id. For example, .../media/5
         * with the selection "title=?" gives "_id=5 AND (title=?)", and with no selection it gives
         * "_id=5". A URI that does not end in digits passes the selection through unchanged.
         */
        private static String where(Uri uri, String selection) {
            String id = uri.getLastPathSegment();
            if (id != null && id.matches("\\d+")) {
                return "_id=" + id + (selection == null ? "" : " AND (" + selection + ")");
            }
            return selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI ends in the new row id; SQLiteDatabase.insert returns -1 when the
            // insert fails, so that id would be -1.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same type, whatever the row holds.
            return "image/jpeg";
        }
    }
}
