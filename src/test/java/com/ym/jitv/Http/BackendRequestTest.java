/*
 * Checks two paths to the backend's box list endpoint: the splash screen's fetch of box types,
 * whose entries must match stubs/backend.json field by field in both BoxInfoManager and
 * BoxRegistry, and a direct HttpHelper.request whose forced 503 answer must reach onFailure with
 * the caller's request code and status on the main looper. setUp starts the hosts and turns Wi-Fi
 * off before each test. The box-type tables are static, so the splash test empties them before it
 * starts.
 */
package com.ym.jitv.Http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.litesuits.a.d.c;
import com.ym.jitv.Common.BoxRegistry;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.device.BoxInfo;
import com.ym.jitv.Common.device.BoxInfoManager;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.BoxListServer;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/**
 * Backend calls through HttpHelper and the LiteHttp stand-in, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest {

    /**
     * Server returned by TestEnv.startHosts; tests read its per-path request log and make its next
     * answer fail.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestEnv.startHosts();
        // No Wi-Fi: the splash screen then stops after the box types and starts no device search.
        TestEnv.wifiOff();
    }

    @Test
    public void splashScreenFetchesTheBoxTypesOfTheBackendList() throws Exception {
        // Box types known from earlier runs in this JVM are forgotten, so only this fetch fills them.
        ((SparseArray<?>) ReflectionHelpers.getStaticField(BoxInfoManager.class, "boxes")).clear();
        // BoxRegistry's port table is cleared too, otherwise a port from an earlier run could
        // satisfy the getBoxPort check below.
        BoxRegistry.getBoxes().clear();
        // The expected box types come from the boxes array of stubs/backend.json, so adding an
        // entry there changes the count waited for below.
        final JsonArray boxes = JsonParser.parseString(new String(
                Files.readAllBytes(new File("stubs/backend.json").toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("boxes");

        // setup runs create, start and resume, which is what starts the splash screen's box list
        // request.
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertTrue("box types arrive", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once the number of known box types equals the number of entries in the
                // file.
                return BoxInfoManager.getBoxCount() == boxes.size();
            }
        }, 10000));
        // The list request must be sent as a GET.
        assertEquals("GET", backend.lastRequest("/action/mobile/box/list.action").get(BackendServer.METHOD));
        for (JsonElement element : boxes) {
            JsonObject box = element.getAsJsonObject();
            BoxInfo info = BoxInfoManager.getBoxInfoById(box.get("id").getAsInt());
            assertNotNull("box type " + box, info);
            assertEquals(box.get("name").getAsString(), info.getBoxName());
            assertEquals(box.get("port").getAsInt(), info.getPort());
            assertEquals(box.get("canPush").getAsInt(), info.getCanPush());
            assertEquals(box.get("port").getAsInt(), BoxRegistry.getBoxPort(box.get("id").getAsInt()));
        }
    }

    @Test
    public void anErrorAnswerReachesOnFailureWithRequestCodeAndStatusOnTheMainThread() throws Exception {
        // Only the next call to the list path answers 503, so this test's single request is the
        // one that fails.
        backend.failNext("/action/mobile/box/list.action", 503);
        // Slots hold the request code, status, exception and whether the callback ran on the main
        // looper; slot 0 doubles as the done flag and gets a text on success, so the assertions
        // below then fail visibly.
        final Object[] failure = new Object[4];
        // The request code 4711 must come back unchanged in onFailure.
        HttpHelper.request(BaseApplication.getInstance().getLiteHttp(), ApiUrls.boxListUrl, 4711, new HttpCallback() {
            @Override
            public void onSuccess(int requestCode, String data) {
                failure[0] = "success " + data;
            }

            @Override
            public void onFailure(int requestCode, c exception, int statusCode) {
                failure[0] = requestCode;
                failure[1] = statusCode;
                failure[2] = exception;
                failure[3] = Looper.myLooper() == Looper.getMainLooper();
            }
        });

        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failure[0] != null;
            }
        }, 10000));
        assertEquals(4711, failure[0]);
        assertEquals(503, failure[1]);
        // The status must also be carried on the exception object passed to onFailure.
        assertEquals(503, ((c) failure[2]).getStatusCode());
        assertEquals(Boolean.TRUE, failure[3]);
    }
}
