/*
 * Prints a report instead of asserting: it builds MainActivity, logs the URL its WebView loaded on
 * create, then starts and resumes it and polls for a dialog. Each round sleeps 100 ms of real time
 * so background threads such as the update check can run, then advances the paused main looper 200
 * ms so their posted work lands.
 */
package com.melrodex.fullnine;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melrodex.fullnine.view.impl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

// The host's part: starts MainActivity, waits 2.5 s at most for the update dialog, prints the screen.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        System.out.println("WebView loaded: " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        controller.start().resume();
        for (int i = 0; i < 25 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("splash shown: " + (activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE)
                + "\nerror page shown: " + (activity.findViewById(R.id.rl_net_error).getVisibility() == View.VISIBLE));
        // Without a dialog only the visibility lines are printed; the title and content ids match
        // the update dialog's layout.
        if (dialog != null) {
            System.out.println(((TextView) dialog.findViewById(R.id.tv_title)).getText() + ": "
                    + ((TextView) dialog.findViewById(R.id.tv_content)).getText());
        }
    }
}
