/*
 * Starts MainActivity, switches to the search tab and then to the My tab, and checks that each
 * tab's WebView has loaded its page with the JitvAppClass JavaScript interface. It also checks
 * that each tab's WebViewClient turns page links into activity starts. After each
 * shouldOverrideUrlLoading call, getNextStartedActivity takes the resulting intent off
 * Robolectric's queue, so every link is paired with the intent it produced. The My links and their
 * screens sit in two parallel arrays matched by index.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ym.jitv.R;
import com.ym.jitv.StartApp;
import com.ym.jitv.TestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchAndMyTabTest {

    @After
    public void leave() throws Exception {
        // The cleanup MainActivityTest uses is shared here.
        MainActivityTest.leave();
    }

    @Test
    public void searchAndMyPagesCarryTheBridgeAndMyLinksOpenTheirScreens() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        StartApp.noUpdatePrompt();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.rb_play).performClick();
        StartApp.runFor(100);
        // Fragment 2 is the one shown after the rb_play tab is clicked, fragment 3 the one shown
        // after rb_me.
        WebView search = (WebView) main.getFragment(2).getView().findViewById(R.id.web);
        ShadowWebView searchPage = shadowOf(search);
        assertTrue(searchPage.getLastLoadedUrl(), searchPage.getLastLoadedUrl().contains("/page/search/search.html"));
        assertNotNull(searchPage.getJavascriptInterface("JitvAppClass"));
        // A true result means the client handled the link itself instead of letting the WebView
        // load it; here that means starting MovieDetailActivity.
        assertTrue(searchPage.getWebViewClient().shouldOverrideUrlLoading(search,
                "https://www.videoportal.example/jitvui/page/detail/detail.html?resourceId=3001&nextPage=1"));
        assertEquals(MovieDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.rb_me).performClick();
        StartApp.runFor(100);
        WebView my = (WebView) main.getFragment(3).getView().findViewById(R.id.web);
        ShadowWebView myPage = shadowOf(my);
        // the page it loaded (the last load is the record refresh that onStart sends the page)
        String page = ReflectionHelpers.getField(main.getFragment(3), "mBaseUrl");
        assertTrue(page, page.contains("/page/my/my.html"));
        // The last load is a javascript: url, not a page, so the page itself is read from mBaseUrl
        // above.
        assertEquals("javascript: flashSum()", myPage.getLastLoadedUrl());
        assertNotNull(myPage.getJavascriptInterface("JitvAppClass"));

        String[] links = {"personalDetail.html", "record.html", "favorite.html", "push.html", "feedback.html",
                "about.html", "recruitment.html", "set.html"};
        Class<?>[] screens = {LoginActivity.class, PlayRecordActivity.class, CollectDramaActivity.class,
                PushMessageActivity.class, FeedbackActivity.class, AboutActivity.class, RecruitmentActivity.class,
                SetActivity.class};
        // Both arrays hold eight entries; links[i] must start screens[i].
        for (int i = 0; i < links.length; i++) {
            assertTrue(myPage.getWebViewClient().shouldOverrideUrlLoading(my,
                    "https://www.tvportal.example/jitvui/page/my/" + links[i]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(links[i], screens[i].getName(), started.getComponent().getClassName());
            // Each screen is built with the intent its link produced, so it starts with the extras
            // the link gave it, and then gets 200 ms to run its start-up before it is shown.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            StartApp.runFor(200);
            StartApp.show(screen);
        }
    }
}
