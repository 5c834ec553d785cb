/*
 * Detects shakes with the accelerometer and opens NewControlActivity in response. onCreate fetches
 * the sensor and vibrator services, onStartCommand registers shakeListener, and onDestroy
 * unregisters it. The listener removes gravity from each reading, sums the magnitudes over a
 * window, and calls onShake when their average reaches the threshold. onShake then applies
 * app-state checks and a one-second debounce before playing a sound, vibrating and starting the
 * activity.
 */
package com.ym.jitv.ui.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SoundPlayer;
import com.ym.jitv.R;
import com.ym.jitv.ui.LockScreen.LockScreenActivity;
import com.ym.jitv.ui.NewControlActivity;

public class ShakeService extends Service {

  public static final String TAG = "ShakeService";

  private Vibrator vibrator;
  /**
   * Minimum gap between two handled shakes. lastShakeTime starts at 0, so the first shake always
   * passes this check.
   */
  private int shakeIntervalMs = 1000;
  private long lastShakeTime;
  private SensorManager sensorManager;

  /**
   * ShakeListener，用于对对摇晃事件的统一处理
   */
  private final SensorEventListener shakeListener = new SensorEventListener() {
    private static final float SHAKE_THRESHOLD = 16.0f;// 摇晃阈值
    private static final int SAMPLE_COUNT = 5;
    private float gravity[] = new float[3];
    private float shakeSum = 0;
    private int fill = 0;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
      for (int i = 0; i < 3; i++) {
        // Low-pass filter with weights 0.8 and about 0.2. gravity starts at zero and follows the
        // slow part of the signal; subtracting it leaves the fast movement.
        gravity[i] = 0.8f * gravity[i] + 0.19999999f * event.values[i];
      }
      // 去除重力影响的X、Y、Z轴的线性加速度值
      float x = event.values[0] - gravity[0];
      float y = event.values[1] - gravity[1];
      float z = event.values[2] - gravity[2];
      // fill runs from 0 to 5, so six samples are summed. The seventh event is not added; it
      // divides the sum by SAMPLE_COUNT and resets the window. For example, six samples of 14 sum
      // to 84, and 84 / 5 = 16.8 reaches the threshold.
      if (fill <= SAMPLE_COUNT) {
        shakeSum += Math.abs(x) + Math.abs(y) + Math.abs(z);
        fill++;
      }
      else {
        // 摇晃幅度超过阈值会触发摇晃效果
        if ((shakeSum / SAMPLE_COUNT) >= SHAKE_THRESHOLD) {
          onShake();
        }
        shakeSum = 0;
        fill = 0;
      }
    }
  };

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Without this, the sensor keeps delivering events to the listener after the service has been
    // destroyed.
    sensorManager.unregisterListener(shakeListener);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // 采样间隔 50000 微秒
    sensorManager.registerListener(shakeListener,
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            50000);

    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * 摇晃事件回调
   */
  protected void onShake() {
    Context currentActivity = BaseApplication.getInstance().getActivity();
    // Shakes are ignored while NewControlActivity is in front, while LockScreenActivity.isAlive is
    // set, or while the app is offline.
    if (currentActivity instanceof NewControlActivity || LockScreenActivity.isAlive || AppConfig.isOffline) {
      return;
    }

    long currentTime = System.currentTimeMillis();
    // Debounce: two shakes 400 ms apart launch the activity only once.
    if (currentTime - lastShakeTime >= shakeIntervalMs) {
      SoundPlayer.getInstance(BaseApplication.getInstance()).playSound(SoundPlayer.SOUND_SHAKE);
      vibrator.vibrate(70);
      lastShakeTime = currentTime;

      Intent intent = new Intent(this, NewControlActivity.class);
      // NEW_TASK is required to start an activity from a Service context.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      BaseApplication.getInstance().getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);  //定义进入和退出的动画
    }
  }

}
