/*
 * Checks that a hard shake picked up by ShakeService makes the phone vibrate and opens
 * NewControlActivity, while a gentle shake, or a hard one with that screen already in front, opens
 * nothing. setUp registers an accelerometer with the shadow SensorManager, starts the service and
 * puts SetActivity in front. shakePhone then feeds that sensor's listeners and reports which
 * control screen, if any, was started.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Service.ShakeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    private Application app;
    private ActivityController<SetActivity> front;
    private ServiceController<ShakeService> shake;
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        TestEnv.connectBox();
        app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Added before the service is created, so the sensor is already listed when the service's
        // create step runs.
        shadowOf(sm).addSensor(accelerometer);
        // the service as MainActivity starts it, with another screen of the app in front
        shake = Robolectric.buildService(ShakeService.class).create().startCommand(0, 1);
        front = Robolectric.buildActivity(SetActivity.class).setup();
        // Empties the queue of started activities, so nothing launched during setup is mistaken
        // for a screen opened by a shake.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        if (shake != null) {
            shake.destroy();
        }
        if (front != null) {
            front.pause().stop().destroy();
        }
    }

    /** Accelerometer samples: a phone at rest, then shaken hard. */
    private Intent shakePhone(float strength) throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Fourteen samples 50 ms apart (timestamps in nanoseconds, 0 to 650 ms), with the sign
        // flipping each time. For strength 20, sample 0 is {20, 20, 29.8} and sample 1 is {-20,
        // -20, -10.2}, with gravity kept on the z axis.
        for (int i = 0; i < 14; i++) {
            float a = i % 2 == 0 ? strength : -strength;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(i * 50000000L)
                    .setValues(new float[]{a, a, 9.8f + a}).build());
        }
        // Gives the service time to react before the started activities are read.
        TestEnv.settle(100);
        Intent next;
        Intent control = null;
        // Drains the whole queue and keeps the last NewControlActivity intent, so a later call in
        // the same test sees only activities started after it. Null means no control screen was
        // started.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (NewControlActivity.class.getName().equals(next.getComponent().getClassName())) {
                control = next;
            }
        }
        return control;
    }

    @Test
    public void aShakeVibratesAndOpensTheRemoteControl() throws Exception {
        assertNotNull(shakePhone(20f));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration length the service asked for, in milliseconds.
        assertEquals(70, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void aGentleMoveOrTheRemoteAlreadyInFrontOpensNothing() throws Exception {
        assertNull(shakePhone(1f));
        // With the control screen itself in front, even a hard shake must not start it again.
        ActivityController<NewControlActivity> control = Robolectric.buildActivity(NewControlActivity.class).setup();
        try {
            assertNull(shakePhone(20f));
        } finally {
            control.pause().stop().destroy();
        }
    }
}
