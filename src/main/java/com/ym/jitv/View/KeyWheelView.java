/*
 * Builds an on-screen directional wheel: a rotated background image, a handle image on top of it,
 * and nine transparent buttons that act as touch zones. The JSON constructor fills the size,
 * angle, image, sound and key-code fields, converting dp to pixels. Then init hands the key codes
 * to a WheelKeySender, creates the sound pool and vibrator, and builds the views and touch
 * listeners. Each touch plays the sound, vibrates, swaps the shown image and reports its zone to
 * the sender. A loader thread and a sound thread then fill in shared bitmap fields and soundId,
 * and the listeners read these later on the UI thread.
 */
package com.ym.jitv.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyWheelView extends FrameLayout {

    /** Logging fields */
    public final String LOG_TAG = KeyWheelView.class.getSimpleName();

    /** Other fields */
    private int customViewWidth = 0;
    /**
     * Overall size of the wheel background. The JSON constructor reads it in dp and converts it to
     * pixels; the other constructors leave it at 0.
     */
    private int customViewHeight = 0;
    /**
     * Rotation in degrees applied to the background image through setRotation.
     */
    private int wheelbgAngle = 0;
    private int handleWidth = 0;
    private int handleHeight = 0;
    /**
     * Numeric Gravity value, or two values joined by '|', read from JSON and parsed in init.
     */
    private String handleGravity = "";
    /**
     * The four handle margins are in pixels after conversion and are applied in init only when
     * non-zero.
     */
    private int handleTopMargin = 0;
    private int handleLeftMargin = 0;
    private int handleBottomMargin = 0;
    private int handleRightMargin = 0;
    private int handleAngle = 0;

    /**
     * Created in init; soundId is set by loadSound once the sound file is loaded, and stays 0
     * until then.
     */
    SoundPool soundPool = null;
    private String soundUrl = "";
    int soundId = 0;
    /**
     * Vibration happens only when this is exactly 1 and the app-wide vibrate setting is on;
     * shockCoefficient is the length in milliseconds passed to vibrate.
     */
    private int canShock = 0;
    private int shockCoefficient = 80;
    private int canGroup = 0;
    /**
     * Default key codes, used as they are by the constructors that take no JSON. The JSON
     * constructor overwrites every one except wheelKeyAlt and the centre double-click and
     * long-press codes.
     */
    private int wheelKey = 50000;
    private int topKey = 51001;
    private int leftKey = 51003;
    private int downKey = 51005;
    private int rightKey = 51007;
    private int wheelKeyAlt = 51010;

    /**
     * doubleClick, dbTime, longPress, lpTime and canGroup are not interpreted here; init passes
     * them unchanged to keySender.setModes.
     */
    private int doubleClick = 0;
    private int dbTime = 50;
    private int topDoubleClickKey = 52001;
    private int leftDoubleClickKey = 52003;
    private int downDoubleClickKey = 52005;
    private int rightDoubleClickKey = 52007;
    private int wheelDoubleClickKey = 52010;

    private int longPress = 0;
    private int lpTime = 50;
    private int topLongPressKey = 53001;
    private int leftLongPressKey = 53003;
    private int downLongPressKey = 53005;
    private int rightLongPressKey = 53007;
    private int wheelLongPressKey = 53010;

    /** Image resources */
    public ImageView wheelView;
    public ImageView handleView;
    /**
     * Written by ImageLoaderThread off the UI thread and read by the touch listeners; each stays
     * null until its download and decode succeed.
     */
    private Bitmap normalBitmap,
            topBitmap,
            leftTopBitmap,
            leftBitmap,
            leftDownBitmap,
            downBitmap,
            rightDownBitmap,
            rightBitmap,
            rightTopBitmap,
            handleBitmap,
            handlePressBitmap;

    /**
     * Eleven image URLs in a fixed slot order shared with ImageLoaderThread.run; it is only set by
     * the JSON constructor.
     */
    private String[] imageUrls;

    private Context mContext;

    /** 振动 */
    private Vibrator vibrator;

    /**
     * Created in each init call; every touch listener forwards its zone to it on press and calls
     * release on lift.
     */
    private WheelKeySender keySender;

    /** Constructor */
    public KeyWheelView(Context context) {
        // With this and the next two constructors no JSON is read, so sizes stay 0, the sound URL
        // stays empty and no images are ever loaded.
        super(context);
        init(context, null);
    }

    public KeyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public KeyWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /** 尝试将Json构建View */
    public KeyWheelView(Context context, JSONObject jsonObject) {
        super(context);
        JSONObject baseInfo, function;

        // Slot 0 holds the normal wheel image and slots 1 to 8 hold the direction images in the
        // order top, lefttop, left, leftdown, down, rightdown, right, righttop. Slots 9 and 10
        // hold the handle and pressed-handle images.
        imageUrls = new String[11];
        try{

            // Any missing or mistyped key throws and stops parsing at that point. Fields read
            // earlier keep their values, later ones keep their defaults, and unfilled imageUrls
            // slots stay null, which loadBitmap turns into null bitmaps.
            baseInfo = jsonObject.getJSONObject("baseInfo");
            function = jsonObject.getJSONObject("function");

            customViewWidth = baseInfo.getInt("customViewWidth");
            customViewHeight = baseInfo.getInt("customViewHeight");
            // JSON sizes are in dp; they are converted right away, so everything init reads is in
            // pixels.
            customViewWidth = dpToPx(context,customViewWidth);
            customViewHeight = dpToPx(context,customViewHeight);
            wheelbgAngle = baseInfo.getInt("wheelbgAngle");
            soundUrl = baseInfo.getString("wheelSound");

            JSONObject wheelbgArr = baseInfo.getJSONObject("wheelbgArr");
            imageUrls[0] = wheelbgArr.getString("nomal");
            imageUrls[1] = wheelbgArr.getString("top");
            imageUrls[2] = wheelbgArr.getString("lefttop");
            imageUrls[3] = wheelbgArr.getString("left");
            imageUrls[4] = wheelbgArr.getString("leftdown");
            imageUrls[5] = wheelbgArr.getString("down");
            imageUrls[6] = wheelbgArr.getString("rightdown");
            imageUrls[7] = wheelbgArr.getString("right");
            imageUrls[8] = wheelbgArr.getString("righttop");

            imageUrls[9] = baseInfo.getString("handleBg");
            imageUrls[10] = baseInfo.getString("handlePressBg");

            handleGravity = baseInfo.getString("handleGravity");
            handleWidth = baseInfo.getInt("handleWidth");
            handleHeight= baseInfo.getInt("handleHeight");
            handleAngle= baseInfo.getInt("handleAngle");
            handleTopMargin= baseInfo.getInt("handleTopMargin");
            handleLeftMargin= baseInfo.getInt("handleLeftMargin");
            handleBottomMargin= baseInfo.getInt("handleBottomMargin");
            handleRightMargin= baseInfo.getInt("handleRightMargin");

            // Handle size and margins are converted to pixels here, unlike the fixed pixel offsets
            // that init gives the direction buttons.
            handleWidth = dpToPx(context,handleWidth);
            handleHeight= dpToPx(context,handleHeight);
            handleTopMargin= dpToPx(context,handleTopMargin);
            handleLeftMargin= dpToPx(context,handleLeftMargin);
            handleBottomMargin= dpToPx(context,handleBottomMargin);
            handleRightMargin= dpToPx(context,handleRightMargin);

            // Only the four direction keys and the centre key are read here; the centre's
            // double-click and long-press codes keep their defaults.
            wheelKey = function.getInt("wheelKey");
            topKey = function.getInt("topKey");
            leftKey = function.getInt("leftKey");
            downKey = function.getInt("downKey");
            rightKey = function.getInt("rightKey");

            doubleClick = function.getInt("doubleClick");
            dbTime = function.getInt("dbTime");
            topDoubleClickKey = function.getInt("topDoubleClickKey");
            leftDoubleClickKey = function.getInt("leftDoubleClickKey");
            downDoubleClickKey = function.getInt("downDoubleClickKey");
            rightDoubleClickKey = function.getInt("rightDoubleClickKey");

            longPress = function.getInt("longPress");
            lpTime = function.getInt("lpTime");
            topLongPressKey = function.getInt("topLongPressKey");
            leftLongPressKey = function.getInt("leftLongPressKey");
            downLongPressKey = function.getInt("downLongPressKey");
            rightLongPressKey = function.getInt("rightLongPressKey");

            // A shockCoefficient of, for example, 80 gives an 80 ms vibration on each press when
            // canShock is 1.
            canShock = function.getInt("canShock");
            shockCoefficient = function.getInt("shockCoefficient");
            canGroup = function.getInt("canGroup");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // init must run after parsing, because it copies the key codes into keySender and the
        // sizes into new LayoutParams at that moment; later changes to these fields would not
        // reach them.
        init(context, null);

        // The downloads run off the UI thread and need the context and views that init sets, so
        // they start after it. The views start empty, and the loader fills them in once every
        // image has been fetched.
        new ImageLoaderThread(imageUrls).start();

    }

    /**
     * Each call builds a new key sender and sound pool and adds another set of eleven child views,
     * so it is meant to run once per instance.
     */
    public void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        // Each button sends its zone keys when let go (see WheelKeySender); a corner button
        // sends both of its sides, the handle the centre key.
        keySender = new WheelKeySender(LOG_TAG);
        keySender.setZoneKeys(WheelKeySender.TOP, topKey, topDoubleClickKey, topLongPressKey);
        keySender.setZoneKeys(WheelKeySender.LEFT, leftKey, leftDoubleClickKey, leftLongPressKey);
        keySender.setZoneKeys(WheelKeySender.DOWN, downKey, downDoubleClickKey, downLongPressKey);
        keySender.setZoneKeys(WheelKeySender.RIGHT, rightKey, rightDoubleClickKey, rightLongPressKey);
        keySender.setZoneKeys(WheelKeySender.CENTER, wheelKey, wheelDoubleClickKey, wheelLongPressKey);
        // The listeners created below call keySender, so it is set up before any of them can fire.
        keySender.setModes(doubleClick, dbTime, longPress, lpTime, canGroup);

        // SoundPool.Builder exists only from Lollipop on; older devices use the constructor with
        // the same five streams on the music stream.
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
        // The download runs on its own thread because network access on the main thread is
        // refused. An empty URL, the case for every constructor except the JSON one, skips sound
        // entirely.
        if (!soundUrl.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadSound(soundUrl);
                }
            }).start();
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // With the non-JSON constructors these sizes are 0, so the background and handle get
        // zero-sized layout params.
        LayoutParams backgroundLayoutParams = new LayoutParams(customViewWidth, customViewHeight);
        wheelView = new ImageView(context);
        // normalBitmap is still null here in every constructor path, so the wheel starts with no
        // image until ImageLoaderThread posts one.
        wheelView.setImageBitmap(normalBitmap);
        wheelView.setRotation(wheelbgAngle);

        handleView = new ImageView(context);
        handleView.setImageBitmap(handleBitmap);
        handleView.setRotation(handleAngle);
        LayoutParams handleLayoutParams = new LayoutParams(handleWidth, handleHeight);
        // The handle image and its touch button get identical size, margins and gravity, so the
        // button covers the handle image exactly.
        LayoutParams handleBtnLayoutParams = new LayoutParams(handleWidth, handleHeight);
        if(handleTopMargin != 0){
            handleLayoutParams.topMargin = handleTopMargin;
            handleBtnLayoutParams.topMargin = handleTopMargin;
        }
        if(handleLeftMargin != 0){
            handleLayoutParams.leftMargin = handleLeftMargin;
            handleBtnLayoutParams.leftMargin = handleLeftMargin;
        }
        if(handleBottomMargin != 0){
            handleLayoutParams.bottomMargin = handleBottomMargin;
            handleBtnLayoutParams.bottomMargin = handleBottomMargin;
        }
        if(handleRightMargin != 0){
            handleLayoutParams.rightMargin = handleRightMargin;
            handleBtnLayoutParams.rightMargin = handleRightMargin;
        }
        // handleGravity holds one gravity value or two joined by '|'
        String[] arr = handleGravity.split("\\|");
        // Each part is parsed as a decimal integer, so the JSON must hold numeric Gravity values.
        // For example "48|1" (Gravity.TOP and Gravity.CENTER_HORIZONTAL) yields 49, while a
        // non-numeric part throws NumberFormatException out of init.
        if(arr.length > 1){
            handleLayoutParams.gravity = Integer.valueOf(arr[0]) | Integer.valueOf(arr[1]);
            handleBtnLayoutParams.gravity = Integer.valueOf(arr[0]) | Integer.valueOf(arr[1]);
        }else if(!handleGravity.equals("")){
            handleLayoutParams.gravity = Integer.valueOf(arr[0]);
            handleBtnLayoutParams.gravity = Integer.valueOf(arr[0]);
        }

        // The buttons carry no image of their own; the visible feedback comes from swapping
        // bitmaps in wheelView and handleView.
        final Button handleBtn = new Button(context);
        final Button topBtn = new Button(context);
        final Button leftTopBtn = new Button(context);
        final Button leftBtn = new Button(context);
        final Button leftDownBtn = new Button(context);
        final Button downBtn = new Button(context);
        final Button rightDownBtn = new Button(context);
        final Button rightBtn = new Button(context);
        final Button rightTopBtn = new Button(context);
        handleBtn.setBackgroundColor(Color.TRANSPARENT);
        // Every button below follows the same pattern. On ACTION_DOWN it plays the sound if
        // gameSoundEnabled is on and a sound URL was given, and vibrates for shockCoefficient
        // milliseconds if gameVibrateEnabled is on and canShock is 1. It then swaps in the pressed image,
        // and ACTION_UP or ACTION_CANCEL restores the normal one.
        handleBtn.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (com.ym.jitv.Common.AppConfig.gameSoundEnabled && !soundUrl.equals("")) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if(com.ym.jitv.Common.AppConfig.gameVibrateEnabled && canShock == 1) {
                        vibrator.vibrate(shockCoefficient);
                    }
                    handleView.setImageBitmap(handlePressBitmap);
                    // The centre zone alone is reported for the handle; release below takes no
                    // zone, so it ends whatever press is active.
                    keySender.press(WheelKeySender.CENTER);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    handleView.setImageBitmap(handleBitmap);
                    keySender.release();
                }
                // Returning false leaves the Button's own touch handling in place; because a
                // Button is clickable it takes the ACTION_DOWN, so the later ACTION_UP or
                // ACTION_CANCEL still reaches this listener.
                return false;
            }
        });
        // Every direction zone uses the handle's size; only gravity and fixed margins place it
        // around the wheel.
        LayoutParams topBtnLayoutParams = new LayoutParams(handleWidth, handleHeight);
        // Placed at the top edge, centred horizontally.
        topBtnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        topBtn.setBackgroundColor(Color.TRANSPARENT);
        topBtn.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (com.ym.jitv.Common.AppConfig.gameSoundEnabled && !soundUrl.equals("")) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if(com.ym.jitv.Common.AppConfig.gameVibrateEnabled && canShock == 1) {
                        vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(topBitmap);
                    keySender.press(WheelKeySender.TOP);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        // No gravity is set, so FrameLayout puts this zone in the top-left corner.
        LayoutParams leftTopBtnLayoutParams = new LayoutParams(handleWidth, handleHeight);
        leftTopBtn.setBackgroundColor(Color.TRANSPARENT);
        leftTopBtn.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (com.ym.jitv.Common.AppConfig.gameSoundEnabled && !soundUrl.equals("")) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if(com.ym.jitv.Common.AppConfig.gameVibrateEnabled && canShock == 1) {
                        vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(leftTopBitmap);
                    keySender.press(WheelKeySender.TOP, WheelKeySender.LEFT);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        LayoutParams leftBtnLayoutParams = new LayoutParams(handleWidth, handleHeight);
        // Placed at the left edge, centred vertically.
        leftBtnLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        leftBtn.setBackgroundColor(Color.TRANSPARENT);
        leftBtn.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (com.ym.jitv.Common.AppConfig.gameSoundEnabled && !soundUrl.equals("")) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if(com.ym.jitv.Common.AppConfig.gameVibrateEnabled && canShock == 1) {
                        vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(leftBitmap);
                    keySender.press(WheelKeySender.LEFT);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        LayoutParams leftDownBtnLayoutParams = new LayoutParams(handleWidth, handleHeight);
        // Bottom gravity with the default left placement puts this zone in the bottom-left corner.
        leftDownBtnLayoutParams.gravity = Gravity.BOTTOM;
        leftDownBtn.setBackgroundColor(Color.TRANSPARENT);
        leftDownBtn.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (com.ym.jitv.Common.AppConfig.gameSoundEnabled && !soundUrl.equals("")) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if(com.ym.jitv.Common.AppConfig.gameVibrateEnabled && canShock == 1) {
                        vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(leftDownBitmap);
                    keySender.press(WheelKeySender.DOWN, WheelKeySender.LEFT);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        LayoutParams downBtnLayoutParams = new LayoutParams(handleWidth, handleHeight);
        downBtnLayoutParams.gravity = Gravity.BOTTOM;
        // This offset and the ones below are raw pixels, not passed through dpToPx, so the
        // position relative to the wheel changes with screen density.
        downBtnLayoutParams.leftMargin = 100;
        downBtn.setBackgroundColor(Color.TRANSPARENT);
        downBtn.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (com.ym.jitv.Common.AppConfig.gameSoundEnabled && !soundUrl.equals("")) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if(com.ym.jitv.Common.AppConfig.gameVibrateEnabled && canShock == 1) {
                        vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(downBitmap);
                    keySender.press(WheelKeySender.DOWN);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        LayoutParams rightDownBtnLayoutParams = new LayoutParams(handleWidth, handleHeight);
        // Right edge, pushed 200 px down from the top.
        rightDownBtnLayoutParams.gravity = Gravity.RIGHT;
        rightDownBtnLayoutParams.topMargin = 200;
        rightDownBtn.setBackgroundColor(Color.TRANSPARENT);
        rightDownBtn.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (com.ym.jitv.Common.AppConfig.gameSoundEnabled && !soundUrl.equals("")) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if(com.ym.jitv.Common.AppConfig.gameVibrateEnabled && canShock == 1) {
                        vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(rightDownBitmap);
                    keySender.press(WheelKeySender.DOWN, WheelKeySender.RIGHT);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        LayoutParams rightBtnLayoutParams = new LayoutParams(handleWidth, handleHeight);
        // Right edge, 100 px from the top, above the lower-right zone.
        rightBtnLayoutParams.gravity = Gravity.RIGHT;
        rightBtnLayoutParams.topMargin = 100;
        rightBtn.setBackgroundColor(Color.TRANSPARENT);
        rightBtn.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (com.ym.jitv.Common.AppConfig.gameSoundEnabled && !soundUrl.equals("")) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if(com.ym.jitv.Common.AppConfig.gameVibrateEnabled && canShock == 1) {
                        vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(rightBitmap);
                    keySender.press(WheelKeySender.RIGHT);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        LayoutParams rightTopBtnLayoutParams = new LayoutParams(handleWidth, handleHeight);
        // Right gravity with the default top placement gives the top-right corner.
        rightTopBtnLayoutParams.gravity = Gravity.RIGHT;
        rightTopBtn.setBackgroundColor(Color.TRANSPARENT);
        rightTopBtn.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (com.ym.jitv.Common.AppConfig.gameSoundEnabled && !soundUrl.equals("")) {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if(com.ym.jitv.Common.AppConfig.gameVibrateEnabled && canShock == 1) {
                        vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(rightTopBitmap);
                    keySender.press(WheelKeySender.TOP, WheelKeySender.RIGHT);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });


        // Children are drawn and hit-tested in reverse of this order, so the background lies
        // underneath and the buttons added last get the touch first wherever zones overlap.
        addView(wheelView, backgroundLayoutParams);
        addView(handleView, handleLayoutParams);
        addView(handleBtn, handleBtnLayoutParams);
        addView(topBtn, topBtnLayoutParams);
        addView(leftBtn, leftBtnLayoutParams);
        addView(downBtn, downBtnLayoutParams);
        addView(rightBtn, rightBtnLayoutParams);
        addView(leftTopBtn, leftTopBtnLayoutParams);
        addView(leftDownBtn, leftDownBtnLayoutParams);
        addView(rightDownBtn, rightDownBtnLayoutParams);
        addView(rightTopBtn, rightTopBtnLayoutParams);
    }

    /**
     * Downloads or reads from cache all eleven images in slot order on a background thread,
     * storing them in the shared bitmap fields.
     */
    class ImageLoaderThread extends Thread {

        private String[] urls;

        public ImageLoaderThread(String[] args) {
            this.urls = args;
        }

        @Override
        public void run() {
            // Each loadBitmap call blocks until its download finishes or fails, so the images
            // arrive one after another.
            normalBitmap = loadBitmap(urls[0]);
            topBitmap = loadBitmap(urls[1]);
            leftTopBitmap = loadBitmap(urls[2]);
            leftBitmap = loadBitmap(urls[3]);
            leftDownBitmap = loadBitmap(urls[4]);
            downBitmap = loadBitmap(urls[5]);
            rightDownBitmap = loadBitmap(urls[6]);
            rightBitmap = loadBitmap(urls[7]);
            rightTopBitmap = loadBitmap(urls[8]);
            handleBitmap = loadBitmap(urls[9]);
            handlePressBitmap = loadBitmap(urls[10]);

            // Requires the view to have been created with an Activity context; any other context
            // makes this cast throw.
            Activity atv = (Activity) wheelView.getContext();
            atv.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the resting images are pushed here; the direction and pressed-handle
                    // bitmaps are read by the touch listeners the next time a zone is pressed.
                    wheelView.setImageBitmap(normalBitmap);
                    handleView.setImageBitmap(handleBitmap);
                }
            });
        }
    }

    /**
     * 将dp转换为像素
     */
    public static int dpToPx(Context ctx, float dp) {
        // Rounds to the nearest pixel: at density 1.5, 25 dp gives 37.5 + 0.5 = 38.0, which
        // becomes 38; at density 2.0, 48 dp gives 96.
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 用于加载声音：必要时下载到缓存目录，然后载入SoundPool
     * @param rawsound
     * @return
     */
    public String loadSound(String rawsound) {
        // The cache file is named after the last path segment of the URL, so a file already
        // present is reused without any network request.
        File f = new File(mContext.getCacheDir(), fileNameFromUrl(rawsound));
        if (!f.exists()) {
            try {
                URL Url = new URL(rawsound);
                HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();
                // Only a 200 response writes the file; any other code leaves nothing in the cache,
                // so the next call tries the download again.
                if(conn.getResponseCode()==200){
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(f);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // Copies the response into the cache file in 1024-byte chunks until read
                        // returns -1 at end of stream.
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0 , len);
                        }
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        is.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Removes a partly written file so a later call does not treat it as a complete
                // cached copy.
                f.delete();
            }
        }
        // Runs on the sound thread; the touch listeners read soundId when they call play.
        soundId = soundPool.load(f.getAbsolutePath(), 1);
        return f.getAbsolutePath();
    }

    /**
     * 从缓存目录加载图片，若不存在则先下载到缓存目录
     * @param url
     * @return
     */
    public Bitmap loadBitmap(String url) {
        // Unfilled imageUrls slots arrive here as null and give a null bitmap without any file or
        // network access.
        if (url == null) {
            return null;
        }
        File f = new File(mContext.getCacheDir(), fileNameFromUrl(url));
        Bitmap b = null;
        // A cached copy is decoded directly; decodeFile gives null if the file is not a readable
        // image.
        if (f.exists()) {
            b = BitmapFactory.decodeFile(f.getAbsolutePath());
        } else {
            try {
                URL Url = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();

                // Non-200 responses fall through and return null, leaving no cache file behind.
                if(conn.getResponseCode()==200){
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(f);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0 , len);
                        }
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        is.close();
                        conn.disconnect();
                    }
                    // The image is decoded from the saved file rather than from the stream, so the
                    // cache and the returned bitmap come from the same bytes.
                    b = BitmapFactory.decodeFile(f.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure during connect, copy or close deletes the partial file, and the
                // method returns null.
                f.delete();
            }
        }
        return b;
    }

    /**
     * Keeps everything after the last '/': "a/b/top.png" gives "top.png", and a string with no '/'
     * is returned whole, since lastIndexOf gives -1 and the substring starts at 0.
     */
    public String fileNameFromUrl(String url) {
        return url.substring( url.lastIndexOf("/") + 1 );
    }

}
