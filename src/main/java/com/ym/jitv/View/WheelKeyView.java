/*
 * Draws a game-pad style wheel: one wheel image with four transparent buttons over its top, left,
 * bottom and right edges, plus a centre handle image covered by a fifth button. Each button press
 * swaps in a pressed image, may play a sound and vibrate, and reports its zone to a
 * WheelKeySender. The release swaps the normal image back and calls release. In the JSON
 * constructor, sizes, images, sound and key codes come from a config object, and the fields must
 * be filled before setupViews runs. The key mapping and layout sizes are copied from the fields
 * only at that point. Images and the sound are then fetched on background threads into the app
 * cache directory. The finished bitmaps and sound id are written back into fields that the touch
 * listeners read.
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

import com.ym.jitv.Common.AppConfig;
import com.ym.util.FileUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WheelKeyView extends FrameLayout {
    public final String LOG_TAG = WheelKeyView.class.getSimpleName();

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int wheelAngle = 0;
    private int handleWidth = 0;
    private int handleHeight = 0;
    private String handleGravity = "";
    private int handleTopMargin = 0;
    private int handleLeftMargin = 0;
    private int handleBottomMargin = 0;
    private int handleRightMargin = 0;
    private int handleAngle = 0;
    /**
     * Created in setupViews. The sound download thread later loads its file into this pool.
     */
    SoundPool soundPool = null;
    private String soundUrl = "";
    /**
     * Stays 0 until downloadSound finishes loading on its background thread. Touches before that
     * play id 0.
     */
    int soundId = 0;
    /**
     * Only the value 1 turns vibration on. The global AppConfig.gameVibrateEnabled switch must
     * also be set.
     */
    private int canShock = 0;
    /**
     * Passed straight to Vibrator.vibrate, so it is a duration in milliseconds.
     */
    private int shockCoefficient = 80;
    private int canGroup = 0;

    /**
     * These defaults stay in effect for the XML and plain constructors. The JSON constructor
     * overwrites every key here except wheelPressKey, wheelDoubleClickKey and wheelLongPressKey,
     * which it never reads, so the centre zone always uses the last two defaults.
     */
    private int wheelKey = 50000;
    private int topKey = 51001;
    private int leftKey = 51003;
    private int downKey = 51005;
    private int rightKey = 51007;
    private int wheelPressKey = 51010;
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

    /**
     * Index order is normal, top, left, down, right, handle, handle pressed. The array is set only
     * in the JSON constructor and stays null otherwise.
     */
    private String[] imageUrls;
    /**
     * The ImageLoadThread writes these off the UI thread. They are null while setupViews builds
     * the views, so the images start out empty.
     */
    private Bitmap normalBitmap;
    private Bitmap topPressBitmap;
    private Bitmap leftBitmap;
    private Bitmap downBitmap;
    private Bitmap rightBitmap;
    private Bitmap handleBitmap;
    private Bitmap handlePressBitmap;
    public ImageView wheelView;
    public ImageView handleView;
    private Context mContext;
    private Vibrator vibrator;
    private WheelKeySender keySender;


    /**
     * The non-JSON constructors keep the field defaults: zero sizes and an empty sound URL. So no
     * sound is downloaded and no images are loaded.
     */
    public WheelKeyView(Context context) {
        super(context);
        setupViews(context, null);
    }

    public WheelKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    public WheelKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context, attrs);
    }

    /**
     * Reads two nested objects, "baseInfo" for looks and "function" for key codes and modes. It
     * parses them before setupViews so the parsed values reach the layout and the key sender.
     */
    public WheelKeyView(Context context, JSONObject object) {
        super(context);
        imageUrls = new String[7];
            // getInt and getString throw on the first missing key. Parsing then stops there:
            // fields already read keep their new values, later ones keep defaults, and unread
            // image URLs stay null.
            try {
                JSONObject baseInfo = object.getJSONObject("baseInfo");
                JSONObject funtion = object.getJSONObject("function");
                this.viewWidth = baseInfo.getInt("customViewWidth");// 自定义view宽度
                this.viewHeight = baseInfo.getInt("customViewHeight");// 自定义view高度
                // Sizes and margins arrive in dp and are turned into pixels once here. Every later
                // layout calculation works in pixels.
                this.viewWidth = WheelKeyView.dpToPx(context, this.viewWidth);
                this.  viewHeight = WheelKeyView.dpToPx(context, this.viewHeight);
                this. wheelAngle = baseInfo.getInt("wheelbgAngle");// 图片背景角度
                this.soundUrl = baseInfo.getString("wheelSound");// 声音URL

                JSONObject wheelbgArr = baseInfo.getJSONObject("wheelbgArr");
                this.imageUrls[0] = wheelbgArr.getString("nomal");//常态图片url
                this.imageUrls[1] = wheelbgArr.getString("top");//上半球图片url
                this.imageUrls[2] = wheelbgArr.getString("left");//左半球图片url
                this.imageUrls[3] = wheelbgArr.getString("down");//下半球图片url
                this.imageUrls[4] = wheelbgArr.getString("right");//右半球图片url

                this.imageUrls[5] = baseInfo.getString("handleBg");// handle摇杆图片url
                this.imageUrls[6] = baseInfo.getString("handlePressBg");// handle按压摇杆图片url

                this.handleGravity = baseInfo.getString("handleGravity");// handle摇杆位置
                this.handleWidth = baseInfo.getInt("handleWidth");// handle摇杆宽度
                this.handleHeight = baseInfo.getInt("handleHeight");// handle摇杆高度
                this.handleAngle = baseInfo.getInt("handleAngle");// handle摇杆图片角度
                this.handleTopMargin = baseInfo.getInt("handleTopMargin");// handle摇杆边距
                this.handleLeftMargin  = baseInfo.getInt("handleLeftMargin");
                this.handleBottomMargin = baseInfo.getInt("handleBottomMargin");
                this.handleRightMargin  = baseInfo.getInt("handleRightMargin");
                this.handleWidth  = WheelKeyView.dpToPx(context, this.handleWidth);
                this.handleHeight = WheelKeyView.dpToPx(context, this.handleHeight);
                this.handleTopMargin = WheelKeyView.dpToPx(context, this.handleTopMargin);
                this.handleLeftMargin = WheelKeyView.dpToPx(context, this.handleLeftMargin);
                this.handleBottomMargin = WheelKeyView.dpToPx(context, this.handleBottomMargin);
                this.handleRightMargin = WheelKeyView.dpToPx(context, this.handleRightMargin);


                this.wheelKey = funtion.getInt("wheelKey");// 摇杆中键键值
                 this.topKey = funtion.getInt("topKey");
                 this.leftKey = funtion.getInt("leftKey");
                 this.downKey = funtion.getInt("downKey");
                 this.rightKey = funtion.getInt("rightKey");
                 this.doubleClick = funtion.getInt("doubleClick");// 是否短按两次识别为双击
                 this.dbTime = funtion.getInt("dbTime");// 双击按压时间
                 this.topDoubleClickKey = funtion.getInt("topDoubleClickKey");
                 this.leftDoubleClickKey = funtion.getInt("leftDoubleClickKey");
                 this.downDoubleClickKey = funtion.getInt("downDoubleClickKey");
                 this.rightDoubleClickKey = funtion.getInt("rightDoubleClickKey");
                 this.longPress = funtion.getInt("longPress");// 是否识别长按
                 this.lpTime = funtion.getInt("lpTime");
                 this.topLongPressKey = funtion.getInt("topLongPressKey");
                 this.leftLongPressKey = funtion.getInt("leftLongPressKey");
                 this.downLongPressKey = funtion.getInt("downLongPressKey");
                 this.rightLongPressKey = funtion.getInt("rightLongPressKey");
                 this.canShock = funtion.getInt("canShock");// 是否开启震动
                 this.shockCoefficient = funtion.getInt("shockCoefficient");
                 this.canGroup = funtion.getInt("canGroup");// 是否存在组合键



            } catch (JSONException e) {
                e.printStackTrace();
            }
        // Must run after parsing. setupViews copies the key codes and sizes at call time and
        // starts the sound download only if soundUrl is already set.
        setupViews(context, null);
        // All seven images are fetched on this one thread, one after another.
        ImageLoadThread thread = new  ImageLoadThread(imageUrls);
        thread.start();
    }

    /**
     * 初始化组件
     *
     * @param context
     * @param attrs
     */
    private void setupViews(Context context, AttributeSet attrs) {
        mContext = context;
        // Each zone sends its key when let go (see WheelKeySender); the handle is the centre
        // key.
        keySender = new WheelKeySender(LOG_TAG);
        // Each zone gets its plain, double-click and long-press key codes from the current field
        // values. Later changes to those fields do not reach the sender.
        keySender.setZoneKeys(WheelKeySender.TOP, topKey, topDoubleClickKey, topLongPressKey);
        keySender.setZoneKeys(WheelKeySender.LEFT, leftKey, leftDoubleClickKey, leftLongPressKey);
        keySender.setZoneKeys(WheelKeySender.DOWN, downKey, downDoubleClickKey, downLongPressKey);
        keySender.setZoneKeys(WheelKeySender.RIGHT, rightKey, rightDoubleClickKey, rightLongPressKey);
        keySender.setZoneKeys(WheelKeySender.CENTER, wheelKey, wheelDoubleClickKey, wheelLongPressKey);
        // Passes doubleClick and longPress as on/off values, dbTime and lpTime as their timings,
        // and canGroup for combined keys.
        keySender.setModes(doubleClick, dbTime, longPress, lpTime, canGroup);
        // API 21 and later use the builder with legacy music-stream attributes. Older releases use
        // the deprecated constructor. Both paths allow five streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(5);//同时最大播放5个音频
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        }
        // The download runs on its own thread because it does network and file I/O. An empty URL
        // means no sound, and the touch handlers check for this too.
        if(!"".equals(this.soundUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WheelKeyView.this.downloadSound( WheelKeyView.this.soundUrl);
                }
            }).start();
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);//震动
        // The wheel image fills the whole view at the configured pixel size.
        LayoutParams viewP = new LayoutParams(viewWidth, viewHeight);
        wheelView = new ImageView(context);
        wheelView.setImageBitmap(normalBitmap);
        wheelView.setRotation(wheelAngle);
        handleView = new ImageView(context);
        handleView.setImageBitmap(handleBitmap);
        handleView.setRotation(handleAngle);
        // viewA and viewB get identical values, so the transparent handle button sits exactly over
        // the handle image.
        LayoutParams viewA = new LayoutParams(handleWidth, handleHeight);
        LayoutParams viewB = new LayoutParams(handleWidth, handleHeight);
        // A zero margin is skipped, which leaves the LayoutParams default in place.
        if (handleTopMargin != 0) {
            viewA.topMargin = handleTopMargin;
            viewB.topMargin = handleTopMargin;
        }
        if (handleLeftMargin != 0) {
            viewA.leftMargin = handleLeftMargin;
            viewB.leftMargin = handleLeftMargin;
        }
        if (handleBottomMargin != 0) {
            viewA.bottomMargin = handleBottomMargin;
            viewB.bottomMargin = handleBottomMargin;
        }
        if (handleRightMargin != 0) {
            viewA.rightMargin = handleRightMargin;
            viewB.rightMargin = handleRightMargin;
        }
        // handleGravity holds one or two integer gravity values joined by "|". With "A|B" both
        // parts are parsed and ORed together. With one value it is used as is. An empty string
        // splits to a single empty element and leaves gravity unset. A non-number throws
        // NumberFormatException.
        String[] gs = handleGravity.split("\\|");
        if (gs.length > 1) {
            viewA.gravity = Integer.valueOf(gs[0]) | Integer.valueOf(gs[1]);
            viewB.gravity = Integer.valueOf(gs[0]) | Integer.valueOf(gs[1]);
        } else if (!gs[0].isEmpty()) {
            viewA.gravity = Integer.valueOf(gs[0]);
            viewB.gravity = Integer.valueOf(gs[0]);
        }

        //按钮
        Button handleButton = new Button(context);
        Button topButton = new Button(context);
        Button leftButton = new Button(context);
        Button downButton = new Button(context);
        Button rightButton = new Button(context);
        handleButton.setBackgroundColor(Color.TRANSPARENT);
        // The centre handle button swaps the handle image rather than the wheel image. It reports
        // the CENTER zone.
        handleButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Sound plays only when AppConfig.gameSoundEnabled is set and a sound URL was
                    // configured.
                    if (AppConfig.gameSoundEnabled) {
                        if (!soundUrl.equals(""))
                            soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    // Vibration happens only when AppConfig.gameVibrateEnabled is set and canShock is 1,
                    // and lasts shockCoefficient milliseconds.
                    if (AppConfig.gameVibrateEnabled) {
                        if (canShock == 1)
                            vibrator.vibrate(shockCoefficient);
                    }
                    handleView.setImageBitmap(handlePressBitmap);
                    keySender.press(WheelKeySender.CENTER);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    handleView.setImageBitmap(handleBitmap);
                    keySender.release();
                }
                // Returning false leaves the event unconsumed, so the Button's own touch handling
                // still runs.
                return false;
            }
        });
        // The top zone is handle-wide and fills the space above the handle, centred horizontally.
        // For a 300×300 view with a 100×100 handle, it is 100×100 at left margin 100, top 0.
        LayoutParams viewAA = new LayoutParams(handleWidth, (viewHeight - handleHeight) / 2);
        viewAA.leftMargin = (viewWidth - handleWidth) / 2;
        topButton.setBackgroundColor(Color.TRANSPARENT);
        topButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (AppConfig.gameSoundEnabled) {
                        if (!soundUrl.equals(""))
                            soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if (AppConfig.gameVibrateEnabled) {
                        if (canShock == 1)
                            vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(topPressBitmap);
                    keySender.press(WheelKeySender.TOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        // The left zone is handle-tall and fills the space left of the handle, centred vertically.
        // In the same 300/100 example it is 100×100 at top margin 100.
        LayoutParams viewBB = new LayoutParams((viewWidth - handleWidth) / 2, handleHeight);
        viewBB.topMargin = (viewHeight - handleHeight) / 2;
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (AppConfig.gameSoundEnabled) {
                        if (!soundUrl.equals(""))
                            soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if (AppConfig.gameVibrateEnabled) {
                        if (canShock == 1)
                            vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(leftBitmap);
                    keySender.press(WheelKeySender.LEFT);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        // The bottom zone mirrors the top one, pinned to the bottom edge with Gravity.BOTTOM.
        LayoutParams viewC = new LayoutParams(handleWidth, (viewHeight - handleHeight) / 2);
        viewC.gravity = Gravity.BOTTOM;
        viewC.leftMargin = (viewWidth - handleWidth) / 2;
        downButton.setBackgroundColor(Color.TRANSPARENT);
        downButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (AppConfig.gameSoundEnabled) {
                        if (!soundUrl.equals(""))
                            soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if (AppConfig.gameVibrateEnabled) {
                        if (canShock == 1)
                            vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(downBitmap);
                    keySender.press(WheelKeySender.DOWN);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        // The right zone mirrors the left one, pinned to the right edge with Gravity.RIGHT.
        LayoutParams viewCC = new LayoutParams((viewWidth - handleWidth) / 2, handleHeight);
        viewCC.gravity = Gravity.RIGHT;
        viewCC.topMargin = (viewHeight - handleHeight) / 2;
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (AppConfig.gameSoundEnabled) {
                        if (!soundUrl.equals(""))
                            soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if (AppConfig.gameVibrateEnabled) {
                        if (canShock == 1)
                            vibrator.vibrate(shockCoefficient);
                    }
                    wheelView.setImageBitmap(rightBitmap);
                    keySender.press(WheelKeySender.RIGHT);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    wheelView.setImageBitmap(normalBitmap);
                    keySender.release();
                }
                return false;
            }
        });
        // FrameLayout stacks children in add order, so the images sit underneath and the
        // transparent buttons lie on top to receive touches.
        this.addView(wheelView, viewP);
        this.addView(handleView, viewA);
        this.addView(handleButton, viewB);
        this.addView(topButton, viewAA);
        this.addView(leftButton, viewBB);
        this.addView(downButton, viewC);
        this.addView(rightButton, viewCC);
    }

    // 单次下载文件并返回存储路径
    public String downloadSound(String imageUrl) {
        // The cache file is named by the URL's last path segment. An existing file skips the
        // download, so a sound is fetched only once per name.
        File file = new File(mContext.getCacheDir(), fileNameFromUrl(imageUrl));
        if (!file.exists()) {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(6000);
                connection.setDoInput(true);
                connection.setUseCaches(true);
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Only an HTTP 200 response creates and fills the file. Other codes leave no file
                // behind.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }

                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed transfer deletes the partly written file, so the next call retries
                // instead of reusing a broken copy.
                file.delete();
            } finally {
                FileUtil2.closeQuietly(outputStream);
                FileUtil2.closeQuietly(inputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Loading runs even when no download happened, so a cached file from an earlier run is
        // reused. The new id replaces soundId for all later touches.
        soundId = soundPool.load(file.getAbsolutePath(), 1);
        return file.getAbsolutePath();
    }

    // 线程加载图片
    class ImageLoadThread extends Thread {
        private String[] imageUrls;

        public ImageLoadThread(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public void run() {
            // Fields are filled in array order. Only the normal and handle images are shown once
            // loading ends; the pressed images wait until a touch swaps them in.
            WheelKeyView.this.normalBitmap = loadBitmap(imageUrls[0]);
            WheelKeyView.this.topPressBitmap = loadBitmap(imageUrls[1]); // 图片下载逻辑
            WheelKeyView.this.leftBitmap = loadBitmap(imageUrls[2]); // 图片下载逻辑
            WheelKeyView.this.downBitmap = loadBitmap(imageUrls[3]); // 图片下载逻辑
            WheelKeyView.this.rightBitmap = loadBitmap(imageUrls[4]); // 图片下载逻辑
            WheelKeyView.this.handleBitmap = loadBitmap(imageUrls[5]); // 图片下载逻辑
            WheelKeyView.this.handlePressBitmap = loadBitmap(imageUrls[6]); // 图片下载逻辑
            ((Activity) (wheelView.getContext())).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        WheelKeyView.this.wheelView.setImageBitmap(normalBitmap); // 设置图片
                         WheelKeyView.this.handleView.setImageBitmap(handleBitmap); // 设置图片
                }
            });
        }
    }

    // 单次下载文件并返回bitmap
    public Bitmap loadBitmap(String imageUrl) {
        // Config that failed to parse leaves a null URL. That yields a null bitmap and an empty
        // image.
        if (imageUrl == null) {
            return null;
        }
        File file = new File(mContext.getCacheDir(), fileNameFromUrl(imageUrl));
        Bitmap bitmap = null;
        // A cached file is decoded directly with no network access. If decoding fails, null comes
        // back.
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(6000);
                connection.setDoInput(true);
                connection.setUseCaches(true);
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    // The output is closed before decoding so the whole download is on disk when
                    // BitmapFactory reads it.
                    outputStream.close();
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            } finally {
                FileUtil2.closeQuietly(outputStream);
                FileUtil2.closeQuietly(inputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return bitmap;
    }

    /**
     * Rounds to the nearest pixel. For example, 33 dp at density 1.5 gives 49.5 + 0.5 = 50 px.
     */
    public static int dpToPx(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    /**
     * Keeps everything after the last "/". "a/b/c.png" gives "c.png", and a string with no slash
     * is returned whole because lastIndexOf gives -1.
     */
    public String fileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
