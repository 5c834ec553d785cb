/*
 * Builds a touch pad from three stacked children: a stretched background image, a handle image and
 * a transparent full-size Button. It turns finger input into text commands sent through
 * AppConfig.gameSocket. The JSON constructor reads size, placement and function settings, calls
 * setupViews to build the children, then starts ImageLoadThread, which reads cached images or
 * fetches them and sets them on the UI thread. The touch listener moves the handle, updates posX,
 * posY and isDragging, and sends drag commands. Because it returns false, the Button still handles
 * the tap, and the click listener reads those same fields to send single or double click commands.
 */
package com.ym.jitv.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.DeviceInfo;
import com.ym.util.FileUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joystick-style view built from a stretched background image, a handle image that follows the
 * finger and a transparent button laid over both. Presses, moves and taps are sent as text
 * commands through AppConfig.gameSocket.
 */
public class ControllerHandleView extends FrameLayout {
    public final String LOG_TAG = ControllerHandleView.class.getSimpleName();
    public Context mContext;
    public String lastCommand = "";
    /**
     * Cleared on each ACTION_DOWN and set by any ACTION_MOVE, so the click listener sends click
     * commands only for a press that had no move events.
     */
    public boolean isDragging = false;

    /**
     * Handle position shared by both listeners: phone pixels while onTouch computes it, TV pixels
     * once scaled; the click listener sends whatever value the last touch event left here.
     */
    public int posX = 0;
    public int posY = 0;
    public int screenWidth;
    public int screenHeight;

//    json配置参数
    //底板图
    public ImageView dragBgImage;
    private Bitmap dragBitmap;
    private int dragAngle = 0;
    //手柄相关
    public ImageView handleImage;
    private Bitmap handleBitmap;
    private int handleWidth = 0;
    private int handleHeight = 0;
    /**
     * One or two decimal integers joined by "|"; setupViews ORs them into the handle's layout
     * gravity.
     */
    private String handleGravity = "";    //手柄起始位置
    private int handleTopMargin = 0;
    private int handleLeftMargin = 0;
    private int handleBottomMargin = 0;
    private int handleRightMargin = 0;
    private int handleAngle = 0;
    private String dragSound = "";
    public int canShock = 0;
    public int shockCoefficient = 80;
    /**
     * 0 sends absolute positions scaled to the TV screen, on press and on move; 1 sends a position
     * built up from move deltas, on move only.
     */
    public int dragModel = 0;
    /**
     * Multiplier applied to each move delta when dragModel is 1.
     */
    private int zoomFactor = 1;
    /**
     * Only changes the text of the single click log line.
     */
    private int canGroup = 0;
    private int dragKey = 0;
    private int singleClick = 0;
    private int singleClickKey = 10001;
    private int doubleClick = 0;
    /**
     * Largest gap in milliseconds between two clicks for the second to count as a double click.
     */
    private int dbTime = 50;
    private int doubleClickKey = 20001;
    private int longPress = 0;
    private int lpTime = 50;
    private int longPressKey = 30001;

    SoundPool soundPool = null;
    int soundId = 0;
    private Vibrator vibrator;

    /**
     * Time of the previous click; 0 means no click has happened since the view was created.
     */
    private long clickTime = 0, nextClickTime = 0;

    //拖拽挪动模式相关参数
    private int downX = 0, downY = 0;
    private int moveX = 0, moveY = 0;
    /**
     * Running TV position for dragModel 1; it is not reset on a new press, so each gesture
     * continues from where the last one ended.
     */
    private int offsetX = 0, offsetY = 0;
    /**
     * Index 0 holds the background image URL, index 1 the handle image URL.
     */
    private String[] imageUrls;

    private int customViewWidth;
    private int customViewHeight;

