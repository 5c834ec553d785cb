/*
 * Launches the app from cold through StartApp.launch and checks what a first start does. That
 * covers the permission requests and their order, the service and UDP receiver it starts, its
 * backend requests, the box types it loads, the LAN search and the screen it lands on. The second
 * test covers reading the phone's own device id once phone state is granted, and registering with
 * it.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.device.BoxInfoManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.storage.FileManager;
import com.ym.jitv.Http.net.UdpGameReceiver;
import com.ym.jitv.StartApp;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Service.JIService;
import com.ym.jitv.ui.tiro.TiroRecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshStartAsksPermissionsRegistersLoadsBoxTypesFindsTheBoxAndOpensTiro() throws Exception {
        BackendServer backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        MainActivityTest.noBox();
        // Baselines: the backend keeps requests from earlier tests, so later checks compare
        // against these counts and index from them.
        int boxLists = backend.requests("/mobile/box/list.action").size();
        int registers = backend.requests("/addOrUpDeviceRegisterByDeviceId.action").size();
        // With the tiro file deleted and the recorded permission asks cleared, the launch behaves
        // like a fresh install, and ASKED holds only this launch's requests.
        StartApp.tiroFile().delete();
        StartApp.ASKED.clear();

        Activity last = StartApp.launch();

        // Three requests in this order: phone state, then both location permissions together, then
        // storage.
        assertEquals(Arrays.asList(
                Arrays.asList("android.permission.READ_PHONE_STATE"),
                Arrays.asList("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
                Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE")), StartApp.ASKED);
        assertTrue(startedService(JIService.class));
        assertTrue(UdpGameReceiver.instance != null && UdpGameReceiver.instance.isAlive());
        // Exactly one box list request comes from this launch.
        assertEquals(boxLists + 1, backend.requests("/mobile/box/list.action").size());
        // the device registers itself (the request goes out while the permission dialogs are up)
        assertEquals("android",
                backend.requests("/addOrUpDeviceRegisterByDeviceId.action").get(registers).get("deviceType"));
        assertEquals("小米盒子", BoxInfoManager.getBoxInfoById(1).getBoxName());
        // Waits up to 10000 ms for the LAN search to list a device at 127.0.0.1.
        assertTrue("the LAN search finds the box stand-in", StartApp.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (DeviceInfo device : SearchDeviceManager.getDevices()) {
                    if ("127.0.0.1".equals(device.getIp())) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000));
        assertEquals(TiroRecommendActivity.class, last.getClass());
        assertTrue(StartApp.texts(last.getWindow().getDecorView()).contains("山河故事"));
    }

    @Test
    public void aFreshStartRegistersThePhonesOwnId() throws Exception {
        final BackendServer backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        // Clearing the id makes the launch read it anew. The first new register request must then
        // carry exactly that id.
        PhoneInfo.deviceId = null;// a fresh install: it is read once phone state is granted
        final int registers = backend.requests("/addOrUpDeviceRegisterByDeviceId.action").size();
        StartApp.tiroFile().delete();

        StartApp.launch();

        // The register request can go out after launch returns, so the test waits up to 5000 ms
        // for the count to pass the baseline.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requests("/addOrUpDeviceRegisterByDeviceId.action").size() > registers;
            }
        }, 5000));
        assertNotNull(PhoneInfo.deviceId);
        assertEquals(PhoneInfo.deviceId,
                backend.requests("/addOrUpDeviceRegisterByDeviceId.action").get(registers).get("deviceId"));
    }

    /**
     * Drains the application's queue of started services until a match is found. The match and the
     * intents before it are consumed, so a second call sees only services started since. Intents
     * without an explicit component are skipped.
     */
    private static boolean startedService(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }
}
