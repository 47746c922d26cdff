/*
 * Records a voice clip while the user holds a button and returns it, with typed text, to the
 * caller. Pressing starts AMR recording to a new temp file and two handler loops: a one-second
 * tick that counts recordTime against max_time and shows the countdown, and a 300 ms loop that
 * picks a microphone frame from the recorder's amplitude. Releasing stops both loops and then
 * either keeps the clip, showing its length in a playback row, or clears voiceFile. Sliding above
 * the button, a system cancel or a too-short press clears it. The confirm button follows voiceFile
 * through changeOkBg.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.util.AmrRecord;
import com.symelio.babyschool.util.CommonUtils;
import com.symelio.babyschool.util.FileUtils;
import com.symelio.babyschool.util.VoicePlayClickListener;
import com.symelio.babyschool.util.XhdUtil;

import java.io.IOException;

public class RecordVoiceActibity extends BaseActivity {
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(click = "OnClick", id = R.id.right_tv)
	TextView ok_iv;
	Context context;

	@AbIocView(id = R.id.et)
	EditText et;

	@AbIocView(click = "OnClick", id = R.id.voice_layout)
	RelativeLayout voice_layout;
	@AbIocView(id = R.id.voice_iv)
	ImageView voice_iv;
	private TextView recordingHint;
	private View recordingContainer;
	ImageView micImage;

	private PowerManager.WakeLock wakeLock;
	@AbIocView(id = R.id.yuyin_tv)
	private TextView yuyin_tv;
	@AbIocView(id = R.id.s_tv)
	private TextView s_tv;
	@AbIocView(id = R.id.daojishi_tv)
	private TextView daojishi_tv;
	/**
	 * Path of the current clip; null or empty means there is no clip, which hides the playback row
	 * and disables the confirm button.
	 */
	private String voiceFile;
	private boolean is_yuyin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordvoice);
		context = this;
		title_tv.setText("录一段话");
		back_iv.setVisibility(View.VISIBLE);
		ok_iv.setVisibility(View.VISIBLE);
		changeOkBg();
		yuyin_tv.setOnTouchListener(new PressToSpeakListener());
		initVoice();

	}

	/**
	 * The confirm button is made clickable and highlighted only while a clip path is set;
	 * otherwise it is greyed and unclickable.
	 */
	private void changeOkBg() {
		if (voiceFile != null && !"".equals(voiceFile)) {
			ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
			ok_iv.setTextColor(getResources().getColor(R.color.style_c));
			ok_iv.setClickable(true);
		} else {
			ok_iv.setBackgroundResource(R.drawable.rightu);
			ok_iv.setTextColor(getResources().getColor(R.color.white));
			ok_iv.setClickable(false);
		}
	}

	public void OnClick(View v) throws Exception {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.voice_layout:
			// If reading the duration fails, time stays 0 and playback is still started with that
			// value.
			int time = 0;
			try {
				time = XhdUtil.getAmrDuration(voiceFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			XhdUtil.palyRecord(false, voice_iv, voiceFile, time);
			break;
		case R.id.right_tv:
			// The launching intent is reused as the result and carries the clip path and the typed
			// text.
			intent = getIntent();
			intent.putExtra("path", voiceFile);
			intent.putExtra("text", et.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	Handler recordHandler = new Handler();
	private int recordTime = 0;
	/**
	 * Recording limit in seconds, changed by setMaxTime. The tick compares recordTime for
	 * equality, so a limit already passed by recordTime is never reached.
	 */
	private int max_time = 180;

	/**
	 * Runs once right away and then every second. Each run adds one to recordTime and shows
	 * max_time minus it, so with 180 the first tick shows 179. On the run after recordTime reaches
	 * max_time, recording stops and the clip is kept as if the button had been released.
	 */
	Runnable recordThread = new Runnable() {
		public void run() {
			if (recordTime == max_time) {
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				AmrRecord.getInstance().stopRecord();
				recordHandler.removeCallbacks(recordThread);
				micImageHandler.removeCallbacks(recordMicThread);
				recordTime = 0;
				voiceFinish();
				return;
			}
			recordTime++;
			daojishi_tv
					.setText(new StringBuilder(String.valueOf(max_time
							- recordTime)).toString());
			recordHandler.postDelayed(recordThread, 1000);
			// The amplitude level is sent as the message code and used directly as an index into
			// micImages.
			micImageHandler.sendEmptyMessage(AmrRecord.getInstance()
					.getMaxAmplitude());
		}
	};
	/**
	 * Refreshes the mic image every 300 ms while the finger stays on the button; moving above the
	 * button stops this loop.
	 */
	Runnable recordMicThread = new Runnable() {
		@Override
		public void run() {
			micImageHandler.sendEmptyMessage(AmrRecord.getInstance()
					.getMaxAmplitude());
			micImageHandler.postDelayed(recordMicThread, 300);
		}
	};

	// 按住说话的录音按钮
	class PressToSpeakListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Without external storage the press is refused and no recording starts.
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(context, "发送语音需要sdcard支持！",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);
					// The wake lock is held for the whole recording and released on release,
					// cancel, timeout or failure. onDestroy treats a held lock as a recording
					// still running.
					wakeLock.acquire();
					if (VoicePlayClickListener.isPlaying) {
						VoicePlayClickListener.currentPlayListener
								.stopPlayVoice();
					}
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundResource(0);
					micImage.setImageResource(R.drawable.record_back);
					// Each press gets a new temp file path, which replaces any earlier clip.
					voiceFile = FileUtils.getTempPath() + "/"
							+ FileUtils.getTempAmrFile();
					// If the recorder does not start, no ticks are posted, so recordTime stays 0
					// and the release clears the clip without a toast.
					if (AmrRecord.getInstance().startRecord(voiceFile)) {
						recordHandler.post(recordThread);
						micImageHandler.post(recordMicThread);
					}
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					recordingContainer.setVisibility(View.INVISIBLE);
					Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
					return false;
				}

				return true;
			case MotionEvent.ACTION_MOVE:
				// A negative Y means the finger has moved above the top edge of the button.
				if (event.getY() < 0) {
					recordingHint.setText(getString(R.string.release_to_cancel));
					recordingHint
							.setBackgroundResource(R.drawable.record_red_bg);
					micImage.setImageResource(R.drawable.record_back);
					micImageHandler.removeCallbacks(recordMicThread);
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				AmrRecord.getInstance().stopRecord();
				recordHandler.removeCallbacks(recordThread);
				micImageHandler.removeCallbacks(recordMicThread);
				// Releasing above the button, or a gesture the system cancels, discards the clip by
				// clearing voiceFile.
				if (event.getY() < 0 || event.getAction() == MotionEvent.ACTION_CANCEL) {
					recordTime = 0;
					clearVoice();
				} else {
					try {
						// recordThread counts its first tick at once, so recordTime is 1 during
						// the first second and 2 after it. A release under one second therefore
						// shows the too-short toast and clears the clip, while a longer one keeps
						// it.
						if (recordTime > 1) {
							voiceFinish();
							recordTime = 0;
						} else {
							if (recordTime != 0)
								Toast.makeText(getApplicationContext(),
										"录音时间太短", Toast.LENGTH_SHORT).show();
							recordTime = 0;
							clearVoice();
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "发送失败，请检测服务器是否连接",
								Toast.LENGTH_SHORT).show();
					}

				}
				return true;
			default:
				return false;
			}
		}

	}

	private Drawable[] micImages;

	private void initVoice() {
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);

		// Seven frames, indexed 0 to 6 by the amplitude level that micImageHandler receives.
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07) };

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A dim-screen wake lock keeps the screen from turning off while the finger is held down.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "xhd");
	}

	public void setMaxTime(int time) {
		max_time = time;
	}

	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what must lie between 0 and 6, or the array lookup throws.
			micImage.setImageDrawable(micImages[msg.what]);
		}
	};

	@Override
	protected void onPause() {
		// Any playback is stopped when the screen leaves the foreground.
		XhdUtil.stopMediaPlayer();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A recording still running when the screen closes is stopped.
		if (wakeLock.isHeld()) {
			wakeLock.release();
			AmrRecord.getInstance().stopRecord();
			recordHandler.removeCallbacks(recordThread);
			micImageHandler.removeCallbacks(recordMicThread);
		}
		super.onDestroy();
	}

	/**
	 * Discards the clip reference and the playback row, then disables confirm.
	 */
	private void clearVoice() {
		voiceFile = null;
		voice_layout.setVisibility(View.GONE);
		changeOkBg();
	}

	/**
	 * Shows the playback row with the clip length read from the file, followed by two apostrophes
	 * as a seconds mark, then enables confirm.
	 */
	private void voiceFinish() {
		voice_layout.setVisibility(View.VISIBLE);
		try {
			s_tv.setText(XhdUtil.getAmrDuration(voiceFile) + "''");
		} catch (IOException e) {
			e.printStackTrace();
		}
		changeOkBg();

	}

}
