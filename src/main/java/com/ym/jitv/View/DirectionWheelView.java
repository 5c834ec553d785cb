/*
 * Builds a touch-driven direction wheel from a background image, a movable handle image and a
 * transparent button on top that takes all touches. The JSON constructor reads sizes, margins,
 * image URLs and key codes, then initViews stacks the three views, and a background thread loads
 * each image from the cache or the network. Each down or move event turns the offset from the
 * wheel centre into a direction, using the 2-, 4- or 8-way rule chosen by directionPrecision. The
 * direction swaps the wheel image, goes to a WheelKeySender, and drags the handle within its
 * radius. Lifting the finger releases the keys and recentres the handle.
 */
package com.ym.jitv.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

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
 * 自定义方向轮视图
 *
 */
public class DirectionWheelView extends FrameLayout {

    public final String LOG_TAG = DirectionWheelView.class.getSimpleName();
    private Context mContext;

    //方向
    private final int DIR_CENTER       = 0;
    /**
     * Codes 1 to 8 run anticlockwise from top and equal the indexes of their images in imageUrls;
     * 0 means no direction and makes sendDirection release the keys.
     */
    private final int DIR_TOP          = 1;
    private final int DIR_TOP_LEFT     = 2;
    private final int DIR_LEFT         = 3;
    private final int DIR_BOTTOM_LEFT  = 4;
    private final int DIR_BOTTOM       = 5;
    private final int DIR_BOTTOM_RIGHT = 6;
    private final int DIR_RIGHT        = 7;
    private final int DIR_TOP_RIGHT    = 8;
    /**
     * Both 360 constants serve the free-angle mode: a directionPrecision of ANGLE_FULL_CIRCLE
     * makes updateDirection store ANGLE_FULL_TURN, which shows the idle image and makes
     * sendDirection send raw coordinates instead of zone keys.
     */
    private final int ANGLE_FULL_TURN  = 360;
    private final int PRECISION_2      = 2; // 上-下，左-右
    private final int PRECISION_4      = 4; // 上 下 左 右
    private final int PRECISION_8      = 8; // 上 右上 右 右下 下 左下 左 左上
    private final int ANGLE_FULL_CIRCLE = 360;

    /**
     * Written by updateDirection and read by sendDirection straight after it, so each touch event
     * must call them in that order.
     */
    private int     direction        = DIR_CENTER; //当前方向
    /**
     * Sizes and margins hold pixels once the JSON constructor has passed them through dp2px; the
     * other constructors leave them at 0, giving a zero-size wheel and cover.
     */
    private int     viewWidth        = 0;          //View宽度
    private int     viewHeight       = 0;          //View高度
    private int     wheelbgAngle     = 0;          //方向轮背景旋转角度
    private int     handleWidth      = 0;          //触摸手柄宽度
    private int     handleHeight     = 0;          //触摸手柄高度
    /**
     * Passed to moveHandle as read from the JSON, without the dp2px step that the handle size and
     * margins get.
     */
    private int     handleMoveRadius = 0;          //触摸手柄移动半径
    /**
     * One or two integers joined by "|" that initViews ORs into the gravity of both the handle and
     * the cover.
     */
    private String  handleGravity    = "";         //触摸手柄位置
    private int     handleTopMargin      = 0;
    private int     handleLeftMargin     = 0;
    private int     handleBottomMargin   = 0;
    private int     handleRightMargin    = 0;
    private int     handleAngle          = 0;
    /**
     * 2, 4, 8 or 360 select a rule in updateDirection; any other value leaves direction at its
     * previous value.
     */
    private int directionPrecision = 0;
    /**
     * Read only in two-way mode: 1 splits the wheel into top and bottom, any other value into left
     * and right.
     */
    private int orientation = 0;

    //触摸手柄当前位置
    double handleX;
    /**
     * Top-left position last given to the handle by moveHandle, after clamping to the radius.
     */
    double handleY;

