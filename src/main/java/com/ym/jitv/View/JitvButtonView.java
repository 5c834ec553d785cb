/*
 * A game-pad button view built from a JSON description: it stacks an image under a transparent
 * Button, swaps between a normal and a pressed bitmap on touch, and turns long presses, single
 * taps and double taps into text commands sent over AppConfig.gameSocket while isGameConnected is
 * set. Touches can also play a downloaded sound through a SoundPool, vibrate, fire local
 * broadcasts for pane change, write, record and back, or open a settings dialog that updates the
 * shared AppConfig flags and the GAME_SETTING preferences. Images and the sound are fetched on
 * background threads into the app cache directory, named by the last path segment of their URL,
 * and reused from there on later loads. The SoundPool is released when the view leaves a window
 * and rebuilt when it is attached again.
 */
package com.ym.jitv.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Model.BtnFunctionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import static com.ym.jitv.Common.AppConfig.gameKeepScreenOn;
import static com.ym.jitv.Common.AppConfig.isRecording;
import static com.ym.jitv.Common.AppConfig.isGameConnected;
import static com.ym.jitv.Common.AppConfig.gamePanelUrl;
import static com.ym.jitv.Common.AppConfig.gameVibrateEnabled;
import static com.ym.jitv.Common.AppConfig.gameSoundEnabled;
import static com.ym.jitv.Common.DeviceInfo.deviceSerial;

/**
 * Only the JSONObject constructor fills in the size, angle, sound URL and image URLs. The other
 * three call initView with those fields at their defaults, so the image and the button get 0 by 0
 * layout params and no images are loaded.
 */
public class JitvButtonView extends FrameLayout {

    /**
     * Index 0 holds the normal-state image URL and index 1 the pressed one. The array exists only
     * after the JSONObject constructor runs, and its entries stay null if parsing stopped before
     * them.
     */
    private String[] imageUrls;
    /**
     * 普通状态中
     */
    private Bitmap normalImage;
    /**
     * 按下状态中
     */
    private Bitmap pressImage;

    /**
     * Holds the last command string built by a long press or click. It is overwritten on every
     * build, whether or not the command could be sent.
     */
    private String pendingCommand = "";

    /**
     * 为了获得context
     */
    private Context mContext;

    /**
     * Obtained in initView and used on ACTION_DOWN for buttons with canShock set, gated by
     * gameVibrateEnabled.
     */
    private Vibrator vibrator;

    /**
     * 日志tag
     */
    public final String LOG_TAG = JitvButtonView.class.getSimpleName();

    /**
     * 自定义view宽度
     */
    private int viewWidth = 0;

    /**
     * 自定义view高度
     */
    private int viewHeight = 0;

    /**
     * 按钮角度
     */
    private float btnAngle = 0.0f;

    /**
     * 按钮功能类. Starts with every function off, so a button whose JSON lacks a key still touches
     * safely.
     */
    private BtnFunctionModel functionModel = new BtnFunctionModel();
    /**
     * gson解析
     */
    Gson gson = new Gson();

    /**
     * Shows normalImage at rest and pressImage while pressed. It is rotated by btnAngle and sits
     * under the transparent touch button.
     */
    public ImageView btnImage;

    /**
     * Opened again on each showSettingDialog call and read by that dialog's OK handler.
     */
    SharedPreferences prefs;

    private boolean suppressClick = false; // 防止长按后再弹起时触发单次点击

    /**
     * Created by createSoundPool from initView and again on reattach, and released in
     * onDetachedFromWindow.
     */
    SoundPool soundPool = null;

    /**
     * Stays empty unless the JSON supplies btnSound. An empty value skips both the sound download
     * and playback.
     */
    String soundUrl = "";

    /**
     * Set by loadSound on its background thread once the cached file is handed to the pool. It is
     * 0 until then, and again right after a reattach.
     */
    int soundId = 0;

    /**
     * True between onDetachedFromWindow and the next onAttachedToWindow, which uses it so the pool
     * is rebuilt only after a release.
     */
    private boolean soundPoolReleased = false;

