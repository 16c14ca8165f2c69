/*
 * Static helpers for full-screen flags, for hopping between a new thread and the main looper, and
 * for short toasts using the context stored by init.
 */
package com.melrodex.fullnine.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

public class AppUtil {
    private static Context sContext;

    // 弹出提示所用的Context
    public static void init(Context context) {
        // Keeps the application context, not the activity; calling showToast before any init call
        // passes a null context.
        sContext = context.getApplicationContext();
    }

    public static void fullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void quitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnSubThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static void showToast(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
    }
}