    /**
     * Expects "baseInfo" and "function" objects, with sizes and margins given in dp and converted
     * to pixels. A missing key throws JSONException and stops parsing at that key, so later fields
     * keep their initial values, and the view is still built.
     */
    public ControllerHandleView(Context context, JSONObject jsonObject) {
        super(context);
        imageUrls = new String[2];
        try {
            JSONObject baseInfo = jsonObject.getJSONObject("baseInfo");
            JSONObject function = jsonObject.getJSONObject("function");
            customViewWidth = baseInfo.getInt("customViewWidth");
            customViewHeight = baseInfo.getInt("customViewHeight");
            customViewWidth = dpToPx(context,customViewWidth);
            customViewHeight = dpToPx(context,customViewHeight);
            //底板图
            dragAngle = baseInfo.getInt("dragAngle");
            dragSound = baseInfo.getString("dragSound");
            imageUrls[0] = baseInfo.getString("dragNomalBg");                  //底板背景图片
            //手柄相关
            imageUrls[1] = baseInfo.getString("handleBg");                     //手柄底板图片
            handleWidth = baseInfo.getInt("handleWidth");
            handleHeight = baseInfo.getInt("handleHeight");
            handleGravity = baseInfo.getString("handleGravity");    //手柄起始位置
            handleAngle = baseInfo.getInt("handleAngle");

            handleTopMargin = baseInfo.getInt("handleTopMargin");
            handleLeftMargin = baseInfo.getInt("handleLeftMargin");
            handleBottomMargin = baseInfo.getInt("handleBottomMargin");
            handleRightMargin = baseInfo.getInt("handleRightMargin");

            handleWidth = dpToPx(context,handleWidth);
            handleHeight = dpToPx(context,handleHeight);

            handleTopMargin = dpToPx(context,handleTopMargin);
            handleLeftMargin = dpToPx(context,handleLeftMargin);
            handleBottomMargin = dpToPx(context,handleBottomMargin);
            handleRightMargin = dpToPx(context,handleRightMargin);

            //功能
            dragKey = function.getInt("dragKey");
            canShock = function.getInt("canShock");
            shockCoefficient = function.getInt("shockCoefficient");
            dragModel = function.getInt("dragModel");
            zoomFactor = function.getInt("zoomFactor");
            canGroup = function.getInt("canGroup");
            singleClick = function.getInt("singleClick");
            singleClickKey = function.getInt("singleClickKey");
            doubleClick = function.getInt("doubleClick");
            doubleClickKey = function.getInt("doubleClickKey");
            dbTime = function.getInt("dbTime");
            longPress = function.getInt("longPress");
            lpTime = function.getInt("lpTime");
            longPressKey = function.getInt("longPressKey");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setupViews runs after parsing because it reads the converted sizes, margins, gravity and
        // dragSound; the bitmaps are still null here and are set later by the loader thread.
        setupViews(context, null);
        new ImageLoadThread(imageUrls).start();
    }

    /**
     * Without JSON all sizes stay 0, so the view fills the screen, the handle gets a 0 by 0 layout
     * and no images are loaded.
     */
    public ControllerHandleView(Context context) {
        super(context);
        setupViews(context, null);
    }

    public ControllerHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    public ControllerHandleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context, attrs);
    }

    /**
     * Children are added background, handle, then Button, so the Button is drawn on top and
     * receives every touch.
     */
    private void setupViews(Context context, AttributeSet attrs) {
        Log.e(LOG_TAG, "setupViews");
        mContext = context;

        createSoundPool();
        //创建震动
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = manager.getDefaultDisplay().getWidth();       //可触屏幕宽度
        screenHeight = manager.getDefaultDisplay().getHeight();

        // A size of 0, from the non-JSON constructors or from the config, means full screen.
        if (customViewWidth == 0)customViewWidth = screenWidth;
        if (customViewHeight == 0)customViewHeight = screenHeight;

        FrameLayout.LayoutParams dragParams = new FrameLayout.LayoutParams(customViewWidth,customViewHeight);

        //拖拽背景
        dragBgImage = new ImageView(context);
        dragBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        dragBgImage.setImageBitmap(dragBitmap);
        dragBgImage.setRotation(dragAngle);

        //手柄
        handleImage = new ImageView(context);
        handleImage.setImageBitmap(handleBitmap);
        handleImage.setRotation(handleAngle);
        FrameLayout.LayoutParams handleParams = new FrameLayout.LayoutParams(handleWidth,handleHeight);

        // Only nonzero margins are set; the others keep the LayoutParams default.
        if (handleTopMargin!=0)handleParams.topMargin = handleTopMargin;
        if (handleLeftMargin!=0)handleParams.leftMargin = handleLeftMargin;
        if (handleBottomMargin!=0)handleParams.bottomMargin = handleBottomMargin;
        if (handleRightMargin!=0)handleParams.rightMargin = handleRightMargin;

        // Example: "48|3" gives 48 | 3 = 51; a single value is used as is, an empty string skips
        // gravity, and parts after the second are ignored. Integer.valueOf throws
        // NumberFormatException on a part that is not a decimal integer.
        String[] g = handleGravity.split("\\|");
        int g0,g1;
        if (g.length > 1){
            g0 = Integer.valueOf(g[0]);
            g1 = Integer.valueOf(g[1]);
            handleParams.gravity = g0 | g1;
        }else if (!g[0].equals("")) {
            g0 = Integer.valueOf(g[0]);
            handleParams.gravity = g0;
        }

        //触控层
        Button handleLayer = new Button(context);
        FrameLayout.LayoutParams leParams = new FrameLayout.LayoutParams(customViewWidth,customViewHeight);
        leParams.gravity = Gravity.CENTER;
        handleLayer.setBackgroundColor(Color.TRANSPARENT);
        // Acts only when doubleClick is 1; with doubleClick 0 no click command is sent, even if
        // singleClick is 1.
        handleLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doubleClick == 1){
                    if (clickTime == 0) {   //第一次点击
                        clickTime = System.currentTimeMillis();

                        //如果开启单击，发送单击指令
                        if (singleClick == 1) {
                            if (!isDragging) {
                                if (AppConfig.isGameConnected) {
                                    lastCommand = "@"+ DeviceInfo.deviceSerial+"#" + singleClickKey + "#" + posX + "," + posY + ",0$";
                                    Log.e(LOG_TAG, lastCommand);
                                    AppConfig.gameSocket.send(lastCommand.getBytes());
                                    if (canGroup == 1) {
                                        Log.e(LOG_TAG, "单击:  key="+ singleClickKey +"   Time:" + clickTime);

                                    } else {
                                        Log.e(LOG_TAG, "单击:  key="+ singleClickKey );
                                    }
                                }
                            }
                        }
                    } else {
                        nextClickTime = System.currentTimeMillis();
                        Log.e("command", "clickTime:" + clickTime + "  nextClickTime:" + nextClickTime);
                        // Example with dbTime 50: clicks at 1000 and 1030 ms give a gap of 30 <
                        // 50, so the double click key is sent; a third click at 1100 is compared
                        // with 1030, not 1000, and gives a single click.
                        if (nextClickTime - clickTime < dbTime) {
                            //第二次点击小于单击间隔

                            //判断是否拖拽
                            if (!isDragging) {
                                if (AppConfig.isGameConnected) {
                                    lastCommand = "@"+ DeviceInfo.deviceSerial+"#" + doubleClickKey + "#" + posX + "," + posY + ",0$";
                                    Log.e(LOG_TAG, lastCommand);
                                    AppConfig.gameSocket.send(lastCommand.getBytes());
                                }
                                Log.e(LOG_TAG, "双击:  key="+ doubleClickKey );

                            }
                        } else {
                            //第二次点击 大于单击间隔
                            if (singleClick == 1) {
                                //是否拖拽
                                if (!isDragging) {
                                    if (AppConfig.isGameConnected) {
                                        lastCommand = "@"+ DeviceInfo.deviceSerial+"#" + singleClickKey + "#" + posX + "," + posY + ",0$";
                                        Log.e(LOG_TAG, lastCommand);
                                        AppConfig.gameSocket.send(lastCommand.getBytes());
                                        if (canGroup == 1) {
                                            Log.e(LOG_TAG, "单击:  key="+ singleClickKey +"   Time:" + clickTime);

                                        } else {
                                            Log.e(LOG_TAG, "单击:  key="+ singleClickKey );
                                        }
                                    }
                                }
                            }
                        }
                        // Each later click becomes the reference for the next one, so clicks at
                        // 1000, 1030 and 1060 with dbTime 50 send two double clicks.
                        clickTime = nextClickTime;
                    }
                }
            }
        });
        // Every branch returns false so the Button's own touch handling still runs and fires the
        // click listener on release; this listener runs first, so posX and posY are already
        // updated when onClick reads them.
        handleLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isDragging = false;
                    // The press sound plays only when sound is on and dragSound was configured,
                    // since only then does createSoundPool load it into soundId.
                    if (AppConfig.gameSoundEnabled && !dragSound.equals(""))
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    if (AppConfig.gameVibrateEnabled && canShock == 1) {
                        Log.e(LOG_TAG, "shock");
                        // Vibrator.vibrate takes milliseconds, so shockCoefficient is the length
                        // of the buzz.
                        vibrator.vibrate(shockCoefficient);
                    }

                    // Centres the handle under the finger, and posX reads the centre back: a
                    // finger at x 200 with handleWidth 61 gives setX(170) and posX 170 + 30 = 200.
                    handleImage.setX(event.getX() - handleWidth/2);
                    handleImage.setY(event.getY() - handleHeight/2);
                    posX = (int) handleImage.getX() + handleWidth/2;
                    posY = (int) handleImage.getY() + handleHeight/2;

                    //记录按下位置坐标
                    downX = posX;
                    downY = posY;
                    moveX = posX;
                    moveY = posY;

                    // The multiplication comes before the division to keep integer precision, so
                    // 200 * 1920 / 1080 gives 355. phoneScreenWidth and phoneScreenHeight must not be 0.
                    posX = posX * AppConfig.tvScreenWidth / AppConfig.phoneScreenWidth;
                    posY = posY * AppConfig.tvScreenHeight / AppConfig.phoneScreenHeight;
                    // In dragModel 1 the press sends nothing; the sent position changes only
                    // through move deltas.
                    if (dragModel == 0) {
                        //正常拖拽, 发送按下坐标
                        if (AppConfig.isGameConnected) {
                            lastCommand = "@"+ DeviceInfo.deviceSerial+"#" + dragKey + "#" + posX + "," + posY + ",0$";
                            Log.e(LOG_TAG, lastCommand);
                            AppConfig.gameSocket.send(lastCommand.getBytes());
                        }
                    }

                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Release sends no command; it leaves the handle centre, scaled to TV pixels,
                    // in posX and posY for the click listener that runs after this one.
                    posX = (int) handleImage.getX() + handleWidth/2;
                    posY = (int) handleImage.getY() + handleHeight/2;
                    posX = posX * AppConfig.tvScreenWidth / AppConfig.phoneScreenWidth;
                    posY = posY * AppConfig.tvScreenHeight / AppConfig.phoneScreenHeight;
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    isDragging = true;

                    handleImage.setX(event.getX() - handleWidth/2);
                    handleImage.setY(event.getY() - handleHeight/2);

                    posX = (int) handleImage.getX() + handleWidth/2;
                    posY = (int) handleImage.getY() + handleHeight/2;
                    Log.e(LOG_TAG, "MOVE X:" + posX + "    Y:" + posY);

                    // Relative mode: the change since the last move, times zoomFactor, is added to
                    // the stored offset and clamped to the TV screen.
                    if (dragModel == 1) {
                        //锁定移动模式,根据范围重新调整按下位置,同时向客户端发送按下位置
                        if (downX == moveX && moveY == downY) {
                            moveX = posX;
                            moveY = posY;

                            posX = moveX - downX; //实际距离
                            posY = moveY - downY;

                            // Example with zoomFactor 2 and offset (500, 300): a move from (100,
                            // 100) to (110, 95) gives deltas (10, -5) and sends (520, 290).
                            posX = posX * zoomFactor + offsetX;
                            posY = posY * zoomFactor + offsetY;

                            //超出屏幕范围处理
                            if (posX < 0) {
                                posX = 0;
                            }
                            if (posY < 0) {
                                posY = 0;
                            }
                            if (posX > AppConfig.tvScreenWidth) {
                                posX = AppConfig.tvScreenWidth;
                            }
                            if (posY > AppConfig.tvScreenHeight) {
                                posY = AppConfig.tvScreenHeight;
                            }
                            downX = moveX;
                            downY = moveY;

                            offsetX = posX;
                            offsetY = posY;

                        }
                    } else {
                        //正常拖拽
                        posX = posX * AppConfig.tvScreenWidth / AppConfig.phoneScreenWidth;
                        posY = posY * AppConfig.tvScreenHeight / AppConfig.phoneScreenHeight;
                    }
                    //发送移动位置
                    if (AppConfig.isGameConnected) {
                        lastCommand = "@"+ DeviceInfo.deviceSerial+"#" + dragKey + "#" + posX + "," + posY + ",0$";
                        Log.e(LOG_TAG, lastCommand);
                        AppConfig.gameSocket.send(lastCommand.getBytes());
                    }
                }
                return false;
            }
        });


        addView(dragBgImage, dragParams);
        addView(handleImage, handleParams);
        addView(handleLayer, leParams);
    }

    /**
     * dragSound is loaded as a file path; with an empty dragSound nothing is loaded and soundId
     * stays 0.
     */
    private void createSoundPool() {
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        if (!dragSound.equals("")) {
            soundId = soundPool.load(dragSound, 1);
        }
    }

    /**
     * Recreates the pool after onDetachedFromWindow released it, so the view works again when
     * reattached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (soundPool == null) {
            createSoundPool();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing and nulling the pool lets onAttachedToWindow tell that it must build a new
        // one.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDetachedFromWindow();
    }

    //网络图片加载
    class ImageLoadThread extends Thread {
        private String[] imageUrls;

        public ImageLoadThread(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public void run() {

            dragBitmap = loadBitmap(imageUrls[0]);
            handleBitmap = loadBitmap(imageUrls[1]);

            // 从网络加载图片之后
            ((Activity) dragBgImage.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //使用bitmap更新ImageView
                    dragBgImage.setImageBitmap(dragBitmap);
                    handleImage.setImageBitmap(handleBitmap);;
                }
            });
        }
    }

    /**
     * 加载图片，从缓存或从网络加载
     */
    public Bitmap loadBitmap(String urlString) {
        // Cache files sit in the app cache directory, named by the URL's last path segment, so two
        // URLs ending in the same name share one file. Returns null for a null URL, a non-200
        // response or any failure.
        if (urlString == null) {
            return null;
        }
        Bitmap bitmap = null;
        File file = new File(mContext.getCacheDir(), getFileName(urlString));
        InputStream is = null;
        FileOutputStream fos = null;
        if (file.exists()) {
            Log.e(LOG_TAG, "在缓存里获取");
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            Log.e(LOG_TAG, "从网络获取");
            try {
                URL url = new URL(urlString);
                Log.e(LOG_TAG, urlString);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(6 * 1000);
                // 缺省Get
                con.setDoInput(true);
                con.setUseCaches(true);
                con.connect();
                // Only a 200 response writes the cache file; any other code leaves no file and
                // returns null.
                if (con.getResponseCode() == 200) {
                    // 写入local
                    is = con.getInputStream();
                    fos = new FileOutputStream(file);
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    // 生成图片
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Deleting the file on any failure keeps a partly written download from being read
                // as a cached image next time.
                file.delete();
            } finally {
                FileUtil2.closeQuietly(fos);
                FileUtil2.closeQuietly(is);
            }
        }
        return bitmap;
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 25 dp at density
     * 1.5 gives 37.5 + 0.5 = 38 px.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Returns the text after the last "/"; with no "/" lastIndexOf gives -1, so the whole string
     * is returned.
     */
    public String getFileName(String pathandname) {
        return pathandname.substring(pathandname.lastIndexOf("/") + 1);
    }
}
