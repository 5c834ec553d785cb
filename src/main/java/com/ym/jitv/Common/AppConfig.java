/*
 * Process-wide static state shared across screens: the application Context, play and page URLs,
 * game and casting flags, screen sizes, a shared SocketClient and user setting toggles. Every
 * field is a plain static with no synchronization, so each holds one value for the whole process
 * until some code reassigns it. mContext and layoutInflater stay null until they are assigned
 * elsewhere.
 */
package com.ym.jitv.Common;

import android.content.Context;
import android.view.LayoutInflater;

import com.ym.jitv.Http.socket.SocketClient;

public class AppConfig {
      	  
    /**
	 * 记录应用程序的上线文Application的Context
	 */
	public static Context mContext;
	//true 写入日志 false 不写入 
	public static final boolean LOG_ENABLED = true;
	public static String playName;
	public static String playUrlOverride;
	public static boolean isPlayUrlOverridden = false;
	public static final String SEARCH_FRIEND_KEY = "searchFriend";
	//播放详情url的key
	public static final String HOME_PLAY_DETAIL_URL_KEY = "homePlayDetailUrl";
	//搜索列表点击结果传递参数的key
	public static final String SEARCH_DATA_KEY = "search_data";
	//播放分类的key
	public static final String PLAY_CLASSIFICATION_KEY = "play_classification";
	//回到普通视频播放
	public static final String NORMAL_CHANGE_KEY = "normalChange";
    //高清频道请求网址
	public static String HIGH_TV_URL = "https://www.tvapp.example/jitvui/action/app/get/tv/high.action";
	//分类首页链接
	public static String homeUrl = "";
	//分类首页标题
	public static String homeTitle = "";
	//默认请求数量
	public static int pageSize = 4;
	//地址
	public static String url = "";
	public static final int REQUEST_CODE_DEFAULT = 100;
	public static String cachedPlayUrl = null;
	public static String tvAppType = "";
	public static String gamePanelUrl = "";
	public static String tvAppPackage = "";
	public static boolean gameVibrateEnabled = true;
	public static boolean gameSoundEnabled = true;
	public static boolean gameKeepScreenOn = true; 
	//游戏的连接已建立
	public static boolean isGameConnected = false;
	/**
	 * All four screen sizes start at 0 and keep that value until they are assigned.
	 */
	public static int tvScreenWidth = 0;
	public static int tvScreenHeight = 0;
	public static int phoneScreenWidth = 0;
	public static int phoneScreenHeight = 0;
	public static boolean isRecording = false;
	public static boolean isLandscapeRequested = false;
	public static LayoutInflater layoutInflater;
	/**
	 * Created once when the class loads, so every user of gameSocket shares this same SocketClient
	 * instance.
	 */
	public static  SocketClient gameSocket = new SocketClient();
	public static boolean isBoxScanning = false;
	public static boolean isSessionOpen = false;
	public static boolean isConnected = false;
	public static boolean wasConnected = false;
	/**
	 * Starts null, as does cachedPlayUrl above.
	 */
	public static String playInfo = null;
	//是否静音
	public static boolean isMuted=false;
	public static boolean isTvPlaying=false;
	//电视的播放模式(CtrlSlideFragment.MODE_*),没有为-1
	public static int playMode=-1;
	//最近打开的详情页地址
	public static String detailPageUrl="";
	//是否连接到盒子了
	public static boolean isBoxConnected=false;
	//是否投视状态
	public static boolean isCastMode=false;
	//电视正在播放的节目页地址
	public static String playingPageUrl="";
	//默认是显示引导的
	public static boolean showGuide=true;
	public static boolean enabledByDefault=true;
	//自动登陆
	public static boolean autoLogin =true;
	//是否允许缓存
	public static boolean cacheEnabled=true;
	//无网络提示
	public static boolean isOffline=false;
	//设置通知是否开启
	public static boolean notifyEnabled = true;
	//启动音效
	public static boolean soundEnabled = true;
	//工具页清理内存：true 打开清理页面(DiskCleanupActivity)，false 直接让盒子清理
	public static boolean phoneMode = false;
	
	
}
