/*
 * Holding the record button records a video from the back camera into a timestamped .mp4 under
 * FileUtils.getTempPath(). Letting go either keeps the video or discards it. The SurfaceHolder
 * callbacks own the camera: surfaceCreated opens it and starts the preview, and surfaceDestroyed
 * cancels any running take and then releases it. PressToRecordListener drives startRecord and
 * finishRecord, which share the recorder, the recording flag and startTime with recordThread.
 * recordThread is a 100 ms tick on the main-thread handler that moves the progress bar and ends
 * the take at MAX_TIME. A kept take goes to Upload, and a successful reply is handed to back as
 * the screen's result.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.util.CommonUtils;
import com.symelio.babyschool.util.FileUtils;
import com.symelio.babyschool.viewcomponent.ProgressView;

import java.io.File;
import java.util.List;

/**
 * Records a short video while recordIv is held (at most 15 s, the length ProgressView shrinks
 * over), uploads it and returns the starting intent with "path" = the server's file id.
 */
public class WebRecordVideoActivity extends BaseActivity implements SurfaceHolder.Callback {
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(id = R.id.surfaceview)
	SurfaceView surfaceView;
	@AbIocView(id = R.id.progressView)
	ProgressView progressView;
	@AbIocView(id = R.id.recordIv)
	ImageView recordIv;
	@AbIocView(id = R.id.hint1)
	TextView hint1;
	@AbIocView(id = R.id.hint2)
	TextView hint2;

	/**
	 * Both limits are in milliseconds of SystemClock.uptimeMillis, the clock that startTime and
	 * every elapsed-time check use.
	 */
	private static final int MAX_TIME = 15000;
	/**
	 * A take shorter than this is discarded; e.g. a release after 800 ms gives 800 < 1000, so the
	 * file is deleted with the too-short toast.
	 */
	private static final int MIN_TIME = 1000;

