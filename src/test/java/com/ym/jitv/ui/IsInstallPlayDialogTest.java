package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Dialog.IsInstallPlayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stub.box.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class IsInstallPlayDialogTest {

    @Test
    public void theBoxAsksForThePlayerAndTheRightButtonSendsTheAnswerBack() throws Exception {
        TestEnv.connectBox();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("url", "https://www.tvapp.example/jitvui/detail.html");
        final ActivityController<MovieDetailActivity> controller = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();
        try {
            assertTrue(BoxServer.send(39, "{\"appName\":\"九视影视\",\"packageName\":\"com.rendara.video\"}"));
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return controller.get().getSupportFragmentManager().findFragmentByTag("九视影视") != null;
                }
            }, 15000));
            IsInstallPlayDialog dialog = (IsInstallPlayDialog) controller.get().getSupportFragmentManager().findFragmentByTag("九视影视");
            assertEquals("电视端需要安装九视影视",
                    ((TextView) dialog.getView().findViewById(R.id.tv_title_dialog)).getText().toString());

            dialog.getView().findViewById(R.id.tv_right_com_dialog).performClick();

            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !BoxServer.received(40).isEmpty();
                }
            }, 15000));
            assertTrue(BoxServer.received(40).get(0).contains("\"packageName\":\"com.rendara.video\""));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
