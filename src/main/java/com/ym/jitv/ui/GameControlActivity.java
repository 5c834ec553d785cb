/*
 * Drives a game-control screen whose layout comes from a server reply. onCreate prepares the sound
 * pool, the broadcast receiver and the screen-on setting, then setupWindow sets the layout and
 * calls loadGameConfig, whose reply lands in onSuccess. onSuccess copies the control arrays,
 * sensor settings and start info into fields, sets the orientation, starts ImageLoadThread and
 * then calls buildGamePane, which reads those fields to add views to paneLayout. ActionReceiver
 * turns local broadcasts into key presses, a pane reload, or Base64 text and audio frames written
 * to AppConfig.gameSocket. Static AppConfig fields carry connection state across instances, and
 * onDestroy clears that state unless a landscape switch is pending.
 */
package com.ym.jitv.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.litesuits.a.d.c;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.DeviceInfo;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.SwitchPrefs;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.GamePaneModel;
import com.ym.jitv.Model.VibratorManager;
import com.ym.jitv.R;
import com.ym.jitv.View.ControllerHandleView;
import com.ym.jitv.View.DirectionWheelView;
import com.ym.jitv.View.JitvButtonView;
import com.ym.jitv.View.KeyWheelView;
import com.ym.jitv.View.SlideHandleView;
import com.ym.jitv.View.WheelKeyView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the pane layout for AppConfig.gamePanelUrl, builds the control views from it, and
 * relays sensor input and local broadcast actions to the connected device.
 */
public class GameControlActivity extends AppCompatActivity implements SensorEventListener, View.OnTouchListener, HttpCallback {

    /**
     * Broadcast action names the receiver filter in onCreate listens for; senders must use these
     * exact strings for onReceive to match them.
     */
    public static final String ACTION_BACK = "receiver_back";
    public static final String ACTION_PANE_CHANGE = "receiver_panechange";
    public static final String ACTION_SETTING = "receiver_setting";
    public static final String ACTION_PAY_MONEY = "receiver_paymoney";
    public static final String ACTION_SCREENSHOT = "receiver_screenshot";
    public static final String ACTION_WRITE = "receiver_write";
    public static final String ACTION_RECORD = "receiver_record";
    /**
     * Permission a sender must hold for its broadcast to reach the receiver on devices below API
     * 33.
     */
    public static final String GAME_ACTION_PERMISSION = "com.ym.jitv.permission.GAME_ACTION";

    private Context mContext;
    public final String LOG_TAG = GameControlActivity.class.getSimpleName();
    public int screenWidth;
    public int screenHeight;
    /**
     * Holds the last frame built by the write or record branch of ActionReceiver; each new frame
     * overwrites it before it is sent.
     */
    private String outgoingCommand = "";
    /**
     * Filled from baseInfo.orientation in onSuccess: 1 selects portrait, and every other value
     * selects landscape.
     */
    private int orientation = 0;
    private Gson gson = new Gson();
    /**
     * Reused for every control in buildGamePane; after each Gson parse its size and margin fields
     * are overwritten with pixel values, so it only ever describes the control being built.
     */
    private GamePaneModel paneModel;
    private ActionReceiver receiver;
    private GestureDetector gestureDetector;
    private FrameLayout paneLayout;
    private String gamePaneBgUrl;
    /**
     * The sensor configs and control arrays stay null until onSuccess handles a matching reply;
     * buildGamePane is called only from onSuccess after all of them are set.
     */
    private JSONObject accelerometerConfig;
    private JSONObject gyroscopeConfig;
    private JSONArray btnArray;
    private JSONArray slideArray;
    private JSONArray dragArray;
    private JSONArray wheelArray;
    /**
     * Copied from each sensor config's "startUp" value, where 1 turns the sensor on; buildGamePane
     * resets it to 0 when the device lacks that sensor, and onDestroy checks it before
     * unregistering.
     */
    private int accelerometerEnabled = 0;
    private int gyroscopeEnabled = 0;
    private SensorManager sensorManager;
    /**
     * Holds the sensor registered last, so when both sensors are on it ends up as the gyroscope.
     */
    private Sensor sensor;
    /**
     * Previous accelerometer reading per axis, truncated to int; all three start at 0, so the
     * first reading is compared against zero.
     */
    private int lastX;
    private int lastY;
    private int lastZ;
    /**
     * Time of the last detected shake in whole seconds since the epoch, not milliseconds.
     */
    private long lastShakeTime = 0;
    Calendar calendar;
    /**
     * Totals declared by the server; buildGamePane builds a control category only when its total
     * equals the length of the matching array.
     */
    private int btnCount = 0;
    private int slideCount = 0;
    private int dragCount = 0;
    private int wheelCount = 0;
    public ImageView gameBgView;
    /**
     * Both bitmaps are written on ImageLoadThread and read inside the Runnable it posts to the UI
     * thread, after both downloads have finished.
     */
    private Bitmap backgroundBitmap;
    private Bitmap toastImageBitmap;
    /**
     * Created in onCreate and released in onDestroy; playSoundFromUrl loads the start sound into
     * it.
     */
    SoundPool soundPool = null;
    String startSoundUrl = "";
    /**
     * Set before the start sound is first requested, so a pane reload through ACTION_PANE_CHANGE
     * does not play the sound again on the same instance.
     */
    boolean startSoundPlayed = false;
    /**
     * Id of the last loaded sample; the load-complete listener plays this id rather than the
     * sampleId it is handed.
     */
    int soundId = 0;
    String startText = "";
    int startShock = 0;
    /**
     * Like startSoundPlayed, keeps the start vibration to once per activity instance.
     */
    private boolean shockPlayed = false;
    /**
     * Refreshed from SwitchPrefs in every onStart; onSuccess vibrates on start only when it is
     * true.
     */
    private boolean vibrateEnabled;
    private String startImageUrl = "";
    /**
     * Last text confirmed in the input dialog; the next dialog opens prefilled with it.
     */
    private String inputText = "";
    /**
     * Single fixed file on external storage, so each recording overwrites the previous one.
     */
    private String audioFilePath = null;
    /**
     * Non-null only between a successful start in the record branch and the stop that follows, or
     * until onDestroy releases it.
     */
    private MediaRecorder mediaRecorder = null;
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppConfig.isLandscapeRequested = false;