	Context context;
	private Camera camera;
	private MediaRecorder recorder;
	/**
	 * True from a successful startRecord until finishRecord; the touch listener and
	 * surfaceDestroyed check it so that a take which already ended, and whose recorder was
	 * released and nulled, is not finished again.
	 */
	private boolean recording = false;
	private long startTime;
	private String videoFile;
	/**
	 * Created while the activity is constructed on the main thread, so recordThread runs on the UI
	 * thread and may touch views directly.
	 */
	private Handler recordHandler = new Handler();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_video_record);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		title_tv.setText("录一段视频");
		back_iv.setVisibility(View.VISIBLE);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		// Older Android versions need push-buffer surfaces for a camera preview; later versions
		// ignore this call.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		recordIv.setOnTouchListener(new PressToRecordListener());
	}

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Rotates the preview by 90 degrees; startRecord gives the recorded file the same 90
			// degree hint so the saved video matches what was shown.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous video focus is applied only when the camera lists it; otherwise the
			// default parameters stay untouched.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as no camera or one already in use, frees whatever was opened and
			// closes the screen, since nothing can be recorded.
			releaseCamera();
			Toast.makeText(context, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Leaving the screen mid-take counts as a cancel, so the partial file is deleted rather
		// than uploaded; the recorder is stopped before the camera it uses is released.
		if (recording) {
			finishRecord(true);
		}
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	class PressToRecordListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Returning true claims the gesture so the MOVE and UP events follow; returning false
			// after a failed start means no later event of this press reaches the listener.
			case MotionEvent.ACTION_DOWN:
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(context, "录制视频需要sdcard支持！", Toast.LENGTH_SHORT).show();
					return false;
				}
				if (!startRecord()) {
					Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
					return false;
				}
				v.setPressed(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (recording) {
					// Above the button's top edge, releasing cancels the take.
					if (event.getY() < 0) {
						hint2.setText(getString(R.string.release_to_cancel));
						hint2.setBackgroundResource(R.drawable.record_red_bg);
					} else {
						hint2.setText(getString(R.string.move_up_to_cancel));
						hint2.setBackgroundColor(Color.TRANSPARENT);
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				// Already stopped when the 15 s were used up.
				if (recording) {
					// A release above the button (negative y) cancels; a release anywhere else
					// keeps the take.
					finishRecord(event.getY() < 0);
				}
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * Returns false, with no recorder left and the camera locked again, when there is no camera or
	 * any recorder step throws.
	 */
	private boolean startRecord() {
		if (camera == null) {
			return false;
		}
		videoFile = FileUtils.getTempPath() + "/" + System.currentTimeMillis() + ".mp4";
		try {
			// MediaRecorder can only use the camera after this process unlocks it; the catch below
			// and finishRecord lock it again so the preview camera is ready for the next take.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// The sources must be set before setProfile, which also fixes the output format and
			// the encoders.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// CamcorderProfile.hasProfile exists only from Honeycomb on, so older devices go
			// straight to the low-quality profile; a device without 480P falls back to it too.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
				recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
			} else {
				recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			}
			recorder.setOrientationHint(90);
			recorder.setOutputFile(videoFile);
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			// prepare must follow all of the settings above and come before start; a throw from
			// either lands in the catch below.
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// recorder is still null when the failure came before it was created, e.g. when unlock
			// threw.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			camera.lock();
			return false;
		}
		recording = true;
		// startTime is taken only after start succeeds, so the elapsed time measures the actual
		// take.
		startTime = SystemClock.uptimeMillis();
		hint1.setVisibility(View.GONE);
		hint2.setVisibility(View.VISIBLE);
		hint2.setText(getString(R.string.move_up_to_cancel));
		hint2.setBackgroundColor(Color.TRANSPARENT);
		progressView.setData(0);
		progressView.setVisibility(View.VISIBLE);
		// Starts the progress tick at once; it reposts itself until it reaches MAX_TIME or
		// finishRecord removes it.
		recordHandler.post(recordThread);
		return true;
	}

	/**
	 * Stops the recorder; a cancelled, failed or too short take is deleted, any other is uploaded.
	 */
	private void finishRecord(boolean cancel) {
		// Removing the pending tick first stops recordThread from calling finishRecord again on a
		// recorder that is about to be released.
		recordHandler.removeCallbacks(recordThread);
		recording = false;
		long time = SystemClock.uptimeMillis() - startTime;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when no frame was recorded yet.
			ok = false;
		}
		recorder.release();
		recorder = null;
		camera.lock();
		hint2.setVisibility(View.GONE);
		hint1.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.INVISIBLE);
		// Deleted cases: a cancel (silently), a stop failure or a take under MIN_TIME (both with
		// the too-short toast). A 14 s take that stopped cleanly is uploaded.
		if (cancel || !ok || time < MIN_TIME) {
			if (!cancel) {
				Toast.makeText(context, "录制时间太短", Toast.LENGTH_SHORT).show();
			}
			new File(videoFile).delete();
			return;
		}
		Upload(videoFile);
	}

	Runnable recordThread = new Runnable() {
		public void run() {
			// Example: 3400 ms after startTime the bar is set to 3400; after about 150 ticks of
			// 100 ms the time reaches 15000 and the take ends as kept.
			int time = (int) (SystemClock.uptimeMillis() - startTime);
			if (time >= MAX_TIME) {
				finishRecord(false);
				return;
			}
			progressView.setData(time);
			progressView.invalidate();
			recordHandler.postDelayed(recordThread, 100);
		}
	};

	public void back(String path) {
		Intent intent = getIntent();
		// The id is added to the intent that started this screen, so that intent's other extras
		// return to the caller too.
		intent.putExtra("path", path);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void Upload(String fname) {
		try {
			XHDBizProxy.uploadFile(context, fname, new AfterInvoker() {

				@Override
				protected void afterInvoker(int retVal, Object ret) {
					// Only a success code leads back; any other reply leaves the screen open and
					// returns nothing.
					if (retVal == 1) {
						back(ret.toString());
					}
				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
		}
	}
}
