/*
 * Follows a play request from a page's bridge to the box: appPlay or appPlayTwo asks the backend's
 * /play/list.action, the answer becomes a play list sent to the connected box under a numbered
 * packet, and the app then reports to /addplay.action, shows a toast and opens the remote or
 * updates its tip. Other tests cover an empty list and a failed request, where only a toast
 * appears and the box gets nothing, the box's question about installing a player answered from a
 * dialog, the search tab's page, and a detail activity given a new intent. setUp starts the hosts
 * with Wi-Fi on, connects the box and clears the backend's and box's logs.
 */
package com.ym.jitv.Http.JS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ym.jitv.TestEnv;
import com.ym.jitv.R;
import com.ym.jitv.ui.MovieDetailActivity;
import com.ym.jitv.ui.NewControlActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;
import stub.box.BoxServer;

/** A detail page's "play" goes through the backend's play list to the box. */
@RunWith(RobolectricTestRunner.class)
public class PlayOnTvTest {

    /**
     * Server returned by TestEnv.startHosts; tests read its per-path request log.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        TestEnv.connectBox();
        backend.reset();
        BoxServer.clearReceived();
    }

    @Test
    public void appPlayOnMovieDetailPlaysOnTheBoxAndOpensTheRemote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/Play/VideoDetails.html?id=3003");
        ActivityController<MovieDetailActivity> controller = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();
        final MovieDetailActivity activity = controller.get();
        WebView web = (WebView) activity.findViewById(R.id.web_re_play_detail_ac);
        // The page must have loaded before the bridge is used.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("VideoDetails.html?id=3003"));
        JitvAppClass bridge = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");
        assertNotNull(bridge);

        // Programme 3003, episode 1, sent with type 3 and appId 8; the box must then receive it
        // under number 1.
        bridge.appPlay("{\"id\":\"3003\",\"videoNum\":\"1\",\"type\":\"3\",\"appId\":\"8\"}");

        assertTrue("box got the play list", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BoxServer.received(1).isEmpty();
            }
        }, 10000));
        // Takes the first entry of the play list in the first message the box got under number 1;
        // videoId joins programme and episode, so 3003 and 1 give 3003-1.
        JSONObject entry = new JSONObject(BoxServer.received(1).get(0)).getJSONArray("playList").getJSONObject(0);
        assertEquals("3003-1", entry.getString("videoId"));
        assertEquals("com.rendara.browser", entry.getString("packageName"));
        // The play list request must have been posted with boxId "1".
        assertEquals("1", backend.posted("/play/list.action").get(0).get("boxId"));

        // The addplay report follows the send to the box, so it is polled for on its own.
        assertTrue("addplay reported", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests("/addplay.action").isEmpty();
            }
        }, 10000));
        assertEquals("3003", backend.lastRequest("/addplay.action").get("id"));
        assertEquals("200", backend.lastRequest("/addplay.action").get("_status"));
        assertEquals("请用手机遥控电视", ShadowToast.getTextOfLatestToast());
        // After a play the detail page must start NewControlActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NewControlActivity.class.getName(), started.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /**
     * Opens a MovieDetailActivity on the VideoDetails page for the given id and runs it up to
     * resumed.
     */
    private static ActivityController<MovieDetailActivity> movieDetail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/Play/VideoDetails.html?id=" + id);
        return Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();
    }

    /**
     * Fetches the JitvAppClass interface from the WebView with id webId in the given activity.
     */
    private static JitvAppClass bridgeOf(android.app.Activity activity, int webId) {
        return (JitvAppClass) shadowOf((WebView) activity.findViewById(webId)).getJavascriptInterface("JitvAppClass");
    }

    @Test
    public void playListErrorsAreToldAndNothingIsSent() throws Exception {
        ActivityController<MovieDetailActivity> controller = movieDetail("3999");
        JitvAppClass bridge = bridgeOf(controller.get(), R.id.web_re_play_detail_ac);

        // a programme the backend does not know: an empty play list
        bridge.appPlay("{\"id\":\"3999\",\"videoNum\":\"1\",\"type\":\"1\",\"appId\":\"4\"}");
        // The toast appears only after the backend's empty answer, so the latest toast is polled.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "播放数据已过期".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));

        // the backend fails
        backend.failNext("/play/list.action", 500);
        // With the 500 set just before, this play must end in the server-failure toast.
        bridge.appPlay("{\"id\":\"3001\",\"videoNum\":\"1\",\"type\":\"1\",\"appId\":\"4\"}");
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请求服务器播放数据失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        // Gives a late send 300 ms to show up before checking that the box received nothing under
        // number 1 or 38.
        TestEnv.settle(300);
        assertTrue(BoxServer.received(1).isEmpty());
        assertTrue(BoxServer.received(38).isEmpty());
        controller.pause().stop().destroy();
    }

    @Test
    public void playDetailOpenedWhilePlayingSkipsThePagesFirstPlayThenPlaysAnEpisode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ym.jitv.ui.PlayDetailActivity.class);
        // nextPage=1 and SHOW_BIG_PLAY set to false open the page as already playing, so the
        // page's own first appPlay must not reach the backend.
        intent.putExtra("url", "https://www.portal.example/webui/page/Play/VideoDetails.html?nextPage=1&id=3001");
        intent.putExtra(com.ym.jitv.ui.PlayDetailActivity.SHOW_BIG_PLAY, false);
        ActivityController<com.ym.jitv.ui.PlayDetailActivity> controller =
                Robolectric.buildActivity(com.ym.jitv.ui.PlayDetailActivity.class, intent).setup();
        com.ym.jitv.ui.PlayDetailActivity activity = controller.get();
        JitvAppClass bridge = (JitvAppClass) shadowOf(activity.getWebView()).getJavascriptInterface("JitvAppClass");

        bridge.appPlay("{\"id\":\"3001\",\"videoNum\":\"1\",\"type\":\"1\",\"appId\":\"4\"}");
        // Gives a wrongly sent request 500 ms to appear before asserting none was made.
        TestEnv.settle(500);
        assertTrue("the page's automatic play is not sent again", backend.requests("/play/list.action").isEmpty());

        // The argument is the JSON followed by ",##1"; episode 2 of 3001 must reach the box under
        // number 38 as a one-entry list, requested with ctrlType select_play.
        bridge.appPlayTwo("{\"id\":\"3001\",\"videoNum\":\"2\",\"type\":\"1\",\"appId\":\"4\"},##1");
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BoxServer.received(38).isEmpty();
            }
        }, 10000));
        assertEquals("select_play", backend.lastRequest("/play/list.action").get("ctrlType"));
        org.json.JSONArray list = new JSONObject(BoxServer.received(38).get(0)).getJSONArray("playList");
        assertEquals(1, list.length());
        assertEquals("3001-2", list.getJSONObject(0).getString("videoId"));
        // The tip text changes only after the send to the box, so it is polled.
        final android.widget.TextView tip = (android.widget.TextView) activity.findViewById(R.id.play_text_tip);
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "正在电视上播放...".equals(tip.getText().toString());
            }
        }, 10000));
        assertEquals("准备播放，请观看电视", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void boxAskingToInstallAPlayerIsAnsweredFromTheDialog() throws Exception {
        ActivityController<MovieDetailActivity> controller = movieDetail("3001");
        MovieDetailActivity activity = controller.get();
        // the box's packet 39, as the session hands it to its listeners
        com.ym.jitv.a.d.download.AppNameMessage ask = new com.ym.jitv.a.d.download.AppNameMessage();
        // parseBody fills the message from its JSON body, as a received packet 39 would be filled.
        ask.parseBody("{\"appName\":\"九视影视\",\"packageName\":\"com.rendara.video\"}");
        // Handed straight to the activity's onMessage, so the question needs no traffic from the
        // box.
        activity.onMessage(ask);
        TestEnv.settle(100);
        // The dialog is looked up by the app name, which serves as its fragment tag.
        com.ym.jitv.ui.Dialog.IsInstallPlayDialog dialog =
                (com.ym.jitv.ui.Dialog.IsInstallPlayDialog) activity.getSupportFragmentManager().findFragmentByTag("九视影视");
        assertNotNull(dialog);
        android.widget.TextView title = (android.widget.TextView) dialog.getView().findViewById(R.id.tv_title_dialog);
        assertEquals("电视端需要安装九视影视", title.getText().toString());
        // Clicking the right-hand button must make the box receive number 40 carrying the asked
        // package name.
        dialog.getView().findViewById(R.id.tv_right_com_dialog).performClick();
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BoxServer.received(40).isEmpty();
            }
        }, 10000));
        assertEquals("com.rendara.video", new JSONObject(BoxServer.received(40).get(0)).getString("packageName"));
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first search for the first WebView in the view tree; returns null when there is none.
     */
    private static WebView findWeb(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWeb(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchTabPlaysOnTheBox() throws Exception {
        // A plain FragmentActivity hosts the search tab; commitNow attaches it at once so its view
        // exists for findWeb.
        ActivityController<android.support.v4.app.FragmentActivity> host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        com.ym.jitv.ui.Fragment.FragmentSearch tab = new com.ym.jitv.ui.Fragment.FragmentSearch();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        WebView web = findWeb(tab.getView());
        assertNotNull(web);
        // The tab must have loaded the search page before its bridge is used.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/page/search/search.html?"));
        JitvAppClass bridge = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");

        bridge.appPlay("{\"id\":\"3002\",\"videoNum\":\"1\",\"type\":\"2\",\"appId\":\"4\"}");
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BoxServer.received(1).isEmpty();
            }
        }, 10000));
        assertEquals("3002-1", new JSONObject(BoxServer.received(1).get(0)).getJSONArray("playList")
                .getJSONObject(0).getString("videoId"));
        host.pause().stop().destroy();
    }

    @Test
    public void movieDetailBroughtBackWithAnotherProgrammeLoadsThatProgramme() throws Exception {
        // Opened on 3001, then handed a new intent for 3002, as when the activity is brought back.
        ActivityController<MovieDetailActivity> controller = movieDetail("3001");
        Intent next = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        next.putExtra("url", "https://www.portal.example/webui/page/Play/VideoDetails.html?id=3002");
        controller.newIntent(next);
        WebView web = (WebView) controller.get().findViewById(R.id.web_re_play_detail_ac);
        // The reloaded URL must be the new intent's URL with deviceId appended as a further query
        // parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                "https://www.portal.example/webui/page/Play/VideoDetails.html?id=3002&deviceId="));
        controller.pause().stop().destroy();
    }
}
