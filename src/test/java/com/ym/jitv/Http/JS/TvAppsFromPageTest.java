/*
 * Uses the bridge of an app detail page in NextUrlActivity to start a TV app and then open
 * another, checking what the connected box receives and what the backend is told. startup must
 * send the app's package to the box and report behavior start with that package to
 * /installApp.action; openTvApp2 must return the package it was given and send it to the box.
 * setUp starts the hosts with Wi-Fi on, connects the box and clears earlier requests and packets
 * so each list holds only this test's traffic.
 */
package com.ym.jitv.Http.JS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.NextUrlActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;
import stub.box.BoxServer;

/** An app page starts a TV app (23, reported to installApp) and opens one (18). */
@RunWith(RobolectricTestRunner.class)
public class TvAppsFromPageTest {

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
    public void startupSendsThePanelMessageAndReportsItOpenTvApp2OpensTheApp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextUrlActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/Coll/ApplicationDetail.html?id=502");
        ActivityController<NextUrlActivity> controller = Robolectric.buildActivity(NextUrlActivity.class, intent).setup();
        JitvAppClass bridge = (JitvAppClass) shadowOf(controller.get().getWebView()).getJavascriptInterface("JitvAppClass");

        // The package is passed as pageName; that value is what the box must get as packageName
        // and the backend as packName.
        bridge.startup("{\"id\":\"502\",\"name\":\"电视浏览器\",\"pageName\":\"com.rendara.browser\",\"edition\":5,"
                + "\"version\":\"0.5\",\"erection\":\"https://www.portal.example/webui/download/browser.apk\",\"small\":4194304,"
                + "\"panelUrl\":\"\",\"type\":\"apptype\"}");
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BoxServer.received(23).isEmpty();
            }
        }, 10000));
        assertEquals("com.rendara.browser", new JSONObject(BoxServer.received(23).get(0)).getString("packageName"));
        // The install report may arrive after the send to the box, so the test waits up to 5000 ms
        // for one request.
        assertTrue(backend.awaitRequests("/installApp.action", 1, 5000));
        Map<String, String> report = backend.requests("/installApp.action").get(0);
        assertEquals("start", report.get("behavior"));
        assertEquals("com.rendara.browser", report.get("packName"));

        // openTvApp2 must return the packageName from its argument to the page.
        assertEquals("com.rendara.racing", bridge.openTvApp2("{\"packageName\":\"com.rendara.racing\",\"appName\":\"极速赛车\",\"type\":\"gametype\"}"));
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BoxServer.received(18).isEmpty();
            }
        }, 10000));
        assertEquals("com.rendara.racing", new JSONObject(BoxServer.received(18).get(0)).getString("packageName"));
        controller.pause().stop().destroy();
    }
}