        // The recording path is fixed once per instance, under the external storage root.
        audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        audioFilePath = audioFilePath + "/audiorecord.amr";

        // SoundPool.Builder exists from API 21; older devices use the constructor with the same
        // five streams on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(5);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        }

        // The field starts null, so each new instance registers one receiver here, and onDestroy
        // unregisters it.
        if (receiver == null) {
            receiver = new ActionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_BACK);
            filter.addAction(ACTION_PANE_CHANGE);
            filter.addAction(ACTION_PAY_MONEY);
            filter.addAction(ACTION_RECORD);
            filter.addAction(ACTION_SCREENSHOT);
            filter.addAction(ACTION_WRITE);
            filter.addAction(ACTION_SETTING);
            // Only broadcasts from inside the app reach the receiver: from API 33 it is registered
            // as not exported, before that only senders holding the app's signature permission
            // get through.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter, GAME_ACTION_PERMISSION, null);
            }
        }

        // The stored keys differ from the AppConfig fields they fill: "Light" drives
        // gameKeepScreenOn, which decides whether the screen stays on. All three default to true.
        settings = mContext.getSharedPreferences("GAME_SETTING", 0);
        AppConfig.gameVibrateEnabled = settings.getBoolean("Shock", true);
        AppConfig.gameSoundEnabled = settings.getBoolean("Sound", true);
        AppConfig.gameKeepScreenOn = settings.getBoolean("Light", true);

        // The stored setting decides whether the window keeps the screen on; the flag is set or
        // cleared explicitly, so either choice takes effect on each create.
        if (AppConfig.gameKeepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Called last, so the audio, receiver and window flags are in place before the layout is
        // set and the pane request goes out.
        setupWindow();
    }

    /**
     * Measures the display, publishes the size to AppConfig, and only then sets the content view.
     * requestWindowFeature must run before setContentView, since the framework throws once content
     * has been added. The measured width and height are later used for the full-screen background
     * and for slides and drags that declare a zero size; a recreated instance measures again.
     */
    public final void setupWindow() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        AppConfig.phoneScreenWidth = screenWidth;
        AppConfig.phoneScreenHeight = screenHeight;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_game_control);
        paneLayout = (FrameLayout) findViewById(R.id.gamepane);

        // Requests the pane only after paneLayout exists, because buildGamePane adds every view to
        // it.
        loadGameConfig();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 15 dip gives
     * 22.5 + 0.5 = 23 px, and 0 dip stays 0.
     */
    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Inverse of dipToPx with the same rounding: at density 3.0, 100 px gives 33.3 + 0.5, which
     * truncates to 33 dip.
     */
    public static int pxToDip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Passes each touch to gestureDetector and returns its consumed flag as this listener's
     * result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Accuracy changes need no handling here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Accelerometer and gyroscope events both come here, told apart by sensor type. For the
     * accelerometer, each axis is truncated to int and compared with the previous reading, and a
     * shake is recorded when the single largest change exceeds 2 and more than 30 seconds have
     * passed. For example, a previous reading of (0,9,0) followed by (4,9,1) gives changes
     * (4,0,1), so the largest is 4 and counts if the last shake was 31 or more seconds earlier.
     * Gyroscope events keep no state.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null)
            return;

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            int x = (int) event.values[0];
            int y = (int) event.values[1];
            int z = (int) event.values[2];

            calendar = Calendar.getInstance();
            // Whole seconds, so the 30 below means 30 seconds.
            long stamp = calendar.getTimeInMillis() / 1000;
            int second = calendar.get(Calendar.SECOND);
            String str = "重力感应  X:" + String.valueOf(x) + "  Y:" + String.valueOf(y) + "  Z:" + String.valueOf(z);

            int px = Math.abs(lastX - x);
            int py = Math.abs(lastY - y);
            int pz = Math.abs(lastZ - z);

            // Ties yield 0, so changes of (3,3,1) record no shake even though two axes moved by 3.
            double maxAxis = maxAxisDelta(px, py, pz);

            if (maxAxis > 2 && (stamp - lastShakeTime) > 30) {
                lastShakeTime = stamp;
            }

            // Stored after the shake test on every accelerometer event, whether or not a shake was
            // recorded.
            lastX = x;
            lastY = y;
            lastZ = z;
        }

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            int x = (int) event.values[0];
            int y = (int) event.values[1];
            int z = (int) event.values[2];

            calendar = Calendar.getInstance();
            String str = "陀螺仪  X:" + String.valueOf(x) + "  Y:" + String.valueOf(y) + "  Z:" + String.valueOf(z);
        }
    }

    // Returns the strictly largest of the three values, or 0 when there is no single maximum.
    public int maxAxisDelta(int x, int y, int z) {
        // For (5,3,5), x and z tie, so no branch matches and the method returns 0; for (5,3,4) it
        // returns 5.
        if (x > y && x > z)
            return x;
        if (y > x && y > z)
            return y;
        if (z > x && z > y)
            return z;
        return 0;
    }

    /**
     * The request code is the hash of the same string, and onHttpResult matches against it. If
     * gamePanelUrl changes before the reply arrives, the reply is ignored.
     */
    public void loadGameConfig() {
        // The reply comes back through onSuccess or onFailure, with this hash as the request code.
        HttpHelper.request(BaseApplication.getInstance().getLiteHttp(),
                AppConfig.gamePanelUrl, AppConfig.gamePanelUrl.hashCode(), this);
    }

    /**
     * Must run after onSuccess has filled the config fields. FrameLayout draws later children on
     * top, so the full-screen background goes in first, then the sensor tips, buttons, wheels,
     * slides and drags, each drawn above the ones added before it. Every control follows the same
     * steps: convert dip sizes to pixels, build the gravity from a "a|b" string of integer Gravity
     * constants, and apply only nonzero margins.
     */
    public void buildGamePane() {
        gameBgView = new ImageView(mContext);
        // Reused for every control below, each time replaced by a new instance.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        gameBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        paneLayout.addView(gameBgView, fl);

        // The sensor manager is looked up only when at least one sensor is switched on by the
        // server.
        if (accelerometerEnabled == 1 || gyroscopeEnabled == 1) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                Toast.makeText(mContext, "设备不支持传感器", Toast.LENGTH_SHORT).show();
            } else {
                if (accelerometerEnabled == 1) {
                    // Stays at 1 (SENSOR_DELAY_GAME) when baseInfo is missing, because baseInfo is
                    // read before precision and the exception skips the read; if baseInfo exists
                    // but a tip field is missing, the precision already read is kept.
                    int _sensVal = 1;
                    try {
                        JSONObject _bi = accelerometerConfig.getJSONObject("baseInfo");
                        _sensVal = accelerometerConfig.getJSONObject("function").getInt("precision");
                        String _tipText = _bi.getString("tipText");
                        String _tipImage = _bi.getString("tipImage");

                        // The tip label is added only for non-empty text. Font size, width and
                        // height are converted from dip, but the text margins are used as given,
                        // in pixels, unlike the image margins below.
                        if(!_tipText.equals("")) {
                            String _textGravity = _bi.getString("textGravity");
                            int _textTopMargin = _bi.getInt("textTopMargin");
                            int _textLeftMargin = _bi.getInt("textLeftMargin");
                            int _textBottomMargin = _bi.getInt("textBottomMargin");
                            int _textRightMargin = _bi.getInt("textRightMargin");
                            int _textWidth = _bi.getInt("textWidth");
                            int _textHeight = _bi.getInt("textHeight");
                            int _textFontSize = _bi.getInt("textFontSize");
                            String _textColor = _bi.getString("textColor");

                            _textFontSize = dipToPx(mContext, _textFontSize);
                            _textWidth = dipToPx(mContext, _textWidth);
                            _textHeight = dipToPx(mContext, _textHeight);

                            // Splits a gravity such as "48|3" into numeric parts that are OR-ed
                            // together, here Gravity.TOP | Gravity.LEFT = 51; parts after the
                            // second are ignored. A non-numeric part makes Integer.valueOf throw
                            // NumberFormatException, which the JSONException catch does not cover.
                            String[] gravArr = _textGravity.split("\\|");

                            TextView textLabel = new TextView(mContext);
                            textLabel.setText(_tipText);
                            textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textFontSize);
                            textLabel.setTextColor(Color.parseColor(_textColor));
                            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(_textWidth, _textHeight);
                            if (gravArr.length > 1) {
                                labelParams.gravity = Integer.valueOf(gravArr[0]) | Integer.valueOf(gravArr[1]);
                            } else {
                                labelParams.gravity = Integer.valueOf(gravArr[0]);
                            }
                            // Each margin is set only when nonzero, so a zero leaves the default
                            // of 0.
                            if (_textTopMargin != 0) labelParams.topMargin = _textTopMargin;
                            if (_textLeftMargin != 0) labelParams.leftMargin = _textLeftMargin;
                            if (_textBottomMargin != 0) labelParams.bottomMargin = _textBottomMargin;
                            if (_textRightMargin != 0) labelParams.rightMargin = _textRightMargin;
                            paneLayout.addView(textLabel, labelParams);
                        }

                        if(!_tipImage.equals("")) {
                            String _imageGravity = _bi.getString("imageGravity");
                            int _imageTopMargin = _bi.getInt("imageTopMargin");
                            int _imageLeftMargin = _bi.getInt("imageLeftMargin");
                            int _imageBottomMargin = _bi.getInt("imageBottomMargin");
                            int _imageRightMargin = _bi.getInt("imageRightMargin");
                            int _imageWidth = _bi.getInt("imageWidth");
                            int _imageHeight = _bi.getInt("imageHeight");

                            int _imageWidth_px = dipToPx(mContext, _imageWidth);
                            int _imageHeight_px = dipToPx(mContext, _imageHeight);
                            int _imageTopMargin_px = dipToPx(mContext, _imageTopMargin);
                            int _imageLeftMargin_px = dipToPx(mContext, _imageLeftMargin);
                            int _imageBottomMargin_px = dipToPx(mContext, _imageBottomMargin);
                            int _imageRightMargin_px = dipToPx(mContext, _imageRightMargin);

                            String[] gravArr2 = _imageGravity.split("\\|");
                            final ImageView tipImage = new ImageView(mContext);
                            // The image view is added at once with no content; the bitmap arrives
                            // asynchronously on completion, and on failure or cancel the view
                            // stays blank.
                            ImageLoader.getInstance().loadImage(_tipImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b1) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    tipImage.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });

                            FrameLayout.LayoutParams tipImageParams = new FrameLayout.LayoutParams(_imageWidth_px, _imageHeight_px);
                            if (gravArr2.length > 1) {
                                tipImageParams.gravity = Integer.valueOf(gravArr2[0]) | Integer.valueOf(gravArr2[1]);
                            } else {
                                tipImageParams.gravity = Integer.valueOf(gravArr2[0]);
                            }
                            if (_imageTopMargin_px != 0) tipImageParams.topMargin = _imageTopMargin_px;
                            if (_imageLeftMargin_px != 0)
                                tipImageParams.leftMargin = _imageLeftMargin_px;
                            if (_imageBottomMargin_px != 0)
                                tipImageParams.bottomMargin = _imageBottomMargin_px;
                            if (_imageRightMargin_px != 0)
                                tipImageParams.rightMargin = _imageRightMargin_px;
                            paneLayout.addView(tipImage, tipImageParams);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // When the device lacks the sensor, the flag is cleared and a toast is shown,
                    // and no listener is registered.
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (sensor == null) {
                        accelerometerEnabled = 0;
                        Toast.makeText(mContext, "设备不支持重力感应", Toast.LENGTH_SHORT).show();
                    } else {
                        // Precision maps to sampling rate: 0 fastest, 1 game, 2 UI, 3 and every
                        // other value normal.
                        switch (_sensVal) {
                            case 0:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                                break;
                            case 1:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
                                break;
                            case 2:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                                break;
                            case 3:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                                break;
                            default:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                                break;
                        }
                    }
                }

                // Mirrors the accelerometer block with the gyroscope config; the only difference
                // is that the tip text is centered inside its label.
                if (gyroscopeEnabled == 1) {
                    int _sensVal = 1;
                    try {
                        JSONObject _bi = gyroscopeConfig.getJSONObject("baseInfo");
                        _sensVal = gyroscopeConfig.getJSONObject("function").getInt("precision");
                        String _tipText = _bi.getString("tipText");
                        String _tipImage = _bi.getString("tipImage");

                        if(!_tipText.equals("")) {
                            String _textGravity = _bi.getString("textGravity");
                            int _textTopMargin = _bi.getInt("textTopMargin");
                            int _textLeftMargin = _bi.getInt("textLeftMargin");
                            int _textBottomMargin = _bi.getInt("textBottomMargin");
                            int _textRightMargin = _bi.getInt("textRightMargin");
                            int _textWidth = _bi.getInt("textWidth");
                            int _textHeight = _bi.getInt("textHeight");
                            int _textFontSize = _bi.getInt("textFontSize");
                            String _textColor = _bi.getString("textColor");

                            _textFontSize = dipToPx(mContext, _textFontSize);
                            _textWidth = dipToPx(mContext, _textWidth);
                            _textHeight = dipToPx(mContext, _textHeight);

                            String[] gravArr = _textGravity.split("\\|");

                            TextView textLabel = new TextView(mContext);
                            textLabel.setText(_tipText);
                            textLabel.setGravity(Gravity.CENTER);
                            textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textFontSize);
                            textLabel.setTextColor(Color.parseColor(_textColor));
                            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(_textWidth, _textHeight);
                            if (gravArr.length > 1) {
                                labelParams.gravity = Integer.valueOf(gravArr[0]) | Integer.valueOf(gravArr[1]);
                            } else {
                                labelParams.gravity = Integer.valueOf(gravArr[0]);
                            }
                            if (_textTopMargin != 0) labelParams.topMargin = _textTopMargin;
                            if (_textLeftMargin != 0) labelParams.leftMargin = _textLeftMargin;
                            if (_textBottomMargin != 0) labelParams.bottomMargin = _textBottomMargin;
                            if (_textRightMargin != 0) labelParams.rightMargin = _textRightMargin;
                            paneLayout.addView(textLabel, labelParams);
                        }

                        if(!_tipImage.equals("")) {
                            String _imageGravity = _bi.getString("imageGravity");
                            int _imageTopMargin = _bi.getInt("imageTopMargin");
                            int _imageLeftMargin = _bi.getInt("imageLeftMargin");
                            int _imageBottomMargin = _bi.getInt("imageBottomMargin");
                            int _imageRightMargin = _bi.getInt("imageRightMargin");
                            int _imageWidth = _bi.getInt("imageWidth");
                            int _imageHeight = _bi.getInt("imageHeight");

                            int _imageWidth_px = dipToPx(mContext, _imageWidth);
                            int _imageHeight_px = dipToPx(mContext, _imageHeight);
                            int _imageTopMargin_px = dipToPx(mContext, _imageTopMargin);
                            int _imageLeftMargin_px = dipToPx(mContext, _imageLeftMargin);
                            int _imageBottomMargin_px = dipToPx(mContext, _imageBottomMargin);
                            int _imageRightMargin_px = dipToPx(mContext, _imageRightMargin);

                            String[] gravArr2 = _imageGravity.split("\\|");
                            final ImageView tipImage = new ImageView(mContext);
                            ImageLoader.getInstance().loadImage(_tipImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b1) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    tipImage.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });

                            FrameLayout.LayoutParams tipImageParams = new FrameLayout.LayoutParams(_imageWidth_px, _imageHeight_px);
                            if (gravArr2.length > 1) {
                                tipImageParams.gravity = Integer.valueOf(gravArr2[0]) | Integer.valueOf(gravArr2[1]);
                            } else {
                                tipImageParams.gravity = Integer.valueOf(gravArr2[0]);
                            }
                            if (_imageTopMargin_px != 0) tipImageParams.topMargin = _imageTopMargin_px;
                            if (_imageLeftMargin_px != 0)
                                tipImageParams.leftMargin = _imageLeftMargin_px;
                            if (_imageBottomMargin_px != 0)
                                tipImageParams.bottomMargin = _imageBottomMargin_px;
                            if (_imageRightMargin_px != 0)
                                tipImageParams.rightMargin = _imageRightMargin_px;
                            paneLayout.addView(tipImage, tipImageParams);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Same fallback as for the accelerometer: a missing gyroscope clears the flag
                    // and shows a toast.
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    if (sensor == null) {
                        gyroscopeEnabled = 0;
                        Toast.makeText(mContext, "设备不支持陀螺仪", Toast.LENGTH_SHORT).show();
                    } else {
                        switch (_sensVal) {
                            case 0:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                                break;
                            case 1:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
                                break;
                            case 2:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                                break;
                            case 3:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                                break;
                            default:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                                break;
                        }
                    }
                }
            }
        }

        // A mismatch between btnTotal and the btnArr length skips every button; inside the loop a
        // JSONException skips only the element that caused it.
        if (btnCount == btnArray.length()) {
            for (int i = 0; i < btnCount; i++) {
                try {
                    JSONObject _btnInfo = btnArray.getJSONObject(i);
                    JSONObject _baseInfo = _btnInfo.getJSONObject("baseInfo");
                    // Gson maps the element's baseInfo onto GamePaneModel, whose size, margin and
                    // gravity fields drive the layout below.
                    paneModel = gson.fromJson(_baseInfo.toString(), GamePaneModel.class);

                    paneModel.customViewWidth = dipToPx(mContext, paneModel.customViewWidth);
                    paneModel.customViewHeight = dipToPx(mContext, paneModel.customViewHeight);
                    paneModel.customViewTopMargin = dipToPx(mContext, paneModel.customViewTopMargin);
                    paneModel.customViewLeftMargin = dipToPx(mContext, paneModel.customViewLeftMargin);
                    paneModel.customViewBottomMargin = dipToPx(mContext, paneModel.customViewBottomMargin);
                    paneModel.customViewRightMargin = dipToPx(mContext, paneModel.customViewRightMargin);

                    String[] gravArr = paneModel.customViewGravity.split("\\|");
                    fl = new FrameLayout.LayoutParams(paneModel.customViewWidth, paneModel.customViewHeight);

                    if (gravArr.length > 1) {
                        fl.gravity = Integer.valueOf(gravArr[0]) | Integer.valueOf(gravArr[1]);
                    } else {
                        fl.gravity = Integer.valueOf(gravArr[0]);
                    }

                    if (paneModel.customViewTopMargin != 0) fl.topMargin = paneModel.customViewTopMargin;
                    if (paneModel.customViewLeftMargin != 0) fl.leftMargin = paneModel.customViewLeftMargin;
                    if (paneModel.customViewBottomMargin != 0) fl.bottomMargin = paneModel.customViewBottomMargin;
                    if (paneModel.customViewRightMargin != 0) fl.rightMargin = paneModel.customViewRightMargin;

                    // The view receives the whole element, not just baseInfo, so it can read the
                    // rest of its settings itself.
                    JitvButtonView button = new JitvButtonView(mContext, _btnInfo);
                    paneLayout.addView(button, fl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Same layout steps as buttons, followed by a choice of view type.
        if (wheelCount == wheelArray.length()) {
            for (int i = 0; i < wheelCount; i++) {
                try {
                    JSONObject _wheelInfo = wheelArray.getJSONObject(i);
                    JSONObject _baseInfo = _wheelInfo.getJSONObject("baseInfo");
                    paneModel = gson.fromJson(_baseInfo.toString(), GamePaneModel.class);

                    paneModel.customViewWidth = dipToPx(mContext, paneModel.customViewWidth);
                    paneModel.customViewHeight = dipToPx(mContext, paneModel.customViewHeight);
                    paneModel.customViewTopMargin = dipToPx(mContext, paneModel.customViewTopMargin);
                    paneModel.customViewLeftMargin = dipToPx(mContext, paneModel.customViewLeftMargin);
                    paneModel.customViewBottomMargin = dipToPx(mContext, paneModel.customViewBottomMargin);
                    paneModel.customViewRightMargin = dipToPx(mContext, paneModel.customViewRightMargin);

                    String[] gravArr = paneModel.customViewGravity.split("\\|");
                    fl = new FrameLayout.LayoutParams(paneModel.customViewWidth, paneModel.customViewHeight);

                    if (gravArr.length > 1) {
                        fl.gravity = Integer.valueOf(gravArr[0]) | Integer.valueOf(gravArr[1]);
                    } else {
                        fl.gravity = Integer.valueOf(gravArr[0]);
                    }

                    if (paneModel.customViewTopMargin != 0) fl.topMargin = paneModel.customViewTopMargin;
                    if (paneModel.customViewLeftMargin != 0) fl.leftMargin = paneModel.customViewLeftMargin;
                    if (paneModel.customViewBottomMargin != 0) fl.bottomMargin = paneModel.customViewBottomMargin;
                    if (paneModel.customViewRightMargin != 0) fl.rightMargin = paneModel.customViewRightMargin;

                    // Both numbers are read before branching, so a missing directionPrecision
                    // throws and skips the wheel even when wheelModel is 1.
                    int _wheelModel = _baseInfo.getInt("wheelModel");
                    int _directionPrecision = _baseInfo.getInt("directionPrecision");
                    // wheelModel 1 builds a direction wheel whatever the precision; wheelModel 2
                    // builds a four-way key wheel for precision 4 or an eight-way one for
                    // precision 8. Any other combination adds no view for that element.
                    if (_wheelModel == 1) {
                        DirectionWheelView dirWheel = new DirectionWheelView(mContext, _wheelInfo);
                        paneLayout.addView(dirWheel, fl);
                    }

                    if (_wheelModel == 2) {
                        if (_directionPrecision == 4) {
                            WheelKeyView cbWheel = new WheelKeyView(mContext, _wheelInfo);
                            paneLayout.addView(cbWheel, fl);
                        }

                        if (_directionPrecision == 8) {
                            KeyWheelView cb = new KeyWheelView(mContext, _wheelInfo);
                            paneLayout.addView(cb, fl);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Slides use the same layout steps as buttons, with one extra rule for zero sizes.
        if (slideCount == slideArray.length()) {
            for (int i = 0; i < slideCount; i++) {
                try {
                    JSONObject _slideInfo = slideArray.getJSONObject(i);
                    JSONObject _baseInfo = _slideInfo.getJSONObject("baseInfo");
                    paneModel = gson.fromJson(_baseInfo.toString(), GamePaneModel.class);

                    paneModel.customViewWidth = dipToPx(mContext, paneModel.customViewWidth);
                    paneModel.customViewHeight = dipToPx(mContext, paneModel.customViewHeight);
                    paneModel.customViewTopMargin = dipToPx(mContext, paneModel.customViewTopMargin);
                    paneModel.customViewLeftMargin = dipToPx(mContext, paneModel.customViewLeftMargin);
                    paneModel.customViewBottomMargin = dipToPx(mContext, paneModel.customViewBottomMargin);
                    paneModel.customViewRightMargin = dipToPx(mContext, paneModel.customViewRightMargin);

                    String[] gravArr = paneModel.customViewGravity.split("\\|");

                    // A zero size means full screen on that axis: 0 dip converts to 0 px (0 + 0.5
                    // truncates to 0), which is then replaced by the measured screen width or
                    // height.
                    if (paneModel.customViewWidth == 0)
                        paneModel.customViewWidth = screenWidth;
                    if (paneModel.customViewHeight == 0)
                        paneModel.customViewHeight = screenHeight;

                    fl = new FrameLayout.LayoutParams(paneModel.customViewWidth, paneModel.customViewHeight);

                    if (gravArr.length > 1) {
                        fl.gravity = Integer.valueOf(gravArr[0]) | Integer.valueOf(gravArr[1]);
                    } else {
                        fl.gravity = Integer.valueOf(gravArr[0]);
                    }
                    if (paneModel.customViewTopMargin != 0) fl.topMargin = paneModel.customViewTopMargin;
                    if (paneModel.customViewLeftMargin != 0) fl.leftMargin = paneModel.customViewLeftMargin;
                    if (paneModel.customViewBottomMargin != 0) fl.bottomMargin = paneModel.customViewBottomMargin;
                    if (paneModel.customViewRightMargin != 0) fl.rightMargin = paneModel.customViewRightMargin;

                    SlideHandleView slider = new SlideHandleView(mContext, _slideInfo);
                    paneLayout.addView(slider, fl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Drags repeat the slide steps, including full-screen fallback for a zero width or height.
        if (dragCount == dragArray.length()) {
            for (int i = 0; i < dragCount; i++) {
                try {
                    JSONObject _dragInfo = dragArray.getJSONObject(i);
                    JSONObject _baseInfo = _dragInfo.getJSONObject("baseInfo");
                    paneModel = gson.fromJson(_baseInfo.toString(), GamePaneModel.class);

                    paneModel.customViewWidth = dipToPx(mContext, paneModel.customViewWidth);
                    paneModel.customViewHeight = dipToPx(mContext, paneModel.customViewHeight);
                    paneModel.customViewTopMargin = dipToPx(mContext, paneModel.customViewTopMargin);
                    paneModel.customViewLeftMargin = dipToPx(mContext, paneModel.customViewLeftMargin);
                    paneModel.customViewBottomMargin = dipToPx(mContext, paneModel.customViewBottomMargin);
                    paneModel.customViewRightMargin = dipToPx(mContext, paneModel.customViewRightMargin);

                    String[] gravArr = paneModel.customViewGravity.split("\\|");

                    if (paneModel.customViewWidth == 0)
                        paneModel.customViewWidth = screenWidth;
                    if (paneModel.customViewHeight == 0)
                        paneModel.customViewHeight = screenHeight;

                    fl = new FrameLayout.LayoutParams(paneModel.customViewWidth, paneModel.customViewHeight);

                    if (gravArr.length > 1) {
                        fl.gravity = Integer.valueOf(gravArr[0]) | Integer.valueOf(gravArr[1]);
                    } else {
                        fl.gravity = Integer.valueOf(gravArr[0]);
                    }
                    if (paneModel.customViewTopMargin != 0) fl.topMargin = paneModel.customViewTopMargin;
                    if (paneModel.customViewLeftMargin != 0) fl.leftMargin = paneModel.customViewLeftMargin;
                    if (paneModel.customViewBottomMargin != 0) fl.bottomMargin = paneModel.customViewBottomMargin;
                    if (paneModel.customViewRightMargin != 0) fl.rightMargin = paneModel.customViewRightMargin;

                    ControllerHandleView dragger = new ControllerHandleView(mContext, _dragInfo);
                    paneLayout.addView(dragger, fl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, String res) {

        // Recomputed at reply time from the current gamePanelUrl, so it matches only replies to
        // the URL requested now.
        int searchHC = AppConfig.gamePanelUrl.hashCode();

        try {
            if (requestCode == searchHC) {
                // The pane is nested twice: dto.info holds a JSON string, which is parsed again
                // into its own object. Any missing key throws JSONException and aborts the rest,
                // so no orientation change, image thread or pane build happens for that reply.
                JSONObject jsonObject = new JSONObject(res);
                JSONObject dtoObj = jsonObject.getJSONObject("dto");
                String gameInfo = dtoObj.getString("info");
                JSONObject _info = new JSONObject(gameInfo);
                JSONObject _baseInfo = _info.getJSONObject("baseInfo");
                JSONObject _startInfo = _info.getJSONObject("startInfo");
                JSONObject _btnArr = _info.getJSONObject("paneConfig").getJSONObject("btnConfig");

                // Each category gets its declared total and its array; buildGamePane compares the
                // two before building that category.
                btnCount = _btnArr.getInt("btnTotal");
                btnArray = _btnArr.getJSONArray("btnArr");

                JSONObject _slideArr = _info.getJSONObject("paneConfig").getJSONObject("slideConfig");
                slideCount = _slideArr.getInt("slideTotal");
                slideArray = _slideArr.getJSONArray("slideArr");

                JSONObject _dragArr = _info.getJSONObject("paneConfig").getJSONObject("dragConfig");
                dragCount = _dragArr.getInt("dragTotal");
                dragArray = _dragArr.getJSONArray("dragArr");

                accelerometerConfig = _info.getJSONObject("paneConfig").getJSONObject("accelerometerConfig");
                accelerometerEnabled = accelerometerConfig.getInt("startUp");

                gyroscopeConfig = _info.getJSONObject("paneConfig").getJSONObject("gyroscopeConfig");
                gyroscopeEnabled = gyroscopeConfig.getInt("startUp");

                JSONObject _wheelArr = _info.getJSONObject("paneConfig").getJSONObject("wheelConfig");
                wheelCount = _wheelArr.getInt("wheelTotal");
                wheelArray = _wheelArr.getJSONArray("wheelArr");

                startSoundUrl = _startInfo.getString("startSound");
                // Played only for a non-empty URL and once per instance. The work goes to a new
                // thread because playSoundFromUrl may download the file over the network.
                if (!startSoundUrl.equals("") && !startSoundPlayed) {
                    startSoundPlayed = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playSoundFromUrl(startSoundUrl);
                        }
                    }).start();
                }

                gamePaneBgUrl = _baseInfo.getString("gamePaneBg");
                startText = _startInfo.getString("startText");
                startShock = _startInfo.getInt("startShock");
                startImageUrl = _startInfo.getString("startImage");
                // Vibrates for 70 ms once per instance, and only when startShock is 1 and
                // vibration is on.
                if (startShock == 1 && !shockPlayed) {
                    shockPlayed = true;
                    if (vibrateEnabled)
                        VibratorManager.getInstace(AppConfig.mContext).vibrate(70L);
                }

                orientation = _baseInfo.getInt("orientation");
                if (orientation == 1)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else {
                    // Marks the landscape request so that, if it recreates the activity, onDestroy
                    // keeps gamePanelUrl and the connection for the new instance.
                    // ImageLoadThread and onCreate clear the mark again.
                    AppConfig.isLandscapeRequested = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                // The image thread is started before the pane is built, and its downloads then run
                // on that thread while buildGamePane adds the views here.
                new ImageLoadThread(gamePaneBgUrl, startImageUrl).start();
                buildGamePane();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int requestCode, c e, int errorResId) {
        // A failure for the current pane request leads to no action, so the pane stays empty.
        int searchHC = AppConfig.gamePanelUrl.hashCode();

        if (requestCode == searchHC) {

        }
    }

    /**
     * Caches the sound under the URL's last path segment in the cache directory and downloads it
     * only when absent. A response other than 200 leaves no file, and an exception deletes any
     * partial file. The cached path is loaded into soundPool either way, and the listener plays
     * soundId once loading completes. Returns the cache path.
     */
    public String playSoundFromUrl(String soundUrl) {
        String soundFile = "";
        File tmp = new File(mContext.getCacheDir(), getFileNameFromUrl(soundUrl));
        if (!tmp.exists()) {
            try {
                URL url = new URL(soundUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect timeout of 6000 ms; the request follows only on a 200 response.
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();
                int rc = conn.getResponseCode();
                if (rc == 200) {
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tmp);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        if (fos != null)
                            fos.close();
                        is.close();
                    }
                }
            } catch (Exception e) {
                tmp.delete();
                e.printStackTrace();
            }
        }
        soundFile = tmp.getAbsolutePath();
        soundId = soundPool.load(soundFile, 1);
        // The listener is set after load is called and plays the sample stored in soundId at full
        // volume in both channels, once, at normal rate.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                sp.play(soundId, 1, 1, 1, 0, 1);
            }
        });

        return soundFile;
    }

    /**
     * Returns the decoded bitmap from cache when the file exists, or downloads it first. Returns
     * null for a non-200 response, for any exception (the partial file is deleted), or when the
     * file does not decode. Runs on ImageLoadThread, off the UI thread.
     */
    public Bitmap loadBitmapFromUrl(String imageUrl) {
        Bitmap bitmap = null;
        File tmp = new File(mContext.getCacheDir(), getFileNameFromUrl(imageUrl));
        if (tmp.exists()) {
            bitmap = BitmapFactory.decodeFile(tmp.getAbsolutePath());
        } else {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();
                int rc = conn.getResponseCode();
                if (rc == 200) {
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tmp);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        if (fos != null)
                            fos.close();
                        is.close();
                    }
                    bitmap = BitmapFactory.decodeFile(tmp.getAbsolutePath());
                }
            } catch (Exception e) {
                tmp.delete();
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public String getFileNameFromUrl(String url) {
        // Takes everything after the last slash, query string included: ".../img/bg.png?v=2" gives
        // "bg.png?v=2". A string with no slash is returned whole, because lastIndexOf returns -1
        // and the substring then starts at 0. URLs that end in the same segment share one cache
        // file.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Reads the file in one read sized by available() and encodes it with Base64.DEFAULT, which
     * breaks lines every 76 characters and ends with a newline. Any failure is caught and printed,
     * so the method returns an empty string rather than throwing, despite its throws clause; an
     * empty file also yields an empty string.
     */
    public String encodeFileToBase64(String filePath) throws IOException {
        String encodeFileString = "";

        try {
            FileInputStream fis = new FileInputStream(filePath);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            encodeFileString = new String(Base64.encode(buffer, Base64.DEFAULT));

            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodeFileString;
    }

    /**
     * Tears down in order: sensor listener, receiver, any active recording, then the sound pool.
     * MediaRecorder.stop throws RuntimeException when nothing was captured, which is caught so
     * release still runs.
     */
    @Override
    protected void onDestroy() {
        if ((accelerometerEnabled == 1 || gyroscopeEnabled == 1) && sensorManager != null)
            sensorManager.unregisterListener(this);

        if (receiver != null)
            unregisterReceiver(receiver);

        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        soundPool.release();

        // Without a pending landscape switch, the game socket is closed and the pane URL, TV
        // package and connected flag are reset, ending the session. With a switch pending, only
        // the mark is cleared, so the next instance can reuse the session.
        if (!AppConfig.isLandscapeRequested) {
            if (AppConfig.gameSocket != null)
                AppConfig.gameSocket.close();
            AppConfig.gamePanelUrl = "";
            AppConfig.tvAppPackage = "";
            AppConfig.isGameConnected = false;
        } else {
            AppConfig.isLandscapeRequested = false;
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Registers this activity with the application on every start, and rereads the vibration
        // switch so onSuccess sees the current value.
        BaseApplication.getInstance().setActivity(this);
        vibrateEnabled = SwitchPrefs.isVibratorEnabled();
        super.onStart();
    }

    /**
     * Downloads the background and the start image off the UI thread, then posts one Runnable that
     * shows the background and a top-aligned toast with the start text and image.
     */
    class ImageLoadThread extends Thread {

        private String bgUrl;
        private String imageUrl;

        public ImageLoadThread(String bUrl, String iUrl) {
            bgUrl = bUrl;
            imageUrl = iUrl;
        }

        @Override
        public void run() {
            // The downloads run one after the other; either bitmap may be null, which
            // setImageBitmap accepts and shows as an empty image.
            backgroundBitmap = loadBitmapFromUrl(bgUrl);
            toastImageBitmap = loadBitmapFromUrl(imageUrl);

            ((Activity) gameBgView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameBgView.setImageBitmap(backgroundBitmap);
                    // The pane is shown by now, so the landscape mark is cleared; if the activity
                    // is later destroyed, onDestroy ends the session.
                    AppConfig.isLandscapeRequested = false;
                    Toast toast = Toast.makeText(getApplicationContext(), startText, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);

                    // The toast's own view is restyled: its background is cleared, the image is
                    // inserted before the text, and the whole view is drawn at 20% opacity. A toast
                    // that the system draws itself has no view (getView() is null, as for text
                    // toasts of apps targeting Android 11 and on some hosts): it shows the text
                    // alone.
                    ViewGroup _vgt = (ViewGroup)toast.getView();

                    if (_vgt != null) {
                        // 0x00ffffff is fully transparent, so only the image and text remain
                        // visible.
                        _vgt.setBackgroundColor(0x00ffffff);
                        ImageView iv = new ImageView(getApplicationContext());
                        iv.setImageBitmap(toastImageBitmap);
                        _vgt.addView(iv, 0);
                        _vgt.setAlpha(0.2f);
                    }

                    toast.show();
                }
            });
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch views and
     * show dialogs directly. Each action is tested in turn; an intent carries a single action, so
     * at most one branch runs.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_BACK.equals(action)) {
                // Sends key code 5 twice through TvConnector before finishing the activity.
                TvConnector.getInstance().sendKey(5);
                TvConnector.getInstance().sendKey(5);
                finish();
            }

            if (ACTION_PANE_CHANGE.equals(action)) {
                // Clears every child, the background included, then requests the pane again;
                // onSuccess rebuilds everything, but start sound and vibration do not repeat on
                // this instance.
                paneLayout.removeAllViews();
                loadGameConfig();
            }

            if (ACTION_WRITE.equals(action)) {
                // The dialog edits a copy of the last confirmed text; setHeight takes pixels, not
                // dip.
                final EditText input = new EditText(mContext);
                input.setHeight(100);
                input.setLines(2);
                input.setGravity(Gravity.LEFT | Gravity.TOP);
                input.setText(inputText);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setTitle("文字输入")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(input)
                        .setNegativeButton("取消", null);
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                inputText = input.getText().toString();
                                // The text is encoded with the platform default charset and
                                // Base64.DEFAULT, so "hi" becomes "aGk=" followed by a newline,
                                // and the frame is "@" + serial + "#25#aGk=\n,0,0$".
                                String encodedText = new String(Base64.encode(inputText.getBytes(), Base64.DEFAULT));
                                // Frame layout: "@" + serial + "#25#" + payload + ",0,0$". Nothing
                                // is sent unless isGameConnected is set.
                                outgoingCommand = "@" + DeviceInfo.deviceSerial + "#25#" + encodedText + ",0,0$";
                                if (AppConfig.isGameConnected)
                                    AppConfig.gameSocket.send(outgoingCommand.getBytes());
                            }
                        });
                builder.show();

                // After the dialog is shown, the field takes focus and the soft keyboard is
                // toggled so the user can type immediately.
                input.setFocusable(true);
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }

            if (ACTION_RECORD.equals(action)) {
                // isRecording selects the step: true starts a new recording, false stops the
                // current one and sends it.
                if (AppConfig.isRecording) {
                    // The setters run in the order MediaRecorder requires: source, output format,
                    // output file, encoder, and then prepare.
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    mediaRecorder.setOutputFile(audioFilePath);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    try {
                        mediaRecorder.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaRecorder.release();
                        mediaRecorder = null;
                        return;
                    }

                    mediaRecorder.start();
                } else if (mediaRecorder != null) {
                    // Stop must come before release.
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    // The recording is always stopped and released. It is encoded and sent only
                    // when isGameConnected is set.
                    if (AppConfig.isGameConnected) {
                        String base64Str = "";
                        try {
                            base64Str = encodeFileToBase64(audioFilePath);
                        } catch (IOException e) {
                            base64Str = "";
                            e.printStackTrace();
                        }

                        // Same frame layout as text input, with command 23; a failed encode sends
                        // an empty payload.
                        outgoingCommand = "@" + DeviceInfo.deviceSerial + "#23#" + base64Str + ",0,0$";
                        AppConfig.gameSocket.send(outgoingCommand.getBytes());
                    }
                }
            }
        }
    }

}
