/*
 * Drives the app list popup of NewControlActivity against a connected box. A click on the app-list
 * icon opens an AppListControlPop, whose child AppListFragment pages show the box's installed apps
 * in a RecyclerView. setUp connects the box and builds the activity before each test, and tearDown
 * runs it through pause, stop and destroy. One test taps an app and checks the box, the backend
 * and the toast. The other points the box URL at a dead port and checks the failure toast and that
 * no pages appear.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.View.AppListControlPop;
import com.ym.jitv.ui.Fragment.AppListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;
import stub.box.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class AppListPopTest {

    private ActivityController<NewControlActivity> controller;
    private NewControlActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.connectBox();
        controller = Robolectric.buildActivity(NewControlActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Returns the first AppListControlPop held by the activity's fragment manager after the click.
     * The 100 ms settle lets the fragment transaction commit, and an AssertionError fails the test
     * if no popup appears.
     */
    private AppListControlPop openPop() throws Exception {
        activity.findViewById(R.id.iv_show_app_list_control_ac).performClick();
        TestEnv.settle(100);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppListControlPop) {
                return (AppListControlPop) f;
            }
        }
        throw new AssertionError("no app list popup");
    }

    /**
     * Only a page fragment with a view has a list, so this returns null until one exists; the wait
     * loops read null as not ready.
     */
    private static RecyclerView page(AppListControlPop pop) {
        for (Fragment f : pop.getChildFragmentManager().getFragments()) {
            if (f instanceof AppListFragment && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.rv_app_list_control_pop);
            }
        }
        return null;
    }

    @Test
    public void showsTheBoxAppsAndATapOpensOneOnTheBox() throws Exception {
        final BackendServer backend = TestEnv.startHosts();
        // Counts the reports posted so far, so the wait after the tap passes only on a post made
        // after this point.
        final int reported = backend.posted("installApp.action").size();
        final AppListControlPop pop = openPop();
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rv = page(pop);
                // Waits for laid-out children as well as adapter items, because the names below
                // are read from child views.
                return rv != null && rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0;
            }
        }, 10000));
        RecyclerView rv = page(pop);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            shown.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_app_name_app_list_item)).getText().toString());
        }
        // Compares the laid-out rows with the box's package list, so every installed app must be
        // on screen at once.
        assertEquals(BoxServer.installedPackages().size(), shown.size());
        assertTrue(shown.contains("九视影视"));

        // The row is found by the position of its name in the shown list, which follows child
        // order.
        rv.findViewHolderForAdapterPosition(shown.indexOf("九视影视")).itemView.performClick();
        // the box opens it and reports it (26); the app reports the run to the backend
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.posted("installApp.action").size() > reported;
            }
        }, 5000));
        assertEquals("com.rendara.video", backend.lastRequest("installApp.action").get("packName"));
        // The first message of kind 18 that the box got must name the tapped package.
        assertTrue(BoxServer.received(18).get(0).contains("\"packageName\":\"com.rendara.video\""));
        assertEquals("正在电视上打开九视影视", ShadowToast.getTextOfLatestToast());
        // Either state means the popup closed after the tap.
        assertTrue(pop.isRemoving() || !pop.isAdded());
    }

    @Test
    public void anUnreachableAppListShowsAToast() throws Exception {
        // The base URL is a static field, so it is saved here and restored in finally to keep
        // later tests pointed at the box.
        String boxUrl = ApiUrls.cachedBaseUrl;
        // the box's HTTP server does not answer (nothing listens on this port)
        ApiUrls.cachedBaseUrl = "http://127.0.0.1:9";
        try {
            final AppListControlPop pop = openPop();
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "获取电视端应用失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast());
                }
            }, 10000));
            // After the failure the popup holds no child fragments.
            assertEquals(0, pop.getChildFragmentManager().getFragments().size());
        } finally {
            ApiUrls.cachedBaseUrl = boxUrl;
        }
    }
}
