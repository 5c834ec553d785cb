/*
 * Checks the home tab of MainActivity against the backend. mainWithItsTabs starts the hosts, turns
 * Wi-Fi on, turns off the update prompt and waits until the tab bar holds four tabs. The tests
 * then check the tab names, the first page's bridged WebView and URL, the search hint, and the
 * search, filter and tab-manager buttons. They also check the filter of a tab picked on the bar,
 * the toasts when the tab request fails, and the now-playing strip built from static AppConfig
 * fields. MainActivityTest.leave runs after each test.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Model.HomeTabInfo;
import com.ym.jitv.R;
import com.ym.jitv.StartApp;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Fragment.HomeTabFragment;
import com.ym.jitv.ui.Fragment.ReFragmentHome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWebView;

import stub.backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @After
    public void leave() throws Exception {
        MainActivityTest.leave();
    }

    @Test
    public void homeTabsComeFromTheBackendWithBridgedPagesHintsTabManagerFilterAndSearch() throws Exception {
        final MainActivity main = mainWithItsTabs();
        // Fragment 0 of the main screen is the home tab.
        final ReFragmentHome home = (ReFragmentHome) main.getFragment(0);
        final TabLayout tabs = (TabLayout) home.getView().findViewById(R.id.tb_re_home_fragment);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // The order must match the backend's tab order.
        assertEquals(Arrays.asList("推荐", "电影", "电视剧", "游戏"), names);

        // the first tab's page: its tab's URL, with the JitvAppClass bridge
        final HomeTabFragment first = (HomeTabFragment) home.getChildFragmentManager().getFragments().get(0);
        WebView page = (WebView) first.getView().findViewById(R.id.web_home_tab_fr);
        ShadowWebView shadowPage = shadowOf(page);
        assertNotNull(shadowPage.getJavascriptInterface("JitvAppClass"));
        // The loaded URL must carry the first tab's poltId=1.
        assertTrue(shadowPage.getLastLoadedUrl(), shadowPage.getLastLoadedUrl().contains("poltId=1"));

        // the search hint comes from the recommend tab's hints
        final TextView hint = (TextView) home.getView().findViewById(R.id.tv_search_re_home_fr);
        // The hint is filled later from the recommend tab's hints, so the test waits and accepts
        // either of the two.
        assertTrue(StartApp.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String text = hint.getText().toString();
                return text.equals("山河故事") || text.equals("城市夜航");
            }
        }, 10000));

        // search opens SearchActivity with the hint
        home.getView().findViewById(R.id.iv_search_re_home_fr).performClick();
        // getNextStartedActivity removes the intent from the queue, so each later call sees only
        // the next click's intent.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(hint.getText().toString(), search.getStringExtra("extra_search_text"));

        // filter opens FilterActivity for the current tab
        home.getView().findViewById(R.id.rl_reserve_re_home_fr).performClick();
        Intent filter = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());

        // the tab manager's result 201 switches to the tab it names
        home.getView().findViewById(R.id.iv_more_tab_re_home_fragment).performClick();
        Intent mgr = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeTabMgrActivity.class.getName(), mgr.getComponent().getClassName());
        // Builds the tab manager so it runs its lifecycle; its result is then delivered by hand.
        Robolectric.buildActivity(HomeTabMgrActivity.class, mgr).setup();
        Intent pick = new Intent();
        pick.putExtra("extra_select_tab_cur", 2);
        // Result code 201 with index 2 must move the pager to page 2, the third tab.
        shadowOf(main).receiveResult(mgr, 201, pick);
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.vp_re_home_fragment);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void theFilterOfATabPickedStraightFromTheTabBarIsThatTabs() throws Exception {
        MainActivity main = mainWithItsTabs();
        ReFragmentHome home = (ReFragmentHome) main.getFragment(0);
        TabLayout tabs = (TabLayout) home.getView().findViewById(R.id.tb_re_home_fragment);

        // the fourth page is beyond the pager's offscreen limit: picking its tab creates it
        tabs.getTabAt(3).select();
        // Lets 100 ms pass so the selection and the page's creation finish before the filter
        // click.
        StartApp.runFor(100);
        home.getView().findViewById(R.id.rl_reserve_re_home_fr).performClick();
        Intent filter = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // extra_type carries the tab's HomeTabInfo, which must be the fourth tab and not the
        // first.
        assertEquals("游戏", ((HomeTabInfo) filter.getSerializableExtra("extra_type")).getName());
    }

    @Test
    public void aFailedTabRequestToastsAndLeavesNoTabs() throws Exception {
        BackendServer backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        StartApp.noUpdatePrompt();
        // The next tab request fails with HTTP 500, so the screen starts with no tab data.
        backend.failNext("/selectRecommendType.action", 500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReFragmentHome home = (ReFragmentHome) main.getFragment(0);
        final TabLayout tabs = (TabLayout) home.getView().findViewById(R.id.tb_re_home_fragment);
        assertTrue(StartApp.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请求服务器数据失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        assertEquals(0, tabs.getTabCount());
        // With no tabs, the tab-manager button shows the missing-data toast. The filter button is
        // clicked only to show that it does not throw.
        home.getView().findViewById(R.id.iv_more_tab_re_home_fragment).performClick();
        assertEquals("Tab数据缺失", ShadowToast.getTextOfLatestToast());
        home.getView().findViewById(R.id.rl_reserve_re_home_fr).performClick();
    }

    /** AppConfig as the bridge's play (playingPageUrl, playName) and the box's play packet (isBoxConnected) leave it. */
    @Test
    public void whileTheBoxPlaysTheHomeTabShowsTheNowPlayingStripWhichReopensTheProgramme() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        StartApp.noUpdatePrompt();
        // These static fields are set before the activity is built so the home tab reads them at
        // start; finally clears them for later tests.
        AppConfig.playName = "山河故事";
        AppConfig.playingPageUrl = "https://www.videoportal.example/jitvui/page/detail/detail.html?resourceId=3001&nextPage=1&apppage=window";
        AppConfig.isBoxConnected = true;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            StartApp.runFor(100);
            // playingPager is private, so it is read by reflection.
            ViewPager strip = ReflectionHelpers.getField(main.getFragment(0), "playingPager");
            assertEquals(View.VISIBLE, strip.getVisibility());
            assertEquals(1, strip.getCurrentItem());
            TextView playing = null;
            // Keeps the last strip child whose play text is visible; if none is visible, playing
            // stays null and the next line fails the test.
            for (int i = 0; i < strip.getChildCount(); i++) {
                TextView text = (TextView) strip.getChildAt(i).findViewById(R.id.tv_play);
                if (text.getVisibility() == View.VISIBLE) {
                    playing = text;
                }
            }
            assertEquals("山河故事", playing.getText().toString());
            playing.performClick();
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The detail screen gets the same URL the strip plays.
            assertEquals(AppConfig.playingPageUrl, detail.getStringExtra("url"));
        } finally {
            AppConfig.playingPageUrl = "";
            AppConfig.playName = null;
            AppConfig.isBoxConnected = false;
        }
    }

    /** The main screen started on Wi-Fi, once its home tab bar holds the backend's four tabs. */
    private static MainActivity mainWithItsTabs() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        StartApp.noUpdatePrompt();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) main.getFragment(0).getView().findViewById(R.id.tb_re_home_fragment);
        // Waits up to 10 s for the four tabs the backend serves.
        assertTrue(StartApp.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 4;
            }
        }, 10000));
        return main;
    }
}