    // 记录上一次点击时间
    private long lastClickTime = 0;
    // 记录本次点击时间
    private long currentClickTime = 0;

    /**
     * System time of the latest ACTION_UP, carried by grouped commands. A long press fires while
     * the finger is still down, so its grouped command carries the previous release time, or 0
     * before any release.
     */
    private long touchUpTime=0;
    /**
     * 构造函数
     *
     * @param context
     */
    public JitvButtonView(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public JitvButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public JitvButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param str
     */
    public JitvButtonView(Context context, JSONObject str) {
        super(context);
        imageUrls = new String[2];
        // A missing key throws at that read, and every field after it keeps its default (0 size, 0
        // angle, empty sound URL, null images, no functions).
        try {
            // Both baseInfo and function must be present. The sizes below are given in dp and
            // converted to pixels before initView builds layout params from them.
            JSONObject baseInfo = str.getJSONObject("baseInfo");
            JSONObject functionObject = str.getJSONObject("function");
            viewWidth = baseInfo.getInt("customViewWidth");
            viewHeight = baseInfo.getInt("customViewHeight");
            // For example, 40 dp on a display density of 2.0 gives 80 px.
            this.viewWidth = dp2px(context, viewWidth);
            this.viewHeight = dp2px(context, viewHeight);
            // Read as an int, so any fractional part of the angle is dropped. The value is used as
            // the image rotation in degrees.
            this.btnAngle = baseInfo.getInt("btnAngle");
            this.soundUrl = baseInfo.getString("btnSound");
            this.imageUrls[0] = baseInfo.getString("btnNomalBg");
            this.imageUrls[1] = baseInfo.getString("btnPressBg");
            // Gson maps the function object onto a fresh BtnFunctionModel that replaces the
            // default one.
            functionModel = gson.fromJson(functionObject.toString(), BtnFunctionModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loader starts after initView, which sets the context it reads and creates btnImage.
        initView(context, null);
        // Images load off the UI thread. Until the thread posts back, btnImage shows the null
        // normalImage set in initView.
        new ImageLoadThread(imageUrls).start();
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    public void initView(Context context, AttributeSet attrs) {
        // Called by every constructor, and it must run after the JSON fields are set, because the
        // layout params, rotation and sound loading read them here. attrs is not read.
        this.mContext = context;
        // createSoundPool needs soundUrl already set in order to start the download.
        createSoundPool();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The image takes the full width and height. The touch button below is a square of
        // viewWidth, centred on it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        btnImage = new ImageView(context);
        btnImage.setImageBitmap(normalImage);
        btnImage.setRotation(btnAngle);
        Button touchBtn = new Button(context);
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(viewWidth, viewWidth);
        btnParams.gravity = Gravity.CENTER;
        touchBtn.setBackgroundColor(Color.TRANSPARENT);
        //长按方法
        touchBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Acts only when longPress is 1. It sets suppressClick so that the next release
                // that would send a single click clears the flag instead of sending it.
                if (functionModel.longPress == 1) {
                    suppressClick = true;
                    if (functionModel.canGroup == 1) {
                        // With canGroup 1 the command is @serial#key#time#0,0,0$. For example,
                        // serial S1, key K and a previous release at 1700 give @S1#K#1700#0,0,0$.
                        // Without grouping, the time field is left out.
                        pendingCommand = "@" + deviceSerial + "#" + functionModel.longPressKey + "#" + touchUpTime + "#0,0,0$";
                        if (isGameConnected) {
                            // The command is sent only while isGameConnected is set. Otherwise it
                            // is just kept in pendingCommand.
                            AppConfig.gameSocket.send(pendingCommand.getBytes());
                        }
                    } else {
                        pendingCommand = "@" + deviceSerial + "#" + functionModel.longPressKey + "#0,0,0$";
                        if (isGameConnected) {
                            AppConfig.gameSocket.send(pendingCommand.getBytes());
                        }
                    }
                }
                return false;
            }
        });
        //点击方法
        touchBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN and ACTION_UP are handled; moves and other actions change
                // nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (functionModel.record == 1) {
                        // isRecording is set before the broadcast so the receiver sees the new
                        // value.
                        isRecording = true;
                        Intent intent = new Intent();
                        intent.setAction("receiver_record");
                        mContext.sendBroadcast(intent);
                    }
                    // Plays soundId at full volume on both channels with no loop. Nothing plays
                    // while soundUrl is empty or the global sound switch is off.
                    if (gameSoundEnabled && !soundUrl.equals("")) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if (gameVibrateEnabled && functionModel.canShock == 1) {
                        // shockCoefficient is passed as the vibration length in milliseconds.
                        vibrator.vibrate(functionModel.shockCoefficient);
                    }
                    // pressImage may still be null if ImageLoadThread has not finished or its
                    // download failed, which leaves the image empty while pressed.
                    btnImage.setImageBitmap(pressImage);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Recorded before any branch so that the grouped single-click and double-click
                    // commands built below carry this release time.
                    touchUpTime=System.currentTimeMillis();
                    // With doubleClick on, each release is compared with the previous one.
                    // lastClickTime is 0 only before the first release and is never set back to 0,
                    // so every later release takes the second branch.
                    if (functionModel.doubleClick == 1) {
                        if (lastClickTime == 0) { // 第一次点击
                            // The first release is handled as a single click unless a long press
                            // suppressed it, so a double tap sends the single-click command first.
                            lastClickTime = System.currentTimeMillis();
                            if (!suppressClick) {
                                if (functionModel.singleClick == 1) {
                                    if (functionModel.changePane == 1) {
                                        // gamePanelUrl is set before the broadcast so the receiver
                                        // can read the new pane URL.
                                        gamePanelUrl = functionModel.paneUrl;
                                        Intent intent = new Intent();
                                        intent.setAction("receiver_panechange");
                                        mContext.sendBroadcast(intent);
                                    }
                                    if (functionModel.write == 1) {
                                        Intent intent = new Intent();
                                        intent.setAction("receiver_write");
                                        mContext.sendBroadcast(intent);
                                    }
                                    if (functionModel.record == 1) {
                                        // Ends the recording begun on ACTION_DOWN and broadcasts
                                        // again so the receiver sees the stop.
                                        isRecording = false;
                                        Intent intent = new Intent();
                                        intent.setAction("receiver_record");
                                        mContext.sendBroadcast(intent);
                                    }
                                    if (functionModel.setting == 1) {
                                        // Needs mContext to be an Activity, because the dialog's
                                        // OK handler casts it to one.
                                        showSettingDialog();
                                    }
                                    if (functionModel.goback == 1) {
                                        Intent intent = new Intent();
                                        intent.setAction("receiver_back");
                                        mContext.sendBroadcast(intent);
                                    }
                                    // Payment and screenshot only write a log line.
                                    if (functionModel.payMoney == 1) {
                                        Log.d(LOG_TAG, "支付");
                                    }
                                    if (functionModel.screenshot == 1) {
                                        Log.d(LOG_TAG, "截屏");
                                    }
                                    if (functionModel.canGroup == 1) {
                                        pendingCommand = "@" + deviceSerial + "#" + functionModel.singleClickKey + "#" + touchUpTime + "#0,0,0$";
                                        if (isGameConnected) {
                                            AppConfig.gameSocket.send(pendingCommand.getBytes());
                                        }
                                    } else {
                                        pendingCommand = "@" + deviceSerial + "#" + functionModel.singleClickKey + "#0,0,0$";
                                        if (isGameConnected) {
                                            AppConfig.gameSocket.send(pendingCommand.getBytes());
                                        }
                                    }
                                }
                            } else {
                                // A long press happened since the last release, so this single
                                // click is dropped and the flag is cleared for the next release.
                                suppressClick = false;
                            }
                        } else { // 第二次点击
                            currentClickTime = System.currentTimeMillis();
                            // Example with dbTime 300: releases at 1000 and 1200 are 200 apart, so
                            // the second one sends the double-click key. A release at 1700 comes
                            // 500 after 1200 and is handled as a single click.
                            if ((currentClickTime - lastClickTime) < functionModel.dbTime) {
                                // The double-click command is sent even when a long press set
                                // suppressClick. The flag then stays set until a later release
                                // reaches the single-click path.
                                if (functionModel.canGroup == 1) {
                                    pendingCommand = "@" + deviceSerial + "#" + functionModel.doubleClickKey + "#" + touchUpTime + "#0,0,0$";
                                    if (isGameConnected) {
                                        AppConfig.gameSocket.send(pendingCommand.getBytes());
                                    }
                                } else {
                                    pendingCommand = "@" + deviceSerial + "#" + functionModel.doubleClickKey + "#0,0,0$";
                                    if (isGameConnected) {
                                        AppConfig.gameSocket.send(pendingCommand.getBytes());
                                    }
                                }
                            } else {
                                if (!suppressClick) {
                                    if (functionModel.singleClick == 1) {
                                        if (functionModel.changePane == 1) {
                                            gamePanelUrl = functionModel.paneUrl;
                                            Intent intent = new Intent();
                                            intent.setAction("receiver_panechange");
                                            mContext.sendBroadcast(intent);
                                        }
                                        if (functionModel.write == 1) {
                                            Intent intent = new Intent();
                                            intent.setAction("receiver_write");
                                            mContext.sendBroadcast(intent);
                                        }
                                        if (functionModel.record == 1) {
                                            isRecording = false;
                                            Intent intent = new Intent();
                                            intent.setAction("receiver_record");
                                            mContext.sendBroadcast(intent);
                                        }
                                        if (functionModel.setting == 1) {
                                            showSettingDialog();
                                        }
                                        if (functionModel.goback == 1) {
                                            Intent intent = new Intent();
                                            intent.setAction("receiver_back");
                                            mContext.sendBroadcast(intent);
                                        }
                                        if (functionModel.payMoney == 1) {
                                            Log.d(LOG_TAG, "支付");
                                        }
                                        if (functionModel.screenshot == 1) {
                                            Log.d(LOG_TAG, "截屏");
                                        }
                                        if (functionModel.canGroup == 1) {
                                            pendingCommand = "@" + deviceSerial + "#" + functionModel.singleClickKey + "#" + touchUpTime + "#0,0,0$";
                                            if (isGameConnected) {
                                                AppConfig.gameSocket.send(pendingCommand.getBytes());
                                            }
                                        } else {
                                            pendingCommand = "@" + deviceSerial + "#" + functionModel.singleClickKey + "#0,0,0$";
                                            if (isGameConnected) {
                                                AppConfig.gameSocket.send(pendingCommand.getBytes());
                                            }
                                        }
                                    }
                                } else {
                                    suppressClick = false;
                                }

                            }
                            // Each release becomes the reference for the next one, so three quick
                            // taps after a pause give single, double, double.
                            lastClickTime = currentClickTime;
                        }
                    } else {
                        // Without double-click support, every release runs the single-click
                        // actions at once, and suppressClick is neither checked nor cleared here.
                        if (functionModel.singleClick == 1) {
                            if (functionModel.changePane == 1) {
                                gamePanelUrl = functionModel.paneUrl;
                                Intent intent = new Intent();
                                intent.setAction("receiver_panechange");
                                mContext.sendBroadcast(intent);
                            }
                            if (functionModel.write == 1) {
                                Intent intent = new Intent();
                                intent.setAction("receiver_write");
                                mContext.sendBroadcast(intent);
                            }
                            if (functionModel.record == 1) {
                                isRecording = false;
                                Intent intent = new Intent();
                                intent.setAction("receiver_record");
                                mContext.sendBroadcast(intent);
                            }
                            if (functionModel.setting == 1) {
                                showSettingDialog();
                            }
                            if (functionModel.goback == 1) {
                                Intent intent = new Intent();
                                intent.setAction("receiver_back");
                                mContext.sendBroadcast(intent);
                            }
                            if (functionModel.payMoney == 1) {
                                Log.d(LOG_TAG, "支付");
                            }
                            if (functionModel.screenshot == 1) {
                                Log.d(LOG_TAG, "截屏");
                            }
                            if (functionModel.canGroup == 1) {
                                pendingCommand = "@" + deviceSerial + "#" + functionModel.singleClickKey + "#" + touchUpTime + "#0,0,0$";
                                if (isGameConnected) {
                                    AppConfig.gameSocket.send(pendingCommand.getBytes());
                                }
                            } else {
                                pendingCommand = "@" + deviceSerial + "#" + functionModel.singleClickKey + "#0,0,0$";
                                if (isGameConnected) {
                                    AppConfig.gameSocket.send(pendingCommand.getBytes());
                                }
                            }
                        }
                    }
                    // Restores the normal bitmap after the release actions have run.
                    btnImage.setImageBitmap(normalImage);
                }
                // Returning false lets the Button's own touch handling run, and that handling is
                // what detects the long press for the listener above.
                return false;
            }
        });
        // btnImage is added first, so the transparent touch button is drawn on top and receives
        // the touches.
        this.addView(btnImage, params);
        this.addView(touchBtn, btnParams);
    }

    /**
     * Builds a five-stream pool on the music stream: through SoundPool.Builder on API 21 and
     * above, and the older constructor below that. It then loads the sound on a new thread,
     * because loadSound may download over the network.
     */
    private void createSoundPool() {
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder localBuilder = new SoundPool.Builder();
            //管理份额为5
            localBuilder.setMaxStreams(5);
            AudioAttributes.Builder localBuilder1 = new AudioAttributes.Builder();
            localBuilder1.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            localBuilder.setAudioAttributes(localBuilder1.build());
            soundPool = localBuilder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        }
        if (!soundUrl.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadSound(soundUrl);
                }
            }).start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On first attach, the pool from initView is kept. After a detach, the pool is rebuilt and
        // soundId is cleared, because old ids belong to the released pool. createSoundPool then
        // reloads the sound, using the cached file when it exists.
        if (soundPoolReleased) {
            soundPoolReleased = false;
            soundId = 0;
            createSoundPool();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the pool. soundPoolReleased marks it for rebuilding on the next attach.
        soundPool.release();
        soundPoolReleased = true;
    }

    /**
     * Runs on a background thread started by createSoundPool. It downloads the URL into the cache
     * directory under fileNameFromUrl, or skips the download when that file already exists. It
     * then loads the file into the current pool, stores the returned id in soundId and returns the
     * file path.
     */
    public String loadSound(String url) {
        File cacheFile = new File(mContext.getCacheDir(), fileNameFromUrl(url));
        if (!cacheFile.exists()) {
            try {
                HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                // Six-second limit on connecting.
                httpConnection.setConnectTimeout(6000);
                httpConnection.setDoInput(true);
                httpConnection.setUseCaches(true);//使用缓存
                httpConnection.connect();
                if (httpConnection.getResponseCode() == 200) {
                    InputStream inputStream = httpConnection.getInputStream();
                    try {
                        FileOutputStream fos = new FileOutputStream(cacheFile);
                        try {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                }
            } catch (Exception e) {
                // Removes a partly written file so that the next call downloads again instead of
                // using a truncated copy.
                cacheFile.delete();
                e.printStackTrace();
            }
        }
        soundId = soundPool.load(cacheFile.getAbsolutePath(), 1);
        return cacheFile.getAbsolutePath();
    }

    /**
     * Uses the same cache-then-download scheme as loadSound but decodes the file into a Bitmap. It
     * returns null for a null URL, a non-200 response, a failed download, or a file BitmapFactory
     * cannot decode.
     */
    public Bitmap loadBitmap(String url) {
        if (url == null) {
            return null;
        }
        File cacheFile = new File(mContext.getCacheDir(), fileNameFromUrl(url));
        Bitmap bitmap = null;
        // A cached file is decoded directly, with no network request.
        if (cacheFile.exists()) {
            bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        } else {
            HttpURLConnection httpConnection = null;
            try {
                httpConnection = (HttpURLConnection) new URL(url).openConnection();
                httpConnection.setConnectTimeout(6000);
                httpConnection.setDoInput(true);
                httpConnection.setUseCaches(true);//使用缓存
                httpConnection.connect();
                if (httpConnection.getResponseCode() == 200) {
                    InputStream inputStream = httpConnection.getInputStream();
                    try {
                        FileOutputStream fos = new FileOutputStream(cacheFile);
                        try {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = inputStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                    bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                }
            } catch (Exception e) {
                cacheFile.delete();
                e.printStackTrace();
            } finally {
                if (httpConnection != null) {
                    // Once opened, the connection is closed whether the download succeeded or not.
                    httpConnection.disconnect();
                }
            }
        }
        return bitmap;
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
     * values to the nearest pixel: 45 dp at density 1.5 gives 67.5 + 0.5 = 68.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //解析图片URL
    public String fileNameFromUrl(String url) {
        // Keeps the text after the last slash, so a URL ending in /img/a.png gives a.png. A URL
        // with no slash is used whole, because lastIndexOf returns -1 and the substring starts at
        // 0.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 加载按钮普通和按下状态图片的线程
     */
    class ImageLoadThread extends Thread {
        /**
         * Holds the same array as imageUrls: index 0 is the normal image, index 1 the pressed one.
         */
        private String[] urls;

        public ImageLoadThread(String[] urls) {
            super();
            this.urls = urls;
        }

        @Override
        public void run() {
            // Both bitmaps download one after the other on this thread. The touch handler then
            // reads normalImage and pressImage on the UI thread.
            normalImage = loadBitmap(urls[0]);
            pressImage = loadBitmap(urls[1]);
            // btnImage may only be changed on the UI thread, so the update is posted through the
            // activity returned by BaseApplication.
            BaseApplication.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnImage.setImageBitmap(normalImage);
                }
            });
        }

    }

    /**
     * Shows three toggles mapped to global flags: vibration to gameVibrateEnabled, sound to gameSoundEnabled
     * and keep-screen-on to gameKeepScreenOn. They are saved under "Shock", "Sound" and "Light".
     */
    private void showSettingDialog() {
        // 列表显示的数据
        final String[] items = new String[]{"震动", "声音", "常亮"};
        // Opened on every call. The OK handler writes through this field.
        prefs = mContext.getSharedPreferences("GAME_SETTING", Context.MODE_PRIVATE);
        // The initial check states come from the current global flags, in the same order as items.
        final boolean checkedItems[] = new boolean[]{gameVibrateEnabled, gameSoundEnabled, gameKeepScreenOn};
        // 创建构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // 设置参数
        builder.setTitle("设置").setMultiChoiceItems(items, checkedItems,
                // Multi表示多项选择，SingleChoice单选项
                new DialogInterface.OnMultiChoiceClickListener() {
                    // Left empty because the dialog itself writes each toggle into checkedItems,
                    // which the OK handler reads.
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // The choices are applied only through this button. Closing the dialog any other
                // way leaves the flags and preferences unchanged.
                dialog.dismiss();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("Shock", checkedItems[0]);
                editor.putBoolean("Sound", checkedItems[1]);
                editor.putBoolean("Light", checkedItems[2]);
                gameVibrateEnabled = checkedItems[0];
                gameSoundEnabled = checkedItems[1];
                gameKeepScreenOn = checkedItems[2];
                // commit writes synchronously on the UI thread.
                editor.commit();
                // Applies keep-screen-on to the hosting window at once. mContext must be an
                // Activity for the cast to succeed.
                if (gameKeepScreenOn) {
                    ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
        // show() creates the dialog before its window is read. The window is then centred with
        // full opacity.
        AlertDialog mDialog = builder.show();
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.alpha = 1.0f;
        window.setAttributes(lp);
    }
}
