/*
 * Shared constants: delays and timeouts in milliseconds, the scan URL that the web page navigates
 * to, intent and preference keys, request codes, and the storage permissions.
 */
package com.melrodex.fullnine.common;

import android.Manifest;

public class Constant {
    public static final long SPLASH_DELAYED = 200;
    /**
     * MainActivity uses this as the fallback delay for hiding the splash and also as the page-load
     * timeout.
     */
    public static final long SPLASH_OVERTIME = 7000;
    public static final long LOADING_TIME = 10000;
    public static final String USER_AGENT = "HuaShang_Platform/1.0";
    public static final String SUCCESS_CODE = "0";
    public static final String SCAN = "hs-platform://platform.example/scan";
    public static final String SCAN_CONTENT = "SCAN_CONTENT";
    /**
     * On the top page, two back presses closer together than this many milliseconds exit the app.
     */
    public static final long RETURN_TIME = 1500;
    public static final int SCAN_JUMP = 1;
    public static final int SCAN_RETURN = 2;
    public static final long JUMP_TIME = 1500;
    public static final String TOKEN = "TOKEN";
    public static final String APP_NAME = "BI";
    public static final String PLATFORM_TYPE = "1";
    public static final String ANDROID_NATIVE = "androidNative";
    public static final int REQUEST_CODE = 1;
    /**
     * 读写权限
     */
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * 权限列表
     */
    public static final String[] PERMISSIONS_STORAGE={
        READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE
};
}
