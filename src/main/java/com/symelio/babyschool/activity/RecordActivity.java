/*
 * Records a short video from the back camera. The camera follows the preview surface: it opens in
 * surfaceCreated and is released in surfaceDestroyed. startRecord hands the unlocked camera to a
 * MediaRecorder and starts a one-second tick. stopRecord is reached from the second tap, from the
 * tick at max_time, or, discarding the file, from back and from onPause. It releases the recorder,
 * locks the camera again, and then either returns the file or deletes it.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.util.FileUtils;
import com.symelio.babyschool.util.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 拍摄小视频。The back camera is previewed in surfaceView. A tap on recordIv starts recording an
 * MPEG-4 file, a second tap (or reaching max_time seconds) stops it, and the screen returns
 * RESULT_OK with type 1 and the file's path in "vediopath".
 */
public class RecordActivity extends BaseActivity {

	@AbIocView(id = R.id.surfaceView)
	SurfaceView surfaceView;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.recordIv)
	ImageView recordIv;
	@AbIocView(id = R.id.record_progress)
	ProgressBar record_progress;
	@AbIocView(id = R.id.time_tv)
	TextView time_tv;

	Context context;
	Camera camera;
	MediaRecorder recorder;
	SurfaceHolder holder;
	String vediopath;
	/**
	 * True from a successful start until stopRecord; every stop path checks it, and it decides
	 * what a tap on recordIv does.
	 */
	boolean recording = false;
	/** 已录制的秒数 */
	int recordTime = 0;
	/** 最长录制秒数 */
	int max_time = 10;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordvideo);
		context = this;
		title_tv.setText("拍摄视频");
		back_iv.setVisibility(View.VISIBLE);
		record_progress.setMax(max_time);
		record_progress.setProgress(0);
		time_tv.setText("点击开始录制");
		holder = surfaceView.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder h) {
				openCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder h) {
				// If the surface goes away mid-recording, the file is dropped before the camera is
				// released.
				if (recording) {
					stopRecord(false);
				}
				releaseCamera();
			}
		});
	}

	private void openCamera() {
		try {
			// Camera.open() gives the first back camera; an error or a null camera ends in the
			// catch with no camera kept.
			camera = Camera.open();
			// Portrait preview; setOrientationHint(90) below marks the file the same way.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			ToastUtil.showShort(context, "无法打开相机");
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			// Back discards a running recording.
			if (recording) {
				stopRecord(false);
			}
			finish();
			break;
		case R.id.recordIv:
			if (recording) {
				stopRecord(true);
			} else {
				startRecord();
			}
			break;
		}
	}

	/**
	 * Picks the supported video size whose width is nearest 640.
	 */
	private Camera.Size videoSize(Camera.Parameters params) {
		// getSupportedVideoSizes returns null when the camera has no separate video sizes, so the
		// preview sizes are used instead.
		List<Camera.Size> sizes = params.getSupportedVideoSizes();
		if (sizes == null) {
			sizes = params.getSupportedPreviewSizes();
		}
		Camera.Size best = null;
		for (Camera.Size s : sizes) {
			// The strict comparison keeps the earlier of two sizes that are equally near: with
			// widths 720 then 560, both 80 away from 640, 720 stays.
			if (best == null || Math.abs(s.width - 640) < Math.abs(best.width - 640)) {
				best = s;
			}
		}
		return best;
	}

	private void startRecord() {
		// The camera is null when opening failed or the surface was destroyed.
		if (camera == null) {
			ToastUtil.showShort(context, "无法打开相机");
			return;
		}
		vediopath = FileUtils.getTempPath() + "/video_" + System.currentTimeMillis() + ".mp4";
		try {
			Camera.Size size = videoSize(camera.getParameters());
			// MediaRecorder can only take the camera once it is unlocked; releaseRecorder locks it
			// again.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			if (size != null) {
				recorder.setVideoSize(size.width, size.height);
			}
			recorder.setVideoFrameRate(30);
			// 1,048,576 bits per second, so a full 10-second clip holds about 1.3 MB of video.
			recorder.setVideoEncodingBitRate(1024 * 1024);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOrientationHint(90);
			recorder.setOutputFile(vediopath);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is dropped, the camera is locked again, and recording stays
			// false.
			releaseRecorder();
			ToastUtil.showShort(context, "录制失败");
			return;
		}
		recording = true;
		recordTime = 0;
		record_progress.setProgress(0);
		time_tv.setText("0\"");
		recordIv.setImageResource(R.drawable.record_red_bg);
		// The first tick comes after one second.
		handler.postDelayed(tick, 1000);
	}

	/**
	 * Counts the seconds and stops by itself at max_time.
	 */
	Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With max_time 10, the tenth tick reaches 10 and stops recording after about ten
			// seconds.
			recordTime++;
			record_progress.setProgress(recordTime);
			time_tv.setText(recordTime + "\"");
			if (recordTime >= max_time) {
				stopRecord(true);
			} else {
				handler.postDelayed(tick, 1000);
			}
		}
	};

	/**
	 * Stops recording. With send true a file of at least one second is returned to the caller;
	 * otherwise the file is dropped.
	 */
	private void stopRecord(boolean send) {
		// The tick is removed first so it can't fire after the stop.
		handler.removeCallbacks(tick);
		recording = false;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when no data was recorded (a tap right after the start)
			ok = false;
		}
		releaseRecorder();
		recordIv.setImageResource(R.drawable.record_bg);
		record_progress.setProgress(0);
		time_tv.setText("点击开始录制");
		// recordTime counts whole ticks, so a stop within the first second gives 0 and counts as
		// too short even if stop() worked.
		if (send && ok && recordTime >= 1) {
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.putExtra("vediopath", vediopath);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// On a discard or a too-short clip the file is deleted; the result of delete is not
			// checked.
			new File(vediopath).delete();
			if (send) {
				ToastUtil.showShort(context, "录制时间太短");
			}
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			// Locking again gives the camera back to this process for preview and releaseCamera.
			camera.lock();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back drops the recording; super then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && recording) {
			stopRecord(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Leaving the screen discards a running recording.
		if (recording) {
			stopRecord(false);
		}
		super.onPause();
	}
}
