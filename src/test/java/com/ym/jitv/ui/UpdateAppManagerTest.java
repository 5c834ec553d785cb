/*
 * Drives UpdateAppManager directly with four app beans against the connected box. It reads back
 * each app's status from getStatusMap, plus the bodies the box received under 32 and 36. Statuses
 * for the four packages are reset before initStatus and again in finally, and the box state is
 * restored, because both the manager and the box outlive the test.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Model.bean.AppInfoBean;
import com.ym.jitv.TestEnv;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppManagerTest {

    /**
     * One-key update of four apps: three downloads run, the fourth waits; cancelling one sends 36
     * and starts the waiting one; finished downloads turn into "open".
     */
    @Test
    public void atMostThreeDownloadsRunAndACancelStartsTheWaitingOne() throws Exception {
        TestEnv.connectBox();
        Object[] boxState = TvAppsBox.snapshot();
        final UpdateAppManager manager = UpdateAppManager.getInstance();
        final List<AppInfoBean> apps = new ArrayList<>();
        apps.add(bean("501", "com.rendara.video", 14));
        apps.add(bean("502", "com.rendara.browser", 6));
        apps.add(bean("601", "com.rendara.racing", 9));
        apps.add(bean("602", "com.rendara.match", 2));
        try {
            for (AppInfoBean app : apps) {
                // Clears statuses left by earlier tests, so initStatus starts from nothing for
                // these packages.
                manager.resetStatus(app.getPackageName());
            }
            manager.initStatus(apps);

            manager.startAllUpdates(apps);
            // Right after startAllUpdates, the first three apps share one status and the fourth
            // has another. After the second is cancelled, the fourth takes the running status and
            // the cancelled app gets its own.
            assertEquals(Arrays.asList(2, 2, 2, 4), statuses(manager, apps));
            manager.cancelUpdate("com.rendara.browser", apps.get(1));
            assertEquals(Arrays.asList(2, 1, 2, 2), statuses(manager, apps));

            // The wait's result is ignored; if the updates did not finish within 15000 ms, the
            // assertion below reports the actual statuses.
            TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return statuses(manager, apps).equals(Arrays.asList(5, 1, 5, 5));
                }
            }, 15000);
            assertEquals(Arrays.asList(5, 1, 5, 5), statuses(manager, apps));
            // All four packages reached the box under 32 in list order, browser included. Browser
            // was sent before it was cancelled, and match only after that.
            assertEquals(Arrays.asList("com.rendara.video", "com.rendara.browser", "com.rendara.racing", "com.rendara.match"),
                    packages(BoxServer.received(32)));
            assertEquals(Arrays.asList("com.rendara.browser"), packages(BoxServer.received(36)));
            // The cancelled browser stays at version 5 rather than the requested 6, while match
            // reaches its requested 2.
            assertEquals(5, BoxServer.installedVersion("com.rendara.browser"));
            assertEquals(2, BoxServer.installedVersion("com.rendara.match"));
        } finally {
            for (AppInfoBean app : apps) {
                manager.resetStatus(app.getPackageName());
            }
            TvAppsBox.restore(boxState);
        }
    }

    /**
     * For example, bean("501", "com.rendara.video", 14) parses
     * {"appId":"501","appName":"501","packageName":"com.rendara.video","versionCode":14,"versionName":"14","appSize":1048576},
     * a size of 1024 × 1024.
     */
    private static AppInfoBean bean(String appId, String packageName, int versionCode) {
        return JsonUtils.fromJson("{\"appId\":\"" + appId + "\",\"appName\":\"" + appId + "\",\"packageName\":\""
                + packageName + "\",\"versionCode\":" + versionCode + ",\"versionName\":\"" + versionCode
                + "\",\"appSize\":1048576}", AppInfoBean.class);
    }

    /**
     * One status per app in list order, or null for a package the map has no entry for.
     */
    private static List<Integer> statuses(UpdateAppManager manager, List<AppInfoBean> apps) {
        List<Integer> statuses = new ArrayList<>();
        for (AppInfoBean app : apps) {
            statuses.add(manager.getStatusMap().get(app.getPackageName()));
        }
        return statuses;
    }

    /**
     * Takes packageName from each JSON body in order; a body without it makes getString throw.
     */
    private static List<String> packages(List<String> bodies) throws Exception {
        List<String> names = new ArrayList<>();
        for (String body : bodies) {
            names.add(new JSONObject(body).getString("packageName"));
        }
        return names;
    }
}
