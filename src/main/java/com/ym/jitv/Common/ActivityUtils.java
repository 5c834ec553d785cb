/*
 * Static helpers that start activities with a fixed slide-left transition, return to the outermost
 * activity with a slide-right transition, put a drawable on one side of a TextView, open the
 * dialer, read version data and the device id, and show a Snackbar. Each start helper builds an
 * explicit Intent for the target class, starts it, overrides the pending transition, and only then
 * finishes the caller when isFinish is true.
 */
package com.ym.jitv.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ym.jitv.R;

public class ActivityUtils {
    
    /**
     * Side codes for setDrawableCompound: 1 to 4 map to left, right, top and bottom, and any other
     * value leaves the TextView unchanged.
     */
    public final static int LEFT = 1;

    public final static int RIGHT = 2;

    public final static int TOP = 3;

    public final static int BOTTOM = 4;
    /**
     * 跳转activity
     * @param activity 当前activity
     * @param clazz 目标activity
     * @param isFinish 是否finish当前activity
     */
    public static void startActivity(Activity activity, Class<?> clazz, boolean isFinish) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (isFinish) {
            // Finishing after the start keeps the caller alive while the launch is issued; once
            // finished, Back no longer returns to it.
            activity.finish();
        }
    }

    /**
     * 跳转activity
     * @param activity 当前activity
     * @param clazz 目标activity
     * @param bundle 要传递的bundle
     * @param isFinish 是否finish当前activity
     */
    public static void startActivityWithBundle(Activity activity, Class<?> clazz, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        // The bundle's entries become extras the target reads from its launching intent.
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (isFinish) {
            activity.finish();
        }
    }

    /**
     * 跳转activity
     * @param activity 当前activity
     * @param clazz 目标activity
     * @param requestCode 请求code
     * @param isFinish 是否finish当前activity
     */
    public static void startActivityForResult(Activity activity, Class<?> clazz, int requestCode, boolean isFinish) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        // The result returns to this activity's onActivityResult tagged with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (isFinish) {
            activity.finish();
        }
    }

    /**
     * 跳转activity
     * @param activity 当前activity
     * @param clazz 目标activity
     * @param bundle 要传递的bundle
     * @param requestCode 请求code
     * @param isFinish 是否finish当前activity
     */
    public static void startActivityForResultWithBundle(Activity activity, Class<?> clazz, Bundle bundle,
        int requestCode,
        boolean isFinish) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (isFinish) {
            activity.finish();
        }
    }
    
    /**
     * 清空top
     * @param activity
     * @param clazz
     * @param noSingleTop 为false时添加SINGLE_TOP标志
     * @param isFinish
     */
    public static void startActivityClearTop(Activity activity, Class<?> clazz, boolean noSingleTop, boolean isFinish) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        // CLEAR_TOP finishes every activity above an existing instance of the target; adding
        // SINGLE_TOP makes that instance receive onNewIntent instead of being recreated. Example:
        // with stack A, B, C and target A with noSingleTop false, B and C are finished and A gets
        // the intent.
        if(!noSingleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        if (isFinish) {
            activity.finish();
        }
    }

    /**
     * 结束当前activity堆栈
     * @param activity 当前activity
     * @param isFinish 是否需要finish当前activity
     */
    public static void finishToRoot(Activity activity, boolean isFinish) {
        // getParent is non-null only for an activity embedded in another, so the loop climbs to
        // the outermost one, which then gets the transition and the optional finish.
        while (true) {
            Activity parentActivity = activity.getParent();
            if (parentActivity == null) {
                break;
            }
            activity = parentActivity;
        }
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        if (isFinish) {
            activity.finish();
        }
    }

    /**
     * 设置控价四周的图标
     * @param textView
     * @param resId
     * @param location
     */
    public static void setDrawableCompound(TextView textView, int resId, int location) {
        // setCompoundDrawables draws with whatever bounds the drawable already has, so the bounds
        // are set to its minimum size first or the icon would not be sized correctly.
        Drawable drawable = textView.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switch (location) {
            case LEFT:
                // Arguments are left, top, right, bottom, and each call replaces all four sides,
                // clearing any drawable set earlier on another side.
                textView.setCompoundDrawables(drawable, null, null, null);
                break;
            case RIGHT:
                textView.setCompoundDrawables(null, null, drawable, null);
                break;
            case TOP:
                textView.setCompoundDrawables(null, drawable, null, null);
                break;
            case BOTTOM:
                textView.setCompoundDrawables(null, null, null, drawable);
                break;
            default:
                break;
        }
    }

    /**
     * 打开拨号界面
     * @param activity
     * @param phone
     */
    public static void dialPhone(Context activity,String phone){
        // ACTION_DIAL only opens the dialer with the number filled in, for example phone 123 gives
        // tel:123; no call is placed.
        Intent intent=new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        activity.startActivity(intent);
    }

    public static String getVersion(Context context) {
        String versionName ;
        try {
            // Adds a "V" prefix, so versionName 2.0.0 gives "V2.0.0"; on any exception the result
            // is the four-letter string "null", not a null reference.
            versionName = "V"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionName = "null";
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getDeviceId2(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        return deviceId;
    }

    public static void showSnackbar(Activity activity,String msg){
        // Anchored on the window's decor view, so any activity can call this without passing one
        // of its own views.
        Snackbar.make(activity.getWindow().getDecorView(),msg,Snackbar.LENGTH_LONG).show();
    }
}
