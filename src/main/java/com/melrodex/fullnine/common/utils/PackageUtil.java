/*
 * Reads this app's own version name and version code from PackageManager. Each method falls back
 * to a fixed default when the package lookup throws NameNotFoundException.
 */
package com.melrodex.fullnine.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {
    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context){
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Returned unchanged if the lookup fails.
        String versionName = "未知版本名";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context){
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Defaults to 1 on failure, so MainActivity's check would still treat a server version of
        // 2 or more as newer.
        int versionCode = 1;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

}
