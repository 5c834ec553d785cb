/*
 * Keeps user login records in a LiteOrm database file named "user.db" and tracks which login is
 * current through the "_login" column. getInstance creates the singleton and opens the database,
 * and every query reads the static liteOrm field. switchLogin clears the current flag on a
 * different previous login, trims the stored logins when there are four or more, and then saves
 * the new login.
 */
package com.ym.jitv.Common.cache;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.AppStorage;
import com.ym.jitv.Common.util.LiteOrmUtils;
import com.ym.jitv.Model.User.UserLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录数据库操作
 */
public class UserLoginCache {

    private static final String dbName = "user.db";

    private static Context mContext;
    private static LiteOrm liteOrm;

    private static UserLoginCache instance;

    public static UserLoginCache getInstance() {
        if (instance == null) {
            instance = new UserLoginCache(BaseApplication.getInstance());
        }

        // 打开数据库
        getLiteOrm();

        return instance;
    }

    private UserLoginCache(Context context) {
        mContext = context;
    }

    /**
     * Same opening steps as PlayRecordCache: create the common directories if missing, then open
     * the database at the data directory plus "user.db".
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
     * 获取所有登录
     */
    public ArrayList getAllLogins() {
        return LiteOrmUtils.queryAll(liteOrm, UserLogin.class);
    }

    /**
     * 保存一条登录记录
     */
    public void saveLogin(UserLogin userLogin) {
        LiteOrmUtils.save(liteOrm, userLogin);
    }

    public void switchLogin(UserLogin userLogin) {
        // Finds rows whose "_login" column is true, and only the first match is treated as the
        // previous current login.
        List<UserLogin> list = liteOrm.query(new QueryBuilder<UserLogin>(UserLogin.class).whereEquals("_login", true));
        if (list != null && !list.isEmpty()) {
            // 先取消掉前一登录状态
            UserLogin lastLogin = list.get(0);
            // When the mobile numbers match, the previous row is left unchanged here, and the save
            // at the end handles the new record.
            if (!lastLogin.mobile.equals(userLogin.mobile)) {
                lastLogin.login = false;
                saveLogin(lastLogin);
            }
        }

        ArrayList<UserLogin> logins = getAllLogins();
        if (logins != null && logins.size() > 0) {
            // With four or more stored logins and the new one not among them (by
            // UserLogin.equals), the method calls deleteLoginsInRange(0, 1, null) before saving.
            // For example, with four stored logins and a new mobile number, the range delete runs
            // and then the fifth login is saved.
            if (getAllLogins().size() >= 4 && !logins.contains(userLogin)) {
                deleteLoginsInRange(0, 1, null);  // 已有4条以上记录时先删掉一条
            }
        }

        // Runs in every case, whether or not the earlier steps changed any rows.
        saveLogin(userLogin);
    }

    /**
     * 获取当前登录的记录
     */
    public UserLogin getCurrentLogin() {
        // Never returns null: when no row is flagged as logged in, it returns a new empty
        // UserLogin, so callers should check its fields instead of checking for null.
        List<UserLogin> list = liteOrm.query(new QueryBuilder<UserLogin>(UserLogin.class).whereEquals("_login", true));
        if (list == null || list.isEmpty()) {
            return new UserLogin();
        } else {
            return list.get(0);
        }
    }

    /**
     * delete one login
     */
    public void deleteLogin(UserLogin userLogin) {
        LiteOrmUtils.delete(liteOrm, userLogin);
    }

    /**
     * delete range logins
     */
    public void deleteLoginsInRange(long startId, long endId, String field) {
        LiteOrmUtils.deleteRange(liteOrm, UserLogin.class,  startId, endId, field);
    }

}
