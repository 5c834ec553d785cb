/*
 * Tests that the web-based screens load their URLs with a deviceId and token appended, and that
 * they act on calls through the JitvAppClass bridge. setUp stores the token "token-10001" in the
 * default shared preferences, and the pages append it as userToken. findWeb and findText search
 * the view tree depth first and return the first match, or null. open builds an activity from an
 * intent aimed at that class. page builds the intent the way FragmentMy does, and bridge fetches
 * the interface registered on the screen's first WebView. Each activity is destroyed before the
 * next one opens.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ym.jitv.Common.cache.PlayRecordCache;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Model.HomeTabInfo;
import com.ym.jitv.Model.User.PlayRecord;
import com.ym.jitv.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The My pages and secondary pages open their URLs and handle their page events. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    private static final String BASE = "https://www.portal.example/webui";

    @Before
    public void setUp() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("token", "token-10001").commit();
    }

    /**
     * Children are searched in index order, so a nested WebView is found before any later sibling.
     */
    private static WebView findWeb(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWeb(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the CharSequence directly, so styled text matches without
        // toString.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // Setting the class here lets callers pass intents built without a target.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static Intent page(String path) {
        // as FragmentMy opens them
        Intent intent = new Intent();
        intent.putExtra("url", BASE + path);
        // Every page intent is marked with "from" set to normalChange.
        intent.putExtra("from", "normalChange");
        return intent;
    }

    private static JitvAppClass bridge(Activity activity) {
        // Depends on findWeb finding a WebView; on a screen without one, shadowOf gets null.
        return (JitvAppClass) shadowOf(findWeb(activity.getWindow().getDecorView())).getJavascriptInterface("JitvAppClass");
    }

    @Test
    public void eachPageOpensItsUrlWithTheUniqueIdAndToken() throws Exception {
        // The expected query part, built from the same device key the app uses.
        String id = "deviceId=" + ImageUtils.getDeviceKey(RuntimeEnvironment.getApplication());
        Intent search = page("/page/search/search.html");
        Intent help = new Intent();
        help.putExtra(ComWebActivity.EXTRA_URL, BASE + "/page/deviceConnectionUseHelp/useHelp.html");
        help.putExtra(ComWebActivity.EXTRA_TITLE_NAME, "帮助");
        Intent filter = new Intent();
        filter.putExtra(FilterActivity.EXTRA_TYPE,
                new Gson().fromJson("{\"id\":\"2\",\"name\":\"电影\",\"resourceId\":\"movie\"}", HomeTabInfo.class));

        // Each row holds the activity class, its intent, the path the loaded URL must contain
        // including the "?", and whether the URL must end with the token. For example,
        // FilterActivity's tab, with resourceId "movie", must load
        // "/siftings/index.html?videoType=movie&".
        List<Object[]> pages = new ArrayList<Object[]>();
        pages.add(new Object[]{PlayRecordActivity.class, page("/page/my/record.html"), "/page/my/record.html?", true});
        pages.add(new Object[]{CollectDramaActivity.class, page("/page/my/favorite.html"), "/page/my/favorite.html?", true});
        pages.add(new Object[]{PushMessageActivity.class, page("/page/my/push.html"), "/page/my/push.html?", true});
        pages.add(new Object[]{FeedbackActivity.class, page("/page/my/feedback.html"), "/page/my/feedback.html?", true});
        pages.add(new Object[]{AboutActivity.class, page("/page/my/about.html"), "/page/my/about.html?", true});
        pages.add(new Object[]{RecruitmentActivity.class, page("/page/my/recruitment.html"), "/page/my/recruitment.html?", true});
        pages.add(new Object[]{SearchActivity.class, search, "/page/search/search.html?", true});
        pages.add(new Object[]{NextUrlActivity.class, page("/page/Columns.html"), "/page/Columns.html?", true});
        pages.add(new Object[]{ComWebActivity.class, help, "/page/deviceConnectionUseHelp/useHelp.html?", false});
        pages.add(new Object[]{FilterActivity.class, filter, "/siftings/index.html?videoType=movie&", false});
        // ReserveActivity is given an empty intent and still opens its order page.
        pages.add(new Object[]{ReserveActivity.class, new Intent(), "/page/order/order.html?", true});

        for (Object[] p : pages) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller = open((Class<Activity>) p[0], (Intent) p[1]);
            Activity activity = controller.get();
            WebView web = findWeb(activity.getWindow().getDecorView());
            String name = ((Class<?>) p[0]).getSimpleName();
            assertNotNull(name, web);
            assertNotNull(name, shadowOf(web).getJavascriptInterface("JitvAppClass"));
            String loaded = shadowOf(web).getLastLoadedUrl();
            assertNotNull(name, loaded);
            assertTrue(name + ": " + loaded, loaded.contains((String) p[2]));
            assertTrue(name + ": " + loaded, loaded.contains(id));
            // ComWebActivity and FilterActivity are not held to the token ending.
            if ((Boolean) p[3]) {
                assertTrue(name + ": " + loaded, loaded.endsWith("userToken=token-10001"));
            }
            controller.pause().stop().destroy();
        }

        // A hash-routed page gets the id in its query, before the fragment.
        ActivityController<AboutActivity> about = open(AboutActivity.class, page("/page/my/about.html#/team"));
        String loaded = shadowOf(findWeb(about.get().getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("/page/my/about.html?" + id + "#/team"));
        about.pause().stop().destroy();
    }

    @Test
    public void playRecordPageShowsEditDeletesFromTheCacheAndGoesHome() throws Exception {
        PlayRecordCache cache = PlayRecordCache.getInstance();
        // Any earlier 3001 and 3002 records are removed first, so the cache holds just this test's
        // two fresh ones.
        cache.deleteRecordsBy("_id", "3001");
        cache.deleteRecordsBy("_id", "3002");
        for (String id : new String[]{"3001", "3002"}) {
            PlayRecord record = new PlayRecord();
            record.id = id;
            record.type = "1";
            record.videoNum = "1";
            record.movieName = "节目" + id;
            record.appId = "4";
            record.playDataBASE = "";
            record.url = "https://www.tvportal.example/jitvui/video/" + id + "/1.m3u8";
            cache.saveRecord(record);
        }
        ActivityController<PlayRecordActivity> controller = open(PlayRecordActivity.class, page("/page/my/record.html"));
        PlayRecordActivity activity = controller.get();
        JitvAppClass bridge = bridge(activity);
        WebView web = findWeb(activity.getWindow().getDecorView());

        // The page reporting "1" (it has data) makes the edit button visible.
        bridge.whetherData("1");
        TextView edit = findText(activity.getWindow().getDecorView(), "编辑");
        assertNotNull(edit);
        assertEquals("edit button shown", View.VISIBLE, edit.getVisibility());
        // Pressing edit asks the page to enter delete mode and relabels the button 取消.
        edit.performClick();
        assertEquals("javascript:toDelete()", shadowOf(web).getLastLoadedUrl());
        assertEquals("取消", edit.getText().toString());

        // A result of "1" for id 3001 deletes that record from the local cache, leaves 3002, and
        // sets the label back to 编辑.
        bridge.deleteRecordResult("{\"result\":\"1\",\"id\":\"3001\"}");
        assertEquals("编辑", edit.getText().toString());
        List<String> left = new ArrayList<String>();
        for (Object o : cache.getAllRecords()) {
            left.add(((PlayRecord) o).id);
        }
        assertFalse(left.contains("3001"));
        assertTrue(left.contains("3002"));

        // toHomePage finishes with result code 102 and passes the tab "2" back as extra_home_tab.
        bridge.toHomePage("2");
        assertTrue(activity.isFinishing());
        assertEquals(102, shadowOf(activity).getResultCode());
        assertEquals("2", shadowOf(activity).getResultIntent().getStringExtra("extra_home_tab"));
        controller.destroy();
    }

    @Test
    public void secondaryPagesHandleTheirPageEventsAndTheOtherScreensOpen() throws Exception {
        // columns page: the chosen columns go back as result 2
        ActivityController<NextUrlActivity> columns = open(NextUrlActivity.class, page("/page/Columns.html"));
        // The columns JSON is passed back unchanged in the colums_data extra.
        bridge(columns.get()).columsReturn("{\"ids\":\"1,2\"}");
        assertTrue(columns.get().isFinishing());
        assertEquals(NextUrlActivity.RESULT_COLUMNS, shadowOf(columns.get()).getResultCode());
        assertEquals("{\"ids\":\"1,2\"}", shadowOf(columns.get()).getResultIntent().getStringExtra("colums_data"));
        columns.destroy();

        // a secondary page closes on commonBreak -1 only
        ActivityController<NextUrlActivity> next = open(NextUrlActivity.class, page("/page/information.html"));
        // "0" leaves the page open; only "-1" closes a NextUrlActivity.
        bridge(next.get()).commonBreak("0");
        assertFalse(next.get().isFinishing());
        bridge(next.get()).commonBreak("-1");
        assertTrue(next.get().isFinishing());
        next.destroy();

        // search: the page asks for the typed words
        Intent searchIntent = page("/page/search/search.html");
        // The apostrophe checks that the text is escaped before it goes into a JavaScript string.
        searchIntent.putExtra(SearchActivity.EXTRA_SEARCH_TEXT, "山河'故事");
        ActivityController<SearchActivity> search = open(SearchActivity.class, searchIntent);
        // askedToChange is answered with a javascript: URL loaded after a delay, hence the 100 ms
        // settle. For 山河'故事 the URL carries '山河\'故事'.
        bridge(search.get()).askedToChange("");
        TestEnv.settle(100);
        assertEquals("javascript: changeSearch('山河\\'故事')",
                shadowOf(findWeb(search.get().getWindow().getDecorView())).getLastLoadedUrl());
        // On the search screen, commonBreak closes the page even with an empty argument.
        bridge(search.get()).commonBreak("");
        assertTrue(search.get().isFinishing());
        search.destroy();

        // reservations go back on navGoBack
        ActivityController<ReserveActivity> reserve = open(ReserveActivity.class, new Intent());
        bridge(reserve.get()).navGoBack("");
        assertTrue(reserve.get().isFinishing());
        reserve.destroy();

        // favourites: edit button follows whetherData
        ActivityController<CollectDramaActivity> favourites = open(CollectDramaActivity.class, page("/page/my/favorite.html"));
        bridge(favourites.get()).whetherData("1");
        TextView edit = findText(favourites.get().getWindow().getDecorView(), "编辑");
        assertNotNull(edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // "0" hides the edit button again, so visibility follows each whetherData call.
        bridge(favourites.get()).whetherData("0");
        assertEquals(View.GONE, edit.getVisibility());
        favourites.pause().stop().destroy();

        // the screens that only open
        Intent image = new Intent();
        image.putExtra("image", "https://www.portal.example/webui/img/poster-3001.png");
        image.putExtra("width", 120);
        image.putExtra("height", 160);
        Class<?>[] screens = {ImageDetailActivity.class, ProtocolActivity.class, SearchResActivity.class, FriendsCircleActivity.class};
        Intent[] intents = {image, new Intent(), new Intent(), page("/page/CircleFriends.html")};
        // These screens are checked only for opening without finishing at once;
        // ImageDetailActivity gets an image URL and its size as extras.
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = open((Class<Activity>) screens[i], intents[i]);
            assertFalse(screens[i].getSimpleName(), c.get().isFinishing());
            c.pause().stop().destroy();
        }
    }
}
