/*
 * Hosts the web front end in a WebView behind a splash image, checks the server for a newer build,
 * and bridges the page and native code. init registers a WebViewClient and a JavaScript bridge
 * named androidNative and loads the base URL; initData then runs the update check on a background
 * thread. One Handler schedules three delayed tasks shared across callbacks: hiding the splash, a
 * page timeout that shows the network error panel, and closing the reload spinner. The page
 * reports readiness through webPageFinished, which cancels the timeout, and tells setTopPage
 * whether back should call its androidGoBack function or start the double-press exit.
 */
package com.melrodex.fullnine.view.impl;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.melrodex.fullnine.R;
import com.melrodex.fullnine.bean.UpDateBean;
import com.melrodex.fullnine.bean.UpDateParameter;
import com.melrodex.fullnine.common.Constant;
import com.melrodex.fullnine.common.DownLoadManager;
import com.melrodex.fullnine.common.http.AppUrl;
import com.melrodex.fullnine.common.http.NetManager;
import com.melrodex.fullnine.common.utils.AppUtil;
import com.melrodex.fullnine.common.utils.PackageUtil;
import com.melrodex.fullnine.common.utils.SPUtil;
import com.melrodex.fullnine.custom.CustomWebView;
import com.melrodex.fullnine.custom.UpdateDialog;
import com.melrodex.fullnine.custom.UpdateProgressDialog;
import com.melrodex.fullnine.custom.clicklistener.UpdateClickListener;
import com.melrodex.fullnine.view.WebInterface;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private CustomWebView    mWebView;
    private Handler          mHandler;
    /**
     * The page sets this through setTopPage; it starts true, so back begins the exit sequence
     * until the page says otherwise.
     */
    private Boolean          mIsTopPage = true;
    /**
     * Time of the last back press on the top page; it starts at 0, so the first press always shows
     * the toast.
     */
    private long             mExitTime;
    private UpdateDialog     mUpdateDialog;
    /**
     * Spinner shown on reload; null until the first reload.
     */
    private Dialog           loadingDialog;
    /**
     * Written on the background thread in initData and read on the main thread; it stays null if
     * the reply is missing or is not valid JSON.
     */
    private UpDateBean       mUpDateBean;
    private ImageView        mSplash;
    /**
     * Network error panel holding the reload button. Errors, the page timeout and offline show it;
     * only webPageFinished hides it.
     */
    private RelativeLayout   mRlNetErrorPage;
    private TextView         mTvTitle;


    /**
     * Leaves full-screen mode and hides the splash. It is posted as a fallback after
     * SPLASH_OVERTIME and again after SPLASH_DELAYED once the page reports it has finished.
     */
    Runnable hideSplashRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtil.quitFullScreen(MainActivity.this);
            mSplash.setVisibility(View.GONE);
            // Removing itself also drops the other pending post, so whichever post runs first
            // hides the splash only once.
            mHandler.removeCallbacks(hideSplashRunnable);
        }
    };
    /**
     * Fires SPLASH_OVERTIME (7000 ms) after a page starts loading unless webPageFinished removes
     * it first. It then closes the spinner, shows the error panel and stops loading.
     */
    Runnable pageTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    mRlNetErrorPage.setVisibility(View.VISIBLE);
                    //停止加载html
                    mWebView.stopLoading();
                }
            });
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Full-screen mode set here is left again through quitFullScreen, by hideSplashRunnable or
        // by onReceivedError.
        AppUtil.fullScreen(MainActivity.this);
        init();
        initData();
    }

    /**
     * Posts the app name and platform type as JSON to the update URL off the main thread, and
     * parses the reply only if it is well-formed JSON. Back on the main thread, it opens the
     * update dialog SPLASH_DELAYED ms later when the code equals SUCCESS_CODE and the server
     * version exceeds the installed version code. For example, server version 5 against installed
     * 4 shows the dialog; 4 against 4 does nothing.
     */
    private void initData() {
        AppUtil.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                UpDateParameter upDateParameter = new UpDateParameter();
                upDateParameter.setAppName(Constant.APP_NAME);
                upDateParameter.setPlatformType(Constant.PLATFORM_TYPE);
                String json = NetManager.getInstance()
                        .dataPost(AppUrl.UPDATE, new Gson().toJson(upDateParameter));
                // A null reply skips parsing and leaves mUpDateBean null, so no dialog appears.
                boolean isJson = false;
                if (null != json) {
                    isJson = isGoodJson(json);
                }
                if (isJson) {
                    // The check only rejects malformed text; fromJson still maps whichever fields
                    // match UpDateBean.
                    mUpDateBean = new Gson().fromJson(json,UpDateBean.class);
                }
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mUpDateBean && Constant.SUCCESS_CODE.equals(mUpDateBean.getCode())) {
                            // Compares against the installed version code, which PackageUtil
                            // reports as 1 if its lookup fails.
                            if (mUpDateBean.getData().getVersion() > PackageUtil.getVersionCode(MainActivity.this)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        upDate();
                                    }
                                },Constant.SPLASH_DELAYED);
                            }
                        }
                    }
                });
            }
        });
    }

    //验证json格式是否正确
    public boolean isGoodJson(String json) {
        boolean jsonFlag;
        try {
            new JsonParser().parse(json);
            jsonFlag = true;
        } catch (JsonParseException e) {
            jsonFlag= false;
        }
        return jsonFlag;
    }

    /**
     * Shows the update dialog with the server's description. Tapping confirm builds a progress
     * dialog starting at 0%, hands the download URI and that dialog to DownLoadManager, and then
     * closes the update dialog. Relies on initData having filled mUpDateBean.
     */
    private void upDate() {
        mUpdateDialog = new UpdateDialog(MainActivity.this, getResources().getString(R.string.update), mUpDateBean.getData().getDescription(), new UpdateClickListener() {
            @Override
            public void update() {
                UpdateProgressDialog progressDialog = new UpdateProgressDialog.Builder(MainActivity.this)
                        .setStyle(0)
                        .setBackgroundWindowColor(Color.TRANSPARENT)
                        .setBackgroundViewColor(getResources().getColor(R.color.mn_colorDialogViewBg))
                        .setTextColor(Color.WHITE)
                        .setStrokeColor(getResources().getColor(R.color.mn_colorDialogViewBg))
                        .setStrokeWidth(2.0f)
                        .setCornerRadius(10)
                        .setProgressbarBackgroundColor(getResources().getColor(R.color.a9a9a9))
                        .setProgressColor(Color.WHITE)
                        .setProgressCornerRadius(0)
                        .setHorizontalProgressBarHeight(10)
                        .build();
                String uri = mUpDateBean.getData().getUri();
                progressDialog.showProgress(0, "当前进度为：0%");
                DownLoadManager.downLoadApk(uri, MainActivity.this, progressDialog);
                // This is the only way the update dialog closes, since it ignores keys and outside
                // touches.
                mUpdateDialog.dismiss();
            }

        });
        mUpdateDialog.show();
    }

    /**
     * Finds the views, installs navigation and error handling, exposes the JavaScript bridge,
     * schedules the fallback splash hide and loads the base URL from resources. The bridge is
     * added before loadUrl because an interface only becomes visible to pages loaded after it is
     * added.
     */
    private void init() {
        mHandler = new Handler();
        mWebView = findViewById(R.id.webView);
        mSplash = findViewById(R.id.splash);
        mRlNetErrorPage = findViewById(R.id.rl_net_error);
        mTvTitle = findViewById(R.id.tv_title);
        Button reload = findViewById(R.id.reload);

        mWebView.setWebViewClient(new WebViewClient() {
            // Every navigation is intercepted and true is returned, so the WebView never loads a
            // link on its own. The scan URL opens ScanActivity once camera permission is granted.
            // A URL on the same host as baseUrl is loaded explicitly. Any other URL is silently
            // ignored.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Constant.SCAN.equals(url)) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Without camera permission this only asks for it and shows a prompt; the
                        // scan does not start until the page navigates to the scan URL again.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, Constant.REQUEST_CODE);
                        AppUtil.showToast(getResources().getString(R.string.permissions_prompt));
                    } else {
                        Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                        startActivityForResult(intent, Constant.SCAN_JUMP);
                    }
                } else if (Uri.parse(getString(R.string.baseUrl)).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the reload spinner; the error panel and the page timeout are left to
                // webPageFinished.
                dismissLoading();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Every page start arms the timeout, and only the page's webPageFinished call
                // removes it. A page that never makes that call shows the error panel after 7000
                // ms.
                mHandler.postDelayed(pageTimeoutRunnable, Constant.SPLASH_OVERTIME);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                mRlNetErrorPage.setVisibility(View.VISIBLE);
                AppUtil.quitFullScreen(MainActivity.this);
                dismissLoading();
            }

        });
        // JavaScript interface methods run on a WebView background thread rather than the main
        // thread, which is why the UI work below is posted to the main thread.
        mWebView.addJavascriptInterface(new WebInterface() {
            @Override
            @JavascriptInterface
            public void setToken(String token) {
                // Stored through SPUtil under the TOKEN key; getToken reads it back with an
                // empty-string default.
                SPUtil.put(MainActivity.this,Constant.TOKEN,token);
            }

            @Override
            @JavascriptInterface
            public String getToken() {
                return (String)SPUtil.get(MainActivity.this,Constant.TOKEN,"");
            }

            @Override
            @JavascriptInterface
            public void setTopPage(int isTopPage) {
                // Any value other than 1 marks a sub-page, so back is forwarded to the page's
                // androidGoBack.
                mIsTopPage = isTopPage==1;
            }

            @Override
            @JavascriptInterface
            public void offline(final String title) {
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The panel's title takes the text the page supplies before the panel is
                        // shown.
                        mTvTitle.setText(title);
                        mRlNetErrorPage.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            @JavascriptInterface
            public String getAppVersion() {
                // Returns the version name, not the version code used by the update check.
                return PackageUtil.getVersionName(MainActivity.this);
            }

            @Override
            @JavascriptInterface
            public void webPageFinished() {
                if (mSplash.getVisibility() == View.VISIBLE) {
                    mHandler.postDelayed(hideSplashRunnable, Constant.SPLASH_DELAYED);
                }
                // Cancels the timeout armed in onPageStarted, so a page that finished does not
                // show the error panel.
                mHandler.removeCallbacks(pageTimeoutRunnable);
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides an error panel left over from an earlier failure or from offline.
                        mRlNetErrorPage.setVisibility(View.GONE);
                        dismissLoading();
                    }
                });
            }

        }, Constant.ANDROID_NATIVE);
        // Fallback: the splash hides after 7000 ms even if the page never reports it has finished.
        mHandler.postDelayed(hideSplashRunnable, Constant.SPLASH_OVERTIME);
        mWebView.loadUrl(getResources().getString(R.string.baseUrl));
        reload.setOnClickListener(this);
    }

    /**
     * 监听返回按钮事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a sub-page runs the page's androidGoBack. On the top page the first press shows
        // a toast and records the time, and a second press within RETURN_TIME (1500 ms) kills the
        // process. For example, presses at 0 and 1200 ms exit, while presses at 0 and 2000 ms only
        // show the toast again. Back is always consumed; other keys get the default handling.
        boolean isExit;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mIsTopPage) {
                mWebView.loadUrl("javascript:androidGoBack()");
            } else {
                if ((System.currentTimeMillis() - mExitTime) > Constant.RETURN_TIME) {
                    Toast.makeText(this, getResources().getString(R.string.on_return), Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    // Killing the process ends it at once, so lifecycle callbacks such as onStop
                    // and onDestroy do not run.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a ScanActivity return with SCAN_RETURN is handled; data must be non-null then, and
        // String.valueOf turns a missing extra into the text null.
        if (requestCode == Constant.SCAN_JUMP && resultCode == Constant.SCAN_RETURN) {
            String scanContent = data.getStringExtra(Constant.SCAN_CONTENT);
            // 扫描内容作为转义后的JS字符串传入，"%"也要转义，因为javascript:地址会被解码
            String quotedContent = JSONObject.quote(String.valueOf(scanContent)).replace("%", "%25");
            // With the scan text a%b, the page receives scanResponse("a%25b"), which URL decoding
            // turns back into the JavaScript string "a%b".
            mWebView.loadUrl("javascript:scanResponse(" + quotedContent + ")");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From API 23, permissions are requested on every start: storage plus camera when write
        // storage is missing, or camera alone when only the camera is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限和相机权限，会弹出对话框
                ActivityCompat.requestPermissions(this, new String[]{Constant.READ_EXTERNAL_STORAGE, Constant.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},Constant.SCAN_JUMP);
            } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constant.SCAN_JUMP);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the page's enterForeground function each time the activity resumes.
        mWebView.loadUrl("javascript:enterForeground ()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Counterpart of onResume; calls the page's enterBackground function.
        mWebView.loadUrl("javascript:enterBackground ()");
    }

    @Override
    public void onClick(View view) {
        // Only the reload button is handled. It shows the blocking spinner and reloads, and the
        // reload arms a new page timeout in onPageStarted.
        switch (view.getId()) {
            case R.id.reload:
                showLoading(this);
                mWebView.reload();
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new non-cancelable spinner dialog on each call, replacing the previous reference.
     * It schedules dismissLoadingRunnable so the spinner closes after LOADING_TIME (10000 ms) at
     * the latest.
     */
    private void showLoading(Context context) {
        loadingDialog = new Dialog(context, R.style.DialogTheme);
        View contentView = View.inflate(context, R.layout.view_loading, null);
        loadingDialog.setContentView(contentView);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        mHandler.postDelayed(dismissLoadingRunnable, Constant.LOADING_TIME);
    }

    /**
     * Closes the spinner if neither a page finish, an error nor the page timeout has done so.
     */
    Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    /**
     * Does nothing until a spinner has been shown. Page finish, errors and the page timeout all
     * call it, and it also cancels the pending auto-close.
     */
    private void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            mHandler.removeCallbacks(dismissLoadingRunnable);
        }
    }

    /**
     * Passing null matches every callback and message, so the splash, timeout and spinner tasks
     * cannot run after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁所有的消息和回调
        mHandler.removeCallbacksAndMessages(null);
    }
}
