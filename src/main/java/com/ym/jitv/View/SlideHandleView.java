/*
 * Builds a touch pad for a game controller. It layers a full-screen background image, a draggable
 * handle image and a transparent button that captures touches. Every touch down or move
 * repositions the handle, converts the point to TV coordinates and sends slideKey with that
 * position over the game socket. Click timing on the button produces single or double click keys,
 * and a held press posts a delayed long-press key. The JSON constructor fills the layout and key
 * fields before calling init, which reads them. A background thread then downloads the two images
 * and hands them to the views on the UI thread.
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
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.DeviceInfo;
import com.ym.util.FileUtil2;

public class SlideHandleView extends FrameLayout {
	/**
	 * Tag for every Log call here, including the outgoing command strings.
	 */
	public final String LOG_TAG = SlideHandleView.class.getSimpleName();
	private Context mContext;
	public int screenWidth;
	public int screenHeight;
	public ImageView slideView;
	public ImageView handleView;
	private Bitmap slideBitmap;
	private Bitmap handleBitmap;

	// 基本数据
	private int slideAngle = 0;
	private int handleWidth = 0;
	private int handleHeight = 0;
	private String handleGravity = "";
	private int handleTopMargin = 0;
	private int handleLeftMargin = 0;
	private int handleBottomMargin = 0;
	private int handleRightMargin = 0;
	private int handleAngle = 0;
	private String slideSound = "";
	/**
	 * Index 0 is the background image URL and index 1 the handle image URL, consumed by
	 * BitmapLoaderThread.
	 */
	private String[] urls;
	/**
	 * Size of the touch-capturing button; 0 means fill the screen.
	 */
	private int customViewWidth;
	private int customViewHeight;

	// 按键数据
	public int canShock = 0;
	private int shockCoefficient = 80;

	private int canGroup = 0;
	private int slideKey = 0000;

	private int singleClick = 0;
	private int singleClickKey = 10001;
	private int doubleClick = 0;
	/**
	 * Maximum gap in milliseconds between two clicks that still counts as a double click.
	 */
	private int dbTime = 50;
	private int doubleClickKey = 20001;
	private int longPress = 0;
	/**
	 * Delay in milliseconds before a held, unmoved press sends longPressKey.
	 */
	private int lpTime = 50;
	private int longPressKey = 30001;
	
	private Vibrator vibrator;
	SoundPool soundPool = null;
	/**
	 * Stays 0 until downloadSound loads the file into soundPool.
	 */
	int soundId = 0;

	private long lastClickTime = 0;
	private long clickTime = 0;

	// 滑动位置（已换算到电视坐标）及状态
	private int posX = 0;
	private int posY = 0;
	// Set by a move; a tap that follows a slide sends no click key.
	private boolean isSliding = false;
	// Set once the long-press key went out; the click that ends the same press is dropped.
	private boolean longPressSent = false;
	/**
	 * Posted on ACTION_DOWN and cancelled on move, up or cancel, so it only fires for a still
	 * press held lpTime ms.
	 */
	private final Runnable longPressTask = new Runnable() {
		@Override
		public void run() {
			longPressSent = true;
			sendKey(longPressKey);
		}
	};

	public SlideHandleView(Context context) {
		super(context);
		init(context, null);
	}

	public SlideHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SlideHandleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Any missing JSON key throws and stops parsing; fields read before that keep their values,
	 * the rest keep their defaults.
	 */
	public SlideHandleView(Context context, JSONObject resModuleInfo) {
		super(context);
		urls = new String[2];
		try {
			JSONObject baseInfo = resModuleInfo.getJSONObject("baseInfo");
			JSONObject function = resModuleInfo.getJSONObject("function");

			customViewWidth = baseInfo.getInt("customViewWidth");
			customViewHeight = baseInfo.getInt("customViewHeight");
			// Sizes and margins arrive in dp and are stored in pixels.
			customViewWidth = dpToPx(context, customViewWidth);
			customViewHeight = dpToPx(context, customViewHeight);

			slideAngle = baseInfo.getInt("slideAngle");
			slideSound = baseInfo.getString("slideSound");
			urls[0] = baseInfo.getString("slideNomalBg");
			urls[1] = baseInfo.getString("handleBg");
			handleWidth = baseInfo.getInt("handleWidth");
			handleHeight = baseInfo.getInt("handleHeight");
			handleGravity = baseInfo.getString("handleGravity");
			handleAngle = baseInfo.getInt("handleAngle");
			handleTopMargin = baseInfo.getInt("handleTopMargin");
			handleLeftMargin = baseInfo.getInt("handleLeftMargin");
			handleBottomMargin = baseInfo.getInt("handleBottomMargin");
			handleRightMargin = baseInfo.getInt("handleRightMargin");

			handleWidth = dpToPx(context, handleWidth);
			handleHeight = dpToPx(context, handleHeight);
			handleTopMargin = dpToPx(context, handleTopMargin);
			handleLeftMargin = dpToPx(context, handleLeftMargin);
			handleBottomMargin = dpToPx(context, handleBottomMargin);
			handleRightMargin = dpToPx(context, handleRightMargin);

			slideKey = function.getInt("slideKey");
			canShock = function.getInt("canShock");
			shockCoefficient = function.getInt("shockCoefficient");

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
		// init must follow parsing because it reads the sound URL, sizes, angles, margins and
		// gravity set above.
		init(context, null);
		new BitmapLoaderThread(urls).start();
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		// SoundPool.Builder exists from API 21; older devices use the legacy constructor with the
		// same 5-stream limit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SoundPool.Builder builder = new SoundPool.Builder();
			// 传入最多播放音频数量,
			builder.setMaxStreams(5);
			// AudioAttributes是一个封装音频各种属性的方法
			AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
			// 设置音频流的合适属性
			attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
			// 加载一个AudioAttributes
			builder.setAudioAttributes(attrBuilder.build());
			soundPool = builder.build();
		} else {
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
		}
		if(!slideSound.equals("")) {
			// The download runs off the UI thread, and downloadSound sets soundId when it
			// finishes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					downloadSound(slideSound);
				}
			}).start();
		}
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		LayoutParams wlp = new LayoutParams(screenWidth, screenHeight);

		slideView = new ImageView(context);
		// slideBitmap and handleBitmap are still null on this path; the loader thread sets the
		// images later.
		slideView.setImageBitmap(slideBitmap);
		slideView.setScaleType(ImageView.ScaleType.FIT_XY);
		slideView.setRotation(slideAngle);

		handleView = new ImageView(context);
		handleView.setImageBitmap(handleBitmap);
		handleView.setRotation(handleAngle);

		LayoutParams hlp = new LayoutParams(handleWidth, handleHeight);
		if (handleTopMargin != 0) {
			hlp.topMargin = handleTopMargin;
		}
		if (handleLeftMargin != 0) {
			hlp.leftMargin = handleLeftMargin;
		}
		if (handleBottomMargin != 0) {
			hlp.bottomMargin = handleBottomMargin;
		}
		if (handleRightMargin != 0) {
			hlp.rightMargin = handleRightMargin;
		}
		// The gravity string is "a|b" with decimal integers, and the two parts are ORed; for
		// example "48|3" gives 51, top and left. Only the first two parts are used.
		String[] gravityString = handleGravity.split("\\|");
		if (gravityString.length > 1) {
			hlp.gravity = Integer.valueOf(gravityString[0]) | Integer.valueOf(gravityString[1]);
		} else if (!handleGravity.equals("")) {
			hlp.gravity = Integer.valueOf(gravityString[0]);
		}

		Button bt = new Button(context);
		if (customViewWidth == 0) {
			customViewWidth = screenWidth;
		}
		if (customViewHeight == 0) {
			customViewHeight = screenHeight;
		}
		// The button is centred and sits on top of both images, so it receives all touches in its
		// area.
		LayoutParams clp = new LayoutParams(customViewWidth, customViewHeight);
		clp.gravity = Gravity.CENTER;
		bt.setBackgroundColor(Color.TRANSPARENT);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are handled only when doubleClick is 1. The first click ever sends the
				// single key, and each later click is compared with the previous one. For example,
				// with dbTime 50, clicks at 1000 and 1030 ms give a gap of 30, which is a double;
				// a third click at 1100 gives a gap of 70, which is a single. The first click of a
				// pair has already sent its single key.
				if (doubleClick == 1) {
					if (lastClickTime == 0) {
						lastClickTime = System.currentTimeMillis();
						// 开始记录
						if (singleClick == 1 && !isSliding && !longPressSent) {
							// 单击事件
							sendKey(singleClickKey);
							if (canGroup == 1) {
								Log.i(LOG_TAG, "单击:  key=" + singleClickKey + "   Time:" + lastClickTime);
							} else {
								Log.i(LOG_TAG, "单击:  key=" + singleClickKey);
							}
						}
					} else {
						clickTime = System.currentTimeMillis();
						if (clickTime - lastClickTime < dbTime) {
							// 双击事件
							if (!isSliding && !longPressSent) {
								sendKey(doubleClickKey);
							}
							Log.i(LOG_TAG, "双击:  key=" + doubleClickKey);
						} else {
							// 认为是单击事件
							if (singleClick == 1 && !isSliding && !longPressSent) {
								// 单击事件
								sendKey(singleClickKey);
								if (canGroup == 1) {
									Log.i(LOG_TAG, "单击:  key=" + singleClickKey + "   Time:" + lastClickTime);
								} else {
									Log.i(LOG_TAG, "单击:  key=" + singleClickKey);
								}
							}
						}
						// The previous click time always advances, so three quick clicks produce
						// two doubles.
						lastClickTime = clickTime;
					}
				}
			}
		});
		// Returning false lets the button's own touch handling run afterwards and fire onClick on
		// UP. The sliding and long-press flags from this gesture are therefore already set when
		// onClick checks them.
		bt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(AppConfig.gameSoundEnabled) {
						// 如果音效不为空
						if (!slideSound.equals("")) {
							//播放音效
							soundPool.play(soundId,1, 1, 1, 0, 1);
						}
					}
					if(AppConfig.gameVibrateEnabled) {
						// 震动设置
						if (canShock == 1) {
							vibrator.vibrate(shockCoefficient);
						}
					}
					// Centres the handle on the touch point; for a 100px handle touched at x=300,
					// the handle's x becomes 250.
					handleView.setX(event.getX() - handleWidth / 2);
					handleView.setY(event.getY() - handleHeight / 2);
					// The press position goes out with slideKey, and a held press sends the
					// long-press key after lpTime ms unless it moves.
					isSliding = false;
					// Flags are cleared per gesture so a slide or long press only suppresses
					// clicks from its own press.
					longPressSent = false;
					updatePosition(event.getX(), event.getY());
					sendKey(slideKey);
					if (longPress == 1) {
						removeCallbacks(longPressTask);
						postDelayed(longPressTask, lpTime);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Cancelling here keeps a press released before lpTime from sending the
					// long-press key. The handle then snaps back to the centre of the button area.
					removeCallbacks(longPressTask);
					handleView.setX(customViewWidth / 2 - handleWidth / 2);
					handleView.setY(customViewHeight / 2 - handleHeight / 2);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					handleView.setX(event.getX() - handleWidth / 2);
					handleView.setY(event.getY() - handleHeight / 2);
					// Recomputes the handle centre, which equals the touch point apart from float
					// rounding.
					float x_controller = handleView.getX() + handleWidth / 2;
					float y_controller = handleView.getY() + handleHeight / 2;
					// 发送滑动位置
					isSliding = true;
					removeCallbacks(longPressTask);
					updatePosition(x_controller, y_controller);
					sendKey(slideKey);
				}
				return false;
			}
		});
		addView(slideView, wlp);
		addView(handleView, hlp);
		addView(bt, clp);
	}
	
	/**
	 * Keeps the touch position in TV coordinates, scaled like ControllerHandleView's joystick by
	 * the TV size the box announced against the pad's screen size; before a size is known the
	 * position stays in screen pixels.
	 */
	private void updatePosition(float x, float y) {
		// Multiplies before dividing to keep integer precision; with a TV of 1920x1080 and a phone
		// of 960x540, a touch at (480,270) becomes (960,540).
		posX = (int) x;
		posY = (int) y;
		if (AppConfig.tvScreenWidth > 0 && AppConfig.tvScreenHeight > 0
				&& AppConfig.phoneScreenWidth > 0 && AppConfig.phoneScreenHeight > 0) {
			posX = posX * AppConfig.tvScreenWidth / AppConfig.phoneScreenWidth;
			posY = posY * AppConfig.tvScreenHeight / AppConfig.phoneScreenHeight;
		}
	}

	/**
	 * Sends a key with the current position in the joystick's frame "@serial#key#x,y,0$" over the
	 * game socket, once the game connection is up.
	 */
	private void sendKey(int key) {
		// The command is only logged when the game connection is down or the socket is null.
		String command = "@" + DeviceInfo.deviceSerial + "#" + key + "#" + posX + "," + posY + ",0$";
		Log.i(LOG_TAG, command);
		if (AppConfig.isGameConnected && AppConfig.gameSocket != null) {
			AppConfig.gameSocket.send(command.getBytes());
		}
	}

	public String downloadSound(String urlString) 
	{

        // The cache file is named by the URL's last path segment only, so URLs ending in the same
        // name share one file.
        File file = new File(mContext.getCacheDir(), fileNameFromUrl(urlString));
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        // An existing cached file skips the download; a failed download deletes the partial file.
        if(!file.exists()) {
	        try {
	            URL url = new URL(urlString);
	            conn = (HttpURLConnection)url.openConnection();
	            conn.setConnectTimeout(6000);
	            conn.setDoInput(true);
	            conn.setUseCaches(true);
	            conn.connect();
	            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                is = conn.getInputStream();
	                fos = new FileOutputStream(file);
	                byte buf[] = new byte[1024];
	                int len;
	                while ((len = is.read(buf)) != -1) {
	                    fos.write(buf, 0, len);
	                }
	                fos.close();
	                is.close();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            file.delete();
	        } finally {
	            FileUtil2.closeQuietly(fos);
	            FileUtil2.closeQuietly(is);
	            if (conn != null) {
	                conn.disconnect();
	            }
	        }
        }
        // The load runs whether or not a file was obtained, and the resulting id is used by later
        // sound playback.
        soundId = soundPool.load(file.getAbsolutePath(),1);
        return file.getAbsolutePath();
    }
	
	public Bitmap downloadBitmap(String urlString) 
	{

        // A null URL returns null. Otherwise the cached file is decoded, or the file is downloaded
        // first; a non-200 response yields null and writes no file.
        if (urlString == null) {
            return null;
        }
        File file = new File(mContext.getCacheDir(), fileNameFromUrl(urlString));
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        if(file.exists()) {
        	bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
	        try {
	            URL url = new URL(urlString);
	            conn = (HttpURLConnection)url.openConnection();
	            conn.setConnectTimeout(6000);
	            conn.setDoInput(true);
	            conn.setUseCaches(true);
	            conn.connect();
	            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                is = conn.getInputStream();
	                fos = new FileOutputStream(file);
	                byte buf[] = new byte[1024];
	                int len;
	                while ((len = is.read(buf)) != -1) {
	                    fos.write(buf, 0, len);
	                }
	                fos.close();
	                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
	                is.close();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            file.delete();
	        } finally {
	            FileUtil2.closeQuietly(fos);
	            FileUtil2.closeQuietly(is);
	            if (conn != null) {
	                conn.disconnect();
	            }
	        }
        }
        return bitmap;
    }
	
	/**
	 * Downloads both images in sequence off the UI thread, then sets them on the views through the
	 * Activity. The view's context must therefore be an Activity.
	 */
	class BitmapLoaderThread extends Thread {
		private String[] urls;
		public BitmapLoaderThread(String[] urls) {
			this.urls = urls;
		}

		@Override
		public void run() {
			slideBitmap = downloadBitmap(urls[0]);
			handleBitmap = downloadBitmap(urls[1]);
			((Activity) slideView.getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					slideView.setImageBitmap(slideBitmap);
					handleView.setImageBitmap(handleBitmap);
				}
			});
		}
	}
	
	/**
	 * Adds 0.5 to round to the nearest pixel; 11dp at density 1.5 gives 16.5 + 0.5 = 17.
	 */
	public static int dpToPx(Context context, float dp) {return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);}

    public String fileNameFromUrl(String urlString) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned.
        return urlString.substring(urlString.lastIndexOf("/")+1);
    }
}
