package com.ym.jitv.Common.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ym.jitv.Common.ActivityUtils;

import java.io.File;

/**
 * 应用版本和安装包
 */
public class AppVersion {

    /** 当前版本号, 0 when it cannot be read */
    public static int getVersionCode(Context context) {
        return ActivityUtils.getVersionCode(context);
    }

    /**
     * 当前应用的包信息
     *
     * @throws IllegalStateException if the app's own package cannot be found
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Can't find my package!", e);
        }
    }

    /**
     * 安装包是否可用: the file is an apk the package manager can read and it is a version of this
     * app.
     */
    public static boolean isApkValid(Context context, File apkFile) {
        if (context == null || apkFile == null || !apkFile.isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        return info != null && context.getPackageName().equals(info.packageName);
    }

    /**
     * 安装apk: hands the file to the system installer.
     */
    public static void installApk(Context context, File apkFile) {
        if (context == null || apkFile == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
