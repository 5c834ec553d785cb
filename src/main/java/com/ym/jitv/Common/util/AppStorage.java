/*
 * Builds the app's storage folders beneath a base directory: the external storage root when it is
 * writable, and otherwise the app's internal files directory. getInstance creates the single
 * instance and sets the static appDataDirName that every path is built from. initPaths(userId)
 * then creates per-user folders under that name plus the id, and shared folders directly under it,
 * storing each File for the getters. Getters return null until the matching create method has run.
 */
package com.ym.jitv.Common.util;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ym.jitv.Common.base.BaseApplication;
import com.ym.util.Logger;

import java.io.File;

/**
 * 对app存储目录进行标准化管理
 * initPaths(userId) 创建用户目录和公共目录
 */
public class AppStorage{
    /**
     * Set by the constructor to "/Android/data/<package>/". buildPath reads it, so paths come out
     * right only after getInstance has run.
     */
    public  static String appDataDirName ;// 应用数据存放的目录名称(在存储设备上的路径)

    //-------------------------目录常量---------------------------------//

    //按用户区分的目录
    public static final String CHAT_DIR = "/chat/";
    /**
     * These constants carry slashes at both ends because buildPath appends them directly after
     * appDataDirName or the userId.
     */
    public static final String IMAGE_DIR = "/image/";
    public static final String VOICE_DIR = "/voice/";
    public static final String FILE_DIR = "/file/";
    public static final String VIDEO_DIR = "/video/";
    public static final String CONTACT_DIR = "/contact/";
    public static final String VERIFY_DIR = "/verify/";




    //每个用户共用的目录
    public static final String RES_DIR = "/res/";
    public static final String DATA_DIR = "/data/";
    public static final String CACHE_DIR = "/cache/";
    public static final String UPLOAD_CACHE_DIR = "/uploadCache/";


    /**
     * Holds only the internal-storage fallback. A writable external root is returned without being
     * stored, so that check repeats on each call.
     */
    private static File baseDir = null;
    private static  AppStorage  instance = null;
    private Context context;

    private File contactDir = null;
    private File verifyDir = null;
    private File voiceDir = null;
    private File imageDir = null;
    private File chatDir = null;
    private File videoDir = null;
    private File fileDir;
    private File resDir = null;
    private File dataDir = null;
    private File cacheDir = null;
    private File uploadCacheDir;


    synchronized public static AppStorage getInstance() {
        if (instance == null) {
            instance = new AppStorage(BaseApplication.getInstance());
        }
        return instance;
    }

    private AppStorage(Context context){
        this.context = context;
       // 应用数据目录的相对路径
        appDataDirName = "/Android/data/"+context.getPackageName()+"/";
    }

    /**
     * An empty userId throws in createUserDirs, so in that case the shared folders are not created
     * either.
     */
    public void initPaths(String userId){
        createUserDirs(userId);
        createCommonDirs();
    }


    /**
     * 根据不同的userId生成不同用户的目录
     * @param userId 用户id
     */
    public  void createUserDirs(@NonNull String userId) {
        if(TextUtils.isEmpty(userId)){
            throw new NullPointerException("param otherId cant been null!");
        }

         // Fields are reassigned on each call, so a later userId repoints the getters. mkdirs
         // creates missing parents, and its result is ignored.
         voiceDir = buildPath(userId, VOICE_DIR, context);
        if (!voiceDir.exists()) voiceDir.mkdirs();

        imageDir = buildPath(userId, IMAGE_DIR, context);
        if (!imageDir.exists()) imageDir.mkdirs();

        chatDir = buildPath(userId, CHAT_DIR, context);
        if (!chatDir.exists()) chatDir.mkdirs();

        videoDir = buildPath(userId, VIDEO_DIR, context);
        if (!videoDir.exists()) videoDir.mkdirs();

        fileDir = buildPath(userId, FILE_DIR, context);
        if (!fileDir.exists()) fileDir.mkdirs();

        verifyDir = buildPath(userId, VERIFY_DIR, context);
        if (!verifyDir.exists()) verifyDir.mkdirs();

        contactDir = buildPath(userId, CONTACT_DIR, context);
        if (!contactDir.exists()) contactDir.mkdirs();



    }

    /**
     * 生成各用户共用的目录
     */
    public void createCommonDirs(){
        // A null userId drops the user segment, giving appDataDirName followed by the type. Only
        // three of these four folders log the mkdirs result.
        resDir = buildPath(null, RES_DIR, context);
        if (!resDir.exists()) Logger.d("resPath create :"+resDir.mkdirs());

        dataDir = buildPath(null, DATA_DIR, context);
        if (!dataDir.exists()) Logger.d("dataPath create :"+dataDir.mkdirs());

        cacheDir = buildPath(null, CACHE_DIR, context);
        if (!cacheDir.exists()) Logger.d("cachePath create :"+cacheDir.mkdirs());

        uploadCacheDir = buildPath(null, UPLOAD_CACHE_DIR, context);
        if (!uploadCacheDir.exists()) uploadCacheDir.mkdirs();

    }

    public File getContactDir() {
        return contactDir;
    }

    public File getVerifyDir() {
        return verifyDir;
    }

    public File getImageDir() {
        return imageDir;
    }

    public File getVoiceDir() {
        return voiceDir;
    }

    public File getFileDir() {
        return fileDir;
    }

    public File getVideoDir() {
        return videoDir;
    }

    public File getChatDir() {
        return chatDir;
    }

    public File getResDir() {
        return resDir;
    }

    public File getUploadCacheDir(){
        return uploadCacheDir;
    }

    public File getDataDir() {
        return dataDir;
    }

    public File getCacheDir() {
        return cacheDir;
    }



    /**
     * Once the internal fallback is cached, it is kept for the life of the process, even if
     * external storage later becomes writable.
     */
    private static File getBaseDir(Context context) {
        // 首选可写的SD卡根目录
        if(baseDir == null ){
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir.exists() && sdcardDir.canWrite()) {
                return sdcardDir;
            }else{
                // 内部存储器上路径data/data/包名/ files/
                baseDir = context.getFilesDir();
            }
        }
        return baseDir;
    }

    /**
     * Example: userId "42" with VOICE_DIR gives "/Android/data/<package>/42/voice/", relative to
     * getBaseDir. An empty or null userId gives appDataDirName followed by the type.
     */
    private static File buildPath(String userId, String type, Context Context) {
        //Android/data/包名/ userId / type
        String chatPath = appDataDirName + userId + type;
        if(TextUtils.isEmpty(userId)){
            chatPath = appDataDirName + type;
        }
        return new File(getBaseDir(Context), chatPath);
    }

    /**
     * Points at userId/Msg.db inside that user's chat folder, e.g. ".../42/chat/42/Msg.db".
     * Nothing is created or checked.
     */
    private static File getMsgDbFile(String userId, Context Context) {
        //Android/data/包名/ userId / chat / userId / Msg.db
        return new File(buildPath(userId, CHAT_DIR, Context), userId
                + File.separator + "Msg.db");
    }

}
