/*
 * Exercises the home title bar's device popup and more menu on MainActivity. The title bar, popup
 * and menu are read by reflection from the headerView, connPopup and moreMenu fields. Each test
 * starts with hosts up, Wi-Fi on, no update prompt and no known box. The tests cover scanning and
 * connecting to the box found on the LAN, opening each more-menu screen, a scan after visiting the
 * cast tab, and the no-Wi-Fi hint.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.R;
import com.ym.jitv.StartApp;
import com.ym.jitv.TestEnv;
import com.ym.jitv.View.MoreMenuPopup;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.titlebar.HomeTitleBar;
import com.ym.jitv.ui.Fragment.ReFragmentHome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @After
    public void leave() throws Exception {
        // Runs after every test, failed ones included.
        MainActivityTest.leave();
    }

    @Test
    public void devicePopupScansFindsTheBoxATapConnectsItAndMoreMenuItemsOpenTheirScreens() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        StartApp.noUpdatePrompt();
        MainActivityTest.noBox();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the user opens the popup once auto-connect, with no box known yet, has given up
        MainActivityTest.autoConnectDone();
        ReFragmentHome home = (ReFragmentHome) main.getFragment(0);
        HomeTitleBar bar = ReflectionHelpers.getField(home, "headerView");
        final TextView name = (TextView) bar.findViewById(R.id.tv_conn_name_home_title_bar);
        // With no box connected, the title shows the no_conn_dev string.
        assertEquals(main.getString(R.string.no_conn_dev), name.getText().toString());

        name.performClick();
        final SearchControlPop popup = ReflectionHelpers.getField(bar, "connPopup");
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        TextView wifi = (TextView) content.findViewById(R.id.tv_wifi_name_search_control_pop);
        // The popup's Wi-Fi label must mention the network name jitv-test; on failure, the message
        // shows the actual label.
        assertTrue(wifi.getText().toString(), wifi.getText().toString().contains("jitv-test"));

        content.findViewById(R.id.tv_search_search_control_pop).performClick();
        final RecyclerView devices = (RecyclerView) content.findViewById(R.id.rv_search_control_pop);
        // Waits up to 15000 ms for both a non-empty adapter and a bound row at position 0. The
        // count can be above zero before the RecyclerView has laid the row out, and that row is
        // clicked below.
        boolean listed = StartApp.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return devices.getAdapter().getItemCount() > 0 && devices.findViewHolderForAdapterPosition(0) != null;
            }
        }, 15000);
        // On failure, the message shows the item count and the manager's device list, which tells
        // an empty scan apart from an unbound row.
        assertTrue("the scan lists the box stand-in: " + devices.getAdapter().getItemCount() + " "
                + SearchDeviceManager.getDevices(), listed);
        View row = devices.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(StartApp.texts(row).contains("小米盒子"));

        // Tapping the row connects. Success shows as the popup closing and the title switching to
        // the box name, waited for up to 15000 ms.
        row.performClick();
        assertTrue("connected: popup closed, the title names the box", StartApp.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !popup.isShowing() && "小米盒子".equals(name.getText().toString());
            }
        }, 15000));
        assertEquals("127.0.0.1", SearchDeviceManager.currentBox.getIp());

        // Parallel arrays of equal length: the menu item at index i must open the screen at the
        // same index. For example, index 3, the feedback item, opens ComWebActivity.
        int[] items = {R.id.ll_msg_more_menu_ppw, R.id.ll_collection_more_menu_ppw, R.id.ll_apps_more_menu_ppw,
                R.id.ll_feedback_more_menu_ppw, R.id.ll_set_more_menu_ppw};
        Class<?>[] screens = {PushMessageActivity.class, CollectDramaActivity.class, MyAppsActivity.class,
                ComWebActivity.class, SetActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened anew each round, because tapping an item closes it, as asserted
            // below.
            bar.findViewById(R.id.iv_more_home_title_bar).performClick();
            MoreMenuPopup more = ReflectionHelpers.getField(bar, "moreMenu");
            assertTrue(more.isShowing());
            more.getContentView().findViewById(items[i]).performClick();
            assertFalse(more.isShowing());
            // The intent that the item started from MainActivity. The screen is then built from
            // that same intent, so its extras reach it.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            // Lets the new screen run for 200 ms before StartApp.show displays it.
            StartApp.runFor(200);
            StartApp.show(screen);
        }
    }

    @Test
    public void afterTheCastTabTheHomePopupsScanListsTheBoxAndEnds() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        StartApp.noUpdatePrompt();
        MainActivityTest.noBox();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.autoConnectDone();
        // the cast tab and its pages build device popups of their own
        main.findViewById(R.id.rb_cool).performClick();
        StartApp.runFor(200);
        // Back to the home tab, whose fragment 0 holds the title bar used below.
        main.findViewById(R.id.rb_show).performClick();
        StartApp.runFor(50);
        HomeTitleBar bar = ReflectionHelpers.getField(main.getFragment(0), "headerView");
        bar.findViewById(R.id.tv_conn_name_home_title_bar).performClick();
        SearchControlPop popup = ReflectionHelpers.getField(bar, "connPopup");
        // The finally block dismisses the popup even when an assertion fails.
        try {
            TextView scan = (TextView) popup.getContentView().findViewById(R.id.tv_search_search_control_pop);
            scan.performClick();
            final RecyclerView devices = (RecyclerView) popup.getContentView().findViewById(R.id.rv_search_control_pop);
            assertTrue("the scan lists the box stand-in", StartApp.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return devices.getAdapter().getItemCount() > 0 && devices.findViewHolderForAdapterPosition(0) != null;
                }
            }, 15000));
            // After the row shows up, the clock runs another 15000 ms so the search reaches its
            // end, when the scan label must read "扫描" again.
            StartApp.runFor(15000);// the search's timeout
            assertEquals("扫描", scan.getText().toString());
        } finally {
            popup.dismiss();
        }
    }

    @Test
    public void withoutWifiThePopupShowsTheWifiHintAndDoesNotScan() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        StartApp.noUpdatePrompt();
        MainActivityTest.noBox();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchControlPop popup = null;
        // Wi-Fi is turned off only after MainActivity is set up, so the popup opens on a
        // connection that has just gone away.
        TestEnv.wifiOff();
        try {
            HomeTitleBar bar = ReflectionHelpers.getField(main.getFragment(0), "headerView");
            bar.findViewById(R.id.tv_conn_name_home_title_bar).performClick();
            popup = ReflectionHelpers.getField(bar, "connPopup");
            View content = popup.getContentView();
            // The no-Wi-Fi background must be visible as soon as the popup opens.
            assertEquals(View.VISIBLE, content.findViewById(R.id.rl_no_wifi_bg_control_pop).getVisibility());
            TextView scan = (TextView) content.findViewById(R.id.tv_search_search_control_pop);
            scan.performClick();
            // The scan is refused with a toast, and its label does not change.
            assertEquals("请先连接wifi", ShadowToast.getTextOfLatestToast());
            assertEquals("扫描", scan.getText().toString());
        } finally {
            // Wi-Fi is turned back on whatever happens, so later tests start connected. The popup
            // may be null if a failure came before it was read.
            TestEnv.wifiOn();
            if (popup != null) {
                popup.dismiss();// as the user closes it; an open popup keeps listening to the connection
            }
        }
    }
}
