/*
 * Fetches the tools page's app list as FragmentCool does and passes it to UpdateAppListActivity.
 * It checks that the screen lists the one box app with a newer version, and that tapping update
 * makes the box download and install it. In finally, the box state is restored and the update
 * manager's status for the package is reset, so other tests start from the same apps and statuses.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ym.jitv.Common.storage.JsStatusBridge;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stub.backend.BackendServer;
import stub.box.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppListActivityTest {

    @Test
    public void listsTheNewerVersionsOfTheBoxAppsAndUpdateMakesTheBoxDownloadIt() throws Exception {
        TestEnv.connectBox();
        Object[] boxState = TvAppsBox.snapshot();
        BackendServer backend = TestEnv.startHosts();
        // The tools page's app list (JsStatusBridge), as FragmentCool posts it with "toUpdateTvApplist".
        final JsStatusBridge appList = new JsStatusBridge(null, UpdateAppListActivity.FROM_APP);
        // The page result is not available at once, so getJson is polled for up to 15000 ms.
        appList.requestPage(ApiUrls.cachedBaseUrl + "/applist/test", ApiUrls.typeCode7, null);
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return appList.getJson() != null;
            }
        }, 15000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateAppListActivity.class);
        // The fetched JSON goes to the screen unchanged under extra_post_json, with extra_from set
        // to 2.
        intent.putExtra("extra_post_json", appList.getJson());
        intent.putExtra("extra_from", 2);
        ActivityController<UpdateAppListActivity> controller = Robolectric.buildActivity(UpdateAppListActivity.class, intent).setup();
        try {
            final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.rv_update_applist_ac);
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getChildCount() > 0;
                }
            }, 15000));
            // Exactly one row is expected, for 九视影视, and the backend's last update query must have
            // named com.rendara.video.
            assertEquals(1, list.getChildCount());
            assertTrue(backend.lastRequest("getUpdateAplication.action").toString().contains("com.rendara.video"));
            View row = list.getChildAt(0);
            assertEquals("九视影视", text(row, R.id.tv_name_update_applist_item));
            assertEquals("更新", text(row, R.id.tv_start_update_applist_item));

            // Tapping 更新 starts the update; the button turning to 打开 marks it finished.
            row.findViewById(R.id.tv_start_update_applist_item).performClick();

            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "打开".equals(text(list.getChildAt(0), R.id.tv_start_update_applist_item));
                }
            }, 15000));
            // The first body the box received under 32 must name the package and version 14, and
            // the box then reports version 14 installed.
            String download = BoxServer.received(32).get(0);
            assertTrue(download, download.contains("\"packageName\":\"com.rendara.video\"") && download.contains("\"versionCode\":14"));
            assertEquals(14, BoxServer.installedVersion("com.rendara.video"));
        } finally {
            controller.pause().stop().destroy();
            // The manager from getInstance keeps per-package status beyond this test, so it is
            // reset here along with the box state.
            UpdateAppManager.getInstance().resetStatus("com.rendara.video");
            TvAppsBox.restore(boxState);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
