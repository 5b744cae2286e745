/*
 * Opens the camera while the screen is in the foreground, shows its preview on a surface and tries
 * to read a QR code from each preview frame. The first frame that decodes sets a flag so later
 * frames are ignored. Its text goes to the MemberContactListActivity registered through the static
 * setter, and the screen closes. Register the receiver before this screen starts; it stays set
 * after the screen closes.
 */
package com.solritro.page;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solritro.R;

/**
 * 二维码扫描：从摄像头预览帧中解码二维码，交给回调页面处理
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static MemberContactListActivity callBackActivity;

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set once a code is read, so frames already queued are not decoded and handed over a second
	 * time.
	 */
	private boolean handled = false;

	public static void setCallBackActivity(MemberContactListActivity activity) {
		callBackActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any failure here is only printed, and onPause releases the camera only if it was
			// opened.
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (handled || data == null) {
			return;
		}
		try {
			Camera.Size size = cam.getParameters().getPreviewSize();
			// The crop is the whole frame from the top-left (0, 0), not mirrored; only the
			// luminance plane at the front of the buffer is read.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			handled = true;
			if (callBackActivity != null) {
				callBackActivity.handleQrCode(result.getText());
			}
			finish();
		} catch (Exception e) {
			// 该帧中没有可识别的二维码，等待下一帧
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If the surface appears after the camera was opened, the preview is pointed at it
			// here.
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