    public ImageView wheelImage;              //方向轮图像
    public ImageView handleImage;             //触摸手柄图像
    private Bitmap normalBitmap;
    private Bitmap topBitmap;
    private Bitmap topLeftBitmap;
    private Bitmap leftBitmap;
    private Bitmap bottomLeftBitmap;
    private Bitmap bottomBitmap;
    private Bitmap bottomRightBitmap;
    private Bitmap rightBitmap;
    private Bitmap topRightBitmap;
    private Bitmap handleBitmap;
    SoundPool soundPool = null;
    private String wheelSound = "";
    int soundId = 0;

    /**
     * Index 0 holds the idle wheel, 1 to 8 the images for the matching DIR_ codes and 9 the
     * handle; entries after a failed JSON read stay null, and loadBitmap returns null for them.
     */
    private String[] imageUrls;               //方向轮图片链接
    private WheelKeySender keySender;         //方向按键发送

    /**
     * Any getX call throws JSONException when its key is missing or has the wrong type; the catch
     * then leaves every later field at its default, and initViews still runs.
     */
    public DirectionWheelView(Context context, JSONObject jsonFunction) {
        super(context);
        imageUrls = new String[10];
        try {
            JSONObject baseInfoArr = jsonFunction.getJSONObject("baseInfo");
            JSONObject functionArr = jsonFunction.getJSONObject("function");
            directionPrecision = baseInfoArr.getInt("directionPrecision"); //方向精度
            orientation  = baseInfoArr.getInt("orientation");              //方向

            viewWidth             = baseInfoArr.getInt("customViewWidth");  //自定义View宽度（dp单位）
            viewHeight            = baseInfoArr.getInt("customViewHeight"); //自定义View高度（dp单位）
            viewWidth  = dp2px(context, viewWidth);
            viewHeight = dp2px(context, viewHeight);

            wheelbgAngle  = baseInfoArr.getInt("wheelbgAngle");  //方向轮背景旋转角度
            wheelSound  = baseInfoArr.getString("wheelSound");  //方向轮声音
            JSONObject  wheelbgArr      = baseInfoArr.getJSONObject("wheelbgArr");  //方位轮图片URL
            imageUrls[0]=wheelbgArr.getString("nomal");
            imageUrls[1]=wheelbgArr.getString("top");
            imageUrls[2]=wheelbgArr.getString("lefttop");
            imageUrls[3]=wheelbgArr.getString("left");
            imageUrls[4]=wheelbgArr.getString("leftdown");
            imageUrls[5]=wheelbgArr.getString("down");
            imageUrls[6]=wheelbgArr.getString("rightdown");
            imageUrls[7]=wheelbgArr.getString("right");
            imageUrls[8]=wheelbgArr.getString("righttop");
            // The handle image shares the array so ImageLoader fetches it together with the wheel
            // images.
            imageUrls[9]=baseInfoArr.getString("handleBg");

            //触摸手柄
            handleGravity     = baseInfoArr.getString("handleGravity"); //手柄位置
            handleWidth       = baseInfoArr.getInt("handleWidth");      //手柄宽度（dp单位）
            handleHeight      = baseInfoArr.getInt("handleHeight");     //手柄高度 （dp单位）
            handleMoveRadius  = baseInfoArr.getInt("handleMoveRadius"); //手柄移动范围半径
            handleAngle  = baseInfoArr.getInt("handleAngle"); //手柄旋转角度
            handleTopMargin    = baseInfoArr.getInt("handleTopMargin");
            handleLeftMargin   = baseInfoArr.getInt("handleLeftMargin");
            handleBottomMargin = baseInfoArr.getInt("handleBottomMargin");
            handleRightMargin  = baseInfoArr.getInt("handleRightMargin");

            handleWidth  = dp2px(context, handleWidth);
            handleHeight = dp2px(context, handleHeight);
            handleTopMargin    = dp2px(context, handleTopMargin);
            handleLeftMargin   = dp2px(context, handleLeftMargin);
            handleBottomMargin = dp2px(context, handleBottomMargin);
            handleRightMargin  = dp2px(context, handleRightMargin);

            //方向轮单击事件键码
            wheelKey     = functionArr.getInt("wheelKey");
            topKey       = functionArr.getInt("topKey");
            leftKey      = functionArr.getInt("leftKey");
            downKey      = functionArr.getInt("downKey");
            rightKey     = functionArr.getInt("rightKey");
            //方向轮双击事件键码
            doubleClick  = functionArr.getInt("doubleClick");
            dbTime       = functionArr.getInt("dbTime");
            topDoubleClickKey       = functionArr.getInt("topDoubleClickKey");
            leftDoubleClickKey      = functionArr.getInt("leftDoubleClickKey");
            downDoubleClickKey      = functionArr.getInt("downDoubleClickKey");
            rightDoubleClickKey     = functionArr.getInt("rightDoubleClickKey");
            //方向轮长按事件键码
            longPress  = functionArr.getInt("longPress");
            lpTime     = functionArr.getInt("lpTime");
            topLongPressKey       = functionArr.getInt("topLongPressKey");
            leftLongPressKey      = functionArr.getInt("leftLongPressKey");
            downLongPressKey      = functionArr.getInt("downLongPressKey");
            rightLongPressKey     = functionArr.getInt("rightLongPressKey");
            //振动
            canShock  = functionArr.getInt("canShock");
            shockCoefficient  = functionArr.getInt("shockCoefficient");
            canGroup  = functionArr.getInt("canGroup");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loader starts after initViews, so the views are first built with null bitmaps. The
        // loader sets the normal and handle images on the UI thread once its downloads finish.
        initViews(context, null);
        new ImageLoader(imageUrls).start();
    }

    /**
     * Without JSON the views are built from field defaults only: zero sizes, empty gravity, no
     * images and no loader thread.
     */
    public DirectionWheelView(Context context) {
        super(context);
        initViews(context, null);
    }

    public DirectionWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public DirectionWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Runs once per constructor and adds three children each time; the key fields must already
     * hold their final values, because they are copied into the WheelKeySender here.
     */
    public void initViews(Context context, AttributeSet attrs) {
        mContext = context;

        // The key fields hold the JSON's values (or their defaults) by now.
        keySender = new WheelKeySender(LOG_TAG);
        keySender.setZoneKeys(WheelKeySender.TOP, topKey, topDoubleClickKey, topLongPressKey);
        keySender.setZoneKeys(WheelKeySender.LEFT, leftKey, leftDoubleClickKey, leftLongPressKey);
        keySender.setZoneKeys(WheelKeySender.DOWN, downKey, downDoubleClickKey, downLongPressKey);
        keySender.setZoneKeys(WheelKeySender.RIGHT, rightKey, rightDoubleClickKey, rightLongPressKey);
        // The centre codes are never read from the JSON, so the centre zone always gets the
        // defaults declared at the end of the class.
        keySender.setZoneKeys(WheelKeySender.CENTER, centerKey, centerDoubleClickKey, centerLongPressKey);
        keySender.setModes(doubleClick, dbTime, longPress, lpTime, canGroup);

        LayoutParams wheelbg = new LayoutParams(viewWidth, viewHeight);

        wheelImage = new ImageView(context);
        wheelImage.setImageBitmap(normalBitmap);
        wheelImage.setRotation(wheelbgAngle);

        handleImage = new ImageView(context);
        handleImage.setImageBitmap(handleBitmap);
        handleImage.setRotation(handleAngle);
        LayoutParams handleparams  = new LayoutParams(handleWidth, handleHeight);
        LayoutParams handlecoverparams  = new LayoutParams(viewWidth, viewHeight);

        // The handle and the cover get the same margins and gravity, so the cover lies over the
        // handle's starting area; a zero margin keeps the LayoutParams default.
        if (handleTopMargin != 0) {
            handleparams.topMargin = handleTopMargin;
            handlecoverparams.topMargin = handleTopMargin;
        }
        if (handleLeftMargin != 0) {
            handleparams.leftMargin = handleLeftMargin;
            handlecoverparams.leftMargin = handleLeftMargin;
        }
        if (handleBottomMargin != 0) {
            handleparams.bottomMargin = handleBottomMargin;
            handlecoverparams.bottomMargin = handleBottomMargin;
        }
        if (handleRightMargin != 0) {
            handleparams.rightMargin = handleRightMargin;
            handlecoverparams.rightMargin = handleRightMargin;
        }

        // Example: "3|5" gives 3 | 5 = 7; only the first two parts count, and a part that is not
        // an integer throws NumberFormatException here.
        String[] gravitys = handleGravity.split("\\|");
        if (gravitys.length > 1) {
            handleparams.gravity = (Integer.valueOf(gravitys[0]) | Integer.valueOf(gravitys[1]));
            handlecoverparams.gravity = (Integer.valueOf(gravitys[0]) | Integer.valueOf(gravitys[1]));
        } else if (!handleGravity.isEmpty()) {
            handleparams.gravity = Integer.valueOf(gravitys[0]);
            handlecoverparams.gravity = Integer.valueOf(gravitys[0]);
        }

        // Added last, the transparent button lies above the wheel and handle, so it receives the
        // touches, and its event coordinates are in its own frame.
        Button cover = new Button(context);
        cover.setBackgroundColor(Color.TRANSPARENT);
        cover.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Offsets are measured from the wheel centre, (0, 0), with y growing downward.
                    float x = event.getX() - viewWidth/2;
                    float y = event.getY() - viewHeight/2;
                    updateDirection(x, y, directionPrecision, orientation);
                    sendDirection(x, y);
                    // Subtracting half the handle size puts the handle's centre under the finger;
                    // moveHandle then pulls it back onto the radius circle if the point is too far
                    // out.
                    moveHandle(event.getX() - (handleWidth/2), event.getY() - (handleHeight/2), handleMoveRadius);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Letting go sends the held direction's key.
                    keySender.release();
                    // Recentres the handle's top-left corner; for example, a 300px view with a
                    // 100px handle puts it at 100.
                    handleImage.setX(viewWidth/2 - handleWidth/2);
                    handleImage.setY(viewHeight/2 - handleHeight/2);
                    wheelImage.setImageBitmap(normalBitmap);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // On a move, the direction comes from where the handle sits relative to its
                    // centred spot, that is, where the previous event clamped it; the handle moves
                    // to the new touch point only afterwards.
                    float x = handleImage.getX() - (viewWidth/2 - handleWidth/2);
                    float y = handleImage.getY() - (viewHeight/2 - handleHeight/2);
                    updateDirection(x, y, directionPrecision, orientation);
                    sendDirection(x, y);
                    moveHandle(event.getX() - (handleWidth/2), event.getY() - (handleHeight/2), handleMoveRadius);
                }
                // Returning false lets the Button's own touch handling run after this listener.
                return false;
            }
        });
        addView(wheelImage, wheelbg);
        addView(handleImage, handleparams);
        addView(cover, handlecoverparams);
    }

    /**
     * 根据相对中心的坐标计算方向，并更新方向图像
     * @param CURX 相对中心的X坐标
     * @param CURY 相对中心的Y坐标
     * @param precision 方向精度
     * @param orientation 两方向模式下的方向
     */
    public void updateDirection(float CURX, float CURY, int precision, int orientation) {
        // The four checks are separate ifs, and at most one matches because the precision values
        // differ; for 360 the switch falls to its default and shows the idle image.
        if (precision == PRECISION_8) {
            direction = computeDirection8(CURX, CURY);
        }
        if (precision == PRECISION_4) {
            direction = computeDirection4(CURX, CURY);
        }
        if (precision == PRECISION_2) {
            direction = computeDirection2(CURX, CURY, orientation);
        }
        if (precision == ANGLE_FULL_CIRCLE) {
            direction = ANGLE_FULL_TURN;
        }

        switch (direction) {
            case DIR_CENTER:
                wheelImage.setImageBitmap(normalBitmap);
                break;
            case DIR_TOP:
                wheelImage.setImageBitmap(topBitmap);
                break;
            case DIR_TOP_LEFT:
                wheelImage.setImageBitmap(topLeftBitmap);
                break;
            case DIR_LEFT:
                wheelImage.setImageBitmap(leftBitmap);
                break;
            case DIR_BOTTOM_LEFT:
                wheelImage.setImageBitmap(bottomLeftBitmap);
                break;
            case DIR_BOTTOM:
                wheelImage.setImageBitmap(bottomBitmap);
                break;
            case DIR_BOTTOM_RIGHT:
                wheelImage.setImageBitmap(bottomRightBitmap);
                break;
            case DIR_RIGHT:
                wheelImage.setImageBitmap(rightBitmap);
                break;
            case DIR_TOP_RIGHT:
                wheelImage.setImageBitmap(topRightBitmap);
                break;
            default:
                wheelImage.setImageBitmap(normalBitmap);
                break;
        }
        if (precision != ANGLE_FULL_CIRCLE) {
            Log.i(LOG_TAG, "方向:" + direction);
        } else {
            Log.i(LOG_TAG, "360:" + "  X:" + CURX + "    Y:" + CURY);
        }
    }

    /**
     * 发送当前方向
     * A direction presses its zone keys (a diagonal both of its sides) and a new direction lets go
     * of the previous one; the centre lets go. In 360 mode the offset from the centre goes out
     * with wheelKey on every touch, in the joystick's frame "@serial#key#x,y,0$".
     */
    private void sendDirection(float x, float y) {
        switch (direction) {
            case DIR_TOP:
                keySender.press(WheelKeySender.TOP);
                break;
            case DIR_TOP_LEFT:
                keySender.press(WheelKeySender.TOP, WheelKeySender.LEFT);
                break;
            case DIR_LEFT:
                keySender.press(WheelKeySender.LEFT);
                break;
            case DIR_BOTTOM_LEFT:
                keySender.press(WheelKeySender.DOWN, WheelKeySender.LEFT);
                break;
            case DIR_BOTTOM:
                keySender.press(WheelKeySender.DOWN);
                break;
            case DIR_BOTTOM_RIGHT:
                keySender.press(WheelKeySender.DOWN, WheelKeySender.RIGHT);
                break;
            case DIR_RIGHT:
                keySender.press(WheelKeySender.RIGHT);
                break;
            case DIR_TOP_RIGHT:
                keySender.press(WheelKeySender.TOP, WheelKeySender.RIGHT);
                break;
            case ANGLE_FULL_TURN:
                // The (int) casts truncate toward zero, so an offset of -12.7 is sent as -12.
                WheelKeySender.send(LOG_TAG, "@" + DeviceInfo.deviceSerial + "#" + wheelKey + "#"
                        + (int) x + "," + (int) y + ",0$");
                break;
            // Reached for DIR_CENTER, which comes from a zero offset in two-way mode or from a
            // slope lying exactly on a boundary in eight-way mode.
            default:
                keySender.release();
                break;
        }
    }

    /**
     * 移动触摸手柄，超出移动半径时限制在半径所在的圆上
     */
    public void moveHandle(float X, float Y, float RADIUS) {
        handleX = X;
        handleY = Y;

        double originalX = (viewWidth/2 - handleWidth/2);
        double originalY = (viewHeight/2 - handleHeight/2);

        // Squared distance, compared with RADIUS squared so that no square root is needed for the
        // test.
        double distance = Math.pow((originalX - X), 2) + Math.pow((originalY - Y), 2);
        if (distance > (RADIUS * RADIUS)) {
            double xy = (Y - originalY) * (Y - originalY);

            double newY;
            if (Y > originalY) {
                // The clamped point is scaled along the same line to length RADIUS. Example with
                // the centred top-left at (0,0), RADIUS 50 and a point at (60,80): the squared
                // distance is 10000, newY = sqrt(6400*2500/10000) = 40 and handleX = 60*40/80 =
                // 30, giving (30,40), which is 50 from the centre.
                newY = originalY + Math.sqrt((xy * (RADIUS * RADIUS)) / distance);
            } else {
                newY = originalY - Math.sqrt((xy * (RADIUS * RADIUS)) / distance);
            }

            // With no vertical offset the ratio below would divide by zero, so x goes straight to
            // one end of the radius.
            if (Y == originalY) {
                handleX = originalX + (X > originalX ? RADIUS : -RADIUS);
            } else {
                handleX = originalX + (X - originalX)*(newY - originalY)/(Y - originalY);
            }
            handleY = newY;
        }

        handleImage.setX((float)handleX);
        handleImage.setY((float)handleY);
    }


    /**
     * 八方向方向计算
     * @param x 相对中心的X坐标
     * @param y 相对中心的Y坐标
     * @return 方向
     */
    public int computeDirection8(float x, float y) {
        float k = 0;
        int temp_direction = 0;
        if (x == 0) {
            temp_direction = (y > 0) ? DIR_BOTTOM : DIR_TOP;
        } else {
            k=(y-0)/(x-0);// 顺时针方向，K为负先是左后是右，K为正是右左
            if (k > 0.5 && k < 2) {
                temp_direction = (y > 0 && x > 0) ? DIR_BOTTOM_RIGHT : DIR_TOP_LEFT;
            } else if (k > 2 || k < -2) {
                temp_direction = (y > 0) ? DIR_BOTTOM : DIR_TOP;
            } else if (k > -2 && k < -0.5) {
                temp_direction = (y > 0 && x < 0) ? DIR_BOTTOM_LEFT : DIR_TOP_RIGHT;
            } else if (k > -0.5 && k < 0.5) {
                temp_direction = (x > 0) ? DIR_RIGHT : DIR_LEFT;
            }
        }

        return temp_direction;
    }

    /**
     * 四方向计算
     * @param x 相对中心的X坐标
     * @param y 相对中心的Y坐标
     * @return 方向
     */
    public int computeDirection4(float x, float y) {
        float k = 0;
        int temp_direction = DIR_TOP;
        if (x == 0) {
            temp_direction = (y > 0) ? DIR_BOTTOM : DIR_TOP;
        } else {
            k=(y-0)/(x-0);// 顺时针方向，K为负先是左后是右，K为正是右左
            if (k >= -1 && k <= 1) {
                temp_direction = (x >= 0) ? DIR_RIGHT : DIR_LEFT;
            } else {
                temp_direction = (y > 0) ? DIR_BOTTOM : DIR_TOP;
            }
        }

        return temp_direction;
    }

    /**
     * Only one axis is checked; a zero offset on it returns 0, the centre, which makes
     * sendDirection release the keys.
     */
    public int computeDirection2(float x, float y, int orientation) {
        int temp_direction = 0;

        if (orientation == 1) {
            if (y != 0) {
                temp_direction = (y > 0) ? DIR_BOTTOM : DIR_TOP;
            }
        } else {
            if (x != 0) {
                temp_direction = (x > 0) ? DIR_RIGHT : DIR_LEFT;
            }
        }

        return temp_direction;
    }

    /**
     * Runs off the UI thread and fills the ten bitmap fields in array order; only the idle wheel
     * and the handle are pushed to the views here, and the direction images are picked up by later
     * updateDirection calls. The cast below requires the wheel's context to be an Activity.
     */
    class ImageLoader extends Thread {

        private String[] urls;

        public ImageLoader(String[] urls) {
            this.urls = urls;
        }

        @Override
        public void run() {
            normalBitmap = loadBitmap(urls[0]);
            topBitmap = loadBitmap(urls[1]);
            topLeftBitmap = loadBitmap(urls[2]);
            leftBitmap = loadBitmap(urls[3]);
            bottomLeftBitmap = loadBitmap(urls[4]);
            bottomBitmap = loadBitmap(urls[5]);
            bottomRightBitmap = loadBitmap(urls[6]);
            rightBitmap = loadBitmap(urls[7]);
            topRightBitmap = loadBitmap(urls[8]);
            handleBitmap = loadBitmap(urls[9]);
            ((Activity)wheelImage.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wheelImage.setImageBitmap(normalBitmap);
                    handleImage.setImageBitmap(handleBitmap);
                }
            });
        }
    }

    /**
     * Looks for a file named by getFileName in the app cache directory and decodes it without
     * network access if present; otherwise it fetches the URL over HTTP and saves it there first.
     * Returns null for a null URL, a non-200 response or any exception.
     */
    public Bitmap loadBitmap(String Url) {
        Bitmap bitmap = null;
        if (Url == null) {
            return null;
        }
        //获取这个图片的缓存地址
        File file = new File(mContext.getCacheDir(), getFileName(Url));
        //判断这个文件是否存在
        if (file.exists()) {
            //存在证明这个图片之前保存过，直接读取
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            return bitmap;
        } else {
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                //连接网络，处理网络连接回来的数据。
                URL url = new URL(Url);
                conn = (HttpURLConnection) url.openConnection();
                //设置最大连接接收时间
                conn.setConnectTimeout(6000);
                //允许数据输入、
                conn.setDoInput(true);
                conn.setUseCaches(true);
                //连接网络
                conn.connect();
                //判断传回的结果 ，网络连接成功状态码为200
                if (conn.getResponseCode() == 200) {
                    //获得一个输入流
                    in = conn.getInputStream();
                    //获得文件输出流。
                    out = new FileOutputStream(file);
                    //输出文件
                    byte[] bytes = new byte[1024];
                    int b;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while ((b = in.read(bytes)) != -1) {
                        out.write(bytes, 0, b);
                    }
                    out.close();
                    // Decoded from the written file; if the bytes are not an image, decodeFile
                    // returns null and the file stays cached, so later calls also return null
                    // without fetching again.
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    //关闭流
                    in.close();
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Removing the partly written file keeps a failed download from being read as a
                // cached image on the next call.
                file.delete();
            } finally {
                FileUtil2.closeQuietly(out);
                FileUtil2.closeQuietly(in);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * 用于将一个url 地址转为文件名称存放到本地。
     *
     * @param url 图片的网址
     * @return 网址中最后一个“/”之后的部分。
     */
    public String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 33dp at density
     * 1.5 is 49.5 + 0.5 = 50px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    //方向轮单击事件键码
    private int wheelKey   = 50000;
    private int topKey     = 51001;
    private int leftKey    = 51003;
    private int downKey    = 51005;
    private int rightKey   = 51007;
    private int centerKey  = 51010;
    //方向轮双击事件键码
    private int doubleClick  = 0;
    private int dbTime       = 50;
    private int topDoubleClickKey      = 52001;
    private int leftDoubleClickKey     = 52003;
    private int downDoubleClickKey     = 52005;
    private int rightDoubleClickKey    = 52007;
    private int centerDoubleClickKey   = 52010;
    //方向轮长按事件键码
    private int longPress  = 0;
    private int lpTime     = 50;
    private int topLongPressKey        = 53001;
    private int leftLongPressKey       = 53003;
    private int downLongPressKey       = 53005;
    private int rightLongPressKey      = 53007;
    private int centerLongPressKey     = 53010;
    //振动
    private int canShock  = 0;
    private int shockCoefficient = 0;
    private int canGroup  = 0;
}
