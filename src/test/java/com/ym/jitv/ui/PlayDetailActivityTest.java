/*
 * Tests PlayDetailActivity's native buttons around its web page, with the stub backend up, wifi on
 * and the box connected. backend.reset clears recorded requests, so awaitRequests and lastRequest
 * see only this test's. Tests call the JitvAppClass bridge as the page would: windowReady lists
 * the play sources, and videoInfo names the programme and starts the favourite lookup. The buttons
 * then open the sources dialog, send feedback on the selected source, and start the screenshot and
 * remote activities. Further tests check that a recreated activity reloads the same URL and that a
 * live page shows its channel image.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Dialog.DialogSelectPlaySource;
import com.ym.jitv.ui.Dialog.FeedbackDialog;
import com.ym.jitv.ui.capture.ScreenCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/** The detail page's own buttons: favourites, feedback, play sources, screenshot, remote. */
@RunWith(RobolectricTestRunner.class)
public class PlayDetailActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        TestEnv.connectBox();
        backend.reset();
    }

    @Test
    public void aRecreatedDetailPageLoadsTheSameProgramme() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayDetailActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/Play/VideoDetails.html?nextPage=1&id=3001");
        ActivityController<PlayDetailActivity> controller = Robolectric.buildActivity(PlayDetailActivity.class, intent).setup();
        // The URL shown before recreate, with its appended query, must be loaded again afterwards.
        String shown = shadowOf(controller.get().getWebView()).getLastLoadedUrl();
        controller.recreate();
        assertEquals(shown, shadowOf(controller.get().getWebView()).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }

    @Test
    public void detailPageFavouriteFeedbackSourcesScreenshotAndRemote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayDetailActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/Play/VideoDetails.html?nextPage=1&id=3001");
        ActivityController<PlayDetailActivity> controller = Robolectric.buildActivity(PlayDetailActivity.class, intent).setup();
        final PlayDetailActivity activity = controller.get();
        WebView web = activity.getWebView();
        // The deviceId is appended after the page's own query with "&".
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.portal.example/webui/page/Play/VideoDetails.html?nextPage=1&id=3001&deviceId="));
        JitvAppClass bridge = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");

        // the page reports its play sources and programme
        bridge.windowReady("{\"data\":[{\"appId\":\"4\",\"appName\":\"九视影视\",\"packageName\":\"com.rendara.video\",\"playType\":1},"
                + "{\"appId\":\"7\",\"appName\":\"视加影视\",\"packageName\":\"com.shijia.video\",\"playType\":3}]}");
        bridge.videoInfo("{\"videoId\":\"3001\",\"name\":\"山河故事\",\"videoSource\":\"视加影视\",\"type\":\"1\"}");
        // videoInfo makes the activity ask the backend whether this phone has the programme as a
        // favourite, passing the resourceId and PhoneInfo.deviceId.
        assertTrue(backend.awaitRequests("/selectCollect.action", 1, 5000));
        Map<String, String> collect = backend.lastRequest("/selectCollect.action");
        assertEquals("3001", collect.get("resourceId"));
        assertEquals(PhoneInfo.deviceId, collect.get("deviceId"));

        // not a favourite of this phone yet (the backend's data)
        final TextView collectView = (TextView) activity.findViewById(R.id.iv_play_detail_collect_ac);
        final int plain = activity.getResources().getColor(R.color.text_color);
        // The colour is zeroed first, so the wait below passes only when the reply sets the plain
        // colour.
        collectView.setTextColor(0);
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collectView.getCurrentTextColor() == plain;
            }
        }, 5000));

        // favourite: the page adds it and reports back
        collectView.performClick();
        // Clicking asks the page to add the favourite; the page's report through collect("1")
        // triggers the toast and the bg_wifi colour.
        assertEquals("javascript: addCollect()", shadowOf(web).getLastLoadedUrl());
        bridge.collect("1");
        TestEnv.settle(100);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getResources().getColor(R.color.bg_wifi), collectView.getCurrentTextColor());

        // play sources
        bridge.clickVideoSource("");
        TestEnv.settle(100);
        // The sources dialog is the only fragment at this point, and it holds both sources from
        // windowReady.
        Fragment sources = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sources instanceof DialogSelectPlaySource);
        assertEquals(2, ((DialogSelectPlaySource) sources).getPlaySources().size());
        ((DialogSelectPlaySource) sources).dismiss();
        TestEnv.settle(100);

        // feedback on the selected source
        activity.findViewById(R.id.iv_feedback_play_detail_ac).performClick();
        TestEnv.settle(100);
        FeedbackDialog feedback = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedbackDialog) {
                feedback = (FeedbackDialog) f;
            }
        }
        assertNotNull(feedback);
        feedback.getView().findViewById(R.id.movie_error).performClick();
        feedback.getView().findViewById(R.id.tv_ok_dialog_feekback).performClick();
        // the user leaves the app before the reply arrives
        controller.pause().stop().saveInstanceState(new android.os.Bundle());
        assertTrue(backend.awaitRequests("/getFeedback.action", 1, 5000));
        Map<String, String> sent = backend.lastRequest("/getFeedback.action");
        assertEquals("200", sent.get("_status"));
        assertEquals("3001", sent.get("resourceId"));
        assertEquals("山河故事", sent.get("name"));
        // Feedback names the selected source: the first one from windowReady, 九视影视, not the
        // videoSource 视加影视 from videoInfo.
        assertEquals("九视影视", sent.get("videoSource"));
        // The problem sent is the chosen label's text with its spaces removed.
        assertEquals(((TextView) feedback.getView().findViewById(R.id.movie_error)).getText().toString().replace(" ", ""),
                sent.get("problem"));
        final FeedbackDialog shown = feedback;
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shown.isAdded();
            }
        }, 5000));
        // The activity is brought back to the front before its buttons are pressed.
        controller.restart().resume();

        // screenshot and remote
        activity.findViewById(R.id.iv_play_detail_cut_ac).performClick();
        assertEquals(ScreenCaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_play_detail_popcontrol_ac).performClick();
        assertEquals(NewControlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void liveDetailShowsTheChannelImageOnTheControlPanel() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayDetailActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/tv/live.html?nextPage=1&selectchannel=zhibotai&id=3003");
        // With show set to false and a live URL, the channel image view is visible from the start.
        intent.putExtra("show", false);
        ActivityController<PlayDetailActivity> controller = Robolectric.buildActivity(PlayDetailActivity.class, intent).setup();
        final PlayDetailActivity activity = controller.get();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.iv_pingdao_detail_control_ac).getVisibility());
        JitvAppClass bridge = (JitvAppClass) shadowOf(activity.getWebView()).getJavascriptInterface("JitvAppClass");

        // postImg loads bgImg into the control panel; the wait allows 10 s for the image to arrive
        // and be set, 120 pixels wide.
        bridge.postImg("{\"bgImg\":\"https://www.portal.example/webui/img/poster-3001.png\"}");
        final android.widget.ImageView panel = (android.widget.ImageView) activity.findViewById(R.id.iv_play_detail_control_ac);
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                        && ((android.graphics.drawable.BitmapDrawable) panel.getDrawable()).getBitmap().getWidth() == 120;
            }
        }, 10000));
        // Once the image is set, the img_meng view is visible over it.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.img_meng).getVisibility());
        controller.pause().stop().destroy();
    }
}
