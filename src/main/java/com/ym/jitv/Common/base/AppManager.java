package com.ym.jitv.Common.base;

import android.content.Context;
import android.os.Environment;

import com.ym.util.FileUtil2;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用管理
 * init keeps the application context and records crashes: an exception no thread catches is
 * written to the crash log (BaseApplication.FATAL_RESULT_FILE on external storage, which
 * MainActivity uploads) and then handed on to the handler that was there before.
 */
public class AppManager {

    private static AppManager instance;

    private Context context;

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
        }
    }

    /** The crash record's first line: time, app version and thread. */
    private String describe(Thread thread) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        return time + " versionCode=" + AppVersion.getVersionCode(context) + " thread=" + thread.getName();
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                pw.println(getInstance().describe(thread));
                ex.printStackTrace(pw);
                pw.flush();
                FileUtil2.appendToFile(sw.toString(), new File(Environment.getExternalStorageDirectory(),
                        BaseApplication.FATAL_RESULT_FILE));
            } catch (Throwable t) {
                // the crash log is best effort
            }
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
