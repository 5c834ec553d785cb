/*
 * Stores play records in a LiteOrm database file and hands queries and deletes to LiteOrmUtils.
 * getInstance creates the singleton with the application context and opens the database. The
 * record methods read the static liteOrm field directly, so they depend on getInstance having
 * opened it first.
 */
package com.ym.jitv.Common.cache;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.AppStorage;
import com.ym.jitv.Common.util.LiteOrmUtils;
import com.ym.jitv.Model.User.PlayRecord;

import java.io.File;
import java.util.ArrayList;

/**
 * 播放记录的数据库
 */
public class PlayRecordCache {

    private static final String dbName = "record.db";

    private static Context mContext;
    private static LiteOrm liteOrm;

    private static PlayRecordCache instance;

    /**
     * Runs the open check on every call, but after the first open getLiteOrm returns right away.
     */
    public static PlayRecordCache getInstance() {
        if (instance == null) {
            instance = new PlayRecordCache(BaseApplication.getInstance());
        }

        // 打开数据库
        getLiteOrm();

        return instance;
    }

    private PlayRecordCache(Context context) {
        mContext = context;
    }

    /**
     * Creates the common directories first if the data directory is missing. The path is the data
     * directory plus "record.db", so a data directory of /a/b gives /a/b/record.db.
     */
    private static LiteOrm getLiteOrm() {
        if (liteOrm == null) {
            File dir = AppStorage.getInstance().getDataDir();
            if (dir == null ||  !dir.exists()) {
                AppStorage.getInstance().createCommonDirs();
            }

            String dbPath = AppStorage.getInstance().getDataDir().getAbsolutePath() + File.separator + dbName;
            liteOrm = LiteOrm.newSingleInstance(mContext, dbPath);
            liteOrm.setDebugged(true);
        }

        return liteOrm;
    }

    /**
     * 获取所有播放记录
     */
    public ArrayList getAllRecords() {
        return LiteOrmUtils.queryAll(liteOrm, PlayRecord.class);
    }

    /**
     * 保存一条播放记录
     */
    public void saveRecord(PlayRecord record) {
        try {
            // Save errors are caught and printed here, while the delete methods let exceptions
            // reach the caller.
            LiteOrmUtils.save(liteOrm, record);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * delete one record
     */
    public void deleteRecord(PlayRecord record) {
        LiteOrmUtils.delete(liteOrm, record);
    }

    /**
     * delete range records
     */
    public void deleteRecordsInRange(long startId, long endId, String field) {
        // The id bounds and field name are passed unchanged to LiteOrmUtils.deleteRange.
        LiteOrmUtils.deleteRange(liteOrm, PlayRecord.class,  startId, endId, field);
    }

    /**
     * delete records whose field equals value
     */
    public void deleteRecordsBy(String field, String value) {
        LiteOrmUtils.deleteWhereEquals(liteOrm, PlayRecord.class, field, value);
    }
}
