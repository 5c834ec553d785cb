/*
 * Appends one encoded JSON record per call to ydy_result.txt in the external storage root. Each
 * record holds the page number, a fixed typeId, the app version code, the current time in
 * milliseconds and the shared control string.
 */
package com.ym.jitv.Common.base;

import android.content.Context;
import android.os.Environment;

import com.ym.jitv.Common.util.ByteEncoder;
import com.ym.util.FileUtil2;
import com.ym.util.Logger;

import java.io.File;

import org.json.JSONObject;

/**
 * recorder
 */
public class ResultRecorder {

    /**
     * Static and shared, so whatever it holds at call time goes into each record.
     */
    public static String control = "";

    /**
     * 把当前页面记录编码后追加到外部存储的ydy_result.txt
     *
     * @param context
     * @param page    页面编号
     */
    public static void saveDoingRecord(Context context, int page) {
        try {
            JSONObject object = new JSONObject();
            object.put("page", page);
            object.put("typeId", "888");

            object.put("versionCode", AppVersion.getPackageInfo(context).versionCode);
            object.put("resume", System.currentTimeMillis());
            object.put("control", control);
            // 每条记录以换行分隔
            String s = ByteEncoder.encode(object.toString().getBytes()) + "\n";
            FileUtil2.appendToFile(s, new File(Environment.getExternalStorageDirectory(), "ydy_result.txt"));
            Logger.e("begian", "++++ saveThisDoing begian" + s + page + control);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller gets no signal that the record
            // was not written.
            e.printStackTrace();
        }
    }
}
