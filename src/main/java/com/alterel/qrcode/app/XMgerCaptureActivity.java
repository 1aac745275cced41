/*
 * Camera screen that scans for a QR code. While the preview surface exists, the camera streams
 * frames to onPreviewFrame, which cuts the crop window's area out of each frame and tries to
 * decode it. On the first success it beeps, vibrates and finishes with the text. The camera is
 * opened in surfaceCreated and released in surfaceDestroyed, so its lifetime follows the preview
 * surface.
 */
package com.alterel.qrcode.app;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.renlerix.app.R;
import com.alterel.activity.XMgerBaseActivity;
import com.alterel.constans.XMgerResultCode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

/**
 * QR scanner: decodes the part of each camera preview frame under the crop window and returns the
 * text as "QRCode" with result 10.
 */
public class XMgerCaptureActivity extends XMgerBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	@ViewInject(R.id.capture_preview)
	private SurfaceView capture_preview;
	@ViewInject(R.id.capture_containter)
	private RelativeLayout capture_containter;
	@ViewInject(R.id.capture_crop_layout)
	private RelativeLayout capture_crop_layout;
	private Camera camera;
	private Camera.Size previewSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_qr_scan_activity);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.qr_scan_title);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, null);
		capture_preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		// Only the displayed image is rotated for portrait use; frames keep the sensor's landscape
		// layout, so previewSize.width runs along the screen's height.
		camera.setDisplayOrientation(90);
		previewSize = camera.getParameters().getPreviewSize();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The callback is removed before stopping and releasing, so no frame is delivered to a
		// released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// 预览旋转了90度：屏幕上的横向对应帧的纵向
		int w = capture_containter.getWidth(), h = capture_containter.getHeight();
		// Example: with a 1280x720 preview, a 540x960 container and a 300x300 crop at left 120,
		// top 300, the frame window starts at left 400, top 160 and is 400 by 400. Only the
		// luminance plane at the start of the frame is read.
		String text = decode(new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				capture_crop_layout.getTop() * previewSize.width / h, capture_crop_layout.getLeft() * previewSize.height / w,
				capture_crop_layout.getHeight() * previewSize.width / h, capture_crop_layout.getWidth() * previewSize.height / w, false));
		if (text != null) {
			// Stops further frames, so only one result is delivered and finish runs once.
			camera.setPreviewCallback(null);
			MediaPlayer.create(this, R.raw.beep).start();
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
			Intent result = new Intent();
			result.putExtra("QRCode", text);
			setResult(XMgerResultCode.FINISHED_QR_CODE, result);
			finish();
		}
	}

	/**
	 * Decodes one luminance frame; null when it holds no readable QR code.
	 */
	static String decode(LuminanceSource source) {
		try {
			// A new reader is made for each frame. Any ReaderException, such as no code found or a
			// failed checksum, counts as no result.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
