/*
 * Robolectric tests of MainActivity and ScanActivity against a local HTTP server on a
 * system-chosen port, whose address goes into the fullnine.url system property. The static answer
 * and posted fields are shared with the server thread: a test sets answer as the reply body, and
 * the server records the last request body in posted. Waiting for posted therefore shows that the
 * background update check reached the server. The main looper stays paused, so posted work and
 * timers such as the splash delay run only when a helper advances it.
 */
package com.melrodex.fullnine.view.impl;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melrodex.fullnine.R;
import com.melrodex.fullnine.common.Constant;
import com.melrodex.fullnine.view.WebInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * volatile because the server thread writes these fields and the test thread polls them.
     */
    private static volatile String answer;
    private static volatile String posted;
    private static final byte[] APK = new byte[100000];
    private static String BASE;

    @BeforeClass
    public static void startServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean apk = exchange.getRequestURI().getPath().equals("/app.apk");
            // A null answer makes every path a 404 with no body, which simulates a failing check
            // or download.
            byte[] body = answer == null ? null : apk ? APK : answer.getBytes("UTF-8");
            // An APK request keeps the old posted value, so posted still shows the update check's
            // JSON.
            String request = apk ? posted : new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? new byte[0] : body);
            }
            // Set only after the reply is written, so a non-null posted means the whole reply was
            // already sent.
            posted = request;
        });
        server.start();
        BASE = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("fullnine.url", BASE);
    }

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private WebInterface page;

    @Before
    public void setUp() {
        answer = null;
        posted = null;
    }

    private void launch() {
        show(Robolectric.buildActivity(MainActivity.class).setup());
    }

    private void show(ActivityController<MainActivity> controller) {
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
        // The object MainActivity registered as its JavaScript bridge, so tests can call page-side
        // methods directly.
        page = (WebInterface) shadowOf(webView).getJavascriptInterface(Constant.ANDROID_NATIVE);
    }

    /**
     * Waits for the server to see the POST, sleeps 300 ms of real time so the app's thread can
     * read the reply and post its result, then advances past the splash delay.
     */
    private static void awaitUpdateCheck() throws InterruptedException {
        waitFor(() -> posted != null);
        Thread.sleep(300);
        idleFor(Constant.SPLASH_DELAYED);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s, then it returns either way, so a missed
        // condition fails at the next assert instead of hanging.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // idleFor(0) runs main-looper tasks already due without moving the clock, so posts
            // from other threads get handled.
            idleFor(0);
        }
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private boolean fullScreen() {
        return (activity.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0;
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) (dialog == null ? activity.findViewById(id) : dialog.findViewById(id))).getText().toString();
    }

    /**
     * update(2) must count as newer than the app and update(1) must not, per the tests below.
     */
    private static String update(int version) {
        return "{\"code\":\"0\",\"data\":{\"version\":" + version + ",\"description\":\"新功能\",\"uri\":\"" + BASE + "/app.apk\"}}";
    }

    @Test
    public void startShowsSplashOverBaseUrlUntilPageFinishes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        show(controller);
        assertEquals(activity.getString(R.string.baseUrl), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(Constant.USER_AGENT));
        assertTrue(fullScreen());

        controller.start().resume();
        // Resuming calls the page's enterForeground hook and asks for the camera permission.
        assertEquals("javascript:enterForeground ()", shadowOf(webView).getLastLoadedUrl());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // After the page reports finished, the splash stays until SPLASH_DELAYED passes, and full
        // screen ends with it.
        page.webPageFinished();
        assertTrue(shown(R.id.splash));
        idleFor(Constant.SPLASH_DELAYED);
        assertFalse(shown(R.id.splash));
        assertFalse(fullScreen());
        controller.pause().stop();
        assertEquals("javascript:enterBackground ()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void newerVersionShowsUpdateDialogThatDownloadsAndInstalls() throws Exception {
        answer = update(2);
        launch();
        awaitUpdateCheck();
        assertEquals("{\"platformType\":\"1\",\"appName\":\"BI\"}", posted);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update), text(dialog, R.id.tv_title));
        assertEquals("新功能", text(dialog, R.id.tv_content));

        // Filled after the check; the server reads APK when the download request arrives, so these
        // bytes are what gets saved.
        Arrays.fill(APK, (byte) 7);
        dialog.findViewById(R.id.tvConfirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The download runs on its own thread; the progress dialog closing marks its end.
        waitFor(() -> !progress.isShowing());
        Intent installer;
        do {
            installer = shadowOf(activity).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(installer.getAction()));
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(APK, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        ViewGroup content = progress.findViewById(android.R.id.content);
        // The first child of content is the dialog's LinearLayout, whose second child is the
        // message TextView.
        assertEquals("当前进度为：100%", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getText().toString());

        // The 404 makes the download throw, so the failure toast shows and no dialog stays open.
        answer = null;
        dialog.findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oldVersionBadJsonOrNoAnswerShowNoDialog() throws Exception {
        // A fresh activity for each case: a version that isn't newer, JSON cut off mid-object, and
        // a 404 with no body.
        for (String bad : new String[]{update(1), "{\"code\":", null}) {
            answer = bad;
            // Cleared so awaitUpdateCheck waits for this launch's request, not an earlier one.
            posted = null;
            launch();
            awaitUpdateCheck();
            assertNull(bad, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void bridgeKeepsTokenAcrossRestartAndGivesVersion() {
        launch();
        assertEquals("", page.getToken());
        page.setToken("abc");
        // A new activity instance, so the token must outlive the activity that stored it.
        launch();
        assertEquals("abc", page.getToken());
        assertEquals("1.0", page.getAppVersion());
    }

    @Test
    public void errorPageShowsOnOfflineErrorAndOvertimeAndHidesOnFinish() {
        launch();
        // The argument to offline becomes the error title; idleFor(0) lets any posted view change
        // run.
        page.offline("网络异常");
        idleFor(0);
        assertTrue(shown(R.id.rl_net_error));
        assertEquals("网络异常", text(null, R.id.tv_title));
        page.webPageFinished();
        idleFor(0);
        assertFalse(shown(R.id.rl_net_error));
        // A dynamic proxy answers false to every WebResourceRequest call, e.g. isForMainFrame, and
        // the error is null; the error page must still show.
        client.onReceivedError(webView, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebResourceRequest.class}, (proxy, method, args) -> false), null);
        assertTrue(shown(R.id.rl_net_error));

        launch();
        client.onPageStarted(webView, BASE, null);
        // A page that starts but doesn't finish within SPLASH_OVERTIME swaps the splash for the
        // error page.
        idleFor(Constant.SPLASH_OVERTIME);
        assertTrue(shown(R.id.rl_net_error));
        assertFalse(shown(R.id.splash));
    }

    @Test
    public void reloadShowsLoadingUntilPageFinishesOrTimesOut() {
        launch();
        activity.findViewById(R.id.reload).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageFinished(webView, BASE);
        assertFalse(loading.isShowing());

        activity.findViewById(R.id.reload).performClick();
        loading = ShadowDialog.getLatestDialog();
        // With no finish, the loading dialog closes itself after LOADING_TIME.
        idleFor(Constant.LOADING_TIME);
        assertFalse(loading.isShowing());
    }

    @Test
    public void ownLinksLoadOrAskForCameraAndBackKeyGoesBackOrAsksBeforeExit() {
        launch();
        String list = activity.getString(R.string.baseUrl) + "/list";
        // The app claims both URLs; the one under the baseUrl resource is loaded into the WebView,
        // while BASE is not loaded there.
        assertTrue(client.shouldOverrideUrlLoading(webView, list));
        assertTrue(client.shouldOverrideUrlLoading(webView, BASE));
        assertEquals(list, shadowOf(webView).getLastLoadedUrl());
        // Top page 0 makes Back call the page's androidGoBack; 1 makes Back show the on_return
        // toast.
        page.setTopPage(0);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("javascript:androidGoBack()", shadowOf(webView).getLastLoadedUrl());
        page.setTopPage(1);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(activity.getString(R.string.on_return), ShadowToast.getTextOfLatestToast());

        // Without camera permission the scan link toasts permissions_prompt and requests CAMERA.
        client.shouldOverrideUrlLoading(webView, Constant.SCAN);
        assertEquals(activity.getString(R.string.permissions_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void scanReturnsQrTextToPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        launch();
        client.shouldOverrideUrlLoading(webView, Constant.SCAN);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started).setup().get();
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.surface)).getHolder());
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        // A blank frame of NV21 size for 640×480 holds no code, so the activity must keep running.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(scan.isFinishing());
        BitMatrix matrix = new QRCodeWriter().encode("a\"b%c", BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Paints the 300×300 code into the luma plane at offset (170, 90), with dark modules 0 and
        // the rest 255; e.g. i = 64200 is pixel (200, 100), which is matrix cell (30, 10).
        for (int i = 0; i < 640 * 480; i++) {
            int x = i % 640 - 170, y = i / 640 - 90;
            frame[i] = x >= 0 && x < 300 && y >= 0 && y < 300 && matrix.get(x, y) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(shadowOf(camera).isReleased());
        shadowOf(activity).receiveResult(started, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The text reaches scanResponse as a quoted string, with the quote backslash-escaped and %
        // written as %25.
        assertEquals("javascript:scanResponse(\"a\\\"b%25c\")", shadowOf(webView).getLastLoadedUrl());
    }
}
