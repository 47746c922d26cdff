/*
 * Scans a QR code from the camera preview. The camera opens once onResume has run and the preview
 * surface exists, whichever comes last, and it closes in onPause. Frames are requested one at a
 * time with a one-shot callback and decoded on a background task. The next frame is requested only
 * after a decode fails, so at most one decode runs at a time. When only plain auto focus is
 * supported, each finished focus schedules the next one two seconds later. A decoded text finishes
 * the screen with RESULT_OK.
 */
package com.symelio.babyschool.ZXing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.symelio.babyschool.R;

import java.util.List;

/**
 * Scans a QR code with the camera. Returns RESULT_OK with the text in "code"; the starting
 * intent is given back, so an "invoker" extra comes back with it.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, Camera.AutoFocusCallback {

	/**
	 * Milliseconds between one finished auto focus and the next request; this only applies in
	 * FOCUS_MODE_AUTO, the only mode that calls autoFocus.
	 */
	private static final long AUTO_FOCUS_INTERVAL = 2000L;

	private SurfaceView surfaceView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; it tells onResume whether to open the
	 * camera now or wait for the callback.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	/**
	 * True from startPreview until closeCamera; focus and decode results check it so they do
	 * nothing with a released camera.
	 */
	private boolean previewing = false;
	/**
	 * True while a DecodeTask runs, so onPreviewFrame drops frames that arrive in the meantime.
	 */
	private boolean decoding = false;
	/**
	 * One reader shared by all decode tasks; the decoding flag keeps it to one task at a time, and
	 * it is reset after each decode.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private final AsyncTaskExecInterface taskExec = new AsyncTaskExecManager().build();
	private final Handler handler = new Handler();
	/**
	 * The previewing check keeps a late focus request from reaching a camera that closeCamera has
	 * already released.
	 */
	private final Runnable focusRunnable = new Runnable() {
		public void run() {
			if (previewing) {
				camera.autoFocus(CaptureActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.capture);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		// If the surface survived the pause, open the camera at once; otherwise surfaceCreated
		// opens it.
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
			// Legacy surface type for camera preview; newer platforms ignore it.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// Once the surface exists, the callback stays registered so surfaceDestroyed can still
		// clear hasSurface.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		// onResume and surfaceCreated can both get here; the second call does nothing.
		if (camera != null) {
			return;
		}
		try {
			camera = new DefaultOpenCameraInterface().open();
			if (camera == null) {
				// A null camera takes the same path as an open error: close, toast, finish.
				throw new RuntimeException("no camera");
			}
			camera.setPreviewDisplay(holder);
			// This only turns the displayed preview for portrait; the frame bytes given to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			boolean autoFocus = false;
			// Continuous focus needs no further calls, but plain auto focus needs explicit
			// autoFocus calls, hence the flag; with neither mode the focus setting is left
			// unchanged.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				autoFocus = true;
			}
			camera.setParameters(parameters);
			camera.startPreview();
			previewing = true;
			if (autoFocus) {
				camera.autoFocus(this);
			}
			// Only the next frame is delivered; DecodeTask asks again after a failed decode.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeCamera() {
		// The pending focus request is removed first so it cannot run after the release.
		handler.removeCallbacks(focusRunnable);
		if (camera != null) {
			previewing = false;
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Runs whether or not focus succeeded and schedules the next cycle.
		handler.postDelayed(focusRunnable, AUTO_FOCUS_INTERVAL);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!previewing || decoding || data == null) {
			return;
		}
		// The preview size describes the layout of data, which the luminance source needs.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decoding = true;
		taskExec.execute(new DecodeTask(size.width, size.height), data);
	}

	private final class DecodeTask extends AsyncTask<byte[], Void, Result> {
		private final int width;
		private final int height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(byte[]... frames) {
			// Reads the leading width×height bytes as luminance (the Y plane of the default NV21
			// preview format), over the whole frame and unmirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
					frames[0], width, height, 0, 0, width, height, false);
			try {
				return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				return null;
			} finally {
				reader.reset();
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			decoding = false;
			if (result != null) {
				Intent intent = getIntent();
				intent.putExtra("code", result.getText());
				setResult(RESULT_OK, intent);
				finish();
			} else if (previewing) {
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not closed here; onPause does that.
		hasSurface = false;
	}
}
