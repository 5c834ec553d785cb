package com.ym.jitv.Http.JS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.TestEnv;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.control.BoxConnector;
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

/** Job 1: a detail page's "play" goes through the backend's play list to the box. */
@RunWith(RobolectricTestRunner.class)
public class PlayOnTvTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        connectBox();
        backend.reset();
        BoxServer.clearReceived();
    }

    /** As the search screen does: the picked box becomes current, TvHelper connects, the session opens. */
    public static void connectBox() throws Exception {
        if (ConnectionManager.getInstance().isConnected() && SearchDeviceManager.currentBox.getBoxId() == 1) {
            return;
        }
        DeviceInfo box = new DeviceInfo();
        box.setIp("127.0.0.1");
        box.setBoxId(1);
        box.setBoxName("小米盒子");
        TvConnector.firstBeat = true;
        SearchDeviceManager.currentBox = box;
        TvConnector.getInstance().connectBox(box.getIp(), box.getBoxId());
        BoxConnector.getConnection(box.getBoxId(), box.getIp()).markConnected();
        assertTrue("session to the box", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConnectionManager.getInstance().isConnected();
            }
        }, 10000));
        TestEnv.settle(500);
    }

    @Test
    public void appPlayOnMovieDetailPlaysOnTheBoxAndOpensTheRemote() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/Play/VideoDetails.html?id=3003");
        ActivityController<MovieDetailActivity> controller = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();
        final MovieDetailActivity activity = controller.get();
        WebView web = (WebView) activity.findViewById(R.id.web_re_play_detail_ac);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("VideoDetails.html?id=3003"));
        JitvAppClass bridge = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");
        assertNotNull(bridge);

        bridge.appPlay("{\"id\":\"3003\",\"videoNum\":\"1\",\"type\":\"3\",\"appId\":\"8\"}");

        assertTrue("box got the play list", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BoxServer.received(1).isEmpty();
            }
        }, 10000));
        JSONObject entry = new JSONObject(BoxServer.received(1).get(0)).getJSONArray("playList").getJSONObject(0);
        assertEquals("3003-1", entry.getString("videoId"));
        assertEquals("com.rendara.browser", entry.getString("packageName"));
        assertEquals("1", backend.posted("/play/list.action").get(0).get("boxId"));

        assertTrue("addplay reported", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.requests("/addplay.action").isEmpty();
            }
        }, 10000));
        assertEquals("3003", backend.lastRequest("/addplay.action").get("id"));
        assertEquals("200", backend.lastRequest("/addplay.action").get("_status"));
        assertEquals("请用手机遥控电视", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NewControlActivity.class.getName(), started.getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
