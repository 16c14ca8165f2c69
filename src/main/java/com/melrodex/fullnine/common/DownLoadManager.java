/*
 * Downloads an APK on a new thread into the app's external downloads folder. Then, on the main
 * thread, it closes the progress dialog and either opens the system installer on the file or shows
 * a failure toast. download copies the stream and posts whole-percent updates to the dialog
 * through AppUtil.runOnMainThread, so the dialog is touched only on the main thread.
 */
package com.melrodex.fullnine.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.melrodex.fullnine.common.utils.AppUtil;
import com.melrodex.fullnine.custom.UpdateProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadManager {

    // 在子线程下载APK并显示进度，完成后交给系统安装
    public static void downLoadApk(final String uri, final Context context, final UpdateProgressDialog progressDialog) {
        AppUtil.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // Fixed name, so each download overwrites the previous file.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
                try {
                    download(uri, file, progressDialog);
                } catch (IOException e) {
                    // A null file is the only failure signal the main-thread part checks; a
                    // partial file stays on disk but is never handed to the installer.
                    file = null;
                }
                final File apk = file;
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (null != apk) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            AppUtil.showToast("下载失败，请稍后重试");
                        }
                    }
                });
            }
        });
    }

    private static void download(String uri, File file, final UpdateProgressDialog progressDialog) throws IOException {
        URLConnection connection = new URL(uri).openConnection();
        int total = connection.getContentLength();
        InputStream in = connection.getInputStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long loaded = 0;
            int shown = 0;
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
                loaded += len;
                // Math.max covers a missing length (getContentLength gives -1), which makes every
                // step 100, and it caps overshoot at 100; e.g. total 100000 after 16384 bytes
                // gives 1638400 / 100000 = 16.
                final int progress = (int) (loaded * 100 / Math.max(total, loaded));
                // Posts only when the whole percent changes, so there are at most 100 posts
                // instead of one per 8 KB read.
                if (progress != shown) {
                    shown = progress;
                    AppUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.showProgress(progress, "当前进度为：" + progress + "%");
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
