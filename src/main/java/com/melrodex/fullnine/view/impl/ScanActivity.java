/*
 * Opens the camera once the preview surface exists and feeds each preview frame's brightness plane
 * to a ZXing QRCodeReader. The first frame that decodes sets the result and ends the activity;
 * frames that don't decode are dropped. releaseCamera runs on surface loss, pause, success and
 * setup failure, and its null check makes repeat calls do nothing.
 */
package com.melrodex.fullnine.view.impl;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melrodex.fullnine.R;
import com.melrodex.fullnine.common.Constant;

import java.io.IOException;

// 扫描二维码，返回识别的文字
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera mCamera;
    private Camera.Size mSize;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ((SurfaceView) findViewById(R.id.surface)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCamera = Camera.open();
        // Read once and assumed for every frame that follows.
        mSize = mCamera.getParameters().getPreviewSize();
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Without a display the preview can't run, so the camera is freed and the screen
            // closed.
            releaseCamera();
            finish();
            return;
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the first width×height bytes are read, the luminance plane of the default NV21
        // format; e.g. 640×480 uses 307200 bytes of a 460800-byte frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mSize.width, mSize.height,
                0, 0, mSize.width, mSize.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra(Constant.SCAN_CONTENT, result.getText());
            setResult(Constant.SCAN_RETURN, intent);
            // Released at once rather than left to onPause, so no more frames reach a finishing
            // activity.
            releaseCamera();
            finish();
        } catch (ReaderException e) {
            //这一帧没有识别出二维码，等下一帧
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (null != mCamera) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
